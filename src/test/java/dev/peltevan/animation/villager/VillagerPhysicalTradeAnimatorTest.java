/*
 * Samples evaluatePurchase at fixed ages and compares what it writes into one shared TradePose:
 * the stage, the number of emeralds shown and whether the item is visible.
 */
package dev.peltevan.animation.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.peltevan.animation.villager.VillagerPhysicalTradeAnimator.Stage;
import dev.peltevan.animation.villager.VillagerPhysicalTradeAnimator.TradePose;

import org.junit.jupiter.api.Test;

class VillagerPhysicalTradeAnimatorTest {
    private final TradePose pose = new TradePose();

    @Test
    void purchaseReceivesCountsHandsOverAndSettlesWithinItsTicks() {
        // Each row: age, stage, emeralds shown (0 when hidden), item shown.
        Object[][] rows = {
            {0.0F, Stage.RECEIVE, 1, true}, {23.9F, Stage.RECEIVE, 1, true},
            {24.0F, Stage.COUNT, 1, true}, {34.0F, Stage.COUNT, 2, true}, {44.0F, Stage.COUNT, 3, true},
            {71.9F, Stage.COUNT, 3, true}, {72.0F, Stage.HANDOFF, 1, true}, {84.0F, Stage.HANDOFF, 0, true},
            {108.0F, Stage.SETTLE, 0, false}, {137.9F, Stage.SETTLE, 0, false},
        };
        for (Object[] row : rows) {
            // The pose is reused, and each row's checks read it straight after that row's call.
            VillagerPhysicalTradeAnimator.evaluatePurchase((float) row[0], 100.0F, 0, pose);
            String at = "age " + row[0];
            assertEquals(row[1], pose.stage, at);
            // A hidden emerald counts as 0 whatever emeraldCount holds; from age 24 the count
            // rises by one every 10 ticks: 1, 2, 3.
            assertEquals(row[2], pose.emeraldVisible ? pose.emeraldCount : 0, at);
            assertEquals(row[3], pose.itemVisible, at);
        }
        // Age 138, just past the last row, and any age below 0 both give an inactive pose.
        assertFalse(VillagerPhysicalTradeAnimator.evaluatePurchase(138.0F, 100.0F, 0, pose).active);
        assertFalse(VillagerPhysicalTradeAnimator.evaluatePurchase(-0.1F, 100.0F, 0, pose).active);
    }
}
