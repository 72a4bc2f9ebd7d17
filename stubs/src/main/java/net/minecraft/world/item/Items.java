/* Stand-in for Minecraft 26.2's Items (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item EMERALD = register("emerald");

    static {
        // Every item that the profession offer catalog names.
        for (String name : new String[] {"apple", "arrow", "bookshelf", "bow", "bread", "brick", "campfire",
                "chainmail_chestplate", "clock", "compass", "cooked_beef", "cooked_chicken", "cooked_cod",
                "cooked_porkchop", "cooked_salmon", "crossbow", "diamond_hoe", "ender_pearl", "experience_bottle",
                "fishing_rod", "glowstone", "golden_carrot", "iron_axe", "iron_boots", "iron_chestplate",
                "iron_pickaxe", "iron_shovel", "iron_sword", "item_frame", "lantern", "lapis_lazuli", "leather",
                "leather_boots", "map", "name_tag", "orange_wool", "painting", "pumpkin_pie", "quartz_block",
                "rabbit_stew", "redstone", "saddle", "shears", "shield", "spectral_arrow", "spyglass",
                "stone_bricks", "terracotta", "white_wool", "wheat"}) {
            register(name);
        }
    }

    private Items() {
    }

    private static Item register(String name) {
        // Every item is a bare Item with no properties, whereas the real Items gives each one its
        // own settings, such as stack size.
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), new Item());
    }
}
