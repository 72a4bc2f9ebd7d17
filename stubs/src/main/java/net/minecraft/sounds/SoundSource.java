/* Stand-in for Minecraft 26.2's SoundSource (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.sounds;

public enum SoundSource {
    NEUTRAL,
    HOSTILE,
    PLAYERS
}
