/* Stand-in for Minecraft 26.2's ClientLevel (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The client's copy of the level; the sounds it plays are kept in order. */
public class ClientLevel extends Level {
    private final ClientPacketListener connection;
    private final List<PlayedSound> playedSounds = new ArrayList<>();

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension) {
        super(dimension, true);
        this.connection = connection;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void tick() {
        tickEntities();
    }

    public List<PlayedSound> playedSounds() {
        return playedSounds;
    }

    @Override
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound, x, y, z, volume, pitch));
    }

    @Override
    public void playSound(Player except, Entity source, SoundEvent sound, SoundSource category, float volume, float pitch) {
        playSound(except, source.getX(), source.getY(), source.getZ(), sound, category, volume, pitch);
    }

    public record PlayedSound(SoundEvent sound, double x, double y, double z, float volume, float pitch) {
    }
}
