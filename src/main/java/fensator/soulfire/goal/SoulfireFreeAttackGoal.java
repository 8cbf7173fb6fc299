/*
 * Lets the dragon pick its own victim and keeps the chase going only while that victim stays
 * valid. m_8036_ prefers a retaliation target within 48 blocks, otherwise the nearest automatic
 * enemy around the hunting centre, and parks it in f_26137_ for m_8056_ to pass to assign. m_8056_
 * also snapshots the command version and leash centre, so a command change, a target set elsewhere
 * or straying 48 blocks from that centre makes m_8045_ fail. m_8037_ swaps to a new attacker
 * mid-chase, and m_8041_ clears the dragon's target only if it is still this goal's.
 */
package fensator.soulfire.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireTargeting;

public class SoulfireFreeAttackGoal extends TargetGoal {
	private static final double HUNT_RADIUS = 24.0D;
	/**
	 * Compared as a plain distance from the leash centre, and squared (2304) against the dragon's
	 * squared distance to an attacker.
	 */
	private static final double CHASE_LEASH = 48.0D;
	/**
	 * An anchor farther than this from the dragon is ignored, and the dragon's own position
	 * becomes the centre instead.
	 */
	private static final double ANCHOR_TRUST_DISTANCE = 32.0D;

	private final SoulfireDragonEntity dragon;
	private LivingEntity selected;
	private Vec3 leashCentre;
	private int commandVersion;

	public SoulfireFreeAttackGoal(SoulfireDragonEntity dragon) {
		super(dragon, false);
		this.dragon = dragon;
		this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
	}

	@Override
	public boolean m_8036_() {
		if (!IceAndFireSupport.present() || !SoulfireTargeting.mayChooseTarget(this.dragon)) {
			return false;
		}

		this.f_26137_ = this.nearestVictim();
		return this.f_26137_ != null;
	}

	@Override
	public void m_8056_() {
		super.m_8056_();
		this.commandVersion = this.dragon.getCommandVersion();
		this.leashCentre = this.huntingCentre();
		this.assign(this.f_26137_);
		this.f_26137_ = null;
	}

	@Override
	public boolean m_183429_() {
		return true;
	}

	@Override
	public boolean m_8045_() {
		// Example: an anchor 20 blocks away becomes the centre; chasing 30 blocks further directly
		// away from it puts the dragon 50 from the centre, past 48, so this fails.
		return IceAndFireSupport.present()
			&& SoulfireTargeting.mayChooseTarget(this.dragon)
			&& this.commandVersion == this.dragon.getCommandVersion()
			&& this.dragon.m_5448_() == this.selected
			&& this.validSelected()
			&& this.dragon.m_20182_().m_82554_(this.leashCentre == null ? this.dragon.m_20182_() : this.leashCentre) <= CHASE_LEASH;
	}

	private boolean validSelected() {
		// An attacker stays chaseable while it is the retaliation target, even if it is not an
		// automatic enemy.
		return SoulfireTargeting.isHuntable(this.dragon, this.selected)
			&& (this.selected == this.dragon.getRetaliationTarget()
				|| SoulfireTargeting.isAutomaticEnemy(this.dragon, this.selected));
	}

	@Override
	public void m_8037_() {
		if (!SoulfireTargeting.mayChooseTarget(this.dragon) || this.commandVersion != this.dragon.getCommandVersion()) {
			return;
		}
		LivingEntity attacker = this.dragon.getRetaliationTarget();
		// The selected != attacker test stops repeated assign calls on the same attacker.
		if (attacker != null && this.dragon.m_20280_(attacker) <= CHASE_LEASH * CHASE_LEASH && this.selected != attacker) {
			this.assign(attacker);
		}
	}

	private void assign(LivingEntity victim) {
		if (victim == null || !SoulfireTargeting.isHuntable(this.dragon, victim)) {
			return;
		}
		// Bite, breath, flight and the m_26573_ call on m_21573_() are reset only on a real
		// change, so reassigning the current victim does not interrupt an attack.
		if (this.dragon.m_5448_() != victim) {
			this.dragon.endBite();
			this.dragon.setBreathing(false);
			this.dragon.stopFlight();
			this.dragon.m_21573_().m_26573_();
		}
		this.selected = victim;
		this.dragon.m_6710_(victim);
	}

	@Override
	public void m_8041_() {
		if (this.commandVersion == this.dragon.getCommandVersion() && this.dragon.m_5448_() == this.selected) {
			this.dragon.m_6710_(null);
			this.dragon.endBite();
			if (!this.dragon.isRiderControlled()) {
				this.dragon.setBreathing(false);
				this.dragon.stopFlight();
			}
		}
		this.selected = null;
		this.leashCentre = null;
		this.f_26137_ = null;
	}

	private Vec3 huntingCentre() {
		BlockPos post = this.dragon.getAnchor();
		if (post == null) {
			return this.dragon.m_20182_();
		}
		Vec3 at = Vec3.m_82539_(post);
		return this.dragon.m_20182_().m_82554_(at) > ANCHOR_TRUST_DISTANCE ? this.dragon.m_20182_() : at;
	}

	private LivingEntity nearestVictim() {
		LivingEntity attacker = this.dragon.getRetaliationTarget();
		if (attacker != null && this.dragon.m_20280_(attacker) <= CHASE_LEASH * CHASE_LEASH) {
			return attacker;
		}
		Vec3 centre = this.huntingCentre();
		double radius = this.dragon.getOrderMode().huntsFreely() ? HUNT_RADIUS : this.dragon.m_21133_(Attributes.f_22277_);
		LivingEntity best = null;
		double bestDistance = Double.MAX_VALUE;
		// The box grows the centre by radius on each axis, but candidates are ranked by squared
		// distance to the dragon, not to the centre; the strict comparison keeps the first found
		// on ties.
		for (LivingEntity candidate : this.dragon.m_9236_().m_45976_(LivingEntity.class, new AABB(centre, centre).m_82400_(radius))) {
			if (!SoulfireTargeting.isAutomaticEnemy(this.dragon, candidate)) {
				continue;
			}
			double distance = this.dragon.m_20280_(candidate);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = candidate;
			}
		}
		return best;
	}
}
