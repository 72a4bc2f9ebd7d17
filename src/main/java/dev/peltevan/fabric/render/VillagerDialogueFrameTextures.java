/*
 * Loads the dialogue frame and pointer images from the mod's bundled resources on first request,
 * registers each as a dynamic texture under peltevan:dynamic/dialogue/<name>, and caches the
 * identifier by name. frame and pointer both go through get, whose computeIfAbsent runs register
 * once per name, so later calls reuse the cached id. A resource that is absent or unreadable is
 * logged and replaced by the vanilla missingno id, and that fallback is cached too, so the load is
 * not retried.
 */
package dev.peltevan.fabric.render;

import com.mojang.blaze3d.platform.NativeImage;

import dev.peltevan.fabric.PelteVanFabricClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public final class VillagerDialogueFrameTextures {
    private static final Map<String, Identifier> REGISTERED = new HashMap<>();

    private VillagerDialogueFrameTextures() {
    }

    public static Identifier frame() {
        return get("villager_frame");
    }

    public static Identifier pointer() {
        return get("villager_pointer");
    }

    private static Identifier get(String name) {
        return REGISTERED.computeIfAbsent(name, VillagerDialogueFrameTextures::register);
    }

    private static Identifier register(String name) {
        // peltevan:dynamic/dialogue/...
        Identifier textureId = Identifier.fromNamespaceAndPath("peltevan", "dynamic/dialogue/" + name);
        // The classpath path mirrors the assets layout; e.g. villager_frame loads
        // assets/peltevan/textures/gui/dialogue/villager_frame.png.
        String resourcePath = "assets/peltevan/textures/gui/dialogue/" + name + ".png";
        try (InputStream stream = VillagerDialogueFrameTextures.class.getClassLoader()
                .getResourceAsStream(resourcePath)) {
            if (stream == null) {
                // Turning an absent resource into an IOException sends it through the same catch
                // as a decode failure.
                throw new IOException("Bundled dialogue resource was not found: " + resourcePath);
            }
            NativeImage image = NativeImage.read(stream);
            DynamicTexture texture = new DynamicTexture(() -> "Better Villager Animations dialogue frame", image);
            Minecraft.getInstance().getTextureManager().register(textureId, texture);
            texture.upload();
            return textureId;
        } catch (IOException exception) {
            PelteVanFabricClient.LOGGER.error(
                    "Could not register villager dialogue texture {}",
                    name,
                    exception
            );
            // Vanilla missing texture as fallback.
            return Identifier.fromNamespaceAndPath("minecraft", "missingno");
        }
    }
}
