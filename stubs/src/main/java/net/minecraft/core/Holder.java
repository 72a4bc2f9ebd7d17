/* Stand-in for Minecraft 26.2's Holder (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** A registered value with its key. */
public interface Holder<T> {
    T value();

    ResourceKey<T> key();

    default boolean is(ResourceKey<T> key) {
        return key().equals(key);
    }

    default String getRegisteredName() {
        return key().identifier().toString();
    }

    static <T> Holder<T> direct(ResourceKey<T> key, T value) {
        return new Reference<>(key, value);
    }

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
    }
}
