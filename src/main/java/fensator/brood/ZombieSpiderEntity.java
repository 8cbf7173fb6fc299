/*
 * Defines a spider minion with 40 health and 4 attack damage, which are fed to the shared minion
 * attribute builder. Its single ability is the shared berserk singleton.
 */
package fensator.brood;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

import fensator.brood.ability.BerserkAbility;
import fensator.brood.ability.SpiderAbility;

public class ZombieSpiderEntity extends SpiderMinionEntity {

    public static final double MAX_HEALTH = 40.0D;
    public static final double ATTACK_DAMAGE = 4.0D;
    public static final float COLLISION_WIDTH = 1.4F;
    public static final float COLLISION_HEIGHT = 0.9F;

    public ZombieSpiderEntity(EntityType<? extends ZombieSpiderEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Static attribute builder for this type; it passes the two constants above in
     * health-then-damage order.
     */
    public static AttributeSupplier.Builder m_33815_() {
        return createMinionAttributes(MAX_HEALTH, ATTACK_DAMAGE);
    }

    @Override
    public SpiderAbility getAbility() {
        return BerserkAbility.INSTANCE;
    }
}
