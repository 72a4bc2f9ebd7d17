/* Stand-in for Minecraft 26.2's Item (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public class Item {
    /** The English name made from the registered id, e.g. "golden_carrot" gives "Golden Carrot". */
    public Component getName() {
        String path = BuiltInRegistries.ITEM.getKey(this).getPath();
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            name.append(name.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }
}
