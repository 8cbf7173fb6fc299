package fensator.brood;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Ammunition that fires a spider egg.
 *
 * <p>Only the {@linkplain #m_6394_ projectile} differs; everything else is inherited
 * from the plain arrow item.
 */
public class SpiderEggArrowItem extends ArrowItem {

    public SpiderEggArrowItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Every arrow this item fires becomes a SpiderEggArrow built from the shooter. The stack is
     * not read, so its data never reaches the egg.
     */
    @Override
    public AbstractArrow m_6394_(Level level, ItemStack stack, LivingEntity shooter) {
        return new SpiderEggArrow(level, shooter);
    }
}
