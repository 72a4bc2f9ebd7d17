/* Stand-in for Minecraft 26.2's PacketListener (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.network;

public interface PacketListener {
}
