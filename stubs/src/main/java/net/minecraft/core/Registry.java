/* Stand-in for Minecraft 26.2's Registry (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Id-to-value map; an unknown id gives the value under the default id (null when there is none). */
public class Registry<T> {
    private final Identifier name;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();
    private final Identifier defaultId;

    public Registry(Identifier name, Identifier defaultId) {
        this.name = name;
        this.defaultId = defaultId;
    }

    public <V extends T> V register(Identifier id, V value) {
        byId.put(id, new Holder.Reference<>(ResourceKey.create(name, id), value));
        byValue.put(value, id);
        return value;
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.getOrDefault(id, byId.get(defaultId));
        return holder == null ? null : holder.value();
    }

    public Identifier getKey(T value) {
        Identifier id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        Holder.Reference<T> holder = byId.get(key.identifier());
        if (holder == null) {
            throw new IllegalStateException("Missing registry entry " + key);
        }
        return holder;
    }

    public ResourceKey<T> key(Identifier id) {
        return ResourceKey.create(name, id);
    }
}
