// Stand-in for Minecraft 1.20.1's net.minecraft.core.MappedRegistry: the one registry implementation. Its
// entries live in Forge's store of the same key (so DeferredRegister entries show here); tags are kept here.
package net.minecraft.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.ForgeRegistry;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<TagKey<T>, Set<ResourceLocation>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    private ForgeRegistry<T> store() {
        return ForgeRegistry.of(key);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public T register(ResourceLocation id, T value) {
        store().register(id, value);
        return value;
    }

    @Override
    public T m_7745_(ResourceLocation id) {
        return id == null ? null : store().getValue(id);
    }

    @Override
    public T m_6246_(ResourceKey<T> entry) {
        return entry == null ? null : m_7745_(entry.m_135782_());
    }

    @Override
    public boolean m_7804_(ResourceLocation id) {
        return store().containsKey(id);
    }

    @Override
    public ResourceLocation m_7981_(T value) {
        return store().getKey(value);
    }

    @Override
    public Optional<ResourceKey<T>> m_7854_(T value) {
        ResourceLocation id = m_7981_(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.m_135785_(key, id));
    }

    @Override
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> entry) {
        return m_7804_(entry.m_135782_()) ? Optional.of(new Holder.Reference<>(this, entry)) : Optional.empty();
    }

    // The holder of a registered value; a direct holder when the value is not registered.
    public Holder<T> holderOf(T value) {
        ResourceLocation id = m_7981_(value);
        return id == null ? Holder.direct(value) : new Holder.Reference<>(this, ResourceKey.m_135785_(key, id));
    }

    public Collection<T> values() {
        return store().getValues();
    }

    @Override
    public Iterator<T> iterator() {
        return values().iterator();
    }

    public synchronized void bindTag(TagKey<T> tag, Collection<ResourceLocation> members) {
        tags.put(tag, new LinkedHashSet<>(members));
    }

    public synchronized void clearTags() {
        tags.clear();
    }

    public synchronized boolean isInTag(TagKey<T> tag, ResourceLocation id) {
        Set<ResourceLocation> members = tags.get(tag);
        return members != null && members.contains(id);
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        ResourceLocation id = m_7981_(value);
        return id != null && isInTag(tag, id);
    }

    public synchronized Stream<TagKey<T>> tagsOf(ResourceLocation id) {
        return tags.entrySet().stream().filter(e -> e.getValue().contains(id)).map(Map.Entry::getKey).toList().stream();
    }
}
