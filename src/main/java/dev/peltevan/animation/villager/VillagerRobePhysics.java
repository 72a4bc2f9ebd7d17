/*
 * Turns per-entity leg motion into robe pitch and flare angles on a VillagerPose. It does this by
 * running two small dyn4j worlds per entity, one for forward pitch and one for sideways roll. Each
 * evaluate call looks up the entity's RobeState and moves the kinematic feet toward leg-derived
 * targets, which nudge the panels through a hand-computed hem contact. It then adds torque from
 * speed changes, advances a separate cape-lag spring, steps both worlds and writes averaged panel
 * angles back into the pose. States persist between calls, stamped with a global sample counter,
 * and are dropped by a periodic sweep, forget or clear. Inside a world, each substep runs the
 * solver, clamps each hinge, then blends the two panels toward a mirrored shared angle.
 */
package dev.peltevan.animation.villager;

import dev.peltevan.animation.api.MotionInput;
import dev.peltevan.animation.api.VillagerPose;
import dev.peltevan.animation.math.AnimationMath;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.dyn4j.dynamics.Body;
import org.dyn4j.dynamics.BodyFixture;
import org.dyn4j.dynamics.joint.RevoluteJoint;
import org.dyn4j.geometry.Circle;
import org.dyn4j.geometry.Geometry;
import org.dyn4j.geometry.MassType;
import org.dyn4j.geometry.Transform;
import org.dyn4j.geometry.Vector2;
import org.dyn4j.world.World;

/**
 * Robe/tabard simulation built from hinged dyn4j panels.
 *
 * <p>Each side is a revolute panel with two sensor hem guards, pushed by a kinematic foot body
 * that follows the leg angle. At-rest detection is disabled for these bodies so they keep
 * receiving foot targets; the worlds are stepped with bounded substeps and angular limits.
 */
public final class VillagerRobePhysics {
    /**
     * Retention is measured in evaluate calls across all entities, not in time: a state whose
     * stamp is more than 24,000 calls behind the sweeping call's sample is removed.
     */
    private static final long MEMORY_RETENTION_SAMPLES = 24_000L;
    private static final double MAX_PITCH_ANGLE = 0.78D;
    /**
     * Each roll panel may only turn to one side of zero: the right panel is bounded to 0..0.26 and
     * the left to -0.26..0.
     */
    private static final double MAX_ROLL_ANGLE = 0.26D;
    /**
     * A long frame is simulated as at most 0.05 s, so one hitch cannot become a single huge step.
     */
    private static final double MAX_STEP_SECONDS = 0.05D;
    /**
     * Distance from a panel's pivot to its foot centre; it sets both the foot's rest position and
     * the radius of the arc it follows.
     */
    private static final double FOOT_LENGTH = 0.76D;

    /**
     * Holds one simulation state per entity key, created lazily in evaluate.
     */
    private final Map<Long, RobeState> states = new ConcurrentHashMap<>();
    /**
     * Incremented once per evaluate call for any entity; it serves as the clock for staleness and
     * for sweep timing.
     */
    private final AtomicLong sampleCounter = new AtomicLong();

