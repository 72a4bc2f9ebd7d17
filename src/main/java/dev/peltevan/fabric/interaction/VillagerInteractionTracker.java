/*
 * Tracks which villager the player last interacted with, so it can be treated as interacting
 * before the trade screen opens and briefly after it closes. record stores the villager, starts
 * the grace timer and asks the dialogue tracker for a greeting. isInteracting is true while a
 * MerchantScreen is open, then within a grace window of the last relevant moment: 0.9 seconds
 * before any screen was seen, 0.42 seconds after. currentVillager returns the stored villager only
 * while it is alive and in the client's current level.
 */
package dev.peltevan.fabric.interaction;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.world.entity.npc.villager.Villager;

public final class VillagerInteractionTracker {
    /**
     * Grace times use System.nanoTime, so they are wall time and do not depend on the game tick
     * rate.
     */
    private static final long OPENING_GRACE_NANOS = 900_000_000L;
    private static final long CLOSING_GRACE_NANOS = 420_000_000L;
    private static UUID candidateVillagerId;
    private static Villager candidateEntity;
    private static long lastRelevantTime;
    private static boolean merchantScreenConfirmed;

    private VillagerInteractionTracker() {
    }

    public static void record(Villager villager) {
        candidateVillagerId = villager.getUUID();
        candidateEntity = villager;
        lastRelevantTime = System.nanoTime();
        merchantScreenConfirmed = false;
        VillagerDialogueTracker.greet(villager);
    }

    public static Villager currentVillager() {
        Minecraft client = Minecraft.getInstance();
        if (candidateEntity == null
            || candidateVillagerId == null
            || !candidateVillagerId.equals(candidateEntity.getUUID())
            || client.level != candidateEntity.level()
            || !candidateEntity.isAlive()) {
            return null;
        }
        return candidateEntity;
    }

    /**
     * Each call while the screen is open moves lastRelevantTime forward, so the closing grace
     * counts from the last call made during the screen.
     */
    public static boolean isInteracting(Villager villager) {
        if (candidateVillagerId == null || !candidateVillagerId.equals(villager.getUUID())) {
            return false;
        }
        Minecraft client = Minecraft.getInstance();
        long now = System.nanoTime();
        if (client.level != villager.level() || client.player == null) {
            // A level change or a missing player ends the interaction and forgets the stored
            // villager.
            clear();
            return false;
        }
        if (client.gui.screen() instanceof MerchantScreen) {
            merchantScreenConfirmed = true;
            lastRelevantTime = now;
            return true;
        }
        long grace = merchantScreenConfirmed ? CLOSING_GRACE_NANOS : OPENING_GRACE_NANOS;
        if (now - lastRelevantTime <= grace) {
            return true;
        }
        clear();
        return false;
    }

    private static void clear() {
        candidateVillagerId = null;
        candidateEntity = null;
        merchantScreenConfirmed = false;
        lastRelevantTime = 0L;
    }
}
