/* Stand-in for Minecraft 26.2's ItemDisplayContext (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.item;

public enum ItemDisplayContext {
    GUI,
    FIXED
}
