/* Stand-in for Minecraft 26.2's LandRandomPos (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class LandRandomPos {
    private LandRandomPos() {
    }

    /**
     * A standing spot on the ground, within the ranges of the mob and farther from the given
     * point than the mob is, or null when ten tries find none.
     */
    public static Vec3 getPosAway(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 awayFrom) {
        Vec3 away = mob.position().subtract(awayFrom);
        for (int attempt = 0; attempt < 10; attempt++) {
            int dx = mob.getRandomInt(2 * horizontalRange + 1) - horizontalRange;
            int dz = mob.getRandomInt(2 * horizontalRange + 1) - horizontalRange;
            if (dx * away.x + dz * away.z <= 0.0) {
                continue;
            }
            BlockPos column = BlockPos.containing(mob.getX() + dx, 0, mob.getZ() + dz);
            BlockPos ground = mob.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
            if (Math.abs(ground.getY() - mob.getY()) <= verticalRange && !mob.level().getBlockState(ground.below()).isAir()) {
                return Vec3.atBottomCenterOf(ground);
            }
        }
        return null;
    }
}
