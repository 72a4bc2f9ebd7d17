/* Stand-in for Minecraft 26.2's LocalPlayer (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.villager.AbstractVillager;

/** The client's copy of the player, driven by the integrated server's player. */
public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    @Override
    public void openMerchantMenu(AbstractVillager merchant, Component title) {
        throw new UnsupportedOperationException("Menus open from the server");
    }

    /** Closes the open screen here and the menu on the server. */
    @Override
    public void closeContainer() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        if (minecraft.getSingleplayerServer() != null) {
            minecraft.getSingleplayerServer().getPlayer().closeContainer();
        }
    }
}
