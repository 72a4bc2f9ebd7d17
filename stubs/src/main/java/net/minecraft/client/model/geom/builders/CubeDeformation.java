/* Stand-in for Minecraft 26.2's CubeDeformation (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float growX, float growY, float growZ) {
    public static final CubeDeformation NONE = new CubeDeformation(0.0F);

    public CubeDeformation(float grow) {
        this(grow, grow, grow);
    }
}
