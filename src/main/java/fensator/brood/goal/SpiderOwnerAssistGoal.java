/*
 * Gives the minion an attack target taken from its owner's combat state, under the TARGET flag.
 * Both checks need FOLLOW mode, no forced target and no combat suppression. The entry check also
 * needs a candidate that differs from the current attack target. The continue check holds only
 * while the attack target still equals the freshly computed candidate, so a new owner-side entity
 * ends the goal.
 */
package fensator.brood.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

import fensator.brood.CommandableMinion;
import fensator.brood.SpiderMinionTargeting;
import fensator.brood.SpiderOrderMode;

/**
 * Defensive targeting: if the owner is hurt or hits something, the minion joins in. Only active in
 * FOLLOW mode, without a forced target and while combat is not suppressed.
 */
public class SpiderOwnerAssistGoal extends Goal {
	public enum Assist {
		HURT_BY_OWNER,
		HURT_TARGET
	}

	private final CommandableMinion unit;
	private final Assist assist;

	public SpiderOwnerAssistGoal(CommandableMinion unit, Assist assist) {
		this.unit = unit;
		this.assist = assist;
		this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
	}

	@Override
	public boolean m_8036_() {
		if (unit.isCombatSuppressed()) {
			return false;
		}
		if (unit.getOrderMode() != SpiderOrderMode.FOLLOW || unit.getForcedTarget() != null) {
			return false;
		}
		LivingEntity target = assistedTarget();
		// Skipping a candidate that is already the attack target stops the goal from restarting
		// just to set the same entity again.
		return target != null && target != unit.getAttackTarget();
	}

	@Override
	public boolean m_8045_() {
		if (unit.isCombatSuppressed()) {
			return false;
		}
		return unit.getOrderMode() == SpiderOrderMode.FOLLOW
			&& unit.getForcedTarget() == null
			&& unit.getAttackTarget() == this.assistedTarget();
	}

	@Override
	public void m_8056_() {
		unit.setAttackTarget(this.assistedTarget());
	}

	@Nullable
	protected Player owner() {
		return unit.getOwnerPlayer();
	}

	@Nullable
	private LivingEntity assistedTarget() {
		Player owner = this.owner();
		if (owner == null) {
			return null;
		}

		// HURT_BY_OWNER reads owner.m_21188_() and HURT_TARGET reads owner.m_21214_(). The raw
		// value, possibly null, goes straight to isAttackable, and a rejected candidate becomes
		// null.
		LivingEntity target = assist == Assist.HURT_BY_OWNER ? owner.m_21188_() : owner.m_21214_();
		return SpiderMinionTargeting.isAttackable(unit, target) ? target : null;
	}
}
