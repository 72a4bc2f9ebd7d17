/* Stand-in for Minecraft 26.2's EntityRendererProvider (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.renderer.entity;

/** Creates entity renderers. */
@FunctionalInterface
public interface EntityRendererProvider<T extends net.minecraft.world.entity.Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What a renderer is built with. */
    class Context {
    }
}
