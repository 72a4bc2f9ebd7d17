/*
 * Notes which villager the local player is interacting with by handing it to
 * VillagerInteractionTracker.record whenever the client game mode's entity interaction starts; any
 * other entity is ignored.
 */
package dev.peltevan.fabric.mixin;

import dev.peltevan.fabric.interaction.VillagerInteractionTracker;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records the villager the local player interacts with.
 */
@Mixin(MultiPlayerGameMode.class)
public abstract class ClientPlayerInteractionManagerMixin {
    /**
     * At HEAD the villager is recorded before vanilla handles the interaction, so the record
     * exists even if the interaction is later rejected or opens the trade screen.
     */
    @Inject(method = "interact",
            at = @At("HEAD"))
    private void peltevan$recordEntityInteraction(Player player,
                                                                  Entity entity,
                                                                  EntityHitResult hitResult,
                                                                  InteractionHand hand,
                                                                  CallbackInfoReturnable<InteractionResult> callbackInfo) {
        peltevan$record(entity);
    }

    /**
     * Only Villager instances are recorded; a null or any other entity type fails the pattern
     * match and is skipped.
     */
    private static void peltevan$record(Entity entity) {
        if (entity instanceof Villager villager) VillagerInteractionTracker.record(villager);
    }
}
