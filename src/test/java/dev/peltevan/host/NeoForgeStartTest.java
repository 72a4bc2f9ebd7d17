/*
 * Starts the loader with standard error captured in memory, then runs four checks. A
 * PelteVanNeoForge instance must be among the constructed mods, its initialization message must
 * reach the log, every mixin target must load under audit, and VillagerRenderState must implement
 * VillagerRenderStateAccess.
 */
package dev.peltevan.host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.peltevan.fabric.render.VillagerRenderStateAccess;
import dev.peltevan.neoforge.PelteVanNeoForge;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.client.renderer.entity.state.VillagerRenderState;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;

import standin.loader.Launch;

/** J2: runs in its own JVM with -Dstandin.start=neoforge (see the pom's neoforge-start execution). */
class NeoForgeStartTest {
    @Test
    void theModClassIsConstructedAndTheMixinsApply() {
        PrintStream console = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush is on, so every line written during start reaches the buffer.
        System.setErr(new PrintStream(log, true));
        try {
            Launch.start();
        } finally {
            // Restored in finally, so a failing start still leaves the console in place.
            System.setErr(console);
        }
        assertTrue(Launch.mods().stream().anyMatch(PelteVanNeoForge.class::isInstance));
        assertTrue(log.toString().contains("initialized on NeoForge 26.2."), log.toString());

        // The configs came from neoforge.mods.toml: every target loads patched.
        MixinEnvironment.getCurrentEnvironment().audit();
        assertTrue(VillagerRenderStateAccess.class.isAssignableFrom(VillagerRenderState.class));
    }
}
