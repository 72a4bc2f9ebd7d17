/* Stand-in for Minecraft 26.2's BlockState (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.isIn(tag);
    }

    public boolean isAir() {
        return block == net.minecraft.world.level.block.Blocks.AIR;
    }

    public FluidState getFluidState() {
        return block.isLiquid() ? FluidState.WATER : FluidState.EMPTY;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
