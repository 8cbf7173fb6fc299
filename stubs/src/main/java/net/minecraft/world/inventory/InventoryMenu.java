// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.InventoryMenu: only what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation f_39692_ = new ResourceLocation("textures/atlas/blocks.png");

    // The player's own inventory: main rows, then the hotbar.
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        // Holds only the main and hotbar slots, at menu indices 0 to 35; the game's menu puts
        // crafting and armour slots first and adds an offhand slot.
        super(null, 0);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + (row + 1) * 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack present = slot.m_7993_();
        ItemStack original = present.m_41777_();
        boolean moved = index < 27 ? m_38903_(present, 27, 36, false) : m_38903_(present, 0, 27, false);
        if (!moved) {
            return ItemStack.f_41583_;
        }
        slot.m_5852_(present.m_41619_() ? ItemStack.f_41583_ : present);
        return original;
    }
}
