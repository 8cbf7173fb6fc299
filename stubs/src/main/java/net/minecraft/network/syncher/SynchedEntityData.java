// Stand-in for Minecraft 1.20.1's net.minecraft.network.syncher.SynchedEntityData: only what the mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (NEXT_ID) {
            int id = nextId(owner);
            // Ids have no cap here; the game rejects ids above 254.
            NEXT_ID.put(owner, id + 1);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    private static int nextId(Class<?> owner) {
        if (owner == null || owner == Object.class) {
            return 0;
        }
        Integer known = NEXT_ID.get(owner);
        return known != null ? known : nextId(owner.getSuperclass());
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        // A repeated define overwrites here; the game throws on a duplicate id.
        values.put(accessor.getId(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        return (T) values.get(accessor.getId());
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        Object old = values.put(accessor.getId(), value);
        if (!Objects.equals(old, value)) {
            entity.m_7350_(accessor);
        }
    }
}
