/*
 * Handles custom entity status bytes for villagers on the client. The hook sits at the start of
 * handleEntityEvent and checks them in a fixed order: fire alert, treasure reveal, conversation,
 * threat and completed purchase. Each matched branch updates dialogue or speech state, may play a
 * sound, and cancels so vanilla never sees the byte. Any other status falls through to vanilla
 * unchanged.
 */
package dev.peltevan.fabric.mixin;

import dev.peltevan.fabric.interaction.VillagerAwarenessEvents;
import dev.peltevan.fabric.interaction.VillagerDialogueTracker;
import dev.peltevan.fabric.interaction.VillagerPhysicalTradeEvents;
import dev.peltevan.fabric.interaction.VillagerSpeechTracker;
import dev.peltevan.fabric.render.VillagerPhysicalTradeStateStore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the custom awareness and trade entity statuses on the client. The mixin only handles
 * custom statuses; vanilla entity events retain their original behavior.
 */
@Mixin(Villager.class)
public abstract class VillagerAwarenessClientMixin {
    /**
     * Cancellable at HEAD so custom bytes are consumed before vanilla interprets them; branch
     * order decides which handler wins if helpers overlap.
     */
    @Inject(method = "handleEntityEvent", at = @At("HEAD"), cancellable = true)
    private void peltevan$handleAwarenessStatus(byte status, CallbackInfo callbackInfo) {
        Villager villager = (Villager) (Object) this;
        // Fire alert and treasure reveal only set dialogue and speech, with no sound here.
        if (status == VillagerAwarenessEvents.FIRE_ALERT) {
            VillagerDialogueTracker.alertFire(villager);
            VillagerSpeechTracker.speakFor(villager, 2_600L);
            callbackInfo.cancel();
        } else if (status == VillagerAwarenessEvents.TREASURE_REVEAL) {
            VillagerDialogueTracker.revealTreasure(villager);
            VillagerSpeechTracker.speakFor(villager, 2_800L);
            callbackInfo.cancel();
        } else if (VillagerAwarenessEvents.isConversationStatus(status)) {
            // The turn number comes from the status byte and sets both the dialogue line and the
            // sound pitch.
            int turn = VillagerAwarenessEvents.conversationTurn(status);
            VillagerDialogueTracker.converse(villager, VillagerAwarenessEvents.conversationTopic(status), turn);
            VillagerSpeechTracker.speakFor(villager, 3_600L);
            // Pitch alternates by turn parity: even turns use 0.94 and odd turns 1.04, so turn 3
            // plays at 1.04.
            villager.playSound(SoundEvents.VILLAGER_AMBIENT, 0.62F, turn % 2 == 0 ? 0.94F : 1.04F);
            callbackInfo.cancel();
        } else if (VillagerAwarenessEvents.isThreatStatus(status)) {
            int turn = VillagerAwarenessEvents.threatTurn(status);
            VillagerDialogueTracker.threat(villager, VillagerAwarenessEvents.threatType(status), turn);
            VillagerSpeechTracker.speakFor(villager, 2_900L);
            // The first threat turn (turn 0) uses the ambient sound. Later turns use the
            // higher-pitched "no" sound.
            villager.playSound(turn == 0 ? SoundEvents.VILLAGER_AMBIENT : SoundEvents.VILLAGER_NO,
                    0.76F, turn == 0 ? 1.02F : 1.12F);
            callbackInfo.cancel();
        } else if (status == VillagerPhysicalTradeEvents.PURCHASE_COMPLETED) {
            // Purchase of the profession offer: play the trade gesture and close the trade screen.
            VillagerPhysicalTradeStateStore.onPurchase(villager);
            Minecraft client = Minecraft.getInstance();
            // The container is closed only while a merchant screen is showing and a local player
            // exists; otherwise just the gesture and the sound happen.
            if (client.gui.screen() instanceof MerchantScreen && client.player != null) {
                client.player.closeContainer();
            }
            villager.playSound(SoundEvents.VILLAGER_YES, 0.72F, 1.04F);
            callbackInfo.cancel();
        }
    }
}
