/* Stand-in for Minecraft 26.2's Packet (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void handle(T listener);
}
