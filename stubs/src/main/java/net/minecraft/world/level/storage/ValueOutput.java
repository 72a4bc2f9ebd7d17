/* Stand-in for Minecraft 26.2's ValueOutput (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

/** Saved entity data, written into a map. */
public class ValueOutput {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** Keeps a value that has no primitive form, such as a trade list. */
    public void store(String key, Object value) {
        values.put(key, value);
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    /** The same data, ready to be read back. */
    public ValueInput toInput() {
        return new ValueInput(new LinkedHashMap<>(values));
    }
}
