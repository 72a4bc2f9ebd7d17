/* Stand-in for Minecraft 26.2's ServerPlayer (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.inventory.MerchantMenu;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final List<Component> systemMessages = new ArrayList<>();
    private MerchantMenu containerMenu;
    private AbstractVillager merchant;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public void tick() {
        super.tick();
    }

    /** Keeps the message for the player's chat and prints it; overlay true would use the action bar. */
    public void sendSystemMessage(Component message, boolean overlay) {
        systemMessages.add(message);
        System.out.println("[chat to " + getName().getString() + "] " + message.getString());
    }

    public List<Component> systemMessages() {
        return systemMessages;
    }

    public MerchantMenu containerMenu() {
        return containerMenu;
    }

    @Override
    public void openMerchantMenu(AbstractVillager merchant, Component title) {
        this.merchant = merchant;
        containerMenu = new MerchantMenu(merchant.getOffers());
        // The integrated client receives the offers as a copy, as over the network.
        Minecraft.getInstance().openMerchantScreen(merchant.getOffers().copy(), title);
    }

    @Override
    public void closeContainer() {
        if (merchant != null) {
            merchant.setTradingPlayer(null);
        }
        merchant = null;
        containerMenu = null;
    }
}
