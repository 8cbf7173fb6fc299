// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory: only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.withSize(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, armor, f_35976_);
    public int selected;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public ItemStack getSelected() {
        return f_35974_.get(selected);
    }

    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike the game's, which returns true once any part is taken and tries the selected and
     * offhand stacks first, this returns false whenever the stack does not fully fit, even after
     * moving part of it.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack held = f_35974_.get(i);
            if (!held.m_41619_() && ItemStack.m_150942_(held, stack) && held.m_41613_() < held.m_41741_()) {
                int moved = Math.min(stack.m_41613_(), held.m_41741_() - held.m_41613_());
                held.m_41769_(moved);
                stack.m_41774_(moved);
            }
        }
        while (!stack.m_41619_()) {
            int free = m_36062_();
            if (free < 0) {
                return false;
            }
            int moved = Math.min(stack.m_41613_(), stack.m_41741_());
            f_35974_.set(free, stack.m_255036_(moved));
            stack.m_41774_(moved);
        }
        return true;
    }

    public boolean m_36063_(ItemStack stack) {
        for (List<ItemStack> compartment : compartments) {
            for (ItemStack held : compartment) {
                if (!held.m_41619_() && ItemStack.m_150942_(held, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int m_18947_(Item item) {
        int count = 0;
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack held = m_8020_(i);
            if (held.m_150930_(item)) {
                count += held.m_41613_();
            }
        }
        return count;
    }

    public ListTag m_36026_(ListTag out) {
        for (int i = 0; i < f_35974_.size(); i++) {
            save(out, f_35974_.get(i), i);
        }
        for (int i = 0; i < armor.size(); i++) {
            save(out, armor.get(i), i + 100);
        }
        for (int i = 0; i < f_35976_.size(); i++) {
            save(out, f_35976_.get(i), i + 150);
        }
        return out;
    }

    private static void save(ListTag out, ItemStack stack, int slot) {
        if (!stack.m_41619_()) {
            CompoundTag tag = new CompoundTag();
            // Written as an int here; the game writes Slot as a byte and reads it back masked to 0
            // to 255.
            tag.m_128405_("Slot", slot);
            stack.m_41739_(tag);
            out.add(tag);
        }
    }

    public void load(ListTag in) {
        m_6211_();
        for (int i = 0; i < in.size(); i++) {
            CompoundTag tag = in.m_128728_(i);
            int slot = tag.m_128451_("Slot");
            ItemStack stack = ItemStack.m_41712_(tag);
            if (slot < f_35974_.size()) {
                f_35974_.set(slot, stack);
            } else if (slot >= 100 && slot < 100 + armor.size()) {
                armor.set(slot - 100, stack);
            } else if (slot >= 150 && slot < 150 + f_35976_.size()) {
                f_35976_.set(slot - 150, stack);
            }
        }
    }

    public ItemStack equipment(EquipmentSlot slot) {
        return switch (slot.m_20743_()) {
            case HAND -> slot == EquipmentSlot.MAINHAND ? getSelected() : f_35976_.get(0);
            case ARMOR -> armor.get(slot.index());
        };
    }

    public void setEquipment(EquipmentSlot slot, ItemStack stack) {
        switch (slot.m_20743_()) {
            case HAND -> {
                if (slot == EquipmentSlot.MAINHAND) {
                    f_35974_.set(selected, stack);
                } else {
                    f_35976_.set(0, stack);
                }
            }
            case ARMOR -> armor.set(slot.index(), stack);
        }
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + armor.size() + f_35976_.size();
    }

    @Override
    public boolean m_7983_() {
        for (List<ItemStack> compartment : compartments) {
            for (ItemStack held : compartment) {
                if (!held.m_41619_()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        for (List<ItemStack> compartment : compartments) {
            if (slot < compartment.size()) {
                return compartment.get(slot);
            }
            slot -= compartment.size();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack held = m_8020_(slot);
        return held.m_41619_() ? ItemStack.f_41583_ : held.m_41620_(count);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack held = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return held;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> compartment : compartments) {
            if (slot < compartment.size()) {
                compartment.set(slot, stack);
                return;
            }
            slot -= compartment.size();
        }
    }

    /**
     * Empty here; the game's bumps a change counter on each call.
     */
    @Override
    public void m_6596_() {
    }

    @Override
    public boolean m_6542_(Player player) {
        // Ignores the given player, unlike the game's, which fails once the owner is removed or
        // that player is over 8 blocks away.
        return f_35978_.m_6084_();
    }

    @Override
    public void m_6211_() {
        for (NonNullList<ItemStack> compartment : compartments) {
            compartment.clear();
        }
    }
}
