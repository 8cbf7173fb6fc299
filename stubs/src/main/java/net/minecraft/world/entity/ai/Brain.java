// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.Brain: only what the mod calls.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();

    public <U> void m_21882_(MemoryModuleType<U> type, U value, long ticks) {
        memories.put(type, value);
        expiries.put(type, ticks);
    }

    /**
     * Any memory type works here; the game's Brain keeps only the memory types it was built with
     * and throws when another one is fetched.
     */
    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    public <U> void m_21936_(MemoryModuleType<U> type) {
        memories.remove(type);
        expiries.remove(type);
    }

    public void tick() {
        expiries.replaceAll((type, ticks) -> ticks - 1);
        expiries.entrySet().removeIf(entry -> {
            if (entry.getValue() <= 0) {
                memories.remove(entry.getKey());
                return true;
            }
            return false;
        });
    }
}
