/* Stand-in for Minecraft 26.2's InteractionResult (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS;

}
