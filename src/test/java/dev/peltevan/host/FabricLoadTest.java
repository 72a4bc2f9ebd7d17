/*
 * Joins a world, takes the client copy of a farmer, builds a VillagerRenderer and reads its
 * layers. It then checks that a render state made for the villager holds that same villager
 * through VillagerRenderStateAccess.
 */
package dev.peltevan.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.peltevan.fabric.render.VillagerPhysicalTradeFeatureRenderer;
import dev.peltevan.fabric.render.VillagerRenderStateAccess;
import dev.peltevan.fabric.render.VillagerRigFeatureRenderer;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;

/** J1: the Fabric start applies every mixin, and the villager renderer carries the mod's layers. */
class FabricLoadTest {
    @Test
    void everyMixinAppliesAndTheVillagerRendererGetsTheModLayers() throws Exception {
        // audit loads every target class of every mixin: a missing target or injection point throws.
        MixinEnvironment.getCurrentEnvironment().audit();

        Host.join();
        // The renderer works on the client's copy, which Host.client returns in place of the
        // server villager.
        Villager villager = Host.client(Host.villager(VillagerProfession.FARMER, 1, 2.5, 3.5));
        VillagerRenderer renderer = new VillagerRenderer(new EntityRendererProvider.Context());
        // layers is a private field of LivingEntityRenderer, so it is read by reflection after
        // setAccessible.
        Field layers = LivingEntityRenderer.class.getDeclaredField("layers");
        layers.setAccessible(true);
        List<?> added = (List<?>) layers.get(renderer);
        // Classes are compared in order, so a missing, extra or reordered layer each fails the
        // test.
        assertEquals(List.of(VillagerRigFeatureRenderer.class, VillagerPhysicalTradeFeatureRenderer.class),
                added.stream().map(Object::getClass).toList());

        VillagerRenderState state = renderer.createRenderState(villager, 0.0F);
        // assertSame checks identity: the state must hold the very client entity the renderer was
        // given.
        assertSame(villager, ((VillagerRenderStateAccess) state).peltevan$getVillager());
    }
}
