/* Stand-in for Minecraft 26.2's MinecraftServer (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** The integrated server: one overworld and its one player. */
public class MinecraftServer {
    private final ServerLevel overworld;
    private ServerPlayer player;

    public MinecraftServer(long seed) {
        overworld = new ServerLevel(this, Level.OVERWORLD, seed);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer placeNewPlayer(String name, double x, double y, double z) {
        player = new ServerPlayer(overworld, name);
        player.setPos(x, y, z);
        overworld.addFreshEntity(player);
        return player;
    }

    public void tickServer() {
        overworld.tick();
    }
}
