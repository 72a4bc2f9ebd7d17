/* Stand-in for Minecraft 26.2's BlockPos (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    public BlockPos below() {
        return below(1);
    }

    public BlockPos below(int distance) {
        return offset(0, -distance, 0);
    }

    public BlockPos immutable() {
        return this;
    }

    /** Packs x and z into 26 bits each and y into 12, as the game does. */
    public long asLong() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /** Every position of the box around center, in increasing Manhattan distance from it. */
    public static Iterable<BlockPos> withinManhattan(BlockPos center, int rangeX, int rangeY, int rangeZ) {
        // Builds every position into a list up front, each a new BlockPos, whereas the game
        // iterates lazily and hands out one reused mutable position that callers must copy with
        // immutable().
        List<BlockPos> positions = new ArrayList<>();
        for (int distance = 0; distance <= rangeX + rangeY + rangeZ; distance++) {
            for (int dx = -Math.min(rangeX, distance); dx <= Math.min(rangeX, distance); dx++) {
                int restX = distance - Math.abs(dx);
                for (int dy = -Math.min(rangeY, restX); dy <= Math.min(rangeY, restX); dy++) {
                    int dz = restX - Math.abs(dy);
                    if (dz <= rangeZ) {
                        positions.add(center.offset(dx, dy, dz));
                        if (dz != 0) {
                            positions.add(center.offset(dx, dy, -dz));
                        }
                    }
                }
            }
        }
        return positions;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
