/* Stand-in for Minecraft 26.2's RegistryAccess (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

/** The registries a level can look values up in. */
public final class RegistryAccess {
    public static final RegistryAccess BUILT_IN = new RegistryAccess();

    private RegistryAccess() {
    }

    public Holder.Reference<VillagerProfession> getOrThrow(ResourceKey<VillagerProfession> key) {
        return BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(key);
    }
}
