/* Stand-in for Minecraft 26.2's ValueInput (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.level.storage;

import java.util.Map;
import java.util.Optional;

/** Saved entity data, read from a map with defaults for missing keys. */
public class ValueInput {
    private final Map<String, Object> values;

    public ValueInput(Map<String, Object> values) {
        this.values = values;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return values.get(key) instanceof Boolean value ? value : fallback;
    }

    public int getIntOr(String key, int fallback) {
        return values.get(key) instanceof Integer value ? value : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return values.get(key) instanceof Long value ? value : fallback;
    }

    public String getStringOr(String key, String fallback) {
        return values.get(key) instanceof String value ? value : fallback;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> read(String key, Class<T> type) {
        return type.isInstance(values.get(key)) ? Optional.of((T) values.get(key)) : Optional.empty();
    }
}
