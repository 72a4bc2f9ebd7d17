/* Stand-in for Minecraft 26.2's InteractionHand (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
