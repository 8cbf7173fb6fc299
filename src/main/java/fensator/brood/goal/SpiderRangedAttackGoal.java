/*
 * Runs a skeleton spider's ranged attack each tick. It counts consecutive ticks with an
 * unobstructed block ray to the target and decides whether to stand still or path toward it. It
 * fires through spider.m_6504_ once the shot has been clear for SETTLE_TICKS and the cooldown has
 * run out. The goal holds MOVE and LOOK and stops as soon as the spider has a MOVE_TO temporary
 * command. attackTicks and clearTicks are reset on both start and stop.
 */
package fensator.brood.goal;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import fensator.brood.SkeletonSpiderEntity;
import fensator.brood.SpiderTemporaryCommand;

/**
 * Skeleton Spider ranged attack.
 *
 * <p>The spider only shoots after it has had a clear shot for a few ticks in a row. Walking stops
 * once it has a clear shot inside the attack radius, or once the target is close and inside the
 * attack radius.
 */
public class SpiderRangedAttackGoal extends Goal {
	/**
	 * Consecutive clear-shot ticks needed before firing: a target visible from the first tick is
	 * first shot at on the fifth, when clearTicks reaches 5.
	 */
	private static final int SETTLE_TICKS = 5;

	// Inside this distance (and the attack radius) the spider holds its ground.
	private static final double HOLD_DISTANCE = 6.0D;
	private static final double HOLD_DISTANCE_SQR = HOLD_DISTANCE * HOLD_DISTANCE;

	private final SkeletonSpiderEntity spider;
	private final double speedModifier;
	private final int attackIntervalTicks;
	private final float attackRadius;
	private final double attackRadiusSqr;

	/**
	 * -1 while the goal is not running. Start sets 0, so the first qualifying tick may fire at
	 * once.
	 */
	private int attackTicks = -1;
	private int clearTicks;

	public SpiderRangedAttackGoal(SkeletonSpiderEntity spider, double speedModifier, int attackIntervalTicks, float attackRadius) {
		this.spider = spider;
		this.speedModifier = speedModifier;
		this.attackIntervalTicks = attackIntervalTicks;
		this.attackRadius = attackRadius;
		this.attackRadiusSqr = (double) attackRadius * attackRadius;
		this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean m_8036_() {
		return this.spider.m_5448_() != null && !this.hasMoveOrder();
	}

	@Override
	public boolean m_8045_() {
		LivingEntity target = this.spider.m_5448_();
		return target != null && target.m_6084_() && !this.hasMoveOrder();
	}

	private boolean hasMoveOrder() {
		return this.spider.getTemporaryCommand() == SpiderTemporaryCommand.MOVE_TO;
	}

	@Override
	public void m_8056_() {
		this.attackTicks = 0;
		this.clearTicks = 0;
	}

	@Override
	public void m_8041_() {
		this.spider.m_21573_().m_26573_();
		this.attackTicks = -1;
		this.clearTicks = 0;
	}

	@Override
	public void m_8037_() {
		LivingEntity target = this.spider.m_5448_();
		if (target == null) {
			return;
		}

		double distanceSqr = this.spider.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_());
		boolean canSeeTarget = this.hasClearShot(target);
		if (canSeeTarget) {
			this.clearTicks++;
		} else {
			this.clearTicks = 0;
		}

		boolean inRange = distanceSqr <= this.attackRadiusSqr;
		boolean canPostOnTarget = canSeeTarget && inRange;
		boolean canAttack = canPostOnTarget && this.clearTicks >= SETTLE_TICKS;
		// Example with attackRadius 15: a target 5 blocks away behind a wall is in range, and 25
		// <= 36, so the spider stops. At 10 blocks behind a wall, 100 > 36 and there is no clear
		// shot, so it paths toward the target to find a line.
		boolean holdPosition = canPostOnTarget || inRange && distanceSqr <= HOLD_DISTANCE_SQR;

		if (holdPosition) {
			this.spider.m_21573_().m_26573_();
		} else {
			this.spider.m_21573_().m_5624_(target, this.speedModifier);
		}
		this.spider.m_21563_().m_24960_(target, 30.0F, 30.0F);

		if (this.attackTicks > 0) {
			this.attackTicks--;
		}
		if (this.attackTicks <= 0 && canAttack) {
			// Distance over radius, clamped to 0.1 to 1. At radius 15 a target 6 blocks away gives
			// 0.4, and one 1 block away gives 0.1 rather than 0.067.
			float distanceFactor = Mth.m_14036_((float) Math.sqrt(distanceSqr) / this.attackRadius, 0.1F, 1.0F);
			this.spider.m_6504_(target, distanceFactor);
			this.attackTicks = this.attackIntervalTicks;
		}
	}

	private boolean hasClearShot(LivingEntity target) {
		Vec3 eye = new Vec3(this.spider.m_20185_(), this.spider.m_20188_(), this.spider.m_20189_());
		// Fluid.NONE lets the ray pass through fluids, and the clip tests only blocks, so other
		// entities never block the shot.
		Vec3 targetEye = new Vec3(target.m_20185_(), target.m_20227_(1.0D / 3.0D), target.m_20189_());
		BlockHitResult result = this.spider.m_9236_().m_45547_(new ClipContext(eye, targetEye, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this.spider));
		return result.m_6662_() == HitResult.Type.MISS;
	}
}
