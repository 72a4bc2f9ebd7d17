/* Stand-in for Minecraft 26.2's ResourceKey (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.resources;

/** A typed id inside one registry. */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public static <T> ResourceKey<T> create(Identifier registry, Identifier identifier) {
        return new ResourceKey<>(registry, identifier);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + identifier + "]";
    }
}
