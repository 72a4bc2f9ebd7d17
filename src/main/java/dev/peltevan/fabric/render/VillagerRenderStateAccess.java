/*
 * Render state objects are cast to this to get or set the Villager they came from.
 */
package dev.peltevan.fabric.render;

import net.minecraft.world.entity.npc.villager.Villager;

public interface VillagerRenderStateAccess {
	Villager peltevan$getVillager();

	void peltevan$setVillager(Villager villager);
}
