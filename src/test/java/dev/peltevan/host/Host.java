package dev.peltevan.host;

import dev.peltevan.fabric.interaction.VillagerAwarenessEvents;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

/** Test helper: a fresh stand-in world with the player at the origin, looking along +z. */
final class Host {
    static final Minecraft MINECRAFT = Minecraft.getInstance();

    private Host() {
    }

    static MinecraftServer join() {
        return MINECRAFT.joinSingleplayer("Alex", 1234L, 0.5, 64.0, 0.5);
    }

    static ServerLevel level() {
        return MINECRAFT.getSingleplayerServer().overworld();
    }

    /** A server villager of the profession and level, standing at x, 64, z. */
    static Villager villager(ResourceKey<VillagerProfession> profession, int level, double x, double z) {
        ServerLevel world = level();
        Villager villager = EntityTypes.VILLAGER.create(world, EntitySpawnReason.NATURAL);
        // About one random UUID in 64 makes a treasure informant, whose reveal on interaction would
        // take over the villager's bubble; the tests that want one choose its UUID.
        while (VillagerAwarenessEvents.isTreasureInformant(villager.getUUID())) {
            villager.setUUID(UUID.randomUUID());
        }
        villager.setPos(x, 64.0, z);
        villager.setVillagerData(villager.getVillagerData().withProfession(world.registryAccess(), profession).withLevel(level));
        world.addFreshEntity(villager);
        return villager;
    }

    /** The client's copy of a server entity. */
    @SuppressWarnings("unchecked")
    static <T> T client(T serverEntity) {
        return (T) MINECRAFT.level.getEntity(((net.minecraft.world.entity.Entity) serverEntity).getId());
    }

    static void tick(int steps) {
        for (int step = 0; step < steps; step++) {
            MINECRAFT.runTick();
        }
    }
}
