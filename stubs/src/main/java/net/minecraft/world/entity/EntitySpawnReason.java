/* Stand-in for Minecraft 26.2's EntitySpawnReason (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL,
    COMMAND
}
