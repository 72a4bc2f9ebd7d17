/* Stand-in for Minecraft 26.2's VillagerData (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public record VillagerData(Holder<VillagerType> type, Holder<VillagerProfession> profession, int level) {
    /** A plains villager with no profession, at level 1. */
    public static VillagerData createDefault() {
        return new VillagerData(BuiltInRegistries.VILLAGER_TYPE.getOrThrow(VillagerType.PLAINS),
                BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE), 1);
    }

    public VillagerData withProfession(RegistryAccess registries, ResourceKey<VillagerProfession> key) {
        return withProfession(registries.getOrThrow(key));
    }

    public VillagerData withProfession(Holder<VillagerProfession> newProfession) {
        return new VillagerData(type, newProfession, level);
    }

    public VillagerData withType(Holder<VillagerType> newType) {
        return new VillagerData(newType, profession, level);
    }

    public VillagerData withLevel(int newLevel) {
        return new VillagerData(type, profession, newLevel);
    }
}
