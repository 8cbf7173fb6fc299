package fensator.brood.rts;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import fensator.brood.CommandableMinion;
import fensator.brood.SpiderMinionTargeting;

/**
 * A commanded target beats everything else. The command sets the forced target and this goal
 * simply mirrors it into attackTarget so the spider fights with its normal melee/ranged AI. The
 * forced target is kept even while it is out of sight.
 */
public class RtsForcedTargetGoal extends Goal {
	private final CommandableMinion unit;

	public RtsForcedTargetGoal(CommandableMinion unit) {
		this.unit = unit;
		this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
	}

	@Override
	public boolean m_8036_() {
		LivingEntity forced = this.validForcedTarget();
		// Starts only when the mirrored attack target is out of date.
		return forced != null && unit.getAttackTarget() != forced;
	}

	@Override
	public boolean m_8045_() {
		LivingEntity forced = this.validForcedTarget();
		// Stops once something else overwrote attackTarget. The entry check then copies the forced
		// target back in.
		return forced != null && unit.getAttackTarget() == forced;
	}

	@Override
	public void m_8056_() {
		unit.setAttackTarget(this.validForcedTarget());
	}

	@Nullable
	private LivingEntity validForcedTarget() {
		// Every check goes through here, so the clearing below also happens during the entry and
		// continue checks.
		LivingEntity forced = unit.getForcedTarget();
		if (forced == null) {
			return null;
		}
		if (!SpiderMinionTargeting.isAttackable(unit, forced)) {
			// Drop the attack target once the forced target is no longer attackable.
			unit.setAttackTarget(null);
			return null;
		}
		return forced;
	}
}
