package fensator.brood.rts;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import fensator.brood.CommandableMinion;
import fensator.brood.SpiderOrderMode;

/**
 * HOLD walks the spider back to its post and then leaves it to stand there. The targeting goals
 * still run, so a holding spider can fight.
 */
public class RtsHoldAnchorGoal extends Goal {
	/**
	 * Squared block distance, so arrival means within 2 blocks of the anchor.
	 */
	private static final double ARRIVED_DISTANCE_SQR = 4.0D;

	private final CommandableMinion unit;
	private final Mob body;
	private final double speed;

	public RtsHoldAnchorGoal(CommandableMinion unit, Mob body, double speed) {
		this.unit = unit;
		this.body = body;
		this.speed = speed;
		this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
	}

	@Override
	public boolean m_8036_() {
		// A spider on its way back keeps walking even if combat started en route. Otherwise combat
		// cancels the walk.
		if (!unit.isMovingToPost() && (unit.getAttackTarget() != null || unit.getForcedTarget() != null)) {
			return false;
		}
		return unit.getOrderMode() == SpiderOrderMode.HOLD && unit.getOrderAnchor() != null;
	}

	@Override
	public boolean m_8045_() {
		// Same rules as the entry check, so combat starting mid-walk stops the goal unless the
		// spider is moving to its post.
		return this.m_8036_();
	}

	@Override
	public void m_8056_() {
		this.walk();
	}

	@Override
	public void m_8037_() {
		BlockPos anchor = unit.getOrderAnchor();
		if (anchor == null) {
			return;
		}
		// On arrival, stop and report it via finishMoveToPost before returning.
		if (body.m_20183_().m_123331_(anchor) <= ARRIVED_DISTANCE_SQR) {
			body.m_21573_().m_26573_();
			unit.finishMoveToPost();
			return;
		}
		// The path is reissued every tick until arrival, so it follows the anchor if that changes.
		this.walk();
	}

	@Override
	public void m_8041_() {
		body.m_21573_().m_26573_();
	}

	private void walk() {
		BlockPos anchor = unit.getOrderAnchor();
		if (anchor != null) {
			body.m_21573_().m_26519_(anchor.m_123341_() + 0.5D, anchor.m_123342_(), anchor.m_123343_() + 0.5D, this.speed);
		}
	}
}
