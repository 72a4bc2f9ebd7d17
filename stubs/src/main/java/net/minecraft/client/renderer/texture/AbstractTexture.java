/* Stand-in for Minecraft 26.2's AbstractTexture (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
