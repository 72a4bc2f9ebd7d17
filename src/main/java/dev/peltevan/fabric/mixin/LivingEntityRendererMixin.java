package dev.peltevan.fabric.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.peltevan.fabric.render.RareVillagerOfferRenderer;
import dev.peltevan.fabric.render.VillagerRenderStateAccess;
import dev.peltevan.fabric.render.VillagerSpeechBubbleRenderer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the floating offer card and the speech bubble above a villager. The villager renderer
 * inherits submit, so this joins it where every villager is drawn.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {
    /**
     * TAIL runs after the model's own push and pop, so the pose stack stands at the entity's
     * origin, where both overlays place themselves.
     */
    @Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
            at = @At("TAIL"))
    private void peltevan$submitVillagerOverlays(LivingEntityRenderState state, PoseStack matrices,
                                                 SubmitNodeCollector commandQueue, CameraRenderState cameraState,
                                                 CallbackInfo callbackInfo) {
        if (!(state instanceof VillagerRenderState)) {
            return;
        }
        Villager villager = ((VillagerRenderStateAccess) state).peltevan$getVillager();
        if (villager == null) {
            return;
        }
        // Same partial tick as VillagerPhysicalTradeFeatureRenderer: render age minus entity tick,
        // clamped to 0..1.
        float tickDelta = Math.max(0.0F, Math.min(1.0F, state.ageInTicks - villager.tickCount));
        RareVillagerOfferRenderer.render(villager, tickDelta, matrices, commandQueue, cameraState);
        VillagerSpeechBubbleRenderer.render(villager, tickDelta, matrices, commandQueue, cameraState);
    }
}
