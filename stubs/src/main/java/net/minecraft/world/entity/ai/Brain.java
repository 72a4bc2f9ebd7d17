/* Stand-in for Minecraft 26.2's Brain (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** The entity's memories; a memory set with an expiry is forgotten after that many brain ticks. */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Memory> memories = new HashMap<>();

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        memories.put(type, new Memory(value, Long.MAX_VALUE));
    }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ticksToLive) {
        memories.put(type, new Memory(value, ticksToLive));
    }

    public void eraseMemory(MemoryModuleType<?> type) {
        memories.remove(type);
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return memories.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Memory memory = memories.get(type);
        return memory == null ? Optional.empty() : Optional.of((U) memory.value);
    }

    public <U> Optional<U> getMemoryInternal(MemoryModuleType<U> type) {
        return getMemory(type);
    }

    /**
     * Only ages and drops timed memories; the game's brain tick also runs sensors and behaviours.
     */
    public void tick() {
        Iterator<Memory> iterator = memories.values().iterator();
        while (iterator.hasNext()) {
            Memory memory = iterator.next();
            if (memory.ticksToLive != Long.MAX_VALUE && --memory.ticksToLive <= 0) {
                iterator.remove();
            }
        }
    }

    private static final class Memory {
        private final Object value;
        private long ticksToLive;

        private Memory(Object value, long ticksToLive) {
            this.value = value;
            this.ticksToLive = ticksToLive;
        }
    }
}
