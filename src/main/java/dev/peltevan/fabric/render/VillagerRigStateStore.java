/*
 * Holds the latest rig state for each villager key in one process-wide map: publish writes into it
 * and the renderer reads from it with get. Each publish overwrites the key's RigState in place and
 * stamps it with a global sample count. Every 4096th publish removes states whose stamp is more
 * than 24000 samples old.
 */
package dev.peltevan.fabric.render;

import dev.peltevan.animation.api.VillagerPose;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class VillagerRigStateStore {
    /**
     * Retention is counted in published samples across all villagers, not in time. At sample
     * 28672, for example, states last touched before sample 4672 are removed.
     */
    private static final long RETENTION_SAMPLES = 24000L;
    private static final Map<Long, RigState> STATES = new ConcurrentHashMap<>();
    private static final AtomicLong SAMPLES = new AtomicLong();

    private VillagerRigStateStore() {
    }

    public static void publish(long entityKey, VillagerPose pose) {
        long sample = SAMPLES.incrementAndGet();
        // A key's RigState is created once and then reused. A renderer that holds the object sees
        // it overwritten by later publishes.
        RigState state = STATES.computeIfAbsent(entityKey, ignored -> new RigState());
        state.copyFrom(pose, sample);
        // Every 4096 samples, drop states that have not been updated within the retention window.
        if ((sample & 0xFFFL) == 0L) {
            long oldest = sample - RETENTION_SAMPLES;
            STATES.entrySet().removeIf(entry -> entry.getValue().lastTouched < oldest);
        }
    }

    public static RigState get(long entityKey) {
        return STATES.get(entityKey);
    }

    /**
     * Public fields mirror VillagerPose. The starting values are replaced by the first copyFrom,
     * which publish runs right after creating the state.
     */
    public static final class RigState {
        public float bodyPitch;
        public float bodyYaw;
        public float bodyRoll;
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
        public float rightHandGrip = 0.18F;
        public float leftHandPitch;
        public float leftHandRoll;
        public float leftHandGrip = 0.18F;
        public float rightRobePitch;
        public float rightRobeRoll;
        public float leftRobePitch;
        public float leftRobeRoll;
        public float eyeOpen = 0.74F;
        public float pupilX;
        public float pupilY;
        public float pupilScale = 1.0F;
        public float browLift;
        public float browTilt;
        public float fear;
        public float mouthOpen;
        public float mouthWidth = 1.0F;
        public float jawPitch;
        public float speech;
        /**
         * The sample stamp that the prune in publish compares against the retention cutoff.
         */
        private volatile long lastTouched;

        /**
         * Copies every pose value and then stamps the state with the given sample number.
         */
        private void copyFrom(VillagerPose pose, long sample) {
            bodyPitch = pose.bodyPitch;
            bodyYaw = pose.bodyYaw;
            bodyRoll = pose.bodyRoll;
            rightUpperArmPitch = pose.rightUpperArmPitch;
            rightUpperArmYaw = pose.rightUpperArmYaw;
            rightUpperArmRoll = pose.rightUpperArmRoll;
            leftUpperArmPitch = pose.leftUpperArmPitch;
            leftUpperArmYaw = pose.leftUpperArmYaw;
            leftUpperArmRoll = pose.leftUpperArmRoll;
            rightForearmPitch = pose.rightForearmPitch;
            rightForearmYaw = pose.rightForearmYaw;
            rightForearmRoll = pose.rightForearmRoll;
            leftForearmPitch = pose.leftForearmPitch;
            leftForearmYaw = pose.leftForearmYaw;
            leftForearmRoll = pose.leftForearmRoll;
            rightHandPitch = pose.rightHandPitch;
            rightHandRoll = pose.rightHandRoll;
            rightHandGrip = pose.rightHandGrip;
            leftHandPitch = pose.leftHandPitch;
            leftHandRoll = pose.leftHandRoll;
            leftHandGrip = pose.leftHandGrip;
            rightRobePitch = pose.rightRobePitch;
            rightRobeRoll = pose.rightRobeRoll;
            leftRobePitch = pose.leftRobePitch;
            leftRobeRoll = pose.leftRobeRoll;
            eyeOpen = pose.eyeOpen;
            pupilX = pose.pupilX;
            pupilY = pose.pupilY;
            pupilScale = pose.pupilScale;
            browLift = pose.browLift;
            browTilt = pose.browTilt;
            fear = pose.fear;
            mouthOpen = pose.mouthOpen;
            mouthWidth = pose.mouthWidth;
            jawPitch = pose.jawPitch;
            speech = pose.speech;
            lastTouched = sample;
        }
    }
}
