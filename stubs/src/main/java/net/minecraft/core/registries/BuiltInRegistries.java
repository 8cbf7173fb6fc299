// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.BuiltInRegistries: only what the mod calls, and
// the lookup of any registry by its key (made on first use).
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, MappedRegistry<?>> REGISTRIES = new ConcurrentHashMap<>();
    public static final MappedRegistry<EntityType<?>> f_256780_ = registry(Registries.f_256939_);
    public static final MappedRegistry<Block> f_256975_ = registry(Registries.f_256747_);
    public static final MappedRegistry<Item> f_257033_ = registry(Registries.f_256913_);

    private BuiltInRegistries() {
    }

    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> registry(ResourceKey<? extends Registry<T>> key) {
        // Any key, even one Minecraft has no built-in registry for, gets a new empty registry here
        // the first time it is asked for; Minecraft's class has no such lookup.
        return (MappedRegistry<T>) REGISTRIES.computeIfAbsent(key, k -> new MappedRegistry<>(key));
    }

    public static Iterable<MappedRegistry<?>> all() {
        return REGISTRIES.values();
    }
}
