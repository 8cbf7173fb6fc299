/*
 * Fights back against the entity returned by the minion's m_21188_() by making it the attack
 * target, under the TARGET flag, unless combat is suppressed or a forced target exists. The goal
 * keeps running only while that same entity is still the attack target and passes m_6084_(). A
 * different attacker ends it and lets it restart on the new one.
 */
package fensator.brood.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import fensator.brood.CommandableMinion;
import fensator.brood.SpiderMinionTargeting;

/**
 * Minion Spider self defence.
 *
 * <p>Minions fight back against whatever last hurt them, unless combat is suppressed or a forced
 * target is set.
 */
public class SpiderSelfDefenseGoal extends Goal {
	private final CommandableMinion unit;

	public SpiderSelfDefenseGoal(CommandableMinion unit) {
		this.unit = unit;
		this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
	}

	@Override
	public boolean m_8036_() {
		if (unit.isCombatSuppressed()) {
			return false;
		}
		if (unit.getForcedTarget() != null) {
			return false;
		}

		LivingEntity attacker = this.attacker();
		return attacker != null && unit.getAttackTarget() != attacker;
	}

	@Override
	public boolean m_8045_() {
		if (unit.isCombatSuppressed()) {
			return false;
		}

		LivingEntity target = unit.getAttackTarget();
		return unit.getForcedTarget() == null
			&& target == this.attacker()
			&& target != null
			&& target.m_6084_();
	}

	@Override
	public void m_8056_() {
		unit.setAttackTarget(this.attacker());
	}

	@Nullable
	private LivingEntity attacker() {
		LivingEntity attacker = unit.asMinion().m_21188_();
		return SpiderMinionTargeting.isAttackable(unit, attacker) ? attacker : null;
	}
}
