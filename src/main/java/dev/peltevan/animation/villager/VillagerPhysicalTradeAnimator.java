/*
 * Computes arm, item and emerald poses for two presentation-only animations: the offer showcase,
 * driven by an OfferPulse's remaining ticks, and a fixed 138-tick purchase sequence. Both public
 * methods reset a caller-owned TradePose, fill it and return it, so one instance can be reused
 * every frame without earlier values leaking through. A profession style, folded into 13 buckets,
 * nudges arm lean, lift and item motion. applyPresentationArms sets the base arm pose absolutely,
 * so every per-stage adjustment has to come after it.
 */
package dev.peltevan.animation.villager;

/**
 * Presentation-only arm and item poses for offer showcases and purchase handoffs.
 */
public final class VillagerPhysicalTradeAnimator {
    /**
     * Purchase stages start at ages 0, 24, 72 and 108; any age below 0 or at 138 and above gives
     * an inactive pose.
     */
    public static final int PURCHASE_TICKS = 138;

    /**
     * The offer draw eases in over the first 38 elapsed ticks, and the return eases out over the
     * last 34 remaining ticks of the 300-tick active window.
     */
    private static final int DRAW_TICKS = 38;
    private static final int RETURN_TICKS = 34;

    private VillagerPhysicalTradeAnimator() {}

    /**
     * elapsed counts up from the start of the active window while remainingTicks counts down, and
     * the weight is the product of their two eases. Example: 281 remaining with tickDelta 0 gives
     * elapsed 19, entrance smoothStep(0.5) = 0.5, exit 1, weight 0.5 and stage DRAW. At 300 or 0
     * remaining the weight is 0.
     */
    public static TradePose evaluateOffer(
        final int remainingTicks,
        final float tickDelta,
        final float ageTicks,
        final int professionStyle,
        final TradePose output
    ) {
        final TradePose pose = output.reset();
        final float elapsed = VillagerOfferScheduler.ACTIVE_TICKS - remainingTicks + tickDelta;
        final float entrance = smoothStep(elapsed / DRAW_TICKS);
        final float exit = smoothStep(remainingTicks / (float)RETURN_TICKS);
        final float weight = entrance * exit;
        // Very small weights return the reset, inactive pose instead of a near-neutral one.
        if (weight <= 0.012F) {
            return pose;
        }

        pose.active = true;
        // RETURN is tested first, so once 34 or fewer ticks remain the stage is RETURN even if the
        // draw has not finished.
        pose.stage = remainingTicks <= RETURN_TICKS
            ? Stage.RETURN
            : elapsed < DRAW_TICKS ? Stage.DRAW : Stage.PRESENT;
        pose.weight = weight;
        // The item appears only after 7 elapsed ticks, once the arms have begun to rise.
        pose.itemVisible = elapsed > 7.0F;
        pose.itemScale = (0.46F + 0.54F * entrance) * exit;
        // floorMod keeps negative styles inside 0..12.
        final int style = Math.floorMod(professionStyle, 13);
        pose.itemSpin = ageTicks * (0.024F + style * 0.00135F);
        final float styleLean = (float)Math.sin(style * 1.71F) * 0.075F;
        final float styleLift = (float)Math.cos(style * 1.19F) * 0.055F;
        final float inspection = (float)Math.sin(
            ageTicks * (0.075F + style * 0.0025F) + style * 0.61F
        ) * (0.020F + (style % 4) * 0.004F);

        // The style lift is added after the base arms because applyPresentationArms overwrites
        // these pitches.
        applyPresentationArms(pose, weight, styleLean, inspection);
        pose.rightUpperArmPitch -= styleLift * weight;
        pose.leftUpperArmPitch += styleLift * 0.55F * weight;
        return pose;
    }

