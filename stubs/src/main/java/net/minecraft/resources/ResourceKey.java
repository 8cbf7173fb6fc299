// Stand-in for Minecraft 1.20.1's net.minecraft.resources.ResourceKey: only what the mod calls.
package net.minecraft.resources;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

public class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> INTERNED = new ConcurrentHashMap<>();
    private static final Set<ResourceKey<?>> REGISTRY_KEYS = ConcurrentHashMap.newKeySet();
    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> create(ResourceLocation registryName, ResourceLocation location) {
        return (ResourceKey<T>) INTERNED.computeIfAbsent(registryName + " / " + location,
                k -> new ResourceKey<>(registryName, location));
    }

    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return create(registry.location, location);
    }

    // The key of a registry itself (the game keeps these under the root registry).
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation name) {
        ResourceKey<Registry<T>> key = create(new ResourceLocation("root"), name);
        REGISTRY_KEYS.add(key);
        return key;
    }

    // Every registry key made so far.
    public static Set<ResourceKey<?>> registryKeys() {
        // The game's ResourceKey keeps no such set; here each key made through createRegistryKey
        // stays in it for the life of the class.
        return REGISTRY_KEYS;
    }

    public ResourceLocation m_135782_() {
        return location;
    }

    public ResourceLocation registry() {
        return registryName;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
