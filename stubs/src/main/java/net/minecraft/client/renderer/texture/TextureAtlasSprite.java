/* Stand-in for Minecraft 26.2's TextureAtlasSprite (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.renderer.texture;

/** A region of a texture atlas; the mod passes none. */
public class TextureAtlasSprite {
}
