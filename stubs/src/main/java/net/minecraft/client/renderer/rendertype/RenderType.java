/* Stand-in for Minecraft 26.2's RenderType (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** How geometry is drawn, and with which texture (null for untextured types). */
public record RenderType(String name, Identifier texture) {
}
