// Stand-in for Minecraft 1.20.1's net.minecraft.core.dispenser.AbstractProjectileDispenseBehavior: only what the mod
// calls; dispensing spawns the projectile the subclass makes and sends it along the dispenser's facing.
package net.minecraft.core.dispenser;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractProjectileDispenseBehavior implements DispenseItemBehavior {
    @Override
    public ItemStack dispense(Level level, Position position, Direction facing, ItemStack stack) {
        Projectile projectile = m_6895_(level, position, stack);
        projectile.m_20256_(new Vec3(facing.m_122429_(), facing.m_122430_() + 0.1F, facing.m_122431_()).m_82541_().m_82490_(1.1F));
        level.m_7967_(projectile);
        stack.m_41774_(1);
        return stack;
    }

    protected abstract Projectile m_6895_(Level level, Position position, ItemStack stack);
}
