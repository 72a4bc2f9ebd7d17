/*
 * Keeps, per villager UUID, a System.nanoTime deadline until which that villager counts as
 * speaking. hear turns a recognized villager sound into a base duration, passes the sound on to
 * VillagerDialogueTracker, scales the duration by the clamped pitch and hands it to speakFor,
 * which records the deadline. isSpeaking reads the deadline and removes it once expired, while
 * speakFor prunes expired entries only after the map grows past 128.
 */
package dev.peltevan.fabric.interaction;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.npc.villager.Villager;

public final class VillagerSpeechTracker {
    private static final long NANOS_PER_MILLISECOND = 1_000_000L;
    /**
     * Villager UUID to nanoTime deadline; entries leave only through isSpeaking or the pruning in
     * speakFor.
     */
    private static final Map<UUID, Long> SPEAKING_UNTIL = new HashMap<>();

    private VillagerSpeechTracker() {
    }

    public static void hear(Villager villager, SoundEvent sound, float pitch) {
        long baseDurationMillis = durationMillis(sound);
        if (baseDurationMillis == 0L) {
            return;
        }
        VillagerDialogueTracker.hear(villager, sound);
        // Higher pitch shortens the speech: ambient 1050 ms at pitch 1.5 gives 700 ms, while pitch
        // 0.4 clamps to 0.65 and gives 1615 ms.
        float safePitch = Math.max(0.65F, Math.min(1.55F, pitch));
        long adjustedDuration = (long) (baseDurationMillis / safePitch);
        speakFor(villager, adjustedDuration);
    }

    public static void speakFor(Villager villager, long durationMillis) {
        long now = System.nanoTime();
        // Pruning runs only when more than 128 villagers are tracked, so small maps are never
        // scanned.
        if (SPEAKING_UNTIL.size() > 128) {
            SPEAKING_UNTIL.values().removeIf(expiry -> expiry < now);
        }
        // Clamped to 120–4000 ms, e.g. zero becomes 120 ms.
        long safeDuration = Math.max(120L, Math.min(4_000L, durationMillis));
        long until = now + safeDuration * NANOS_PER_MILLISECOND;
        // Keeping the later deadline means a short sound cannot cut off a longer one still
        // playing.
        SPEAKING_UNTIL.merge(villager.getUUID(), until, Math::max);
    }

    public static boolean isSpeaking(Villager villager) {
        UUID key = villager.getUUID();
        Long until = SPEAKING_UNTIL.get(key);
        if (until == null) {
            return false;
        }
        if (System.nanoTime() <= until) {
            return true;
        }
        SPEAKING_UNTIL.remove(key);
        return false;
    }

    /**
     * Zero marks any sound not listed, and hear then returns without recording anything.
     */
    private static long durationMillis(SoundEvent sound) {
        if (same(sound, SoundEvents.VILLAGER_AMBIENT)) {
            return 1_050L;
        }
        if (same(sound, SoundEvents.VILLAGER_TRADE)) {
            return 500L;
        }
        if (same(sound, SoundEvents.VILLAGER_YES)) {
            return 930L;
        }
        if (same(sound, SoundEvents.VILLAGER_NO)) {
            return 740L;
        }
        if (same(sound, SoundEvents.VILLAGER_CELEBRATE)) {
            return 930L;
        }
        if (same(sound, SoundEvents.VILLAGER_HURT)) {
            return 360L;
        }
        if (same(sound, SoundEvents.VILLAGER_DEATH)) {
            return 720L;
        }
        return 0L;
    }

    private static boolean same(SoundEvent first, SoundEvent second) {
        // Events match by identity or by equal resource location.
        return first == second || first.location().equals(second.location());
    }
}
