// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ChestMenu: only what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int id, Inventory playerInventory, Container container, int rows) {
        // Skips the game's check that the container holds rows times nine slots and its call to
        // start opening the container for the player.
        super(type, id);
        this.container = container;
        this.containerRows = rows;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(container, column + row * 9, 8 + column * 18, 18 + row * 18));
            }
        }
        int top = (rows - 4) * 18;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 103 + row * 18 + top));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(playerInventory, column, 8 + column * 18, 161 + top));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        return container.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack present = slot.m_7993_();
        ItemStack original = present.m_41777_();
        int size = containerRows * 9;
        boolean moved = index < size
                ? m_38903_(present, size, f_38839_.size(), true)
                : m_38903_(present, 0, size, false);
        if (!moved) {
            return ItemStack.f_41583_;
        }
        slot.m_5852_(present.m_41619_() ? ItemStack.f_41583_ : present);
        return original;
    }
}
