package fensator.brood.rts;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

import fensator.brood.CommandableMinion;
import fensator.brood.SpiderMinionTargeting;

/**
 * Targets the nearest living entity that counts as an enemy of the minion.
 *
 * <p>Line of sight is not required to pick a target.
 */
public class RtsTargetGoal extends NearestAttackableTargetGoal<LivingEntity> {
	private final CommandableMinion unit;

	public RtsTargetGoal(CommandableMinion unit, Mob body) {
		// Candidates pass only if the enemy filter accepts them.
		super(body, LivingEntity.class, 10, false, false, candidate -> SpiderMinionTargeting.isEnemy(unit, candidate));
		this.unit = unit;
		this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
	}

	@Override
	public boolean m_8045_() {
		LivingEntity target = unit.getAttackTarget();
		// Continues only while the current attack target still counts as an enemy, even if the
		// base check would keep it.
		return target != null && SpiderMinionTargeting.isEnemy(unit, target) && super.m_8045_();
	}
}
