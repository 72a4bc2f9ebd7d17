/*
 * Produces a procedural villager pose on each evaluate call and keeps smoothed per-entity state in
 * a concurrent map keyed by the input's entity key. Each call derives a bounded time step from the
 * entity's age, eases the state weights toward targets taken from the motion flags, and smooths
 * the tracked head angles. It then layers additive offsets onto a freshly reset pose and fades the
 * body channels by sleep before it sets face, arms and mouth directly. Nose and mouth values then
 * pass through per-entity springs, and robe physics runs last on the finished pose. A counter
 * shared by every entity stamps each touched entry and drives a periodic sweep that drops entries
 * left untouched too long.
 */
package dev.peltevan.animation.villager;

import dev.peltevan.animation.api.MotionInput;
import dev.peltevan.animation.api.VillagerPose;
import dev.peltevan.animation.math.AnimationMath;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A stateful procedural controller for villager rigs. One instance maintains per-entity memory
 * keyed by {@link MotionInput#entityKey()}.
 *
 * <p>Memory that has not been touched for a while is dropped periodically; callers can release
 * it immediately with {@link #forget} or {@link #clear}.</p>
 */
public final class VillagerAnimator {
    /**
     * Counted in evaluate calls across all entities, not in ticks: an entry survives a sweep if it
     * was touched within the last 24,000 samples of the shared counter.
     */
    private static final long MEMORY_RETENTION_SAMPLES = 24_000L;

    private final VillagerAnimationConfig config;
    /**
     * Holds its own per-entity robe state, so forget and clear release it along with the memory
     * map.
     */
    private final VillagerRobePhysics robePhysics = new VillagerRobePhysics();
    /**
     * A concurrent map lets the sweep's iterator remove entries while other calls insert or remove
     * them, without a ConcurrentModificationException.
     */
    private final Map<Long, Memory> memories = new ConcurrentHashMap<>();
    /**
     * One counter for all entities; each evaluate call takes the next value as its sample stamp.
     */
    private final AtomicLong sampleCounter = new AtomicLong();

    public VillagerAnimator() {
        this(VillagerAnimationConfig.defaults());
    }

    public VillagerAnimator(VillagerAnimationConfig config) {
        this.config = config;
    }

    /**
     * Fills and returns the caller's pose object. Order matters: weights and look smoothing update
     * first because composePose reads them, the springs run after composition so they chase the
     * composed targets, and robe physics sees the finished pose.
     */
    public VillagerPose evaluate(MotionInput input, VillagerPose output) {
        // Every layer adds to the pose with +=, so values left from an earlier use of the same
        // object must be cleared first.
        output.reset();
        long sample = sampleCounter.incrementAndGet();
        // A new entity gets a memory whose seed phase comes from hashing its key, so different
        // villagers sway out of step.
        Memory memory = memories.computeIfAbsent(input.entityKey(), VillagerAnimator::newMemory);
        memory.lastTouchedSample = sample;

        // Example: ages 100 then 101.5 give 1.5 ticks, or 0.075 seconds at 20 ticks per second.
        // The first call, an age that goes backwards or a jump above 10 ticks all fall back to 1
        // tick.
        float deltaTicks = calculateDeltaTicks(input.ageTicks(), memory.lastAgeTicks);
        float deltaSeconds = deltaTicks / 20f;
        // Stored after the delta is taken, so the next call measures from this age.
        memory.lastAgeTicks = input.ageTicks();

        updateStateWeights(memory, input, deltaSeconds);
        updateLookMemory(memory, input, deltaSeconds);
        composePose(memory, input, output);
        updateNoseDynamics(memory, output, deltaSeconds);
        updateMouthDynamics(memory, output, deltaSeconds);
        robePhysics.evaluate(input, output, config, deltaSeconds);

        // Sweep stale entries once every 4096 samples.
        if ((sample & 4095L) == 0L) removeStaleMemories(sample);
        return output;
    }

    public int retainedEntityCount() {
        return memories.size();
    }

    /**
     * Drops the entity's memory at once. A later evaluate with the same key starts over with fresh
     * weights, a new look initialization and springs that snap to their first target.
     */
    public void forget(long entityKey) {
        memories.remove(entityKey);
        robePhysics.forget(entityKey);
    }

    public void clear() {
        memories.clear();
        robePhysics.clear();
    }

    /**
     * Eases each state weight toward its target, which is either 0 or 1 or a speed-based value, at
     * its own multiple of the configured transition speed.
     */
    private void updateStateWeights(Memory memory, MotionInput input, float deltaSeconds) {
        // Either the limb amplitude or the horizontal speed can drive movement: an amplitude of
        // about 0.74 or a speed of 0.125 each give an argument of 1.
        float moving = Math.max(AnimationMath.saturate(input.limbAmplitude() * 1.35f),
            AnimationMath.saturate(input.horizontalSpeed() * 8f));
        // Locomotion and idle apply only on land. In water, riding or sleeping both targets are 0,
        // so those states' own weights take over.
        boolean grounded = input.onGround() && !input.sleeping() && !input.riding() && !input.inWater();
        float locomotionTarget = grounded
            ? AnimationMath.smoothStep((moving - 0.025f) / 0.45f) : 0f;
        // Example: moving 0.25 puts the locomotion argument at 0.5 and the run argument below 0.
        // The run argument rises above 0 only past moving 0.62 and reaches 1 at moving 1.0.
        float runTarget = grounded ? AnimationMath.smoothStep((moving - 0.62f) / 0.38f) : 0f;
        // Walk is partly held back as run rises: with both targets at 1, walk keeps 0.28, so the
        // walking layer still adds beneath the run.
        float walkTarget = locomotionTarget * (1f - runTarget * 0.72f);
        float idleTarget = grounded ? 1f - locomotionTarget : 0f;
        float response = config.transitionSpeed();
        memory.idle = AnimationMath.damp(memory.idle, idleTarget, response * 0.72f, deltaSeconds);
        memory.walk = AnimationMath.damp(memory.walk, walkTarget, response, deltaSeconds);
        memory.run = AnimationMath.damp(memory.run, runTarget, response * 1.30f, deltaSeconds);
        memory.air = AnimationMath.damp(memory.air,
            input.onGround() || input.inWater() || input.sleeping() || input.riding() ? 0f : 1f,
            response * 1.50f, deltaSeconds);
        memory.water = AnimationMath.damp(memory.water, input.inWater() ? 1f : 0f,
            response, deltaSeconds);
        memory.sleep = AnimationMath.damp(memory.sleep, input.sleeping() ? 1f : 0f,
            response * 1.80f, deltaSeconds);
        memory.ride = AnimationMath.damp(memory.ride, input.riding() ? 1f : 0f,
            response * 1.40f, deltaSeconds);
        // Hurt rises at four times the transition speed but fades at 1.25 times, which gives a
        // sharp onset and a slower recovery.
        memory.hurt = AnimationMath.damp(memory.hurt, input.hurt() ? 1f : 0f,
            input.hurt() ? response * 4.00f : response * 1.25f, deltaSeconds);
        // Latches the age only on the rising edge of interacting, so composeMouth can time the
        // greeting from the start of the interaction.
        if (input.interacting() && !memory.wasInteracting) memory.interactionStartAge = input.ageTicks();
        memory.wasInteracting = input.interacting();
        // Interaction rises faster than it falls, so speech fades out over a longer tail.
        memory.interaction = AnimationMath.damp(memory.interaction,
            input.interacting() ? 1f : 0f, input.interacting() ? response * 1.55f : response * 0.92f, 
            deltaSeconds);
    }

    /**
     * Keeps a smoothed copy of the head angles and a turn momentum, which addLookInertia later
     * turns into trailing offsets and lean.
     */
    private void updateLookMemory(Memory memory, MotionInput input, float deltaSeconds) {
        // On an entity's first sample every smoothed angle starts at the current input, so there
        // is no lag and no momentum spike from a zero start.
        if (!memory.lookInitialized) {
            memory.smoothHeadYaw = input.headYawRadians();
            memory.smoothHeadPitch = input.headPitchRadians();
            memory.previousHeadYaw = input.headYawRadians();
            memory.lookInitialized = true;
        }
        // Wrapping keeps a turn across the ±π seam short: a raw jump from just below π to just
        // above −π becomes a small delta rather than nearly 2π.
        float yawDelta = AnimationMath.wrapRadians(input.headYawRadians() - memory.previousHeadYaw);
        // Example: 0.1 rad in 0.05 s is 2 rad/s. A near-zero step yields 0 instead of dividing by
        // it.
        float yawVelocity = deltaSeconds > 1e-4f ? yawDelta / deltaSeconds : 0f;
        memory.turnMomentum = AnimationMath.damp(memory.turnMomentum,
            AnimationMath.clamp(yawVelocity, -8f, 8f), 10f, deltaSeconds);
        // The factor depends on the step length, not the call rate: at 0.05 s it is 1 − e^−0.55 ≈
        // 0.42, so the smoothed yaw covers about 42% of the remaining wrapped gap per tick.
        float yawSmoothing = 1f - (float) Math.exp(-11f * deltaSeconds);
        memory.smoothHeadYaw += AnimationMath.wrapRadians(
            input.headYawRadians() - memory.smoothHeadYaw) * yawSmoothing;
        memory.smoothHeadPitch = AnimationMath.damp(memory.smoothHeadPitch,
            input.headPitchRadians(), 12f, deltaSeconds);
        // Saved last, so the next call measures velocity between consecutive raw inputs rather
        // than against the smoothed yaw.
        memory.previousHeadYaw = input.headYawRadians();
    }

    /**
     * Builds the pose additively: breathing, then each state layer weighted by its memory value,
     * then look inertia. All of these are faded by sleep before the face, arms and mouth are set.
     */
    private void composePose(Memory memory, MotionInput input, VillagerPose pose) {
        float time = input.ageTicks();
        float seed = memory.seedPhase;
        // Babies breathe and gesture 18% faster.
        float tempo = input.baby() ? 1.18f : 1f;
        // The period is 2π/0.09 ≈ 70 ticks at adult tempo, and the seed phase offsets each entity.
        float breath = (float) Math.sin(time * 0.090f * tempo + seed);
        float breathPitch = breath * 0.010f * config.breathingStrength();
        pose.bodyPitch += breathPitch * memory.idle;
        pose.headPitch -= breathPitch * 0.42f * memory.idle;
        pose.armsPitch += breathPitch * 0.75f * memory.idle;
        pose.nosePitch += breathPitch * 0.90f * memory.idle;

        addIdleLayer(memory, input, pose, time, seed, tempo);
        addLocomotionLayer(memory, input, pose, time);
        addAirLayer(memory, input, pose, time, seed);
        addWaterLayer(memory, input, pose, time, seed);
        addRideLayer(memory, pose, time, seed);
        addHurtLayer(memory, pose, time, seed);
        addLookInertia(memory, input, pose);

        // scalePose runs before the sleep sway and the expressive rig, so those are not faded
        // along with the layered channels.
        float alive = 1f - AnimationMath.smoothStep(memory.sleep);
        scalePose(pose, alive);
        // The slow sleep sway is added after scaling, since alive near 0 would otherwise erase it.
        if (memory.sleep > 0f) {
            pose.headPitch += (float) Math.sin(time * 0.035f + seed) * 0.004f * memory.sleep;
            pose.nosePitch += (float) Math.sin(time * 0.070f + seed) * 0.006f * memory.sleep;
        }
        composeExpressiveRig(memory, input, pose, time, seed);
        composeMouth(memory, input, pose, time, seed);
    }

    /**
     * Drives mouth, jaw and speech from the interaction weight: a decaying greeting and two slow
     * sine gates decide when a phrase is spoken, and fast summed sines shape syllables within it.
     */
    private void composeMouth(
        Memory memory,
        MotionInput input,
        VillagerPose pose,
        float time,
        float seed
    ) {
        float alive = 1f - AnimationMath.smoothStep(memory.sleep);
        float speakable = AnimationMath.smoothStep(memory.interaction) * alive;
        // Before any interaction the start age keeps its default 0, so greetingAge is simply the
        // entity's age; speakable is 0 then anyway.
        float greetingAge = Math.max(0f,
            time - memory.interactionStartAge);
        // Halves about every 12.6 ticks (ln 2 / 0.055), so a greeting opens the mouth most
        // strongly in roughly its first second.
        float greetingEnvelope = (float) Math.exp(-greetingAge * 0.055f);
        float bursts = AnimationMath.smoothStep(AnimationMath.saturate(
            (((float) Math.sin(time * 0.115f + seed * 2.31f) + 0.30f) / 1.18f)));
        // Only the part of the sine above 0.56 counts, and it is weighted by 0.62, so question
        // phrases are rarer and quieter than bursts.
        float questions = AnimationMath.smoothStep(AnimationMath.saturate(
            ((float) Math.sin(time * 0.071f + seed * 4.73f) - 0.56f) / 0.42f)) * 0.62f;
        // Whichever gate is strongest sets the phrase level.
        float phrase = Math.max(greetingEnvelope, Math.max(bursts, questions));
        // The summed sines span roughly −0.09 to 1.05 before remapping, and the remap argument
        // reaches 1 at 0.84.
        float syllabic = 0.48f
            + (float) Math.sin(time * 0.930f + seed) * 0.27f
            + (float) Math.sin(time * 1.610f + seed * 1.87f) * 0.20f
            + (float) Math.sin(time * 2.370f + seed * 0.43f) * 0.10f;
        syllabic = AnimationMath.smoothStep(AnimationMath.saturate((syllabic - 0.16f) / 0.68f));
        // Brief closures occur only while this sine exceeds 0.76, and they cut the opening by up
        // to 82%.
        float closure = AnimationMath.smoothStep(AnimationMath.saturate((
            ((float) Math.sin(time * 2.110f + seed * 3.17f) - 0.76f) / 0.24f)));
        // Example: speakable 1, phrase 1, syllabic 0.5 and no closure give 0.09 + 0.455 = 0.545.
        // The 0.09 floor keeps the mouth slightly open between syllables while speaking.
        float open = speakable * phrase * (0.09f + syllabic * 0.91f)
            * (1f - closure * 0.82f);
        pose.mouthOpen = AnimationMath.clamp(open, 0f, 1f);
        pose.mouthWidth = AnimationMath.clamp(1f + speakable * (
            (float) Math.sin(time * 0.470f + seed * 1.40f) * 0.090f
            - pose.mouthOpen * 0.110f), 0.82f, 1.12f);
        // The jaw follows the unsprung opening here; updateMouthDynamics then springs the jaw and
        // the opening separately.
        pose.jawPitch = pose.mouthOpen * (0.120f
            + (float) Math.sin(time * 0.390f + seed) * 0.018f);
        pose.speech = speakable * phrase;
        pose.headPitch += (float) Math.sin(time * 0.180f + seed) * 0.009f * pose.speech;
        pose.headRoll += (float) Math.sin(time * 0.130f + seed * 1.70f) * 0.006f * pose.speech;
        // Adds to the nose target before updateNoseDynamics springs it.
        pose.nosePitch -= pose.mouthOpen * 0.010f;
        // composeExpressiveRig has already assigned browLift and both grips, so speech adjusts
        // those values rather than being overwritten by them.
        pose.browLift += pose.speech * 0.07f;
        pose.rightHandGrip = AnimationMath.clamp(pose.rightHandGrip - pose.speech * 0.035f, 0f, 1f);
        pose.leftHandGrip = AnimationMath.clamp(pose.leftHandGrip - pose.speech * 0.035f, 0f, 1f);
    }

    /**
     * Sets eyes, brows, pupils and the arm chain by assignment rather than by adding. Later blocks
     * blend toward panic, then airborne, then sleeping arm poses, so a sleeping entity's arms end
     * nearest the sleep pose.
     */
    private void composeExpressiveRig(
        Memory memory,
        MotionInput input,
        VillagerPose pose,
        float time,
        float seed
    ) {
        // Fear comes from running and hurt, not from any input flag: a run weight of 1 alone gives
        // 1.18 before saturation.
        float fear = AnimationMath.saturate(memory.run * 1.18f + memory.hurt * 0.92f);
        float alive = 1f - AnimationMath.smoothStep(memory.sleep);
        fear *= alive;
        pose.fear = fear;

        // Each entity gets a fixed blink period from its key mixed with a constant: 46 times the
        // hash is added to a 72-tick base.
        float blinkPeriod = 72f + AnimationMath.hashUnit(input.entityKey() ^ 0x3C6EF372FE94F82BL)
            * 46f;
        // positiveModulo keeps the result in [0, period) even when time plus the seed offset is
        // negative, which Java's % alone would not do.
        float blinkTime = positiveModulo(time + seed * 9f, blinkPeriod);
        // A blink is a half sine over the first 4 ticks of each period: it peaks at 1 at 2 ticks
        // and is 0 for the rest of the period.
        float blink = blinkTime < 4f
            ? (float) Math.sin((blinkTime / 4f) * (float) Math.PI) : 0f;
        // Fear suppresses blinking by up to 92%, so a frightened villager stares.
        blink = AnimationMath.smoothStep(blink) * (1f - fear * 0.92f) * alive;
        float widen = AnimationMath.smoothStep(fear);
        float lookingPulse = (float) Math.sin(time * 0.220f + seed) * 0.035f * fear;
        pose.eyeOpen = AnimationMath.lerp(0.74f, 1.58f, widen) + lookingPulse;
        // A full blink multiplies the opening by 0.06 rather than 0, and the clamp below then
        // keeps at least 0.035.
        pose.eyeOpen *= 1f - blink * 0.94f;
        if (memory.sleep > 0f) {
            pose.eyeOpen = AnimationMath.lerp(pose.eyeOpen, 0.045f,
                AnimationMath.smoothStep(memory.sleep));
        }
        pose.eyeOpen = AnimationMath.clamp(pose.eyeOpen, 0.035f, 1.65f);
        // The pupils follow the raw head angles and reach their limits at 1 rad of yaw or 1 rad of
        // pitch.
        pose.pupilX = AnimationMath.clamp(input.headYawRadians() * 0.34f, -0.34f, 0.34f);
        pose.pupilY = AnimationMath.clamp(input.headPitchRadians() * 0.20f, -0.20f, 0.20f);
        pose.pupilScale = AnimationMath.lerp(1f, 0.62f, fear);
        // Assigned, not added, so any brow value from earlier layers is replaced; composeMouth
        // adds speech on top afterwards.
        pose.browLift = 0.70f * fear + blink * -0.18f;
        pose.browTilt = 0.17f * fear;

        // Uses the same 0.6662 phase factor as addLocomotionLayer, so the arm swing stays in step
        // with the legs.
        float gait = input.limbPhase() * 0.6662f;
        float swing = (float) Math.cos(gait);
        // Recomputed from the input rather than taken from the weights, so a villager standing
        // still with a leftover walk weight gets no swing.
        float speed = AnimationMath.saturate(Math.max(
            input.limbAmplitude() * 1.35f, input.horizontalSpeed() * 8f));
        float walk = memory.walk * speed;
        float run = memory.run * speed;
        float idleArm = (float) Math.sin(time * 0.055f + seed) * memory.idle;
        // The arms rest folded forward and lift slightly from −0.42 to −0.30 as walking grows; the
        // two sides swing in opposite directions.
        float restingArm = AnimationMath.lerp(-0.42f, -0.30f, walk);
        pose.rightUpperArmPitch = restingArm + swing * (0.22f * walk);
        pose.leftUpperArmPitch = restingArm - swing * (0.22f * walk);
        pose.rightUpperArmYaw = -0.14f;
        pose.leftUpperArmYaw = 0.14f;
        pose.rightUpperArmRoll = 0.08f + idleArm * 0.018f;
        pose.leftUpperArmRoll = -0.08f - idleArm * 0.018f;
        pose.rightForearmPitch = -0.72f - swing * 0.10f * walk;
        pose.leftForearmPitch = -0.72f + swing * 0.10f * walk;
        pose.rightForearmYaw = -0.10f;
        pose.leftForearmYaw = 0.10f;
        pose.rightForearmRoll = -0.06f;
        pose.leftForearmRoll = 0.06f;
        pose.rightHandPitch = -0.08f + idleArm * 0.025f;
        pose.leftHandPitch = -0.08f - idleArm * 0.025f;
        pose.rightHandRoll = -idleArm * 0.020f;
        pose.leftHandRoll = idleArm * 0.020f;
        pose.rightHandGrip = AnimationMath.clamp(0.18f + fear * 0.62f
            + memory.hurt * 0.16f, 0f, 1f);
        pose.leftHandGrip = pose.rightHandGrip;

        // Panic uses the larger of run and fear. The 1.18 phase factor lets the arm flail drift
        // against the stride instead of locking to it.
        if (run > 0f || fear > 0f) {
            float asymmetric = (float) Math.sin(gait * 1.18f + seed * 0.15f);
            float panic = AnimationMath.smoothStep(Math.max(run, fear));
            pose.rightUpperArmPitch = AnimationMath.lerp(pose.rightUpperArmPitch, -1.03f
                + asymmetric * 0.34f, panic);
            pose.leftUpperArmPitch = AnimationMath.lerp(pose.leftUpperArmPitch, -1.03f
                - asymmetric * 0.34f, panic);
            pose.rightUpperArmYaw = AnimationMath.lerp(-0.14f, -0.30f, panic);
            pose.leftUpperArmYaw = AnimationMath.lerp(0.14f, 0.30f, panic);
            pose.rightUpperArmRoll = AnimationMath.lerp(0.08f, 0.22f, panic);
            pose.leftUpperArmRoll = AnimationMath.lerp(-0.08f, -0.22f, panic);
            pose.rightForearmPitch = AnimationMath.lerp(pose.rightForearmPitch,
                -0.24f - asymmetric * 0.16f, panic);
            pose.leftForearmPitch = AnimationMath.lerp(pose.leftForearmPitch,
                -0.24f + asymmetric * 0.16f, panic);
            pose.rightHandRoll = -asymmetric * 0.12f * panic;
            pose.leftHandRoll = asymmetric * 0.12f * panic;
            // Each hand squeezes only on its own half of the flail cycle, on opposite signs of the
            // asymmetric sine.
            pose.rightHandGrip = AnimationMath.clamp(
                pose.rightHandGrip + Math.max(0f, asymmetric) * 0.12f * panic, 0f, 1f);
            pose.leftHandGrip = AnimationMath.clamp(
                pose.leftHandGrip + Math.max(0f, -asymmetric) * 0.12f * panic, 0f, 1f);
        }

        // Blends only when the air weight is positive, with smoothStep easing the blend near its
        // ends.
        if (memory.air > 0f) {
            float airborne = AnimationMath.smoothStep(memory.air);
            pose.rightUpperArmPitch = AnimationMath.lerp(pose.rightUpperArmPitch, -1.22f,
                airborne);
            pose.leftUpperArmPitch = AnimationMath.lerp(pose.leftUpperArmPitch, -1.22f,
                airborne);
            pose.rightUpperArmRoll = AnimationMath.lerp(pose.rightUpperArmRoll, 0.42f,
                airborne);
            pose.leftUpperArmRoll = AnimationMath.lerp(pose.leftUpperArmRoll, -0.42f,
                airborne);
            pose.rightForearmPitch = AnimationMath.lerp(pose.rightForearmPitch, -0.18f,
                airborne);
            pose.leftForearmPitch = AnimationMath.lerp(pose.leftForearmPitch, -0.18f,
                airborne);
        }

        // Sleep blends last, so it overrides the panic and airborne arm poses and relaxes the grip
        // toward 0.06.
        if (memory.sleep > 0f) {
            float resting = AnimationMath.smoothStep(memory.sleep);
            pose.rightUpperArmPitch = AnimationMath.lerp(pose.rightUpperArmPitch, -0.12f,
                resting);
            pose.leftUpperArmPitch = AnimationMath.lerp(pose.leftUpperArmPitch, -0.12f,
                resting);
            pose.rightUpperArmYaw = AnimationMath.lerp(pose.rightUpperArmYaw, -0.05f,
                resting);
            pose.leftUpperArmYaw = AnimationMath.lerp(pose.leftUpperArmYaw, 0.05f,
                resting);
            pose.rightForearmPitch = AnimationMath.lerp(pose.rightForearmPitch, -0.42f,
                resting);
            pose.leftForearmPitch = AnimationMath.lerp(pose.leftForearmPitch, -0.42f,
                resting);
            pose.rightHandGrip = AnimationMath.lerp(pose.rightHandGrip, 0.06f, resting);
            pose.leftHandGrip = AnimationMath.lerp(pose.leftHandGrip, 0.06f, resting);
        }
    }

    /**
     * Example: value −5 and divisor 72 give −5 % 72 = −5, which becomes 67.
     */
    private static float positiveModulo(float value, float divisor) {
        float result = value % divisor;
        return result < 0f ? result + divisor : result;
    }

    /**
     * Adds slow sway, occasional nodding gestures and a rare curious head turn, all scaled by the
     * idle weight times the configured strength. Returns early when that product is negligible.
     */
    private void addIdleLayer(
        Memory memory,
        MotionInput input,
        VillagerPose pose,
        float time,
        float seed,
        float tempo
    ) {
        float idle = memory.idle * config.idleGestureStrength();
        if (idle <= 0.0001f) return;

        float slow = (float) Math.sin(time * 0.037f * tempo + seed * 1.73f);
        // This second sine runs at its own rate and ignores tempo, so body yaw and nose yaw drift
        // out of step with the roll.
        float opposite = (float) Math.sin(time * 0.023f + seed * 2.41f);
        pose.bodyRoll += slow * 0.008f * idle;
        pose.bodyYaw += opposite * 0.010f * idle;
        pose.headRoll -= slow * 0.011f * idle;
        pose.armsRoll -= slow * 0.006f * idle;
        pose.noseYaw += opposite * 0.014f * idle;

        float arc = (float) Math.sin(time * 0.0185f + seed * 2.70f);
        // The gesture is gated to the top of a slow carrier with a period of about 340 ticks. Only
        // the part above 0.72 opens the mask, which is about a quarter of each period.
        float mask = AnimationMath.smoothStep((arc - 0.72f) / 0.28f);
        float gesture = (float) Math.sin(time * 0.145f * tempo + seed) * mask * idle;
        pose.headPitch += gesture * 0.035f;
        pose.nosePitch += gesture * 0.055f;
        // abs gives the body pitch shift the same sign for either direction of the nod.
        pose.bodyPitch -= Math.abs(gesture) * 0.010f;

        float curiousCarrier = (float) Math.sin(time * 0.011f + seed * 4.20f);
        // The carrier period is about 570 ticks, and only the part above 0.80 opens the mask.
        float curiousMask = AnimationMath.smoothStep((curiousCarrier - 0.80f) / 0.20f);
        // The side of the curious glance is fixed per entity, chosen from its hashed key.
        float direction = AnimationMath.hashUnit(input.entityKey() ^ 0x6A09E667F3BCC909L)
            < 0.5f ? -1f : 1f;
        pose.headYaw += direction * curiousMask * 0.055f * idle;
        pose.headRoll -= direction * curiousMask * 0.024f * idle;
    }

    /**
     * Adds gait-driven leg swing, body lean and delayed secondary motion on arms, head and nose,
     * weighted by walk and run and by how fast the entity actually moves.
     */
    private void addLocomotionLayer(
        Memory memory,
        MotionInput input,
        VillagerPose pose,
        float time
    ) {
        float amplitude = AnimationMath.saturate(Math.max(input.limbAmplitude() * 1.35f,
            input.horizontalSpeed() * 8f));
        float walk = memory.walk * amplitude * config.walkingStrength();
        float run = memory.run * amplitude * config.runningStrength();
        float locomotion = walk + run;
        if (locomotion <= 0.0001f) return;

        float phase = input.limbPhase() * 0.6662f;
        float right = (float) Math.cos(phase);
        float left = (float) Math.sin(phase);
        // Example: at phase 0, |cos| is 1, so support is 1 and verticalWeight is 0. Where the legs
        // pass each other cos is near 0, and the head dip is largest.
        float support = (float) Math.pow(Math.abs(right), 1.45);
        float verticalWeight = (1f - support) * locomotion;
        float secondary = config.secondaryMotionStrength();

        pose.rightLegPitch += right * (0.120f * walk + 0.190f * run);
        pose.leftLegPitch -= right * (0.120f * walk + 0.190f * run);
        pose.rightLegRoll += left * 0.018f * locomotion;
        pose.leftLegRoll += left * 0.018f * locomotion;

        pose.bodyPitch += 0.022f * walk + 0.055f * run;
        pose.bodyYaw += left * (0.018f * walk + 0.032f * run);
        pose.bodyRoll += right * (0.012f * walk + 0.022f * run);
        pose.headPitch -= verticalWeight * (0.014f * walk + 0.025f * run);
        pose.headYaw -= left * 0.010f * locomotion * secondary;
        pose.headRoll -= right * 0.010f * locomotion * secondary;

        // Shifting the phase by 0.42 rad makes the arms and nose trail the legs.
        float delayed = (float) Math.cos(phase - 0.42f);
        pose.armsPitch -= delayed * 0.022f * locomotion * secondary;
        pose.armsYaw -= left * 0.012f * locomotion * secondary;
        pose.armsRoll -= right * 0.018f * locomotion * secondary;
        pose.nosePitch += delayed * 0.035f * locomotion * secondary;
        pose.noseRoll -= right * 0.014f * locomotion * secondary;

        if (run > 0f) {
            // The gallop uses entity age rather than limb phase, so it bobs at a fixed period of
            // about 12 ticks whatever the stride.
            float gallop = (float) Math.sin(time * 0.520f);
            pose.headPitch += gallop * 0.010f * run;
            pose.nosePitch -= gallop * 0.018f * run;
        }
    }

    /**
     * Leans for rising or falling by vertical speed, with fixed leg-spread and arm offsets while
     * airborne.
     */
    private void addAirLayer(Memory memory, MotionInput input, VillagerPose pose, float time, float seed) {
        float air = memory.air;
        if (air <= 0.0001f) return;
        // Falling registers only beyond 0.03 downward, and its argument reaches 1 at about −0.316.
        // Rising already counts from −0.02 and reaches 1 at 0.23.
        float fall = AnimationMath.saturate((-input.verticalSpeed() - 0.03f) * 3.5f);
        float rise = AnimationMath.saturate((input.verticalSpeed() + 0.02f) * 4.0f);
        pose.bodyPitch += (rise * -0.035f + fall * 0.075f) * air;
        pose.armsPitch -= (0.045f + fall * 0.100f) * air;
        pose.rightLegPitch += (0.050f + fall * 0.080f) * air;
        pose.leftLegPitch -= (0.030f + fall * 0.040f) * air;
        pose.rightLegRoll += 0.035f * air;
        pose.leftLegRoll -= 0.035f * air;
        pose.headPitch -= fall * 0.035f * air;
        pose.nosePitch += (float) Math.sin(time * 0.250f + seed) * 0.012f * air;
    }

    private void addWaterLayer(Memory memory, MotionInput input, VillagerPose pose, float time, float seed) {
        float water = memory.water;
        if (water <= 0.0001f) return;
        float paddle = (float) Math.sin(time * 0.200f + seed);
        // The paddle sway applies at any speed, but lean and leg kicks scale with horizontal
        // speed; their argument reaches 1 at 1/7 ≈ 0.143.
        float intensity = AnimationMath.saturate(input.horizontalSpeed() * 7f);
        pose.bodyPitch += 0.075f * intensity * water;
        pose.bodyRoll += paddle * 0.025f * water;
        pose.headRoll -= paddle * 0.018f * water;
        pose.armsPitch -= (0.025f + paddle * 0.030f) * water;
        pose.rightLegPitch += paddle * 0.075f * intensity * water;
        pose.leftLegPitch -= paddle * 0.075f * intensity * water;
        pose.nosePitch += paddle * 0.020f * water;
    }

    /**
     * Adds a fixed lean plus one shared bumping sine on body, head and nose while riding.
     */
    private void addRideLayer(Memory memory, VillagerPose pose, float time, float seed) {
        float ride = memory.ride;
        if (ride <= 0.0001f) return;
        float roadNoise = (float) Math.sin(time * 0.240f + seed) * ride;
        pose.bodyPitch += 0.025f * ride;
        pose.bodyRoll += roadNoise * 0.010f;
        pose.headPitch -= roadNoise * 0.012f;
        pose.armsPitch -= 0.020f * ride;
        pose.nosePitch += roadNoise * 0.018f;
    }

    /**
     * Uses the eased hurt weight so the recoil fades in and out smoothly. The recoil is a fast
     * sine with a period of about 7 ticks.
     */
    private void addHurtLayer(Memory memory, VillagerPose pose, float time, float seed) {
        float hurt = AnimationMath.smoothStep(memory.hurt);
        if (hurt <= 0.0001f) return;
        float recoil = (float) Math.sin(time * 0.900f + seed);
        pose.bodyPitch -= 0.065f * hurt;
        pose.bodyRoll += recoil * 0.075f * hurt;
        pose.headPitch += 0.045f * hurt;
        pose.headRoll -= recoil * 0.085f * hurt;
        pose.armsPitch -= 0.055f * hurt;
        pose.nosePitch += 0.060f * hurt;
    }

    /**
     * Turns the gap between smoothed and raw head angles into a trailing head offset, and the turn
     * momentum into lean. Both fade linearly with the raw sleep weight.
     */
    private void addLookInertia(Memory memory, MotionInput input, VillagerPose pose) {
        float yawLag = AnimationMath.wrapRadians(memory.smoothHeadYaw - input.headYawRadians());
        float pitchLag = memory.smoothHeadPitch - input.headPitchRadians();
        float lag = config.headTrackingLag();
        float activity = 1f - memory.sleep;
        // Lag is clamped to ±0.22 in yaw and ±0.16 in pitch before scaling, so a sudden large turn
        // does not leave the head far behind.
        pose.headYaw += AnimationMath.clamp(yawLag, -0.22f, 0.22f) * lag * activity;
        pose.headPitch += AnimationMath.clamp(pitchLag, -0.16f, 0.16f) * lag * activity;
        // A momentum target of 8 rad/s gives 0.02, inside the 0.025 clamp.
        pose.headRoll -= AnimationMath.clamp(memory.turnMomentum * 0.0025f,
            -0.025f, 0.025f) * config.secondaryMotionStrength() * activity;
        pose.bodyYaw -= AnimationMath.clamp(memory.turnMomentum * 0.0012f,
            -0.012f, 0.012f) * activity;
        // Nose yaw uses the unclamped lag, so it trails further on big turns.
        pose.noseYaw -= yawLag * 0.060f * activity;
    }

    /**
     * Each nose axis follows its composed target through its own spring, with slightly different
     * frequency and damping so the axes do not move in lockstep; the last argument caps the
     * result.
     */
    private static void updateNoseDynamics(Memory memory, VillagerPose pose, float deltaSeconds) {
        pose.nosePitch = memory.nosePitch.update(pose.nosePitch,
            deltaSeconds, 3.65f, 0.74f, 0.180f);
        pose.noseYaw = memory.noseYaw.update(pose.noseYaw,
            deltaSeconds, 3.35f, 0.78f, 0.130f);
        pose.noseRoll = memory.noseRoll.update(pose.noseRoll,
            deltaSeconds, 3.15f, 0.76f, 0.110f);
    }
    /**
     * mouthOpen and jawPitch are sprung with damping below 1, so they overshoot slightly. Width is
     * only damped and then reclamped to the range composeMouth uses.
     */
    private static void updateMouthDynamics(
        Memory memory,
        VillagerPose pose,
        float deltaSeconds
    ) {
        pose.mouthOpen = memory.mouthOpen.update(pose.mouthOpen,
            deltaSeconds, 7.40f, 0.82f, 1.00f);
        pose.jawPitch = memory.jawPitch.update(pose.jawPitch, deltaSeconds,
            6.10f, 0.86f, 0.180f);
        memory.mouthWidth = AnimationMath.damp(memory.mouthWidth, pose.mouthWidth,
            13f, deltaSeconds);
        pose.mouthWidth = AnimationMath.clamp(memory.mouthWidth, 0.82f, 1.12f);
    }

    /**
     * Eyes, mouth, the arm chain and the grips are left out. composeExpressiveRig and composeMouth
     * set them afterwards and apply sleep themselves.
     */
    private static void scalePose(VillagerPose pose, float scale) {
        pose.headPitch *= scale; pose.headYaw *= scale; pose.headRoll *= scale;
        pose.bodyPitch *= scale; pose.bodyYaw *= scale; pose.bodyRoll *= scale;
        pose.armsPitch *= scale; pose.armsYaw *= scale; pose.armsRoll *= scale;
        pose.rightLegPitch *= scale; pose.rightLegYaw *= scale; pose.rightLegRoll *= scale;
        pose.leftLegPitch *= scale; pose.leftLegYaw *= scale; pose.leftLegRoll *= scale;
        pose.nosePitch *= scale; pose.noseYaw *= scale; pose.noseRoll *= scale;
    }

    /**
     * Example: a delta of 3 ticks becomes 1.5, and −2 or 15 become 1. A NaN previous age, the
     * value new memories start with, also yields 1.
     */
    private static float calculateDeltaTicks(float currentAge, float previousAge) {
        if (!Float.isFinite(previousAge)) return 1f;
        float delta = currentAge - previousAge;
        if (!Float.isFinite(delta) || delta < 0f || delta > 10f) return 1f;
        return AnimationMath.clamp(delta, 0f, 1.5f);
    }

    /**
     * Spreads the hashed key over one full cycle, which is then used to offset this entity's
     * sines.
     */
    private static Memory newMemory(long entityKey) {
        Memory memory = new Memory();
        memory.seedPhase = AnimationMath.hashUnit(entityKey) * (float) (Math.PI * 2.0);
        return memory;
    }

    /**
     * Compares against the stamp written in evaluate: an entity evaluated within the last 24,000
     * samples keeps its memory.
     */
    private void removeStaleMemories(long sample) {
        long threshold = sample - MEMORY_RETENTION_SAMPLES;
        Iterator<Map.Entry<Long, Memory>> iterator = memories.entrySet().iterator();
        while (iterator.hasNext()) {
            // Removing through the entry-set iterator deletes the mapping from the concurrent map
            // while the loop goes on.
            if (iterator.next().getValue().lastTouchedSample < threshold) iterator.remove();
        }
    }

    /**
     * Per-entity state that persists between evaluations: state weights, look smoothing, springs
     * and edge-detection flags.
     */
    private static final class Memory {
        /**
         * NaN marks that no age has been seen yet, which calculateDeltaTicks treats as a 1-tick
         * step.
         */
        private float lastAgeTicks = Float.NaN;
        private float seedPhase;
        private float idle;
        private float walk;
        private float run;
        private float air;
        private float water;
        private float sleep;
        private float ride;
        private float hurt;
        private float interaction;
        private float interactionStartAge;
        /**
         * Starts at the neutral width of 1, so the first damped value does not sweep up from 0.
         */
        private float mouthWidth = 1f;
        private float smoothHeadYaw;
        private float smoothHeadPitch;
        private float previousHeadYaw;
        private float turnMomentum;
        private final SpringAxis nosePitch = new SpringAxis();
        private final SpringAxis noseYaw = new SpringAxis();
        private final SpringAxis noseRoll = new SpringAxis();
        private final SpringAxis mouthOpen = new SpringAxis();
        private final SpringAxis jawPitch = new SpringAxis();
        private boolean wasInteracting;
        private boolean lookInitialized;
        /**
         * Volatile, so a sweep's read sees the latest stamp written by any evaluate call.
         */
        private volatile long lastTouchedSample;
    }

    /**
     * A damped harmonic spring stepped by semi-implicit Euler: velocity is updated first, and
     * position then moves by the new velocity.
     */
    private static final class SpringAxis {
        private float position;
        private float velocity;
        private boolean initialized;

        private float update(
            float target,
            float deltaSeconds,
            float frequency,
            float damping,
            float clamp
        ) {
            // The first call snaps to the target, so a new entity does not spring in from 0.
            if (!initialized) {
                position = target;
                initialized = true;
                return position;
            }
            if (deltaSeconds <= 0.00001f) return position;
            // Substeps of at most 12.5 ms keep the stiff spring stable: 0.05 s gives 4 substeps,
            // and the largest step this class is fed, 0.075 s, gives 6.
            int substeps = Math.max(1, (int) Math.ceil(deltaSeconds / 0.0125f));
            float step = deltaSeconds / substeps;
            float omega = 2f * (float) Math.PI * frequency;
            // Example: frequency 3.65 gives omega ≈ 22.9 and stiffness ≈ 526.
            float stiffness = omega * omega;
            float drag = 2f * damping * omega;
            for (int index = 0; index < substeps; index++) {
                float acceleration = (target - position) * stiffness - velocity * drag;
                velocity += acceleration * step;
                position += velocity * step;
            }
            float clamped = AnimationMath.clamp(position, -clamp, clamp);
            // After clamping, velocity still pushing outward is zeroed so the spring does not keep
            // pressing against the limit; velocity heading back inward is kept.
            if (clamped != position) {
                position = clamped;
                if (Math.signum(velocity) == Math.signum(position)) velocity = 0f;
            }
            return position;
        }
    }
}
