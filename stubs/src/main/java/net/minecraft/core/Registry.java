// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry: only what the mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    @SuppressWarnings("unchecked")
    T m_7745_(ResourceLocation id);

    T m_6246_(ResourceKey<T> key);

    default Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(m_7745_(id));
    }

    boolean m_7804_(ResourceLocation id);

    ResourceLocation m_7981_(T value);

    Optional<ResourceKey<T>> m_7854_(T value);

    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);
}
