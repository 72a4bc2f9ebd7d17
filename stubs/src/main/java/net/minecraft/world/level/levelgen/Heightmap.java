/* Stand-in for Minecraft 26.2's Heightmap (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        MOTION_BLOCKING_NO_LEAVES
    }
}
