// Stand-in for Minecraft 1.20.1's net.minecraft.core.Holder: only what the mod calls.
package net.minecraft.core;

import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    T m_203334_();

    boolean m_203656_(TagKey<T> tag);

    boolean m_203565_(ResourceKey<T> key);

    Stream<TagKey<T>> m_203616_();

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return false;
        }

        @Override
        public boolean m_203565_(ResourceKey<T> key) {
            return false;
        }

        @Override
        public Stream<TagKey<T>> m_203616_() {
            return Stream.empty();
        }
    }

    // A holder bound to a registry entry: its value and tags are read from the registry.
    final class Reference<T> implements Holder<T> {
        private final MappedRegistry<T> registry;
        private final ResourceKey<T> key;

        Reference(MappedRegistry<T> registry, ResourceKey<T> key) {
            this.registry = registry;
            this.key = key;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T m_203334_() {
            return registry.m_6246_(key);
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return registry.isInTag(tag, key.m_135782_());
        }

        @Override
        public boolean m_203565_(ResourceKey<T> other) {
            return key == other;
        }

        @Override
        public Stream<TagKey<T>> m_203616_() {
            return registry.tagsOf(key.m_135782_());
        }

        @Override
        public String toString() {
            // Leaves out the value; the game's reference prints key=value.
            return "Reference{" + key + "}";
        }
    }
}
