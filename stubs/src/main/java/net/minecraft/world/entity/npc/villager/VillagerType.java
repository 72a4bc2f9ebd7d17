/* Stand-in for Minecraft 26.2's VillagerType (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.entity.npc.villager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class VillagerType {
    public static final Identifier REGISTRY = Identifier.withDefaultNamespace("villager_type");
    public static final List<ResourceKey<VillagerType>> ALL = new ArrayList<>();
    public static final ResourceKey<VillagerType> PLAINS = key("plains");

    private static ResourceKey<VillagerType> key(String name) {
        ResourceKey<VillagerType> key = ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace(name));
        ALL.add(key);
        return key;
    }
}
