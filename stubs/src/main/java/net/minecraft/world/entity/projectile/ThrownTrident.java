// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.ThrownTrident: only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    private ItemStack tridentItem = new ItemStack(Items.f_42713_);

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    public ThrownTrident(Level level, LivingEntity shooter, ItemStack stack) {
        super(EntityType.TRIDENT, shooter, level);
        this.tridentItem = stack.m_41777_();
        // The game sets no base damage here; it deals eight in its own hit code and also records
        // loyalty and glint.
        m_36781_(8.0);
    }

    @Override
    protected ItemStack m_7941_() {
        return tridentItem.m_41777_();
    }
}
