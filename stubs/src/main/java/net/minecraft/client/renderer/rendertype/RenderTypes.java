/* Stand-in for Minecraft 26.2's RenderTypes (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType TEXT_BACKGROUND = new RenderType("text_background", null);

    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType textBackground() {
        return TEXT_BACKGROUND;
    }
}
