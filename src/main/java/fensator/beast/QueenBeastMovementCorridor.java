/*
 * Clears a path for a moving body box: samples builds widened copies of the box along the
 * horizontal motion, broadPhase merges them into one search box, and destroy walks every block
 * position in it, claiming overlapping breakable blocks up to a budget. The returned Scan tells
 * whether something blocks the move, how many blocks were claimed and whether breakable ones were
 * left for a later call.
 */
package fensator.beast;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import fensator.FensaTor;

public final class QueenBeastMovementCorridor {
	/**
	 * Horizontal spacing between successive sweep samples.
	 */
	private static final double SAMPLE_STEP = 0.25;

	private QueenBeastMovementCorridor() {}

	/**
	 * cleared is false when a hard stop was hit or breakable blocks remain past the budget; the
	 * broken count alone never affects it.
	 */
	public record Scan(boolean hardStop, int broken, boolean pendingBreakable) {
		public boolean cleared() {
			return !hardStop && !pendingBreakable;
		}
	}

	/**
	 * Each block is settled by the first matching rule: skipped if m_60795_ holds, if its shape
	 * misses every sample, or if a shape with m_83281_ false sits at floor level. After that, an
	 * unbreakable block sets hardStop only when m_83281_ is false, a breakable block past the
	 * budget only sets pending, a refused claim sets hardStop, and the rest are claimed. The loop
	 * keeps going after the budget is reached, so later blockers still set hardStop; with budget 0
	 * every breakable hit is pending.
	 */
	public static Scan destroy(ServerLevel level, ServerPlayer player, AABB body, Vec3 motion,
			double horizontalMargin, double topMargin, QueenBeastTuning.RuleProfile profile, int budget) {
		List<AABB> samples = samples(body, motion, horizontalMargin, topMargin);
		AABB broad = broadPhase(samples);
		QueenBeastTuning.Rule rule = QueenBeastTuning.rule(profile);
		double feetY = body.f_82289_;
		boolean hardStop = false;
		int broken = 0;
		boolean pending = false;

		for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(broad.f_82288_), Mth.m_14107_(broad.f_82289_),
				Mth.m_14107_(broad.f_82290_), Mth.m_14107_(broad.f_82291_), Mth.m_14107_(broad.f_82292_),
				Mth.m_14107_(broad.f_82293_))) {
			BlockState state = level.m_8055_(pos);
			if (state.m_60795_()) continue;
			VoxelShape shape = state.m_60812_(level, pos);
			if (!intersects(samples, shape, pos)) continue;
			if (!shape.m_83281_() && isSupportFloor(shape, pos, feetY)) continue;
			if (!QueenBeastBlockRules.canBreak(level, pos, state, profile)) {
				if (!shape.m_83281_()) hardStop = true;
				continue;
			}
			if (broken >= budget) {
				pending = true;
				continue;
			}
			if (!QueenBeastBlockBreaker.canClaim(level, player, pos, profile)) {
				hardStop = true;
				continue;
			}
			QueenBeastBlockBreaker.claim(level, player, pos, rule.dropBlocks());
			broken++;
		}
		return new Scan(hardStop, broken, pending);
	}

	/**
	 * Returns steps + 1 copies of the widened body shifted by t = i/steps of the horizontal
	 * motion: a length of 1.0 gives 1.0 / 0.25 = 4 steps at t = 0, 0.25, 0.5, 0.75, 1. Zero motion
	 * still gives two boxes, since steps is at least 1.
	 */
	public static List<AABB> samples(AABB body, Vec3 motion, double horizontalMargin, double topMargin) {
		AABB widened = new AABB(
				body.f_82288_ - horizontalMargin,
				body.f_82289_,
				body.f_82290_ - horizontalMargin,
				body.f_82291_ + horizontalMargin,
				body.f_82292_ + topMargin,
				body.f_82293_ + horizontalMargin);
		// Only the first and third motion components count, and the offsets pass 0.0 for the
		// middle one, so vertical motion is ignored.
		double distance = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
		int steps = Math.max(1, Mth.m_14165_(distance / SAMPLE_STEP));
		List<AABB> samples = new ArrayList<>(steps + 1);
		for (int i = 0; i <= steps; i++) {
			double t = (double) i / steps;
			samples.add(widened.m_82386_(motion.f_82479_ * t, 0.0, motion.f_82481_ * t));
		}
		return samples;
	}

	public static AABB entitySweep(AABB from, AABB to, double margin) {
		// Margin 0.2 gives 0.1 on the middle axis; the 0.05 floor turns margin 0.06 into 0.05
		// rather than 0.03.
		return from.m_82367_(to).m_82377_(margin, Math.max(margin * 0.5, 0.05), margin);
	}

	public static boolean canOccupy(Level level, ServerPlayer player, AABB box) {
		return level.m_45756_(player, box);
	}

	/**
	 * Folds every sample into the first with m_82367_, then applies m_82400_(0.05); an empty list
	 * would throw on get(0).
	 */
	public static AABB broadPhase(List<AABB> samples) {
		AABB broad = samples.get(0);
		for (AABB sample : samples) broad = broad.m_82367_(sample);
		return broad.m_82400_(0.05);
	}

	/**
	 * Shapes where m_83281_ holds are tested as the whole unit cell at pos; other shapes are moved
	 * to pos and checked against each sample until the first overlap.
	 */
	private static boolean intersects(List<AABB> samples, VoxelShape shape, BlockPos pos) {
		if (shape.m_83281_()) {
			AABB cell = new AABB(pos);
			for (AABB sample : samples) if (sample.m_82381_(cell)) return true;
			return false;
		}

		VoxelShape moved = shape.m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
		for (AABB sample : samples) {
			VoxelShape volume = Shapes.m_83064_(sample.m_82406_(0.001));
			if (Shapes.m_83157_(volume, moved, BooleanOp.f_82689_)) return true;
		}
		return false;
	}

	private static boolean isSupportFloor(VoxelShape shape, BlockPos pos, double feetY) {
		// The Y-axis value plus pos.m_123342_() may exceed feetY by at most 0.02: 1.0 at 64 gives
		// 65.0, a floor for feetY 65.0 (limit 65.02) but not for 64.9.
		return shape.m_83297_(Direction.Axis.Y) + pos.m_123342_() <= feetY + 0.02;
	}

	static void warn(String message) {
		FensaTor.LOGGER.warn("[corridor] {}", message);
	}
}
