/* Stand-in for Minecraft 26.2's ItemCost (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemCost(Item item, int count) {
    public ItemStack itemStack() {
        return new ItemStack(item, count);
    }
}
