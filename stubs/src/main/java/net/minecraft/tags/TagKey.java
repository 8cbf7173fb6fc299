// Stand-in for Minecraft 1.20.1's net.minecraft.tags.TagKey: only what the mod calls.
package net.minecraft.tags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation f_203868_) {
    private static final Map<String, TagKey<?>> INTERNED = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // Interns strongly, so keys are never released, unlike the game's weak interner.
        return (TagKey<T>) INTERNED.computeIfAbsent(registry.m_135782_() + " / " + location,
                k -> new TagKey<>(registry, location));
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + f_203868_ + "]";
    }
}
