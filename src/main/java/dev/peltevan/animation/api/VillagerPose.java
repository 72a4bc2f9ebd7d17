/*
 * Holds a villager's full pose as a flat set of mutable float channels for head, body, legs, nose,
 * mouth, arms, hands, robe, eyes and brows. reset() writes a rest pose rather than all zeros,
 * copyFrom() duplicates every channel from another instance, and isFinite() checks all channels
 * for NaN or infinity. Both mutators return this, so one instance can be chained through calls and
 * reused across frames instead of allocating a new one.
 */
package dev.peltevan.animation.api;

/**
 * Every field starts at 0 on construction, so a new instance is not in the rest pose until reset()
 * is called.
 */
public final class VillagerPose {
    public float headPitch;
    public float headYaw;
    public float headRoll;
    public float bodyPitch;
    public float bodyYaw;
    public float bodyRoll;
    public float armsPitch;
    public float armsYaw;
    public float armsRoll;
    public float rightLegPitch;
    public float rightLegYaw;
    public float rightLegRoll;
    public float leftLegPitch;
    public float leftLegYaw;
    public float leftLegRoll;
    public float nosePitch;
    public float noseYaw;
    public float noseRoll;
    public float mouthOpen;
    public float mouthWidth;
    public float jawPitch;
    public float speech;
    public float rightUpperArmPitch;
    public float rightUpperArmYaw;
    public float rightUpperArmRoll;
    public float leftUpperArmPitch;
    public float leftUpperArmYaw;
    public float leftUpperArmRoll;
    public float rightForearmPitch;
    public float rightForearmYaw;
    public float rightForearmRoll;
    public float leftForearmPitch;
    public float leftForearmYaw;
    public float leftForearmRoll;
    public float rightHandPitch;
    public float rightHandRoll;
    public float rightHandGrip;
    public float leftHandPitch;
    public float leftHandRoll;
    public float leftHandGrip;
    public float rightRobePitch;
    public float rightRobeRoll;
    public float leftRobePitch;
    public float leftRobeRoll;
    public float eyeOpen;
    public float pupilX;
    public float pupilY;
    public float pupilScale;
    public float browLift;
    public float browTilt;
    public float fear;

    /**
     * Restores the rest pose in place. Most channels return to 0, but mouthWidth, pupilScale,
     * eyeOpen, the arm and forearm angles, and the hand pitches and grips get fixed nonzero
     * values. Any field added to the class must also be set here, or it keeps whatever the
     * previous frame left in it.
     */
    public VillagerPose reset() {
        headPitch = headYaw = headRoll = 0F;
        bodyPitch = bodyYaw = bodyRoll = 0F;
        armsPitch = armsYaw = armsRoll = 0F;
        rightLegPitch = rightLegYaw = rightLegRoll = 0F;
        leftLegPitch = leftLegYaw = leftLegRoll = 0F;
        nosePitch = noseYaw = noseRoll = 0F;
        mouthOpen = 0F;
        mouthWidth = 1F;
        jawPitch = 0F;
        speech = 0F;
        // Right and left values mirror each other: pitch matches while yaw and roll flip sign, so
        // the rest pose is symmetric.
        rightUpperArmPitch = -0.42F;
        rightUpperArmYaw = -0.14F;
        rightUpperArmRoll = 0.08F;
        leftUpperArmPitch = -0.42F;
        leftUpperArmYaw = 0.14F;
        leftUpperArmRoll = -0.08F;
        rightForearmPitch = -0.72F;
        rightForearmYaw = -0.1F;
        rightForearmRoll = -0.06F;
        leftForearmPitch = -0.72F;
        leftForearmYaw = 0.1F;
        leftForearmRoll = 0.06F;
        rightHandPitch = -0.08F;
        rightHandRoll = 0F;
        rightHandGrip = 0.18F;
        leftHandPitch = -0.08F;
        leftHandRoll = 0F;
        leftHandGrip = 0.18F;
        rightRobePitch = rightRobeRoll = leftRobePitch = leftRobeRoll = 0F;
        eyeOpen = 0.74F;
        pupilX = pupilY = 0F;
        pupilScale = 1F;
        browLift = browTilt = fear = 0F;
        return this;
    }

