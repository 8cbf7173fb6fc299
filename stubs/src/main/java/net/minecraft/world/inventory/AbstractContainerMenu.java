// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.AbstractContainerMenu: only what the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public abstract boolean m_6875_(Player player);

    public abstract ItemStack m_7648_(Player player, int index);

    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        return slot;
    }

    public ItemStack m_142621_() {
        return carried;
    }

    // Nothing to send: client and server share the same objects here.
    public void m_38946_() {
    }

    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Only plain pickup clicks inside the slot list are handled; the game also serves
        // shift-moves, swaps, drags, throws and clicks outside the window, which drop the carried
        // stack.
        if (clickType != ClickType.PICKUP || slotId < 0 || slotId >= f_38839_.size()) {
            return;
        }
        Slot slot = f_38839_.get(slotId);
        ItemStack inSlot = slot.m_7993_();
        if (inSlot.m_41619_()) {
            if (!carried.m_41619_() && slot.m_5857_(carried)) {
                int amount = Math.min(button == 0 ? carried.m_41613_() : 1, slot.maxStackSize(carried));
                slot.m_5852_(carried.m_41620_(amount));
            }
        } else if (carried.m_41619_()) {
            int amount = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
            carried = slot.remove(amount);
        } else if (slot.m_5857_(carried)) {
            if (ItemStack.m_150942_(inSlot, carried)) {
                int room = slot.maxStackSize(inSlot) - inSlot.m_41613_();
                int amount = Math.min(button == 0 ? carried.m_41613_() : 1, room);
                if (amount > 0) {
                    ItemStack merged = inSlot.m_41777_();
                    merged.m_41769_(amount);
                    carried.m_41774_(amount);
                    slot.m_5852_(merged);
                }
            } else if (carried.m_41613_() <= slot.maxStackSize(carried)) {
                ItemStack taken = inSlot;
                slot.m_5852_(carried);
                carried = taken;
            }
        }
        if (carried.m_41619_()) {
            carried = ItemStack.f_41583_;
        }
    }

    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        // First top up stacks of the same item, then fill empty slots.
        if (stack.m_41741_() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end);
                 i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack present = slot.m_7993_();
                if (!present.m_41619_() && ItemStack.m_150942_(stack, present)) {
                    int room = slot.maxStackSize(present) - present.m_41613_();
                    int amount = Math.min(room, stack.m_41613_());
                    if (amount > 0) {
                        ItemStack merged = present.m_41777_();
                        merged.m_41769_(amount);
                        stack.m_41774_(amount);
                        slot.m_5852_(merged);
                        moved = true;
                    }
                }
            }
        }
        // Keeps filling empty slots until the stack is gone; the game stops after the first empty
        // slot it fills.
        for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end);
             i += reverse ? -1 : 1) {
            Slot slot = f_38839_.get(i);
            if (!slot.m_7993_().m_41619_() || !slot.m_5857_(stack)) {
                continue;
            }
            int amount = Math.min(slot.maxStackSize(stack), stack.m_41613_());
            slot.m_5852_(stack.m_41620_(amount));
            moved = true;
        }
        return moved;
    }
}
