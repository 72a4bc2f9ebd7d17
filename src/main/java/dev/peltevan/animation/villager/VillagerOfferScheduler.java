/*
 * Decides, for one villager on one frame, whether its offer showcase is visible and with what
 * alpha, scale and bob, using only hashed keys and the world tick, so the same inputs always give
 * the same schedule. scheduleKey builds a per-villager key from the entity key and profession id.
 * sample turns that key and the current tick into an OfferPulse. selectionSeed combines the entity
 * key with the pulse's cycle index so VillagerOfferCatalog.select can pick the offer.
 */
package dev.peltevan.animation.villager;

/**
 * Deterministic showcase schedule for an already-eligible resident villager.
 *
 * <p>Each resident uses its own phase offset and a stable rare-offer window within a
 * cycle, so villagers in a large village do not show their offers in unison.</p>
 */
public final class VillagerOfferScheduler {
    /**
     * A visible cycle shows the offer during the first ACTIVE_TICKS (300) of these 2400 phase
     * ticks, fading in and out over FADE_TICKS at each end.
     */
    public static final int PERIOD_TICKS = 2400; // two minutes
    public static final int ACTIVE_TICKS = 300;
    public static final int FADE_TICKS = 16;
    /**
     * One in this many cycles shows an offer for a given villager.
     */
    public static final int RARITY_DIVISOR = 6;
    /**
     * Compared against a squared distance, so callers pass distance squared and no square root is
     * taken; the limit is 12 units.
     */
    public static final double MAX_DISTANCE_SQUARED = 12.0D * 12.0D;

    /**
     * The salts keep the rare-window hash and the schedule key apart from a plain mix64 of the
     * same input.
     */
    private static final long CYCLE_SALT = 0x6a09e667f3bcc909L;
    private static final long PROFESSION_SALT = 0xbb67ae8584caa73bL;
    /**
     * Constants for the FNV-1a string hash in scheduleKey.
     */
    private static final long FNV_OFFSET_BASIS = 0xcbf29ce484222325L;
    private static final long FNV_PRIME = 0x100000001b3L;

    private VillagerOfferScheduler() {}

    public static OfferPulse sample(
        final long scheduleKey,
        final long worldTick,
        final float tickDelta,
        final double distanceSquared,
        final boolean professionEligible
    ) {
        return sample(scheduleKey, worldTick, tickDelta, distanceSquared, professionEligible, false);
    }

    public static OfferPulse sample(
        final long scheduleKey,
        final long worldTick,
        final float tickDelta,
        final double distanceSquared,
        final boolean professionEligible,
        final boolean forcePreview
    ) {
        // The offset shifts each villager's cycle by 0..2399 ticks, so neighbours do not peak at
        // the same moment.
        final long offset = Math.floorMod(mix64(scheduleKey), (long)PERIOD_TICKS);
        final long shiftedTick = forcePreview ? worldTick : worldTick + offset;
        final long cycleIndex = Math.floorDiv(shiftedTick, PERIOD_TICKS);
        // forcePreview drops the offset and the rarity test and widens the phase to six periods,
        // so a preview shows for the first 300 of every 14400 ticks.
        final int phase = forcePreview
            ? (int)Math.floorMod(shiftedTick, PERIOD_TICKS * 6L)
            : Math.floorMod(shiftedTick, PERIOD_TICKS);
        // rareOffset is 0..5 per villager, so exactly one cycle in every six passes the rareWindow
        // test.
        final long rareOffset = Math.floorMod(mix64(scheduleKey ^ CYCLE_SALT), (long)RARITY_DIVISOR);
        final boolean rareWindow = Math.floorMod(cycleIndex + rareOffset, RARITY_DIVISOR) == 0L;
        final boolean visible = professionEligible
            && distanceSquared <= MAX_DISTANCE_SQUARED
            && (rareWindow || forcePreview)
            && phase < ACTIVE_TICKS;
        if (!visible) {
            return OfferPulse.hidden(cycleIndex);
        }

        // Example: phase 4 and tickDelta 0 give fadeIn 0.25 and fadeOut 1, so alpha is
        // smoothStep(0.25), about 0.16; entrance is then about 0.29 and scale about 0.87.
        // remainingTicks is 300 - phase, running from 300 down to 1 while visible.
        final float fadeIn = clamp01((phase + tickDelta) / FADE_TICKS);
        final float fadeOut = clamp01((ACTIVE_TICKS - phase - tickDelta) / FADE_TICKS);
        final float alpha = smoothStep(Math.min(fadeIn, fadeOut));
        final float entrance = 1.0F - (1.0F - alpha) * (1.0F - alpha);
        final float seedPhase = ((mix64(scheduleKey) >>> 12) & 1023L) * 0.013F;
        // The bob uses the unshifted world tick plus a per-key phase of 0..1023 × 0.013; it swings
        // by 0.045 and repeats about every 60 ticks.
        final float bob = (float)Math.sin((worldTick + tickDelta) * 0.105F + seedPhase) * 0.045F;
        return new OfferPulse(true, alpha, 0.82F + entrance * 0.18F, bob, cycleIndex, ACTIVE_TICKS - phase);
    }

    /**
     * Spreads the cycle index by a large odd multiplier before mixing, so consecutive cycles of
     * one villager give unrelated seeds; the product may wrap on overflow and the mixer takes the
     * wrapped value as is.
     */
    public static long selectionSeed(final long entityKey, final long cycleIndex) {
        return mix64(entityKey + cycleIndex * 0x9e3779b97f4a7c15L);
    }

    /**
     * Folds the profession id's UTF-16 chars into an FNV-1a hash, then combines it with the entity
     * key and salt, so the same villager gets a new phase and rare window when its profession
     * changes.
     */
    public static long scheduleKey(final long entityKey, final String professionId) {
        long professionHash = FNV_OFFSET_BASIS;
        for (int index = 0; index < professionId.length(); index++) {
            professionHash ^= professionId.charAt(index);
            professionHash *= FNV_PRIME;
        }
        return mix64(entityKey ^ professionHash ^ PROFESSION_SALT);
    }

    /**
     * Cubic ease 3x² - 2x³ on the clamped input: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with flat
     * slopes at both ends.
     */
    private static float smoothStep(final float value) {
        final float clamped = clamp01(value);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private static float clamp01(final float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * Xor-shift and multiply rounds spread input bits across the output; >>> keeps the shifts
     * unsigned for negative keys.
     */
    private static long mix64(long value) {
        value = (value ^ (value >>> 30)) * 0xbf58476d1ce4e5b9L;
        value = (value ^ (value >>> 27)) * 0x94d049bb133111ebL;
        return value ^ (value >>> 31);
    }

    public record OfferPulse(
        boolean visible,
        float alpha,
        float scale,
        float bob,
        long cycleIndex,
        int remainingTicks
    ) {
        /**
         * A hidden pulse keeps the cycle index and uses the same 0.82 base scale that a visible
         * pulse has at zero alpha.
         */
        private static OfferPulse hidden(final long cycleIndex) {
            return new OfferPulse(false, 0.0F, 0.82F, 0.0F, cycleIndex, 0);
        }
    }
}
