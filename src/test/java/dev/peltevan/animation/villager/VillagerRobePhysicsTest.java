/*
 * Runs VillagerRobePhysics for 200 ticks in each of three modes with the same motion and checks
 * every pose it writes. The left roll must mirror the right, roll must stay within 0..0.26 and
 * pitch within -0.10..0.30, and only walking may spread the robe wider than 0.02.
 */
package dev.peltevan.animation.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.peltevan.animation.api.MotionInput;
import dev.peltevan.animation.api.VillagerPose;

import org.junit.jupiter.api.Test;

class VillagerRobePhysicsTest {
    @Test
    void walkingFlaresBothHalvesOutwardWithinLimitsAndSleepingOrRidingLeavesThemStill() {
        VillagerPose pose = new VillagerPose();
        // Modes: walking, asleep, riding, all with the same leg swing and speed.
        for (int mode = 0; mode < 3; mode++) {
            // A new physics object per mode, so any state from one run does not carry into the
            // next.
            VillagerRobePhysics robe = new VillagerRobePhysics();
            float widest = 0.0F;
            for (int tick = 0; tick < 200; tick++) {
                MotionInput input = new MotionInput(7L, tick, tick * 0.6F, 0.6F, 0.0F, 0.0F, 0.1F, 0.0F,
                        false, mode == 1, mode == 2, true, false, false);
                // reset clears the shared pose before each evaluation writes it.
                robe.evaluate(input, pose.reset(), VillagerAnimationConfig.defaults(), 0.05F);
                assertEquals(-pose.rightRobeRoll, pose.leftRobeRoll);
                assertTrue(pose.rightRobeRoll >= 0.0F && pose.rightRobeRoll <= 0.26F, "flare " + pose.rightRobeRoll);
                assertTrue(pose.rightRobePitch >= -0.10F && pose.rightRobePitch <= 0.30F, "pitch " + pose.rightRobePitch);
                widest = Math.max(widest, pose.rightRobeRoll);
            }
            if (mode == 0) {
                assertTrue(widest > 0.02F, "walking flare " + widest);
            } else {
                assertEquals(0.0F, widest, 1e-4F, "mode " + mode);
            }
        }
    }
}