    /**
     * Copies every channel from source field by field, so afterwards this instance matches source
     * and later writes to either one leave the other alone. This list must stay in step with the
     * fields. Passing this instance as source changes nothing, and a null source throws
     * NullPointerException at the first read.
     */
    public VillagerPose copyFrom(VillagerPose source) {
        headPitch = source.headPitch;
        headYaw = source.headYaw;
        headRoll = source.headRoll;
        bodyPitch = source.bodyPitch;
        bodyYaw = source.bodyYaw;
        bodyRoll = source.bodyRoll;
        armsPitch = source.armsPitch;
        armsYaw = source.armsYaw;
        armsRoll = source.armsRoll;
        rightLegPitch = source.rightLegPitch;
        rightLegYaw = source.rightLegYaw;
        rightLegRoll = source.rightLegRoll;
        leftLegPitch = source.leftLegPitch;
        leftLegYaw = source.leftLegYaw;
        leftLegRoll = source.leftLegRoll;
        nosePitch = source.nosePitch;
        noseYaw = source.noseYaw;
        noseRoll = source.noseRoll;
        mouthOpen = source.mouthOpen;
        mouthWidth = source.mouthWidth;
        jawPitch = source.jawPitch;
        speech = source.speech;
        rightUpperArmPitch = source.rightUpperArmPitch;
        rightUpperArmYaw = source.rightUpperArmYaw;
        rightUpperArmRoll = source.rightUpperArmRoll;
        leftUpperArmPitch = source.leftUpperArmPitch;
        leftUpperArmYaw = source.leftUpperArmYaw;
        leftUpperArmRoll = source.leftUpperArmRoll;
        rightForearmPitch = source.rightForearmPitch;
        rightForearmYaw = source.rightForearmYaw;
        rightForearmRoll = source.rightForearmRoll;
        leftForearmPitch = source.leftForearmPitch;
        leftForearmYaw = source.leftForearmYaw;
        leftForearmRoll = source.leftForearmRoll;
        rightHandPitch = source.rightHandPitch;
        rightHandRoll = source.rightHandRoll;
        rightHandGrip = source.rightHandGrip;
        leftHandPitch = source.leftHandPitch;
        leftHandRoll = source.leftHandRoll;
        leftHandGrip = source.leftHandGrip;
        rightRobePitch = source.rightRobePitch;
        rightRobeRoll = source.rightRobeRoll;
        leftRobePitch = source.leftRobePitch;
        leftRobeRoll = source.leftRobeRoll;
        eyeOpen = source.eyeOpen;
        pupilX = source.pupilX;
        pupilY = source.pupilY;
        pupilScale = source.pupilScale;
        browLift = source.browLift;
        browTilt = source.browTilt;
        fear = source.fear;
        return this;
    }

    /**
     * Returns false if any channel is NaN or infinite. The argument list must name every field, or
     * a bad value in an unlisted channel passes unchecked.
     */
    public boolean isFinite() {
        return finite(headPitch, headYaw, headRoll, bodyPitch, bodyYaw, bodyRoll, armsPitch,
            armsYaw, armsRoll, rightLegPitch, rightLegYaw, rightLegRoll, leftLegPitch,
            leftLegYaw, leftLegRoll, nosePitch, noseYaw, noseRoll, mouthOpen, mouthWidth,
            jawPitch, speech, rightUpperArmPitch, rightUpperArmYaw, rightUpperArmRoll,
            leftUpperArmPitch, leftUpperArmYaw, leftUpperArmRoll, rightForearmPitch,
            rightForearmYaw, rightForearmRoll, leftForearmPitch, leftForearmYaw, leftForearmRoll,
            rightHandPitch, rightHandRoll, rightHandGrip, leftHandPitch, leftHandRoll,
            leftHandGrip, rightRobePitch, rightRobeRoll, leftRobePitch, leftRobeRoll,
            eyeOpen, pupilX, pupilY, pupilScale, browLift, browTilt, fear);
    }

    /**
     * Stops at the first non-finite value; with no arguments it returns true.
     */
    private static boolean finite(float... values) {
        for (float value : values) if (!Float.isFinite(value)) return false;
        return true;
    }
}
