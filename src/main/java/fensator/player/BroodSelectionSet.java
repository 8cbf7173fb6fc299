/*
 * Holds an insertion-ordered set of spider UUIDs that never grows past MAX_SELECTED through
 * selectOnly or load, and writes it to or reads it from a parent NBT compound as a list of
 * one-entry compounds. Loading clears the set first, skips entries without a Spider key and stops
 * at the cap.
 */
package fensator.player;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class BroodSelectionSet {
    public static final String TAG_KEY = "BroodSelection";
    private static final String TAG_SPIDER = "Spider";
    public static final int MAX_SELECTED = 512;

    /**
     * LinkedHashSet keeps pick order, so save writes ids in that order and the cap keeps the
     * earliest ones.
     */
    private final Set<UUID> selected = new LinkedHashSet<>();

    /**
     * Returns the live set itself, so changes made through it alter this selection and are not
     * checked against MAX_SELECTED.
     */
    public Collection<UUID> ids() {
        return selected;
    }

    public int size() {
        return selected.size();
    }

    public boolean isEmpty() {
        return selected.isEmpty();
    }

    public boolean contains(UUID spider) {
        return selected.contains(spider);
    }

    /**
     * Duplicates collapse in the set and don't use up the cap: 600 distinct ids keep the first 512
     * in iteration order.
     */
    public void selectOnly(Collection<UUID> spiders) {
        selected.clear();
        for (UUID spider : spiders) {
            if (selected.size() >= MAX_SELECTED) {
                break;
            }
            selected.add(spider);
        }
    }

    public void clear() {
        selected.clear();
    }

    public void save(CompoundTag parent) {
        ListTag list = new ListTag();
        for (UUID spider : selected) {
            CompoundTag one = new CompoundTag();
            one.m_128362_(TAG_SPIDER, spider);
            list.add(one);
        }
        parent.m_128365_(TAG_KEY, list);
    }

    public void load(CompoundTag parent) {
        selected.clear();
        // A null parent or a missing or non-list tag leaves the set empty rather than keeping the
        // previous contents.
        if (parent == null || !parent.m_128425_(TAG_KEY, Tag.TAG_LIST)) {
            return;
        }

        ListTag list = parent.m_128437_(TAG_KEY, Tag.TAG_COMPOUND);
        int size = list.size();
        for (int index = 0; index < size && selected.size() < MAX_SELECTED; index++) {
            CompoundTag one = list.m_128728_(index);
            if (!one.m_128403_(TAG_SPIDER)) {
                continue;
            }
            selected.add(one.m_128342_(TAG_SPIDER));
        }
    }

    /**
     * Copies the ids, so later changes to either set do not affect the other.
     */
    public void copyFrom(BroodSelectionSet other) {
        selected.clear();
        selected.addAll(other.selected);
    }
}
