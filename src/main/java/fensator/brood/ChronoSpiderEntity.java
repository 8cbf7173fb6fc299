/*
 * Defines a spider minion that takes its attributes from the shared minion helper, using higher
 * health and damage than the Brood Spider. It also overrides getAbility to supply the chrono
 * shift.
 */
package fensator.brood;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

import fensator.brood.ability.ChronoShiftAbility;
import fensator.brood.ability.SpiderAbility;

/** The Chrono Spider, whose ability is the chrono shift. */
public class ChronoSpiderEntity extends SpiderMinionEntity {

    public static final double MAX_HEALTH = 45.0;
    public static final double ATTACK_DAMAGE = 7.0;

    public static final float COLLISION_WIDTH = 1.4f;
    public static final float COLLISION_HEIGHT = 0.9f;

    public ChronoSpiderEntity(EntityType<? extends ChronoSpiderEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_33815_() {
        return SpiderMinionEntity.createMinionAttributes(MAX_HEALTH, ATTACK_DAMAGE);
    }

    /**
     * Hands back the one shared ChronoShiftAbility instance instead of building a new object.
     * Every Chrono Spider therefore holds the same ability object.
     */
    @Override
    public SpiderAbility getAbility() {
        return ChronoShiftAbility.INSTANCE;
    }
}
