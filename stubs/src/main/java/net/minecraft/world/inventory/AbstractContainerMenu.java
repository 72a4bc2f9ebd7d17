/* Stand-in for Minecraft 26.2's AbstractContainerMenu (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
