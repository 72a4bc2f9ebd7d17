/* Stand-in for Minecraft 26.2's DynamicTexture (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture made in code from an image; upload hands the pixels to the (absent) GPU. */
public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private final NativeImage pixels;
    private boolean uploaded;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    public void upload() {
        uploaded = true;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public NativeImage getPixels() {
        return pixels;
    }

}