    /**
     * Call order matters. Feet move first, so hem impulses and inertia torque are in place before
     * the worlds step, and the pose fields are written only after stepping.
     */
    public void evaluate(
            final MotionInput input,
            final VillagerPose pose,
            final VillagerAnimationConfig config,
            final float deltaSeconds
    ) {
        final long sample = this.sampleCounter.incrementAndGet();
        // A new key gets its own pair of worlds on first sight, and the stamp keeps that state
        // alive through the following sweeps.
        final RobeState state = this.states.computeIfAbsent(input.entityKey(), ignored -> new RobeState());
        state.lastTouchedSample = sample;

        // The leg swing is cos(phase * 0.6662) * 1.4 * amplitude * 0.5, so amplitude 1 at phase 0
        // gives 0.7 rad. Pose leg pitch is added as an offset, and the left leg takes the negated
        // swing so the feet alternate.
        float rightPitchTarget = (float) Math.cos(input.limbPhase() * 0.6662F)
                * 1.4F * input.limbAmplitude() * 0.5F;
        rightPitchTarget += pose.rightLegPitch;
        float leftPitchTarget = -(float) Math.cos(input.limbPhase() * 0.6662F)
                * 1.4F * input.limbAmplitude() * 0.5F + pose.leftLegPitch;
        float rightRollTarget = pose.rightLegRoll;
        float leftRollTarget = pose.leftLegRoll;

        // Sleeping or riding zeroes every target. The feet then return toward rest at their
        // limited angular speed instead of snapping back.
        if (input.sleeping() || input.riding()) {
            rightPitchTarget = 0.0F;
            leftPitchTarget = 0.0F;
            rightRollTarget = 0.0F;
            leftRollTarget = 0.0F;
        }

        final float strength = AnimationMath.clamp(config.robePhysicsStrength(), 0.0F, 3.0F);
        final float damping = AnimationMath.clamp(config.robeDamping(), 0.05F, 2.0F);
        // The 0.001 floor keeps the divisions by step in moveFoot and applyBodyInertia finite even
        // when deltaSeconds is zero.
        final double stepSeconds = AnimationMath.clamp(deltaSeconds, 0.001F, (float) MAX_STEP_SECONDS);
        // Foot travel is 0.48 + 0.40 * strength: strength 1 gives 0.88, and strength 3 would give
        // 1.68 but is capped at 1.65.
        final double footTravelScale = AnimationMath.clamp(0.48F + strength * 0.40F, 0.0F, 1.65F);
        // Damping is set on every call before stepping, which replaces the 0.64 angular damping
        // the panels get at construction.
        state.pitch.setDamping(damping);
        state.roll.setDamping(damping);

        // The feet follow the leg angles and push the robe panels through hem contact.
        state.pitch.moveFeet(
                rightPitchTarget * footTravelScale,
                leftPitchTarget * footTravelScale,
                stepSeconds
        );
        // Each roll target leads by a share of that leg's pitch, positive on the right and
        // negative on the left: a 0.5 rad right pitch adds 0.08 rad to the right roll target.
        final float rollLeadCompensation = 0.16F;
        final float rightRollHemTarget = rightRollTarget + Math.abs(rightPitchTarget) * rollLeadCompensation;
        final float leftRollHemTarget = leftRollTarget - Math.abs(leftPitchTarget) * rollLeadCompensation;
        state.roll.moveFeet(
                rightRollHemTarget * footTravelScale,
                leftRollHemTarget * footTravelScale,
                stepSeconds
        );

        // Speed follows the same sleeping/riding rule, so cape lag settles to zero and a sudden
        // stop registers as deceleration torque.
        final float simulatedSpeed = input.sleeping() || input.riding() ? 0.0F : input.horizontalSpeed();
        state.applyBodyInertia(simulatedSpeed, strength, stepSeconds);
        state.updateCapeLag(simulatedSpeed, strength, stepSeconds);

        // Feet, impulses and torque are still applied for a near-zero delta, but the worlds
        // advance only when real time has passed.
        if (deltaSeconds > 0.00001F) {
            state.pitch.step(stepSeconds);
            state.roll.step(stepSeconds);
        }

        // Both sides get the same pitch: cape lag plus 34% of the panels' shared angle, limited to
        // -0.10..0.30. For example, lag 0.1 and shared 0.5 give 0.1 + 0.17 = 0.27.
        final float sharedPitch = AnimationMath.clamp(
                state.capeLagAngle() + state.pitch.sharedAngle() * 0.34F,
                -0.10F,
                0.30F
        );
        // Negative shared roll is discarded; the right side takes the flare and the left side its
        // mirror.
        final float sharedFlare = Math.max(0.0F, state.roll.sharedAngle());
        pose.rightRobePitch = sharedPitch;
        pose.leftRobePitch = sharedPitch;
        pose.rightRobeRoll = sharedFlare;
        pose.leftRobeRoll = -sharedFlare;

        // The sweep runs once every 4096 evaluate calls overall (the low 12 bits of the counter
        // are zero), not once per entity.
        if ((sample & 0x0FFFL) == 0L) {
            this.removeStaleStates(sample);
        }
    }

    public int retainedEntityCount() {
        return this.states.size();
    }

    /**
     * A later evaluate for the same key starts fresh, with feet at rest and no speed history.
     */
    public void forget(final long entityKey) {
        this.states.remove(entityKey);
    }

    public void clear() {
        this.states.clear();
    }

