/* Stand-in for Minecraft 26.2's Inventory (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.player.Player;

public class Inventory {
    private final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
