/*
 * Registers the mod with NeoForge under the id peltevan and logs an initialization message through
 * the shared logger.
 */
package dev.peltevan.neoforge;

import dev.peltevan.fabric.PelteVanFabricClient;

import net.neoforged.fml.common.Mod;

@Mod("peltevan")
public final class PelteVanNeoForge {
    public PelteVanNeoForge() {
        PelteVanFabricClient.LOGGER.info(
                "Better Villager Animations initialized on NeoForge 26.2.");
    }
}
