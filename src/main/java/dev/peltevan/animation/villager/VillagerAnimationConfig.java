/*
 * Holds the tuning factors for villager animation, each checked to be finite and non-negative;
 * defaults() supplies the standard set.
 */
package dev.peltevan.animation.villager;

public record VillagerAnimationConfig(
    float breathingStrength,
    float idleGestureStrength,
    float walkingStrength,
    float runningStrength,
    float secondaryMotionStrength,
    float robePhysicsStrength,
    float robeDamping,
    float headTrackingLag,
    float transitionSpeed
) {
    /**
     * The compact constructor passes each component through nonNegative before the record fields
     * are assigned, so every config that exists has passed the check. Zero is accepted.
     */
    public VillagerAnimationConfig {
        breathingStrength = nonNegative(breathingStrength, "breathingStrength");
        idleGestureStrength = nonNegative(idleGestureStrength, "idleGestureStrength");
        walkingStrength = nonNegative(walkingStrength, "walkingStrength");
        runningStrength = nonNegative(runningStrength, "runningStrength");
        secondaryMotionStrength = nonNegative(secondaryMotionStrength, "secondaryMotionStrength");
        robePhysicsStrength = nonNegative(robePhysicsStrength, "robePhysicsStrength");
        robeDamping = nonNegative(robeDamping, "robeDamping");
        headTrackingLag = nonNegative(headTrackingLag, "headTrackingLag");
        transitionSpeed = nonNegative(transitionSpeed, "transitionSpeed");
    }

    public static VillagerAnimationConfig defaults() {
        return new VillagerAnimationConfig(1F, 1F, 1F, 1F, 1F, 0.55F, 1.10F, 0.16F, 7.50F);
    }

    /**
     * The isFinite test is needed because NaN < 0 is false, so NaN would otherwise get through.
     * The exception message names the offending component.
     */
    private static float nonNegative(float value, String name) {
        if (!Float.isFinite(value) || value < 0F) {
            throw new IllegalArgumentException(name + " must be finite and non-negative");
        }
        return value;
    }
}
