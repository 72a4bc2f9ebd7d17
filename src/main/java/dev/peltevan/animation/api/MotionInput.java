/*
 * Carries one entity's motion for a frame as an immutable record: an entity key, age, limb cycle
 * values, head angles in radians, horizontal and vertical speed, and state flags. The shorter
 * constructor serves callers that have no interaction flag.
 */
package dev.peltevan.animation.api;

public record MotionInput(long entityKey, float ageTicks, float limbPhase, float limbAmplitude,
                          float headYawRadians, float headPitchRadians, float horizontalSpeed,
                          float verticalSpeed, boolean baby, boolean sleeping, boolean riding,
                          boolean onGround, boolean inWater, boolean hurt, boolean interacting) {
    /**
     * Delegates to the canonical constructor with interacting set to false, so fourteen-argument
     * call sites always produce a non-interacting input.
     */
    public MotionInput(long entityKey, float ageTicks, float limbPhase, float limbAmplitude,
                       float headYawRadians, float headPitchRadians, float horizontalSpeed,
                       float verticalSpeed, boolean baby, boolean sleeping, boolean riding,
                       boolean onGround, boolean inWater, boolean hurt) {
        this(entityKey, ageTicks, limbPhase, limbAmplitude, headYawRadians, headPitchRadians,
            horizontalSpeed, verticalSpeed, baby, sleeping, riding, onGround, inWater, hurt, false);
    }
}
