/*
 * Defines a small, weak spider minion whose constructor passes straight to SpiderMinionEntity and
 * whose attribute builder feeds its health and damage constants into the shared minion helper.
 */
package fensator.brood;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

public class ImpSpiderEntity extends SpiderMinionEntity {

	/** 5 hearts. */
	public static final double MAX_HEALTH = 10.0;
	/** One weak bite. */
	public static final double ATTACK_DAMAGE = 3.0;

	public static final float COLLISION_WIDTH = 0.7f;
	public static final float COLLISION_HEIGHT = 0.45f;

	public ImpSpiderEntity(EntityType<? extends ImpSpiderEntity> entityType, Level level) {
		super(entityType, level);
	}

	/**
	 * Only health and damage are set here; unlike the drowned spider, no follow range or armor is
	 * added.
	 */
	public static AttributeSupplier.Builder m_33815_() {
		return createMinionAttributes(MAX_HEALTH, ATTACK_DAMAGE);
	}
}
