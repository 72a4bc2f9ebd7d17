/* Stand-in for Minecraft 26.2's CropBlock (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.level.block;

public class CropBlock extends Block {
    public CropBlock(String name) {
        super(name, false);
    }
}
