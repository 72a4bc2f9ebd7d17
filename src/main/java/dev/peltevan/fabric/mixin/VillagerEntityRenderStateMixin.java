/*
 * Adds a villager reference to VillagerRenderState through the VillagerRenderStateAccess getter
 * and setter; it is null until set and holds whichever villager was last stored.
 */
package dev.peltevan.fabric.mixin;

import dev.peltevan.fabric.render.VillagerRenderStateAccess;

import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(VillagerRenderState.class)
public abstract class VillagerEntityRenderStateMixin implements VillagerRenderStateAccess {
    @Unique
    private Villager peltevan$villager;

    @Override
    public Villager peltevan$getVillager() {
        return peltevan$villager;
    }

    @Override
    public void peltevan$setVillager(Villager villager) {
        peltevan$villager = villager;
    }
}
