package dev.peltevan.animation.villager;

import static dev.peltevan.animation.villager.VillagerOfferScheduler.ACTIVE_TICKS;
import static dev.peltevan.animation.villager.VillagerOfferScheduler.MAX_DISTANCE_SQUARED;
import static dev.peltevan.animation.villager.VillagerOfferScheduler.PERIOD_TICKS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The schedule and catalog rules that the rare profession offer (J6) rests on. */
class VillagerOfferRulesTest {
    @Test
    void aVillagerShowsItsOfferForThreeHundredTicksInOneCycleOfSixAndOnlyNearby() {
        for (long key : new long[] {1L, -42L, 0x5DEECE66DL}) {
            int shown = 0;
            // Any six periods in a row hold exactly one window, whatever the villager's phase offset.
            for (long tick = 0; tick < 6L * PERIOD_TICKS; tick++) {
                if (VillagerOfferScheduler.sample(key, tick, 0.0F, MAX_DISTANCE_SQUARED, true).visible()) {
                    shown++;
                }
                assertFalse(VillagerOfferScheduler.sample(key, tick, 0.0F, MAX_DISTANCE_SQUARED + 0.01, true).visible());
                assertFalse(VillagerOfferScheduler.sample(key, tick, 0.0F, 0.0, false).visible());
            }
            assertEquals(ACTIVE_TICKS, shown);
        }
        // A forced preview skips rarity and offset: the first 300 ticks of every six periods.
        assertTrue(VillagerOfferScheduler.sample(7L, 0L, 0.0F, 0.0, true, true).visible());
        assertTrue(VillagerOfferScheduler.sample(7L, 6L * PERIOD_TICKS + ACTIVE_TICKS - 1, 0.0F, 0.0, true, true).visible());
        assertFalse(VillagerOfferScheduler.sample(7L, ACTIVE_TICKS, 0.0F, 0.0, true, true).visible());
        assertFalse(VillagerOfferScheduler.sample(7L, PERIOD_TICKS, 0.0F, 0.0, true, true).visible());
    }

    @Test
    void selectionIsStablePerCycleAndMatchingIsScopedByProfession() {
        Set<String> picked = new HashSet<>();
        for (long cycle = -20; cycle < 60; cycle++) {
            VillagerOfferCatalog.OfferSpec spec = VillagerOfferCatalog.select("minecraft:toolsmith", 99L, cycle);
            assertSame(spec, VillagerOfferCatalog.select("minecraft:toolsmith", 99L, cycle));
            assertTrue(VillagerOfferCatalog.matches("minecraft:toolsmith", spec.itemId(), spec.count(), spec.emeraldCost()));
            picked.add(spec.itemId());
        }
        // Negative seeds too land inside the list, and every one of its four offers comes up.
        assertEquals(4, picked.size());
        assertNull(VillagerOfferCatalog.select("minecraft:nitwit", 99L, 0L));
        // The iron axe costs 6 at the toolsmith and 8 at the weaponsmith: only its own price matches.
        assertFalse(VillagerOfferCatalog.matches("minecraft:toolsmith", "minecraft:iron_axe", 1, 8));
        assertTrue(VillagerOfferCatalog.matches("minecraft:weaponsmith", "minecraft:iron_axe", 1, 8));
    }
}
