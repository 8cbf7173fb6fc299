/*
 * Rebuilds a mob's two goal selectors for commandable minions. f_21345_ loses its RandomStrollGoal
 * entries and gains follow, hold and patrol at priorities 5 to 7. f_21346_ is emptied and refilled
 * with forced target, both owner-assist modes, self defence and nearest-enemy targeting at
 * priorities 0 to 4.
 */
package fensator.brood.rts;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;

import fensator.brood.CommandableMinion;
import fensator.brood.goal.SpiderOwnerAssistGoal;
import fensator.brood.goal.SpiderSelfDefenseGoal;

/**
 * Wires the shared RTS behaviour into a spider's goal selectors, replacing the vanilla wander goals
 * and all target goals.
 */
public final class RtsGoals {
	private RtsGoals() {
	}

	public static void install(PathfinderMob body, CommandableMinion unit, double speed) {
		body.f_21345_.m_262460_(goal -> goal instanceof RandomStrollGoal);
		body.f_21345_.m_25352_(5, new RtsFollowOwnerGoal(unit, body, speed));
		body.f_21345_.m_25352_(6, new RtsHoldAnchorGoal(unit, body, speed));
		body.f_21345_.m_25352_(7, new RtsPatrolGoal(unit, body));

		body.f_21346_.m_262460_(goal -> true);
		body.f_21346_.m_25352_(0, new RtsForcedTargetGoal(unit));
		body.f_21346_.m_25352_(1, new SpiderOwnerAssistGoal(unit, SpiderOwnerAssistGoal.Assist.HURT_BY_OWNER));
		body.f_21346_.m_25352_(2, new SpiderOwnerAssistGoal(unit, SpiderOwnerAssistGoal.Assist.HURT_TARGET));
		body.f_21346_.m_25352_(3, new SpiderSelfDefenseGoal(unit));
		body.f_21346_.m_25352_(4, new RtsTargetGoal(unit, body));
	}

	/**
	 * Mobs that are not a PathfinderMob are left unchanged, since RtsPatrolGoal needs a
	 * PathfinderMob.
	 */
	public static void install(Mob body, CommandableMinion unit, double speed) {
		if (body instanceof PathfinderMob pathfinder) {
			install(pathfinder, unit, speed);
		}
	}
}
