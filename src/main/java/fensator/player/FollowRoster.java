/*
 * Tracks, for each spider UUID, the dimension and packed chunk coordinate where it was last
 * recorded, with one entry per spider kept in first-insertion order. addOrTouch replaces an entry
 * only when its place changed. serializeNBT and deserializeNBT round-trip the map through a list
 * of compounds holding the UUID, the dimension as a string and the chunk as a long. dimensions
 * lists the distinct dimensions present, and dimensionKey turns one back into a level key.
 */
package fensator.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class FollowRoster {
    public static final String TAG_KEY = "FollowRoster";
    private static final String TAG_SPIDER = "Spider";
    private static final String TAG_DIMENSION = "Dimension";
    private static final String TAG_CHUNK = "Chunk";

    /**
     * The chunk is a ChunkPos packed into a long; chunkPos rebuilds a new ChunkPos from it on each
     * call.
     */
    public record Entry(UUID spider, ResourceLocation dimension, long chunk) {
        @Nullable
        public ChunkPos chunkPos() {
            return new ChunkPos(chunk);
        }
    }

    /**
     * Keyed by spider UUID, so a spider has at most one entry; replacing the value for an existing
     * key keeps its original place in iteration order.
     */
    private final Map<UUID, Entry> entries = new LinkedHashMap<>();

    public Collection<Entry> entries() {
        return entries.values();
    }

    public int size() {
        return entries.size();
    }

    public boolean contains(UUID spider) {
        return entries.containsKey(spider);
    }

    /**
     * Returns early when the stored dimension and packed chunk both match; otherwise it stores a
     * new Entry, whether or not one existed.
     */
    public void addOrTouch(UUID spider, ResourceKey<Level> dimension, ChunkPos chunk) {
        Entry known = entries.get(spider);
        if (known != null
                && known.dimension().equals(dimension.m_135782_())
                && known.chunk() == chunk.m_45588_()) {
            return;
        }
        entries.put(spider, new Entry(spider, dimension.m_135782_(), chunk.m_45588_()));
    }

    public void remove(UUID spider) {
        entries.remove(spider);
    }

    /**
     * Has the same effect as remove.
     */
    public void dropStale(UUID spider) {
        entries.remove(spider);
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Entry entry : entries.values()) {
            CompoundTag one = new CompoundTag();
            one.m_128362_(TAG_SPIDER, entry.spider());
            // The dimension is written in string form and parsed back by deserializeNBT.
            one.m_128359_(TAG_DIMENSION, entry.dimension().toString());
            one.m_128356_(TAG_CHUNK, entry.chunk());
            list.add(one);
        }
        tag.m_128365_(TAG_KEY, list);
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        entries.clear();
        // A null tag or a missing or non-list key leaves the roster empty.
        if (tag == null || !tag.m_128425_(TAG_KEY, Tag.TAG_LIST)) {
            return;
        }

        ListTag list = tag.m_128437_(TAG_KEY, Tag.TAG_COMPOUND);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag one = list.m_128728_(index);
            if (!one.m_128403_(TAG_SPIDER)) {
                continue;
            }
            // An entry whose dimension string does not parse to a location is skipped.
            ResourceLocation dimension = ResourceLocation.m_135820_(one.m_128461_(TAG_DIMENSION));
            if (dimension == null) {
                continue;
            }
            // If the list holds the same UUID twice, the later entry's values win but the key
            // keeps its first position.
            entries.put(one.m_128342_(TAG_SPIDER), new Entry(
                    one.m_128342_(TAG_SPIDER),
                    dimension,
                    one.m_128454_(TAG_CHUNK)));
        }
    }

    /**
     * Entries are records, so both rosters can share them without later additions or removals in
     * one affecting the other.
     */
    public void copyFrom(FollowRoster other) {
        entries.clear();
        entries.putAll(other.entries);
    }

    /**
     * Uses a linear contains check to keep only the first occurrence of each dimension: entries in
     * A, B, A give [A, B].
     */
    public List<ResourceLocation> dimensions() {
        List<ResourceLocation> dimensions = new ArrayList<>();
        for (Entry entry : entries.values()) {
            if (!dimensions.contains(entry.dimension())) {
                dimensions.add(entry.dimension());
            }
        }
        return dimensions;
    }

    /**
     * Null in gives null out; otherwise it wraps the location in a ResourceKey<Level>.
     */
    @Nullable
    public static ResourceKey<Level> dimensionKey(ResourceLocation location) {
        return location == null ? null : ResourceKey.m_135785_(Registries.f_256858_, location);
    }
}