    /**
     * Walks the ConcurrentHashMap's weakly consistent iterator, so entries added during the sweep
     * may or may not be visited.
     */
    private void removeStaleStates(final long sample) {
        final long oldestRetained = sample - MEMORY_RETENTION_SAMPLES;
        final Iterator<Map.Entry<Long, RobeState>> iterator = this.states.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().lastTouchedSample < oldestRetained) {
                iterator.remove();
            }
        }
    }

    /**
     * Per-entity state made of two independent axis worlds, a scalar cape-lag spring and the
     * previous speed used to estimate acceleration.
     */
    private static final class RobeState {
        /**
         * Pitch axis: both panels range over ±0.78 with full contact strength.
         */
        private final AxisSimulation pitch = new AxisSimulation(
                -MAX_PITCH_ANGLE,
                MAX_PITCH_ANGLE,
                -MAX_PITCH_ANGLE,
                MAX_PITCH_ANGLE,
                1.0D,
                true
        );
        /**
         * Roll axis: the two one-sided ranges are mirror images under mirrored coupling, and
         * contact runs at 70% strength.
         */
        private final AxisSimulation roll = new AxisSimulation(
                0.0D,
                MAX_ROLL_ANGLE,
                -MAX_ROLL_ANGLE,
                0.0D,
                0.70D,
                true
        );
        private double previousHorizontalSpeed;
        private boolean speedInitialized;
        private double capeLagAngle;
        private double capeLagVelocity;
        /**
         * Read by the sweep, which may run inside another entity's evaluate call.
         */
        private volatile long lastTouchedSample;

        /**
         * Estimates acceleration from the speed change since the last call and pushes both pitch
         * panels with a proportional torque. The first call only records speed, so a new state
         * gets no jolt from an unknown previous speed. Example: 0 to 0.2 over 0.05 s is 4, inside
         * the ±5 clamp; at strength 1 the torque is 4 * 0.016 = 0.064.
         */
        private void applyBodyInertia(final float horizontalSpeed, final float strength, final double stepSeconds) {
            if (!this.speedInitialized) {
                this.previousHorizontalSpeed = horizontalSpeed;
                this.speedInitialized = true;
                return;
            }
            final double acceleration = AnimationMath.clamp(
                    (float) ((horizontalSpeed - this.previousHorizontalSpeed) / stepSeconds),
                    -5.0F,
                    5.0F
            );
            this.previousHorizontalSpeed = horizontalSpeed;
            final double inertiaTorque = acceleration * (0.009D + strength * 0.007D);
            this.pitch.pushShared(inertiaTorque);
        }

        /**
         * Drives capeLagAngle toward a speed-dependent target with a damped spring integrated
         * outside the physics world. speedFactor saturates near speed 0.192, and a smoothstep then
         * eases it. Speed 0.1 gives a factor of 0.52, a smoothstep value of 0.530 and, at strength
         * 1, a target of 0.14 * 0.530 ≈ 0.074 rad.
         */
        private void updateCapeLag(final float horizontalSpeed, final float strength, final double stepSeconds) {
            final double speedFactor = AnimationMath.clamp(horizontalSpeed * 5.2F, 0.0F, 1.0F);
            final double smoothFactor = speedFactor * speedFactor * (3.0D - 2.0D * speedFactor);
            final double targetLag = smoothFactor * (0.065D + strength * 0.075D);
            // Natural frequency 4.6 rad/s with damping ratio 0.9, which is slightly underdamped,
            // so the lag settles with little overshoot.
            final double frequency = 4.6D;
            final double ratio = 0.90D;
            // Uses semi-implicit Euler: velocity is updated from the spring acceleration first,
            // then the new velocity moves the angle, and both results are clamped.
            final double acceleration =
                    (targetLag - this.capeLagAngle) * frequency * frequency
                            - this.capeLagVelocity * (2.0D * ratio * frequency);
            this.capeLagVelocity = AnimationMath.clamp(
                    (float) (this.capeLagVelocity + acceleration * stepSeconds),
                    -0.72F,
                    0.72F
            );
            this.capeLagAngle = AnimationMath.clamp(
                    (float) (this.capeLagAngle + this.capeLagVelocity * stepSeconds),
                    -0.06F,
                    0.24F
            );
            // Once the target and the motion are negligible, both values snap to exactly zero so
            // tiny residuals do not linger.
            if (targetLag < 0.0001D
                    && Math.abs(this.capeLagAngle) < 0.0001D
                    && Math.abs(this.capeLagVelocity) < 0.0002D) {
                this.capeLagAngle = 0.0D;
                this.capeLagVelocity = 0.0D;
            }
        }

        private float capeLagAngle() {
            return (float) this.capeLagAngle;
        }
    }

    /**
     * One dyn4j world holding a fixed anchor and two hinged panels, each with its foot; pitch and
     * roll each own one such world.
     */
    private static final class AxisSimulation {
        private static final double RIGHT_BASE_X = -1.4D;
        private static final double LEFT_BASE_X = 1.4D;
        private static final double MAX_PANEL_ANGULAR_SPEED = 4.8D;

        private final World<Body> world = new World<>();
        private final Body anchor = new Body();
        private final PanelAssembly right;
        private final PanelAssembly left;
        /**
         * When true, left angles, velocities and torques are negated before comparison or
         * application, so the two sides act as mirror images.
         */
        private final boolean mirroredCoupling;

        private AxisSimulation(
                final double rightLowerLimit,
                final double rightUpperLimit,
                final double leftLowerLimit,
                final double leftUpperLimit,
                final double contactStrength,
                final boolean mirroredCoupling
        ) {
            this.mirroredCoupling = mirroredCoupling;
            // The hem fixtures lie below the pivot, so gravity pulls each panel back toward zero
            // angle.
            this.world.setGravity(0.0D, -9.81D);
            this.world.getSettings().setAngularTolerance(0.0015D);
            this.world.getSettings().setPositionConstraintSolverIterations(12);
            this.world.getSettings().setVelocityConstraintSolverIterations(10);
            // The infinite-mass anchor is the fixed body both revolute joints hang from.
            this.anchor.setMass(MassType.INFINITE);
            this.world.addBody(this.anchor);
            this.right = new PanelAssembly(this.world, this.anchor, RIGHT_BASE_X, rightLowerLimit,
                    rightUpperLimit, contactStrength);
            this.left = new PanelAssembly(this.world, this.anchor, LEFT_BASE_X, leftLowerLimit,
                    leftUpperLimit, contactStrength);
        }

        private void moveFeet(final double rightAngle, final double leftAngle, final double stepSeconds) {
            this.right.moveFoot(rightAngle, stepSeconds);
            this.left.moveFoot(leftAngle, stepSeconds);
        }

        /**
         * Maps config damping 0.05..2 onto angular damping 1.5..7.35 for both panels.
         */
        private void setDamping(final float damping) {
            final double angularDamping = 1.35D + damping * 3.0D;
            this.right.setDamping(angularDamping);
            this.left.setDamping(angularDamping);
        }

        /**
         * With mirrored coupling the left panel receives the opposite torque, so in mirrored terms
         * both panels turn the same way.
         */
        private void pushShared(final double torque) {
            this.right.push(torque);
            this.left.push(this.mirroredCoupling ? -torque : torque);
        }

        /**
         * Splits each step into three solver steps and caps per-substep rotation at 4.8 rad/s. A
         * 0.05 s step gives 0.0167 s substeps and at most 0.08 rad each. Angles are captured
         * before every solver step so stabilizeHinge can limit what the solver changed.
         */
        private void step(final double stepSeconds) {
            final int substeps = 3;
            final double subStep = stepSeconds / substeps;
            this.world.getSettings().setMaximumRotation(MAX_PANEL_ANGULAR_SPEED * subStep);
            for (int index = 0; index < substeps; index++) {
                final double rightBefore = this.right.rawAngle();
                final double leftBefore = this.left.rawAngle();
                this.world.step(1, subStep);
                this.right.stabilizeHinge(rightBefore, MAX_PANEL_ANGULAR_SPEED, subStep);
                this.left.stabilizeHinge(leftBefore, MAX_PANEL_ANGULAR_SPEED, subStep);
                // Coupling runs after stabilization, so it blends angles that are already clamped
                // and rate-limited.
                this.couplePanels();
            }
        }

        /**
         * Example: right 0.2 and left -0.1 give a mirrored comparable of 0.1 and a shared angle of
         * 0.15. With blend 0.62, right becomes 0.169 and left -0.131, pulling the sides most of
         * the way together on every substep.
         */
        private void couplePanels() {
            final double rightAngle = this.right.rawAngle();
            final double leftComparable = this.mirroredCoupling ? -this.left.rawAngle() : this.left.rawAngle();
            final double sharedAngle = (rightAngle + leftComparable) * 0.5D;
            final double rightVelocity = this.right.angularVelocity();
            final double leftVelocity = this.mirroredCoupling ? -this.left.angularVelocity() : this.left.angularVelocity();
            final double sharedVelocity = (rightVelocity + leftVelocity) * 0.5D;
            final double coupling = 0.62D;
            this.right.coupleToward(sharedAngle, sharedVelocity, coupling);
            this.left.coupleToward(
                    this.mirroredCoupling ? -sharedAngle : sharedAngle,
                    this.mirroredCoupling ? -sharedVelocity : sharedVelocity,
                    coupling
            );
        }

        /**
         * Mirrored average of both panels, clamped to the right panel's limits; evaluate reads
         * this as pitch or flare.
         */
        private float sharedAngle() {
            final double leftComparable = this.mirroredCoupling ? -this.left.rawAngle() : this.left.rawAngle();
            return AnimationMath.clamp(
                    (float) ((this.right.rawAngle() + leftComparable) * 0.5D),
                    (float) this.right.lowerLimit,
                    (float) this.right.upperLimit
            );
        }
    }

    /**
     * One side of an axis: a panel hinged to the anchor at pivotX, a kinematic foot body swinging
     * on a 0.76 arc below it, and hand-coded contact between the foot and the panel's lower
     * corners.
     */
    private static final class PanelAssembly {
        private static final double PANEL_LENGTH = 0.78D;
        private static final double HEM_GUARD_OFFSET = 0.252D;
        /**
         * Guard radius 0.116 plus foot radius 0.126 gives the 0.242 contact distance used in
         * applyHemContact.
         */
        private static final double HEM_GUARD_RADIUS = 0.116D;
        private static final double FOOT_RADIUS = 0.126D;
        /**
         * Limits foot swing to 4.2 rad/s, so a 0.05 s step moves the foot at most 0.21 rad toward
         * its target.
         */
        private static final double MAX_FOOT_ANGULAR_SPEED = 4.2D;

        private final Body panel = new Body();
        private final Body foot = new Body();
        private final BodyFixture negativeHemGuard;
        private final BodyFixture positiveHemGuard;
        private final double pivotX;
        private final double lowerLimit;
        private final double upperLimit;
        private final double contactStrength;
        /**
         * Foot pose at the start of the current step; moveFoot rewrites the body's transform from
         * these values on every call.
         */
        private double currentFootX;
        private double currentFootY;
        private double currentFootAngle;
        private boolean footInitialized;

        private PanelAssembly(
                final World<Body> world,
                final Body anchor,
                final double pivotX,
                final double lowerLimit,
                final double upperLimit,
                final double contactStrength
        ) {
            this.pivotX = pivotX;
            this.lowerLimit = lowerLimit;
            this.upperLimit = upperLimit;
            this.contactStrength = contactStrength;

            // Hem guards at both lower corners; they are sensors, contact is resolved in applyHemContact.
            this.negativeHemGuard = this.addHemGuard(-HEM_GUARD_OFFSET);
            this.positiveHemGuard = this.addHemGuard(HEM_GUARD_OFFSET);
            this.negativeHemGuard.setSensor(true);
            this.positiveHemGuard.setSensor(true);

            this.panel.setMass(MassType.NORMAL);
            this.panel.setLinearDamping(0.08D);
            this.panel.setAngularDamping(0.64D);
            this.panel.setAtRestDetectionEnabled(false);
            // Puts the panel's body origin at the pivot; stabilizeHinge and coupleToward re-pin
            // the translation to this point after rotating.
            this.panel.translate(pivotX, 0.0D);

            final BodyFixture footFixture = this.foot.addFixture(Geometry.createCircle(FOOT_RADIUS), 1.0D, 0.78D, 0.0D);
            footFixture.setSensor(true);
            // Infinite mass makes the foot kinematic: it moves only by the velocities set in
            // moveFoot.
            this.foot.setMass(MassType.INFINITE);
            this.foot.setAtRestDetectionEnabled(false);
            this.foot.translate(pivotX, -FOOT_LENGTH);

            // Unmotorized hinge at the panel origin; the pull back to rest comes from gravity,
            // damping and coupling.
            final RevoluteJoint<Body> pivot = new RevoluteJoint<>(anchor, this.panel, new Vector2(pivotX, 0.0D));
            pivot.setMotorEnabled(false);
            pivot.setLimitsEnabled(-upperLimit, -lowerLimit);

            world.addBody(this.panel);
            world.addBody(this.foot);
            world.addJoint(pivot);
        }

        /**
         * Circle placed at one lower corner of the panel, at local (localX, -0.78).
         */
        private BodyFixture addHemGuard(final double localX) {
            final Circle guard = Geometry.createCircle(HEM_GUARD_RADIUS);
            guard.translate(localX, -PANEL_LENGTH);
            return this.panel.addFixture(
                    guard,
                    0.44D,
                    0.72D,
                    0.02D
            );
        }

        /**
         * The first call places the foot at rest. Each call then rate-limits the angle, sets the
         * transform to the current pose and sets velocities that reach the next pose over the
         * step, so the world step carries the foot along its arc. The contact test runs before the
         * stored pose advances.
         */
        private void moveFoot(final double angularTarget, final double stepSeconds) {
            if (!this.footInitialized) {
                this.currentFootX = this.pivotX;
                this.currentFootY = -FOOT_LENGTH;
                this.currentFootAngle = 0.0D;
                final Transform transform = this.foot.getTransform();
                transform.identity();
                transform.setTranslation(this.currentFootX, this.currentFootY);
                this.footInitialized = true;
            }

            final double maxDelta = MAX_FOOT_ANGULAR_SPEED * stepSeconds;
            final double nextAngle = this.currentFootAngle
                    + AnimationMath.clamp((float) (angularTarget - this.currentFootAngle),
                    (float) -maxDelta,
                    (float) maxDelta);
            // The mid-step angle decides which hem guard is tested and whether the foot is ahead
            // of the panel.
            final double sweptAngle = (this.currentFootAngle + nextAngle) * 0.5D;
            final double nextX = this.pivotX + Math.sin(nextAngle) * FOOT_LENGTH;
            final double nextY = -Math.cos(nextAngle) * FOOT_LENGTH;
            final Transform transform = this.foot.getTransform();
            transform.identity();
            transform.setRotation(this.currentFootAngle);
            transform.setTranslation(this.currentFootX, this.currentFootY);
            // Dividing by stepSeconds is finite because evaluate keeps the step at 0.001 s or
            // more.
            final double footVelocityX = (nextX - this.currentFootX) / stepSeconds;
            final double footVelocityY = (nextY - this.currentFootY) / stepSeconds;
            this.foot.setLinearVelocity(footVelocityX, footVelocityY);
            this.foot.setAngularVelocity((nextAngle - this.currentFootAngle) / stepSeconds);
            this.foot.setAtRest(false);
            this.applyHemContact(sweptAngle, nextX, nextY, footVelocityX, footVelocityY);
            this.currentFootX = nextX;
            this.currentFootY = nextY;
            this.currentFootAngle = nextAngle;
        }

        /**
         * Tests only the guard on the foot's side. It returns early if the foot is within 0.035
         * rad of centre, or if the panel is already on the same side and at least as far out, less
         * 0.025. A panel at exactly zero has signum 0, so it never passes that lead check.
         */
        private void applyHemContact(
                final double footAngle,
                final double footX,
                final double footY,
                final double footVelocityX,
                final double footVelocityY
        ) {
            if (Math.abs(footAngle) < 0.035D) {
                return;
            }
            final double panelAngle = this.rawAngle();
            if (Math.signum(footAngle) == Math.signum(panelAngle)
                    && Math.abs(footAngle) <= Math.abs(panelAngle) + 0.025D) {
                return;
            }
            // Picks the guard on the foot's side in panel-local coordinates and transforms it to
            // world coordinates with the panel's current pose.
            final double hemX = Math.copySign(HEM_GUARD_OFFSET, footAngle);
            final Vector2 hem = this.panel.getTransform().getTransformed(new Vector2(hemX, -PANEL_LENGTH));
            final double dx = footX - hem.x;
            final double dy = footY - hem.y;
            final double distanceSquared = dx * dx + dy * dy;
            final double contactDistance = 0.242D;
            if (distanceSquared >= contactDistance * contactDistance) {
                return;
            }
            final double distance = Math.max(0.0001D, Math.sqrt(distanceSquared));
            final double normalX = dx / distance;
            final double normalY = dy / distance;
            final Vector2 hemVelocity = this.panel.getLinearVelocity(hem);
            final double relativeX = footVelocityX - hemVelocity.x;
            final double relativeY = footVelocityY - hemVelocity.y;
            // The normal points from hem to foot, so a foot moving toward the hem gives a positive
            // approach speed.
            final double approachSpeed = -(relativeX * normalX + relativeY * normalY);
            final double penetration = contactDistance - distance;
            // Combines approach speed and overlap. Approach 1.0 and penetration 0.1 give 0.010 +
            // 0.020 = 0.030, under the 0.048 cap; on the roll axis this becomes 0.021.
            final double impulse = AnimationMath.clamp((float) ((Math.max(0.0D, approachSpeed) * 0.010D
                    + penetration * 0.20D) * this.contactStrength), 0.0F, 0.048F);
            if (impulse <= 0.00001D) {
                return;
            }
            // Applied as an angular impulse, with panel length as the lever arm and the sign of
            // the foot's side.
            this.panel.applyImpulse(Math.copySign(impulse * PANEL_LENGTH, footAngle));
            this.panel.setAtRest(false);
        }

        private void setDamping(final double angularDamping) {
            this.panel.setAngularDamping(angularDamping);
        }

        private void push(final double torque) {
            this.panel.applyTorque(torque);
            this.panel.setAtRest(false);
        }

        /**
         * Limits the solver's change to the hinge angle. The step is wrapped, capped at the
         * maximum speed times the substep and clamped to the panel's limits, then the panel is
         * re-pinned at the pivot. Example with 0.0167 s substeps: a move from 0.1 to 0.3 is cut to
         * 0.18.
         */
        private void stabilizeHinge(
                final double angleBeforeStep,
                final double maximumAngularSpeed,
                final double stepSeconds
        ) {
            final double angleAfterStep = this.rawAngle();
            // atan2 returns the wrapped signed difference, so crossing the ±π seam counts as a
            // small step rather than nearly a full turn.
            final double shortestStep = Math.atan2(
                    Math.sin(angleAfterStep - angleBeforeStep),
                    Math.cos(angleAfterStep - angleBeforeStep)
            );
            final double maximumStep = maximumAngularSpeed * stepSeconds;
            final double clampedStep = AnimationMath.clamp(
                    (float) shortestStep,
                    (float) -maximumStep,
                    (float) maximumStep
            );
            final double corrected = AnimationMath.clamp(
                    (float) (angleBeforeStep + clampedStep),
                    (float) this.lowerLimit,
                    (float) this.upperLimit
            );

            final Transform transform = this.panel.getTransform();
            transform.setRotation(corrected);
            transform.setTranslation(this.pivotX, 0.0D);
            // Angular velocity is clamped on its own, independent of the angle correction, so the
            // next solver step starts within range.
            this.panel.setAngularVelocity(AnimationMath.clamp(
                    (float) this.panel.getAngularVelocity(),
                    (float) -maximumAngularSpeed,
                    (float) maximumAngularSpeed
            ));
        }

        private double angularVelocity() {
            return this.panel.getAngularVelocity();
        }

        /**
         * Moves angle and angular velocity a fraction blend toward the targets, then clamps them
         * to the hinge limits and the panel speed cap.
         */
        private void coupleToward(
                final double targetAngle,
                final double targetAngularVelocity,
                final double blend
        ) {
            double correctedAngle = this.rawAngle() + (targetAngle - this.rawAngle()) * blend;
            correctedAngle = AnimationMath.clamp(
                    (float) correctedAngle,
                    (float) this.lowerLimit,
                    (float) this.upperLimit
            );
            final Transform transform = this.panel.getTransform();
            transform.setRotation(correctedAngle);
            transform.setTranslation(this.pivotX, 0.0D);
            final double correctedVelocity = this.panel.getAngularVelocity()
                    + (targetAngularVelocity - this.panel.getAngularVelocity()) * blend;
            this.panel.setAngularVelocity(AnimationMath.clamp(
                    (float) correctedVelocity,
                    (float) -AxisSimulation.MAX_PANEL_ANGULAR_SPEED,
                    (float) AxisSimulation.MAX_PANEL_ANGULAR_SPEED
            ));
            this.panel.setAtRest(false);
        }

        /**
         * Because the body origin sits at the pivot, the rotation angle of the transform is the
         * hinge angle.
         */
        private double rawAngle() {
            return this.panel.getTransform().getRotationAngle();
        }

        /**
         * Hinge angle clamped to this panel's limits.
         */
        private float angle() {
            return AnimationMath.clamp((float) this.rawAngle(), (float) this.lowerLimit, (float) this.upperLimit);
        }
    }
}
