/* Stand-in for Minecraft 26.2's BuiltInRegistries (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.core.registries;

import java.util.Objects;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Identifier.withDefaultNamespace("item"), Identifier.withDefaultNamespace("air"));
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = new Registry<>(VillagerProfession.REGISTRY, VillagerProfession.NONE.identifier());
    public static final Registry<VillagerType> VILLAGER_TYPE = new Registry<>(VillagerType.REGISTRY, VillagerType.PLAINS.identifier());

    static {
        // Touching Items fills ITEM, whichever of the two classes loads first: when Items loads
        // first, its fields are still null here, so the read must not dereference them.
        Objects.hashCode(Items.AIR);
        VillagerProfession.ALL.forEach(key -> VILLAGER_PROFESSION.register(key.identifier(), new VillagerProfession(key.identifier().getPath())));
        VillagerType.ALL.forEach(key -> VILLAGER_TYPE.register(key.identifier(), new VillagerType()));
    }

    private BuiltInRegistries() {
    }
}
