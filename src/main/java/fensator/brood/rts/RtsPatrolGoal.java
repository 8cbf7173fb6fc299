/*
 * Wanders around the order anchor while the order mode roams and nothing is targeted. It overrides
 * the stroll position so candidates are drawn near the anchor and then limited to PATROL_RADIUS
 * horizontally. The parent stroll goal handles timing and movement at speed 1.0 with interval 60;
 * this class only gates it and picks the point. The point it started toward is exposed through
 * destination().
 */
package fensator.brood.rts;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

import fensator.brood.CommandableMinion;

/**
 * Idle wandering around the order anchor for order modes that roam.
 */
public class RtsPatrolGoal extends RandomStrollGoal {
	public static final double PATROL_RADIUS = 8.0D;

	private final CommandableMinion unit;
	@Nullable private Vec3 destination;

	public RtsPatrolGoal(CommandableMinion unit, PathfinderMob body) {
		super(body, 1.0D, 60);
		this.unit = unit;
	}

	@Nullable
	public Vec3 destination() {
		return destination;
	}

	@Override
	public void m_8056_() {
		// Remember the wander target chosen when the goal started.
		this.destination = new Vec3(this.f_25726_, this.f_25727_, this.f_25728_);
		super.m_8056_();
	}

	@Override
	public boolean m_8036_() {
		if (unit.getAttackTarget() != null || unit.getForcedTarget() != null) {
			return false;
		}
		return unit.getOrderMode().roams() && unit.getOrderAnchor() != null && super.m_8036_();
	}

	@Override
	public boolean m_8045_() {
		if (unit.getAttackTarget() != null || unit.getForcedTarget() != null) {
			return false;
		}
		return unit.getOrderMode().roams() && unit.getOrderAnchor() != null && super.m_8045_();
	}

	@Nullable
	protected Vec3 m_7037_() {
		// Wander near the anchor, not near wherever the spider last happened to stand.
		BlockPos anchor = unit.getOrderAnchor();
		if (anchor == null) {
			return null;
		}
		Vec3 centre = new Vec3(anchor.m_123341_() + 0.5D, anchor.m_123342_(), anchor.m_123343_() + 0.5D);

		// The check below bounds the horizontal offset by PATROL_RADIUS. A candidate at dx 6, dz 6
		// gives 72 > 64 and is rejected, so this attempt yields null.
		Vec3 candidate = LandRandomPos.m_148492_(this.f_25725_, (int) PATROL_RADIUS, 7, centre);
		if (candidate == null) {
			return null;
		}
		double dx = candidate.f_82479_ - centre.f_82479_;
		double dz = candidate.f_82481_ - centre.f_82481_;
		return dx * dx + dz * dz <= PATROL_RADIUS * PATROL_RADIUS ? candidate : null;
	}
}
