package fensator.brood;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

/**
 * Zombie-spider variant whose successful melee hits also poison the target. Uses the
 * zombie spider's attributes.
 */
public class HuskSpiderEntity extends ZombieSpiderEntity {

	/** Poison applied on hit: 5 seconds. */
	public static final int POISON_TICKS = 100;
	/** Poison level I. */
	public static final int POISON_AMPLIFIER = 0;

	public static final float COLLISION_WIDTH = 1.4f;
	public static final float COLLISION_HEIGHT = 0.9f;

	public HuskSpiderEntity(EntityType<? extends HuskSpiderEntity> entityType, Level level) {
		super(entityType, level);
	}

	public static AttributeSupplier.Builder m_33815_() {
		// Stat changes to the zombie spider carry over here unchanged.
		return ZombieSpiderEntity.m_33815_();
	}

	/**
	 * Standard spider-minion hit, then a poison application on living targets if the hit
	 * landed.
	 */
	@Override
	public boolean m_7327_(Entity target) {
		// Poison follows only a landed hit on a living target. Misses and non-living targets get
		// nothing extra.
		boolean hit = super.m_7327_(target);
		if (hit && target instanceof LivingEntity living) {
			// The spider is passed along with the effect as its source.
			living.m_147207_(new MobEffectInstance(MobEffects.f_19614_, POISON_TICKS, POISON_AMPLIFIER), this);
		}
		return hit;
	}
}
