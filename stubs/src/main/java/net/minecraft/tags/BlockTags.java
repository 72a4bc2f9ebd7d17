/* Stand-in for Minecraft 26.2's BlockTags (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> DIRT = create("dirt");
    public static final TagKey<Block> SAND = create("sand");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld");
    public static final TagKey<Block> TERRACOTTA = create("terracotta");
    public static final TagKey<Block> SNOW = create("snow");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.create(Identifier.withDefaultNamespace("block"), Identifier.withDefaultNamespace(name));
    }
}
