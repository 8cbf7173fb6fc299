/*
 * Holds a fixed row of nine item slots, each starting as ItemStack.f_41583_, with bounds-checked
 * reads and writes, a search for the first free slot, and bulk clear, drop and copy. serializeNBT
 * writes only occupied slots as Slot/Item compounds. deserializeNBT reads them back from a list
 * stored under TAG_KEY inside the compound it is given, so the caller must store the serialized
 * list under that key.
 */
package fensator.progression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class ContributionTray {
    public static final String TAG_KEY = "ContributionTray";
    public static final int SIZE = 9;

    /**
     * The list always holds exactly SIZE entries; every write replaces an entry and none adds one,
     * so index lookups stay in range.
     */
    private final List<ItemStack> slots = new ArrayList<>(SIZE);

    public ContributionTray() {
        for (int i = 0; i < SIZE; i++) {
            slots.add(ItemStack.f_41583_);
        }
    }

    public ItemStack get(int slot) {
        return slot >= 0 && slot < SIZE ? slots.get(slot) : ItemStack.f_41583_;
    }

    public void set(int slot, ItemStack stack) {
        if (slot < 0 || slot >= SIZE) {
            return;
        }
        // A null is stored as f_41583_, so no slot ever holds null for the m_41619_ checks
        // elsewhere.
        slots.set(slot, stack == null ? ItemStack.f_41583_ : stack);
    }

    public List<ItemStack> view() {
        // The view is read-only but backed by the live list, so later set or clear calls show
        // through it.
        return Collections.unmodifiableList(slots);
    }

    public int firstEmpty() {
        for (int i = 0; i < SIZE; i++) {
            if (slots.get(i).m_41619_()) {
                return i;
            }
        }
        // -1 means every slot is occupied.
        return -1;
    }

    public void clear() {
        for (int i = 0; i < SIZE; i++) {
            slots.set(i, ItemStack.f_41583_);
        }
    }

    public void dropAll(ServerPlayer player) {
        for (ItemStack stack : slots) {
            if (!stack.m_41619_()) {
                player.m_36176_(stack, true);
            }
        }
        // The tray is cleared after handing the stacks to the player, so it keeps no references to
        // them.
        clear();
    }

    public ListTag serializeNBT() {
        ListTag list = new ListTag();
        for (int i = 0; i < SIZE; i++) {
            ItemStack stack = slots.get(i);
            if (!stack.m_41619_()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128344_("Slot", (byte) i);
                entry.m_128365_("Item", stack.m_41739_(new CompoundTag()));
                list.add(entry);
            }
        }
        return list;
    }

    public void deserializeNBT(CompoundTag tag) {
        // Clearing first means slots missing from the tag end up as f_41583_ instead of keeping
        // their old contents.
        clear();
        // 10 is the compound tag type id
        ListTag list = tag.m_128437_(TAG_KEY, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // The mask turns the signed byte back into 0–255, so a stored -1 reads as 255 and is
            // rejected by the size check instead of becoming a negative index.
            int slot = entry.m_128445_("Slot") & 0xff;
            if (slot < SIZE && entry.m_128425_("Item", 10)) {
                slots.set(slot, ItemStack.m_41712_(entry.m_128469_("Item")));
            }
        }
    }

    public void copyFrom(ContributionTray other) {
        for (int i = 0; i < SIZE; i++) {
            slots.set(i, other.slots.get(i).m_41777_());
        }
    }
}
