/* Stand-in for Minecraft 26.2's ItemModelResolver (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
                                LivingEntity holder) {
        state.stack = stack;
        state.displayContext = displayContext;
    }
}
