/* Stand-in for Minecraft 26.2's VillagerRenderState (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.npc.villager.VillagerData;

public class VillagerRenderState extends HoldingEntityRenderState {
    public VillagerData villagerData;
}
