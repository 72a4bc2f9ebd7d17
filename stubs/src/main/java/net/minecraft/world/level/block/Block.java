/* Stand-in for Minecraft 26.2's Block (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final Set<TagKey<Block>> tags;
    private final boolean liquid;
    private final BlockState defaultState;

    @SafeVarargs
    public Block(String name, boolean liquid, TagKey<Block>... tags) {
        this.name = name;
        this.liquid = liquid;
        // Tags are fixed when the block is made here, while the game binds them from loaded data.
        this.tags = Set.of(tags);
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isIn(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    public boolean isLiquid() {
        return liquid;
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + name + "}";
    }
}
