/* Stand-in for Minecraft 26.2's TagKey (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier registry, Identifier location) {
    public static <T> TagKey<T> create(Identifier registry, Identifier location) {
        return new TagKey<>(registry, location);
    }
}
