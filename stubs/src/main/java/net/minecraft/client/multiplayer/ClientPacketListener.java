/* Stand-in for Minecraft 26.2's ClientPacketListener (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.PacketProcessor;
import net.minecraft.network.protocol.PacketUtils;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.world.entity.Entity;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final PacketProcessor packetProcessor;

    public ClientPacketListener(Minecraft minecraft, PacketProcessor packetProcessor) {
        this.minecraft = minecraft;
        this.packetProcessor = packetProcessor;
    }

    @Override
    public void handleSoundEvent(ClientboundSoundPacket packet) {
        PacketUtils.ensureRunningOnSameThread(packet, this, packetProcessor);
        // Plays the sound without the packet's seed, unlike Minecraft, which passes the seed on to
        // playSeededSound.
        minecraft.level.playSound(minecraft.player, packet.getX(), packet.getY(), packet.getZ(),
                packet.getSound().value(), packet.getSource(), packet.getVolume(), packet.getPitch());
    }

    @Override
    public void handleSoundEntityEvent(ClientboundSoundEntityPacket packet) {
        PacketUtils.ensureRunningOnSameThread(packet, this, packetProcessor);
        Entity entity = minecraft.level.getEntity(packet.getId());
        if (entity != null) {
            minecraft.level.playSound(minecraft.player, entity, packet.getSound().value(), packet.getSource(),
                    packet.getVolume(), packet.getPitch());
        }
    }
}
