/* Stand-in for Minecraft 26.2's BlockEntity (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;
    private boolean changed;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }


    public BlockState getBlockState() {
        return state;
    }

    public void setChanged() {
        changed = true;
    }

}
