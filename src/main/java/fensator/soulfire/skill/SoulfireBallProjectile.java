/*
 * A soulfire ball thrown by a caster: it flies with zero gravity, trails particles on the client,
 * and on the server fizzles once too old or too far from where it first ticked. m_5603_ filters
 * out queen allies. On an entity hit, a raised shield removes the ball with no damage or burst;
 * otherwise a living victim takes ball damage and soulfire burning, then a burst may follow. Block
 * hits only burst. A burst happens when the world flag in SoulfireBallExplosion is on or the
 * shooter is a player with SOULFIRE_BURST, and its splash skips the entity already hit. origin is
 * saved so the range limit survives reloading.
 */
package fensator.soulfire.skill;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import fensator.attack.ShieldProjectileInteraction;
import fensator.faction.QueenAllyUnits;
import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftEntities;
import fensator.soulfire.burning.SoulfireBurning;

public class SoulfireBallProjectile extends ThrowableItemProjectile {
	// Travels straight and steady: no arc, no fall.
	private static final float GRAVITY = 0.0F;
	private static final int TRAIL_PARTICLES = 2;
	private static final double TRAIL_SPREAD = 0.08D;
	private static final int FIZZLE_PARTICLES = 12;
	private static final double FIZZLE_SPREAD = 0.3D;
	private static final String TAG_ORIGIN = "Origin";

	@Nullable
	private Vec3 origin;

	public SoulfireBallProjectile(EntityType<? extends SoulfireBallProjectile> entityType, Level level) {
		super(entityType, level);
		this.m_20242_(true);
	}

	public SoulfireBallProjectile(Level level, LivingEntity caster) {
		super(HungryCraftEntities.SOULFIRE_BALL.get(), caster, level);
		this.m_20242_(true);
	}

	@Override
	protected Item m_7881_() {
		// Item the base projectile falls back to.
		return Items.f_42452_;
	}

	@Override
	protected float m_7139_() {
		return GRAVITY;
	}

	private double travelDistanceSqr() {
		return this.origin == null ? 0.0D : this.m_20182_().m_82557_(this.origin);
	}

	@Override
	public void m_8119_() {
		if (this.origin == null) {
			this.origin = this.m_20182_();
		}

		super.m_8119_();

		if (!this.m_9236_().f_46443_) {
			// Fizzles after 100 ticks or 40 blocks of travel.
			if (this.f_19797_ >= SoulfireSkillConstants.BALL_MAX_LIFETIME_TICKS || this.travelDistanceSqr() >= 1600.0D) {
				this.fizzle();
				return;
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
		for (int i = 0; i < TRAIL_PARTICLES; i++) {
			this.m_9236_().m_7106_(
				ParticleTypes.f_123745_,
				this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * TRAIL_SPREAD,
				this.m_20186_() + (this.f_19796_.m_188500_() - 0.5D) * TRAIL_SPREAD,
				this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * TRAIL_SPREAD,
				0.0D,
				0.0D,
				0.0D);
		}
	}

	@Override
	protected boolean m_5603_(Entity target) {
		// Queen allies never catch the ball; enemies still do.
		return super.m_5603_(target) && !QueenAllyUnits.isAllyOf(this.m_19749_(), target);
	}

	@Override
	protected void m_5790_(EntityHitResult result) {
		if (this.m_9236_() instanceof ServerLevel level) {
			Entity hit = result.m_82443_();
			if (hit instanceof LivingEntity shielded
					&& ShieldProjectileInteraction.blocksProjectile(shielded, this, this.m_19749_())) {
				// A raised shield swallows the ball.
				ShieldProjectileInteraction.playBlockedFeedback(level, shielded);
				this.m_146870_();
				return;
			}
			if (hit instanceof LivingEntity victim) {
				Entity shooter = this.m_19749_();
				// Burning is applied whatever m_6469_ returns, whereas SoulfireBurstDamage burns
				// only targets it actually damaged.
				victim.m_6469_(SoulfireSkillDamageTypes.ball(this, shooter), SoulfireSkillConstants.BALL_DAMAGE);
				SoulfireBurning.apply(victim, SoulfireSkillConstants.BALL_BURN_TICKS, shooter);
			}
			// The hit entity, living or not, is passed on so the splash skips it.
			this.burst(level, hit);
		}
		// This removal runs on both sides, after the server-side work.
		this.m_146870_();
	}

	@Override
	protected void m_8060_(BlockHitResult result) {
		if (this.m_9236_() instanceof ServerLevel level) {
			this.burst(level, null);
		}
		this.m_146870_();
	}

	private void burst(ServerLevel level, @Nullable Entity alreadyHit) {
		if (!SoulfireBallProjectile.shouldBurst(level, this.m_19749_())) {
			return;
		}
		SoulfireBurstDamage.apply(level, this, this.m_20182_(), this.m_19749_(), alreadyHit);
		SoulfireBallBurst.play(level, this.m_20182_());
	}

	public static boolean shouldBurst(ServerLevel level, @Nullable Entity shooter) {
		// The world flag is checked first; the shooter's skill matters only when it is off, and a
		// null or non-player shooter never qualifies.
		if (SoulfireBallExplosion.explodesFor(level)) {
			return true;
		}
		return SoulfireBallProjectile.burstsForSkill(shooter);
	}

	public static boolean burstsForSkill(@Nullable Entity shooter) {
		return shooter instanceof Player player && QueenSkills.has(player, QueenSkills.SOULFIRE_BURST);
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		if (this.origin != null) {
			tag.m_128347_(TAG_ORIGIN + "X", this.origin.f_82479_);
			tag.m_128347_(TAG_ORIGIN + "Y", this.origin.f_82480_);
			tag.m_128347_(TAG_ORIGIN + "Z", this.origin.f_82481_);
		}
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Without saved origin coordinates, origin stays null and is set afresh on the next tick,
		// restarting the range count from there.
		if (tag.m_128441_(TAG_ORIGIN + "X")) {
			this.origin = new Vec3(tag.m_128459_(TAG_ORIGIN + "X"), tag.m_128459_(TAG_ORIGIN + "Y"), tag.m_128459_(TAG_ORIGIN + "Z"));
		}
	}
}
