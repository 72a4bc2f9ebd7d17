/* Stand-in for Minecraft 26.2's PacketUtils (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;
import net.minecraft.network.PacketProcessor;

public final class PacketUtils {
    private PacketUtils() {
    }

    /** Lets the handler go on only on the listener's own thread; elsewhere the packet is queued for it. */
    public static <T extends PacketListener> void ensureRunningOnSameThread(Packet<T> packet, T listener, PacketProcessor processor) {
        if (!processor.isSameThread()) {
            processor.schedule(() -> packet.handle(listener));
            throw new IllegalStateException("Packet handling moved to the listener's thread");
        }
    }
}
