/*
 * Takes soul stacks out of a loot list with takeSouls and puts back at most MAX_SOUL_SLOTS of them
 * with appendToRemainingSlots, only into slots that the ordinary loot leaves free.
 */
package fensator.soul;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Decides which soul stacks go into a container's loot. */
public final class SoulContainerPlacement {

    public static final int MAX_SOUL_SLOTS = 2;

    private SoulContainerPlacement() {}

    /**
     * Removes every SoulItem stack from loot in place, so loot must be mutable. Returns the
     * removed stacks whose m_41619_ is false, in their original order.
     */
    public static List<ItemStack> takeSouls(final List<ItemStack> loot) {
        final List<ItemStack> souls = new ArrayList<>();
        loot.removeIf(stack -> {
            if (!(stack.m_41720_() instanceof SoulItem)) return false;
            if (!stack.m_41619_()) souls.add(stack);
            return true;
        });
        return souls;
    }

    /** Bonus souls never displace ordinary loot; a full chest remains intact. */
    public static void appendToRemainingSlots(final List<ItemStack> loot,
                                              final int availableSlots,
                                              final List<ItemStack> souls) {
        // With 27 slots and 26 loot stacks, the first soul brings the size to 27 and the loop
        // stops. With 5 stacks and three souls, only the first two are added. Souls that are not
        // added are dropped here.
        int count = 0;
        for (final ItemStack soul : souls) {
            if (count >= MAX_SOUL_SLOTS || loot.size() >= availableSlots) break;
            loot.add(soul);
            count++;
        }
    }
}
