/*
 * Holds the mod's shared client-side singletons: its id, a logger named after that id, and one
 * VillagerAnimator created when the class loads.
 */
package dev.peltevan.fabric;

import dev.peltevan.animation.villager.VillagerAnimator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared client-side state for the mod.
 */
public final class PelteVanFabricClient {
    public static final String MOD_ID = "peltevan";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static final VillagerAnimator VILLAGER_ANIMATOR = new VillagerAnimator();

    private PelteVanFabricClient() {
    }
}
