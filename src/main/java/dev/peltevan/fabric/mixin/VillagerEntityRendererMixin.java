/*
 * Hooks the villager renderer on the client in two places. At construction it registers two extra
 * feature layers for the rig and for physical trades. Each time it extracts render state, it
 * stores the source villager in that state so code holding only the state can reach the entity.
 */
package dev.peltevan.fabric.mixin;

import dev.peltevan.fabric.render.VillagerPhysicalTradeFeatureRenderer;
import dev.peltevan.fabric.render.VillagerRenderStateAccess;
import dev.peltevan.fabric.render.VillagerRigFeatureRenderer;

import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VillagerRenderer.class)
public abstract class VillagerEntityRendererMixin {
    @Inject(method = "<init>", at = @At("TAIL"))
    private void peltevan$addFeatures(EntityRendererProvider.Context context, CallbackInfo ci) {
        // The same renderer is cast twice: once as the layer parent the new features draw against,
        // and once as the accessor that registers them.
        RenderLayerParent<VillagerRenderState, VillagerModel> featureContext = (RenderLayerParent<VillagerRenderState, VillagerModel>) (Object) this;
        LivingEntityRendererAccessor<VillagerRenderState, VillagerModel> accessor =
            (LivingEntityRendererAccessor<VillagerRenderState, VillagerModel>) this;
        accessor.peltevan$addFeature(new VillagerRigFeatureRenderer(featureContext));
        accessor.peltevan$addFeature(new VillagerPhysicalTradeFeatureRenderer(featureContext));
    }

    /**
     * Running at the tail means the villager is stored after vanilla has filled in the rest of the
     * state.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/npc/villager/Villager;Lnet/minecraft/client/renderer/entity/state/VillagerRenderState;F)V", at = @At("TAIL"))
    private void peltevan$captureVillager(Villager villager, VillagerRenderState state, float tickDelta, CallbackInfo ci) {
        ((VillagerRenderStateAccess) state).peltevan$setVillager(villager);
    }
}