    /**
     * The overall weight eases in over 8 ticks and out over the last 18; at age 130, for example,
     * it is smoothStep(8/18), about 0.42. The stage is chosen by age bands: RECEIVE below 24,
     * COUNT below 72, HANDOFF below 108, then SETTLE.
     */
    public static TradePose evaluatePurchase(
        final float purchaseAge,
        final float ageTicks,
        final int professionStyle,
        final TradePose output
    ) {
        final TradePose pose = output.reset();
        if (purchaseAge < 0.0F || purchaseAge >= PURCHASE_TICKS) {
            return pose;
        }

        pose.active = true;
        final float entrance = smoothStep(purchaseAge / 8.0F);
        final float exit = smoothStep((PURCHASE_TICKS - purchaseAge) / 18.0F);
        pose.weight = entrance * exit;
        final int style = Math.floorMod(professionStyle, 13);
        final float styleLean = (float)Math.sin(style * 1.71F) * 0.075F;
        final float styleLift = (float)Math.cos(style * 1.19F) * 0.055F;
        if (purchaseAge < 24.0F) {
            pose.stage = Stage.RECEIVE;
            final float receive = smoothStep(purchaseAge / 24.0F);
            applyPresentationArms(pose, pose.weight, styleLean, 0.0F);
            pose.rightUpperArmPitch -= styleLift * pose.weight;
            pose.emeraldVisible = true;
            pose.emeraldScale = 0.62F + 0.38F * receive;
            pose.emeraldLift = 0.10F * receive;
            pose.itemVisible = true;
            pose.itemScale = 1.0F;
        } else if (purchaseAge < 72.0F) {
            pose.stage = Stage.COUNT;
            final float local = purchaseAge - 24.0F;
            // sin(local × 0.72) repeats about every 8.7 ticks; only its positive half lifts the
            // emeralds.
            final float countPulse = (float)Math.sin(local * 0.72F);
            // countStep makes the emerald count 1 for local 0–9, 2 for 10–19 and 3 from 20 on,
            // capped by Math.min.
            final int countStep = (int)Math.floor(local / 10.0F);
            applyPresentationArms(pose, pose.weight, styleLean, countPulse * 0.055F);
            pose.leftUpperArmPitch += styleLift * pose.weight;
            // These forearm changes are relative to the base pose just written, so they rely on
            // running after applyPresentationArms.
            pose.rightForearmPitch -= 0.14F + countPulse * 0.10F;
            pose.leftForearmPitch += countPulse * 0.07F;
            pose.emeraldVisible = true;
            pose.emeraldCount = Math.min(3, 1 + countStep);
            pose.emeraldScale = 1.0F;
            pose.emeraldLift = Math.max(0.0F, countPulse) * 0.065F;
            pose.itemVisible = true;
            pose.itemScale = 0.94F;
            pose.itemSpin = ageTicks * 0.018F;
        } else if (purchaseAge < 108.0F) {
            pose.stage = Stage.HANDOFF;
            final float handoff = smoothStep((purchaseAge - 72.0F) / 36.0F);
            applyPresentationArms(pose, pose.weight, styleLean, 0.0F);
            pose.rightUpperArmPitch -= styleLift * pose.weight;
            pose.rightUpperArmPitch -= handoff * 0.18F;
            pose.rightForearmPitch -= handoff * 0.26F;
            pose.rightUpperArmYaw += handoff * 0.12F;
            pose.itemVisible = true;
            pose.itemScale = 1.0F + handoff * 0.16F;
            pose.itemForward = handoff * 0.24F;
            pose.itemLift = handoff * 0.035F;
            pose.itemSpin = ageTicks * 0.035F;
            // The emerald fades over the first 12 handoff ticks: scale 1 at age 72, 0 at 84, and
            // hidden from then on.
            pose.emeraldVisible = purchaseAge < 84.0F;
            pose.emeraldScale = smoothStep((84.0F - purchaseAge) / 12.0F);
        } else {
            // Only the arm blend is multiplied by settle, which falls from 1 at age 108 to 0 at
            // 138; pose.weight keeps the overall value, and item and emerald stay hidden because
            // reset cleared them.
            pose.stage = Stage.SETTLE;
            final float settle = smoothStep((PURCHASE_TICKS - purchaseAge) / 30.0F);
            applyPresentationArms(pose, pose.weight * settle, styleLean, 0.0F);
        }
        return pose;
    }

