// Stand-in for Forge 1.20.1's net.minecraftforge.registries.MissingMappingsEvent: saved ids that no longer exist, to remap.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final ResourceKey<? extends Registry<?>> key;
    private final List<Mapping<?>> mappings = new ArrayList<>();

    public MissingMappingsEvent(ResourceKey<? extends Registry<?>> key, List<ResourceLocation> missing) {
        this.key = key;
        for (ResourceLocation id : missing) {
            mappings.add(new Mapping<>(id));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getAllMappings(ResourceKey<? extends Registry<T>> registryKey) {
        List<Mapping<T>> answer = new ArrayList<>();
        if (registryKey.equals(key)) {
            for (Mapping<?> mapping : mappings) {
                answer.add((Mapping<T>) mapping);
            }
        }
        return answer;
    }

    public static class Mapping<T> {
        private final ResourceLocation key;
        private T target;

        Mapping(ResourceLocation key) {
            this.key = key;
        }

        public ResourceLocation getKey() {
            return key;
        }

        /**
         * Only remapping is offered; Forge's mappings can also be ignored, warned about or failed.
         */
        public void remap(T target) {
            this.target = target;
        }

        public T getTarget() {
            return target;
        }
    }
}
