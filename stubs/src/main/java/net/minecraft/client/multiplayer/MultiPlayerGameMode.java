/* Stand-in for Minecraft 26.2's MultiPlayerGameMode (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

/** The client's actions, sent to the integrated server. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Right-click on an entity: the server's copy of it handles the server player's interaction. */
    public InteractionResult interact(Player player, Entity entity, EntityHitResult hitResult, InteractionHand hand) {
        ServerPlayer serverPlayer = minecraft.getSingleplayerServer().getPlayer();
        Entity target = serverPlayer.level().getEntity(entity.getId());
        return target == null ? InteractionResult.PASS : target.interact(serverPlayer, hand);
    }
}
