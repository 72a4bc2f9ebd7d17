/* Stand-in for Minecraft 26.2's ClientGamePacketListener (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleSoundEvent(ClientboundSoundPacket packet);

    void handleSoundEntityEvent(ClientboundSoundEntityPacket packet);
}