    /**
     * Writes, rather than adds to, every arm and hand field as a blend from rest toward the
     * presentation pose, discarding earlier arm values; motion moves the right and left forearms
     * and hands in opposite directions.
     */
    private static void applyPresentationArms(
        final TradePose pose,
        final float weight,
        final float styleLean,
        final float motion
    ) {
        pose.rightUpperArmPitch = lerp(0.04F, -0.91F, weight);
        pose.leftUpperArmPitch = lerp(0.04F, -0.84F, weight);
        pose.rightUpperArmYaw = lerp(0.0F, 0.18F + styleLean, weight);
        pose.leftUpperArmYaw = lerp(0.0F, -0.16F + styleLean, weight);
        pose.rightUpperArmRoll = lerp(0.0F, -0.17F, weight);
        pose.leftUpperArmRoll = lerp(0.0F, 0.17F, weight);
        pose.rightForearmPitch = lerp(0.0F, -0.76F + motion, weight);
        pose.leftForearmPitch = lerp(0.0F, -0.68F - motion, weight);
        pose.rightForearmYaw = lerp(0.0F, -0.12F, weight);
        pose.leftForearmYaw = lerp(0.0F, 0.12F, weight);
        pose.rightHandPitch = lerp(0.0F, 0.18F - motion * 0.45F, weight);
        pose.leftHandPitch = lerp(0.0F, 0.15F + motion * 0.45F, weight);
    }

    /**
     * The weight is clamped, so the result never goes past either end.
     */
    private static float lerp(final float start, final float end, final float weight) {
        return start + (end - start) * clamp01(weight);
    }

    private static float smoothStep(final float value) {
        final float clamped = clamp01(value);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private static float clamp01(final float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    public enum Stage { HIDDEN, DRAW, PRESENT, RETURN, RECEIVE, COUNT, HANDOFF, SETTLE }

    /**
     * Caller-owned, mutable pose whose public fields are read directly; the evaluate methods write
     * into it in place.
     */
    public static final class TradePose {
        public boolean active;
        public Stage stage = Stage.HIDDEN;
        public float weight;
        public float rightUpperArmPitch;
        public float rightUpperArmYaw;
        public float rightUpperArmRoll;
        public float leftUpperArmPitch;
        public float leftUpperArmYaw;
        public float leftUpperArmRoll;
        public float rightForearmPitch;
        public float rightForearmYaw;
        public float leftForearmPitch;
        public float leftForearmYaw;
        public float rightHandPitch;
        public float leftHandPitch;
        public boolean itemVisible;
        public float itemScale;
        public float itemSpin;
        public float itemForward;
        public float itemLift;
        public boolean emeraldVisible;
        /**
         * Defaults to 1 here and in reset; only the COUNT stage raises it, to at most 3.
         */
        public int emeraldCount = 1;
        public float emeraldScale;
        public float emeraldLift;

        /**
         * Restores every field to its initial value and returns this, so the evaluators can begin
         * with output.reset().
         */
        public TradePose reset() {
            active = false;
            stage = Stage.HIDDEN;
            weight = 0.0F;
            rightUpperArmPitch = 0.0F;
            rightUpperArmYaw = 0.0F;
            rightUpperArmRoll = 0.0F;
            leftUpperArmPitch = 0.0F;
            leftUpperArmYaw = 0.0F;
            leftUpperArmRoll = 0.0F;
            rightForearmPitch = 0.0F;
            rightForearmYaw = 0.0F;
            leftForearmPitch = 0.0F;
            leftForearmYaw = 0.0F;
            rightHandPitch = 0.0F;
            leftHandPitch = 0.0F;
            itemVisible = false;
            itemScale = 0.0F;
            itemSpin = 0.0F;
            itemForward = 0.0F;
            itemLift = 0.0F;
            emeraldVisible = false;
            emeraldCount = 1;
            emeraldScale = 0.0F;
            emeraldLift = 0.0F;
            return this;
        }
    }
}
