package fensator.brood;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import fensator.brood.ability.GiantTridentAbility;
import fensator.brood.ability.SpiderAbility;

/**
 * Long-range trident skirmisher in the skeleton-spider family. Mechanically it's a
 * {@link SkeletonSpiderEntity} with a much longer range, throwing a {@link SpiderTrident}
 * in {@link SpiderTrident.Mode#NORMAL} once a second.
 */
public class DrownedSpiderEntity extends SkeletonSpiderEntity {

	/** 17.5 hearts. */
	public static final double MAX_HEALTH = 35.0;
	/** Baseline melee floor; tridents carry their own payload. */
	public static final double ATTACK_DAMAGE = 6.0;
	public static final double ARMOR = 2.0;
	/** Very long leash — the unit is meant to fight from ~35 blocks away. */
	public static final double FOLLOW_RANGE = 35.0;
	/** One throw per second. */
	public static final int ATTACK_INTERVAL_TICKS = 20;
	/**
	 * This matches FOLLOW_RANGE, so the unit can throw at anything it is still tracking.
	 */
	public static final float ATTACK_RANGE = 35.0f;
	public static final float TRIDENT_SPEED = 2.5f;
	public static final float TRIDENT_INACCURACY = 1.0f;
	/** Projectile gravity used by {@link #dropOver(double)} to lift the aim. */
	public static final double TRIDENT_GRAVITY = 0.05;

	public static final float COLLISION_WIDTH = 1.4f;
	public static final float COLLISION_HEIGHT = 0.9f;

	public DrownedSpiderEntity(EntityType<? extends DrownedSpiderEntity> entityType, Level level) {
		super(entityType, level);
	}

	/**
	 * Follow range and armor are layered on top of the shared minion attributes.
	 */
	public static AttributeSupplier.Builder m_33815_() {
		return createMinionAttributes(MAX_HEALTH, ATTACK_DAMAGE)
				.m_22268_(Attributes.f_22277_, FOLLOW_RANGE)
				.m_22268_(Attributes.f_22284_, ARMOR);
	}

	@Override protected int attackIntervalTicks() { return ATTACK_INTERVAL_TICKS; }
	@Override protected float attackRange() { return ATTACK_RANGE; }

	@Override
	public SpiderAbility getAbility() { return GiantTridentAbility.INSTANCE; }

	/**
	 * Throws a {@link SpiderTrident} in {@link SpiderTrident.Mode#NORMAL} from just below
	 * eye height at the target, aimed a little high to make up for the drop.
	 */
	@Override
	public void m_6504_(LivingEntity target, float distanceFactor) {
		double startX = m_20185_();
		double startY = m_20188_() - 0.1;
		double startZ = m_20189_();
		SpiderTrident trident = new SpiderTrident(m_9236_(), this, SpiderTrident.Mode.NORMAL);
		trident.m_6034_(startX, startY, startZ);
		double dx = target.m_20185_() - startX;
		// The throw aims at a third of the target's height.
		double dy = target.m_20227_(0.3333333333333333) - startY;
		double dz = target.m_20189_() - startZ;
		// Only the horizontal distance feeds the drop compensation. dy is kept as the raw height
		// difference.
		double horiz = Math.sqrt(dx * dx + dz * dz);
		// At 10 blocks the aim is lifted 0.4 blocks. At the full 35 it is lifted 4.9.
		trident.m_6686_(dx, dy + dropOver(horiz), dz, TRIDENT_SPEED, TRIDENT_INACCURACY);
		m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
				SoundEvents.f_12520_, SoundSource.HOSTILE, 0.8F, 1.0F);
		// The trident is positioned and aimed before it is added to the level.
		m_9236_().m_7967_(trident);
	}

	/**
	 * Vertical boost added to the aim so a trident thrown over this horizontal distance
	 * makes up for gravity drop during its flight time.
	 */
	public static double dropOver(double horizontalDistance) {
		// TRIDENT_SPEED is treated as horizontal speed with no drag, so this is an estimate. At 35
		// blocks it gives 14 units of flight time and a drop of 0.05 × 0.5 × 196 = 4.9.
		double flightTime = horizontalDistance / TRIDENT_SPEED;
		return TRIDENT_GRAVITY * 0.5 * flightTime * flightTime;
	}
}
