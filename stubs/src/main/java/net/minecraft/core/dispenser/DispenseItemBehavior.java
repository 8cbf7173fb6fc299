// Stand-in for Minecraft 1.20.1's net.minecraft.core.dispenser.DispenseItemBehavior: what a dispenser does with an
// item it fires (the stand-in hands it the level, the dispenser's front face centre and its facing).
package net.minecraft.core.dispenser;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface DispenseItemBehavior {
    ItemStack dispense(Level level, Position position, Direction facing, ItemStack stack);
}
