/* Stand-in for Minecraft 26.2's Blocks (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;

/**
 * Each block here has only a name, a liquid flag, its listed tags and one state, and none is
 * registered as in the game.
 */
public final class Blocks {
    public static final Block AIR = new Block("air", false);
    public static final Block STONE = new Block("stone", false, BlockTags.BASE_STONE_OVERWORLD);
    public static final Block DIRT = new Block("dirt", false, BlockTags.DIRT);
    public static final Block SAND = new Block("sand", false, BlockTags.SAND);
    public static final Block TERRACOTTA = new Block("terracotta", false, BlockTags.TERRACOTTA);
    public static final Block SNOW_BLOCK = new Block("snow_block", false, BlockTags.SNOW);
    public static final Block OAK_PLANKS = new Block("oak_planks", false);
    public static final Block WATER = new Block("water", true);
    public static final Block FIRE = new Block("fire", false);
    public static final Block SOUL_FIRE = new Block("soul_fire", false);
    public static final Block FARMLAND = new Block("farmland", false, BlockTags.DIRT);
    public static final Block WHEAT = new CropBlock("wheat");
    public static final Block HAY_BLOCK = new Block("hay_block", false);
    public static final Block COMPOSTER = new Block("composter", false);
    public static final Block BELL = new Block("bell", false);
    public static final Block CHEST = new ChestBlock("chest");

    private Blocks() {
    }
}
