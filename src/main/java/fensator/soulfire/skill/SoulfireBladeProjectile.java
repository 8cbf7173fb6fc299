/*
 * A soulfire blade fired like an arrow that can never be picked up. In flight it acts like the
 * ball: client trail, server fizzle on age or 48 blocks from its first-tick origin, allies
 * filtered out, a raised shield removing it harmlessly, otherwise a living victim takes blade
 * damage and burning, and any entity hit removes it. Unlike the ball it never bursts; a block hit
 * keeps the base arrow handling and marks it stuck, after which flight limits stop applying,
 * stuckTicks counts toward removal and the client shows a slow ember instead of a trail.
 */
package fensator.soulfire.skill;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import fensator.attack.ShieldProjectileInteraction;
import fensator.faction.QueenAllyUnits;
import fensator.registry.HungryCraftEntities;
import fensator.soulfire.burning.SoulfireBurning;

public class SoulfireBladeProjectile extends AbstractArrow {
	private static final double TRAIL_NOTHING = 0.0D;
	private static final int TRAIL_PARTICLES = 1;
	private static final double TRAIL_SPREAD = 0.06D;
	/**
	 * A stuck blade emits one slowly rising particle only when f_19797_ is a multiple of this.
	 */
	private static final int STUCK_PARTICLE_INTERVAL = 5;
	private static final int FIZZLE_PARTICLES = 12;
	private static final double FIZZLE_SPREAD = 0.3D;
	private static final String TAG_ORIGIN = "Origin";
	private static final String TAG_STUCK = "BladeStuck";
	private static final String TAG_STUCK_TICKS = "BladeStuckTicks";

	@Nullable
	private Vec3 origin;
	private boolean stuck;
	private int stuckTicks;

	public SoulfireBladeProjectile(EntityType<? extends SoulfireBladeProjectile> entityType, Level level) {
		super(entityType, level);
		this.m_20242_(true);
		this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
	}

	public SoulfireBladeProjectile(Level level, LivingEntity caster) {
		super(HungryCraftEntities.SOULFIRE_BLADE.get(), caster, level);
		this.m_20242_(true);
		this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
	}

	public boolean isStuck() {
		return this.stuck;
	}

	private double travelDistanceSqr() {
		return this.origin == null ? 0.0D : this.m_20182_().m_82557_(this.origin);
	}

	@Override
	protected ItemStack m_7941_() {
		// The blade is never recoverable: an empty stack drops nothing.
		return ItemStack.f_41583_;
	}

	@Override
	public void m_8119_() {
		if (this.origin == null) {
			this.origin = this.m_20182_();
		}

		// A blade stuck in a block despawns after 200 ticks.
		if (this.stuck && !this.m_9236_().f_46443_ && ++this.stuckTicks >= SoulfireSkillConstants.BLADE_STUCK_LIFETIME_TICKS) {
			this.m_146870_();
			return;
		}

		super.m_8119_();

		// The base tick may already have removed the blade; stopping here keeps fizzle from
		// running on it.
		if (this.m_213877_()) {
			return;
		}

		if (!this.m_9236_().f_46443_) {
			// In flight it fizzles after 100 ticks or 48 blocks of travel.
			if (!this.stuck && (this.f_19797_ >= SoulfireSkillConstants.BLADE_MAX_LIFETIME_TICKS || this.travelDistanceSqr() >= 2304.0D)) {
				this.fizzle();
			}
		} else {
			this.spawnTrailParticles();
		}
	}

	private void fizzle() {
		if (this.m_9236_() instanceof ServerLevel level) {
			level.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_(), this.m_20189_(), FIZZLE_PARTICLES, FIZZLE_SPREAD, FIZZLE_SPREAD, FIZZLE_SPREAD, 0.01D);
		}
		this.m_146870_();
	}

	private void spawnTrailParticles() {
		if (this.stuck) {
			if (this.f_19797_ % STUCK_PARTICLE_INTERVAL == 0) {
				this.m_9236_().m_7106_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_(), this.m_20189_(), TRAIL_NOTHING, 0.01D, TRAIL_NOTHING);
			}
			return;
		}
		for (int i = 0; i < TRAIL_PARTICLES; i++) {
			this.m_9236_().m_7106_(
				ParticleTypes.f_123745_,
				this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * TRAIL_SPREAD,
				this.m_20186_() + (this.f_19796_.m_188500_() - 0.5D) * TRAIL_SPREAD,
				this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * TRAIL_SPREAD,
				TRAIL_NOTHING,
				TRAIL_NOTHING,
				TRAIL_NOTHING);
		}
	}

	@Override
	protected boolean m_5603_(Entity target) {
		// Queen allies never catch the blade either.
		return super.m_5603_(target) && !QueenAllyUnits.isAllyOf(this.m_19749_(), target);
	}

	@Override
	protected void m_5790_(EntityHitResult result) {
		if (this.m_9236_() instanceof ServerLevel level) {
			Entity hit = result.m_82443_();
			if (hit instanceof LivingEntity shielded
					&& ShieldProjectileInteraction.blocksProjectile(shielded, this, this.m_19749_())) {
				ShieldProjectileInteraction.playBlockedFeedback(level, shielded);
				this.m_146870_();
				return;
			}
			if (hit instanceof LivingEntity victim) {
				Entity shooter = this.m_19749_();
				victim.m_6469_(SoulfireSkillDamageTypes.blade(this, shooter), SoulfireSkillConstants.BLADE_DAMAGE);
				// Burning follows whatever m_6469_ returns, and no splash damage follows a blade
				// hit.
				SoulfireBurning.apply(victim, SoulfireSkillConstants.BLADE_BURN_TICKS, shooter);
			}
		}
		// Removed on any entity hit, on both sides.
		this.m_146870_();
	}

	@Override
	protected void m_8060_(BlockHitResult result) {
		// The base handling runs first; the flag and counter are set only on the first block hit,
		// so later block hits do not restart the countdown.
		super.m_8060_(result);
		if (!this.stuck) {
			this.stuck = true;
			this.stuckTicks = 0;
		}
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		if (this.origin != null) {
			tag.m_128347_(TAG_ORIGIN + "X", this.origin.f_82479_);
			tag.m_128347_(TAG_ORIGIN + "Y", this.origin.f_82480_);
			tag.m_128347_(TAG_ORIGIN + "Z", this.origin.f_82481_);
		}
		tag.m_128379_(TAG_STUCK, this.stuck);
		tag.m_128405_(TAG_STUCK_TICKS, this.stuckTicks);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		if (tag.m_128441_(TAG_ORIGIN + "X")) {
			this.origin = new Vec3(tag.m_128459_(TAG_ORIGIN + "X"), tag.m_128459_(TAG_ORIGIN + "Y"), tag.m_128459_(TAG_ORIGIN + "Z"));
		}
		// stuckTicks is restored too, so a reloaded blade resumes its countdown rather than
		// starting over.
		this.stuck = tag.m_128471_(TAG_STUCK);
		this.stuckTicks = tag.m_128451_(TAG_STUCK_TICKS);
	}
}
