/* Stand-in for Minecraft 26.2's ServerLevel (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The integrated server's level; it keeps the client's copy of itself up to date. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private ClientLevel client;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public long getSeed() {
        return seed;
    }

    /** Links the client level that mirrors this one. */
    public void setClientLevel(ClientLevel client) {
        this.client = client;
    }

    public Entity getEntity(UUID uuid) {
        return getAllEntities().stream().filter(entity -> entity.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        getAllEntities().forEach(entity -> {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        });
        return players;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter, int limit) {
        return players().stream().filter(filter).limit(limit).toList();
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        super.addFreshEntity(entity);
        track(entity);
        // Always reports success, where the game's level can refuse an entity, for example one
        // whose UUID is already present.
        return true;
    }

    /** One server tick: the clocks advance, every entity ticks, then clients see the result. */
    public void tick() {
        setGameTime(getGameTime() + 1);
        setDayTime(getDefaultClockTime() + 1);
        tickEntities();
        // Instead of sending packets to tracking players, the stub writes clocks, weather and
        // entity state straight into the linked client level.
        if (client != null) {
            client.setGameTime(getGameTime());
            client.setDayTime(getDefaultClockTime());
            client.setWeather(isRaining(), isThundering());
            client.getAllEntities().forEach(copy -> {
                if (getEntity(copy.getId()) == null) {
                    copy.discard();
                }
            });
            getAllEntities().forEach(this::track);
        }
    }

    /** Entity tracking: creates the client copy (same id and UUID) or brings it up to date. */
    private void track(Entity entity) {
        if (client == null) {
            return;
        }
        Entity copy = client.getEntity(entity.getId());
        if (copy == null) {
            copy = entity instanceof ServerPlayer player
                    ? new LocalPlayer(client, player.getName().getString())
                    : entity.getType().create(client, EntitySpawnReason.NATURAL);
            copy.setId(entity.getId());
            copy.setUUID(entity.getUUID());
            client.addFreshEntity(copy);
        }
        copy.syncFrom(entity);
    }

    @Override
    public void broadcastEntityEvent(Entity entity, byte status) {
        Entity copy = client == null ? null : client.getEntity(entity.getId());
        if (copy != null) {
            copy.handleEntityEvent(status);
        }
    }

    @Override
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        // Plays to the linked client whatever the distance and ignores the except argument, which
        // the game uses to leave out one player.
        if (client != null) {
            new ClientboundSoundPacket(holder(sound), source, x, y, z, volume, pitch, getGameTime()).handle(client.getConnection());
        }
    }

    @Override
    public void playSound(Player except, Entity source, SoundEvent sound, SoundSource category, float volume, float pitch) {
        if (client != null) {
            new ClientboundSoundEntityPacket(holder(sound), category, source, volume, pitch, getGameTime()).handle(client.getConnection());
        }
    }

    private static Holder<SoundEvent> holder(SoundEvent sound) {
        return Holder.direct(ResourceKey.create(net.minecraft.resources.Identifier.withDefaultNamespace("sound_event"), sound.location()), sound);
    }
}
