/* Stand-in for Minecraft 26.2's BuiltInLootTables (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BuiltInLootTables {
    public static final ResourceKey<LootTable> BURIED_TREASURE = ResourceKey.create(
            Identifier.withDefaultNamespace("loot_table"), Identifier.withDefaultNamespace("chests/buried_treasure"));

    private BuiltInLootTables() {
    }
}
