/*
 * Loads an offer frame image for each profession from the mod's bundled resources on first
 * request, registers it as a dynamic texture under peltevan:dynamic/offer_frame/<name>, and caches
 * the identifier by name. itemSlot shares the same cache under the key item_slot. Anything that
 * fails to load is logged and mapped to the vanilla missingno id, and that result stays cached, so
 * the load is not retried.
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

public final class VillagerOfferFrameTextures {
    private static final Map<String, Identifier> REGISTERED = new HashMap<>();

    private VillagerOfferFrameTextures() {
    }

    public static Identifier get(String profession) {
        return REGISTERED.computeIfAbsent(profession, VillagerOfferFrameTextures::register);
    }

    public static Identifier itemSlot() {
        return get("item_slot");
    }

    private static Identifier register(String profession) {
        // peltevan:dynamic/offer_frame/...
        Identifier textureId = Identifier.fromNamespaceAndPath("peltevan", "dynamic/offer_frame/" + profession);
        // e.g. librarian loads assets/peltevan/textures/gui/offers/librarian.png and is registered
        // as peltevan:dynamic/offer_frame/librarian.
        String resourcePath = "assets/peltevan/textures/gui/offers/" + profession + ".png";
        try (InputStream stream = VillagerOfferFrameTextures.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (stream == null) {
                // An absent resource becomes an IOException so it takes the same logging and
                // fallback path as a decode failure.
                throw new IOException("Bundled frame resource was not found: " + resourcePath);
            }
            NativeImage image = NativeImage.read(stream);
            DynamicTexture texture = new DynamicTexture(() -> "Better Villager Animations offer frame", image);
            Minecraft.getInstance().getTextureManager().register(textureId, texture);
            texture.upload();
            return textureId;
        } catch (IOException exception) {
            PelteVanFabricClient.LOGGER.error(
                    "Could not register villager offer frame {}",
                    profession,
                    exception
            );
            // Reference vanilla's "missingno"
            return Identifier.fromNamespaceAndPath("minecraft", "missingno");
        }
    }
}
