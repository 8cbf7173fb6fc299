/*
 * Turns a landing into a stomp: tick tracks the ground flag kept in QueenBeastState and, when an
 * armed stomp meets a fresh landing, consumes the arm and power and calls perform. perform damages
 * and knocks back living entities around the player, breaks blocks in a disc of columns near the
 * feet, spawns particles sampled from the remaining ground and sends a feedback packet to tracking
 * clients and the player.
 */
package fensator.beast;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import fensator.FensaTor;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CBeastStompFeedbackPacket;

public final class QueenBeastStomp {
	/**
	 * Largest random horizontal offset added to each debris point, in either direction.
	 */
	private static final double SAMPLE_JITTER = 0.35;
	private static final double DEBRIS_SPREAD = 0.3;
	private static final double DEBRIS_SPEED = 0.22;

	private QueenBeastStomp() {}

	public static void tick(ServerPlayer player, QueenBeastState beast) {
		boolean onGround = player.m_20096_();
		boolean landed = onGround && !beast.isLastOnGround();
		// Refreshed before the armed check so only the air-to-ground transition counts; updated
		// only while armed, a stale value could fire a stomp right after arming while standing.
		beast.setLastOnGround(onGround);
		if (!beast.isStompArmed()) return;
		if (!landed) return;

		// Cleared before the eligibility check, so a landing that cannot stomp still discards the
		// pending stomp.
		beast.setStompArmed(false);
		float power = beast.getStompPower();
		beast.setStompPower(0.0F);
		if (player.m_6084_() && !player.m_5833_() && QueenBeastState.isTransformed(player)) {
			perform(player, power);
		}
	}

	public static void perform(ServerPlayer player, float power) {
		ServerLevel level = (ServerLevel) player.m_9236_();
		QueenBeastTuning.Stomp stomp = QueenBeastTuning.get().stomp();
		Vec3 center = player.m_20182_();
		int hit = damage(level, player, center, stomp);
		// Breaking runs before spawnImpact, so debris and dust heights come from the ground left
		// after removal.
		destroySurface(level, player, center, stomp);
		spawnImpact(level, player, center, stomp);
		HungryCraftNetwork.sendToTrackingAndSelf(new S2CBeastStompFeedbackPacket(player.m_19879_()), player);
		FensaTor.LOGGER.debug("[stomp] power={} hits={} at {} {} {}", power, hit,
				player.m_20185_(), player.m_20186_(), player.m_20189_());
	}

	/**
	 * The area is a box, not a circle: with radius 3, an entity at horizontal offset (3, 3) is
	 * about 4.24 away and still hit. Targets whose m_6469_ call returns false get no knockback and
	 * are not counted.
	 */
	private static int damage(ServerLevel level, ServerPlayer player, Vec3 center, QueenBeastTuning.Stomp stomp) {
		double radius = stomp.radius();
		AABB area = new AABB(center.f_82479_ - radius, center.f_82480_ - stomp.verticalRange(),
				center.f_82481_ - radius, center.f_82479_ + radius, center.f_82480_ + stomp.verticalRange(),
				center.f_82481_ + radius);
		int hit = 0;
		for (LivingEntity target : level.m_6443_(LivingEntity.class, area, e -> isCandidate(player, e))) {
			if (!target.m_6469_(QueenBeastDamageTypes.stomp(player), (float) stomp.damage())) continue;
			Vec3 direction = target.m_20182_().m_82546_(center);
			Vec3 outward = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
			// A target nearly straight above or below the center (squared horizontal length at
			// most 0.0001) gets only knockUp, no sideways push.
			outward = outward.m_82556_() > 0.0001
					? outward.m_82541_().m_82490_(stomp.knockOutward())
					: Vec3.f_82478_;
			target.m_5997_(outward.f_82479_, stomp.knockUp(), outward.f_82481_);
			target.f_19864_ = true;
			hit++;
		}
		return hit;
	}

	private static void spawnImpact(ServerLevel level, ServerPlayer player, Vec3 center, QueenBeastTuning.Stomp stomp) {
		RandomSource random = player.m_217043_();
		int feetY = Mth.m_14107_(player.m_20186_());
		double radius = stomp.radius();
		double dustY = surfaceHeight(level, BlockPos.m_274561_(center.f_82479_, player.m_20186_(), center.f_82481_), feetY);

		// Block debris at jittered points across the stomp radius.
		// The ground state is sampled point by point for correct textures.
		for (int i = 0; i < 26; i++) {
			// Adding a random fraction to i keeps one point in each of 26 equal angle slices; the
			// square root of a draw in the unit range is never below the draw, pushing distances
			// toward the rim.
			double angle = (i + random.m_188500_()) / 26.0 * Math.PI * 2.0;
			double distance = Math.sqrt(random.m_188500_()) * radius;
			Vec3 point = center.m_82520_(
					Math.cos(angle) * distance + jitter(random, SAMPLE_JITTER),
					0.0,
					Math.sin(angle) * distance + jitter(random, SAMPLE_JITTER));
			Ground ground = findGround(level, BlockPos.m_274561_(point.f_82479_, center.f_82480_, point.f_82481_), feetY);
			if (ground == null) continue;
			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground.state()),
					point.f_82479_, ground.topY() + 0.08, point.f_82481_,
					3, DEBRIS_SPREAD, 0.08, DEBRIS_SPREAD, DEBRIS_SPEED);
		}

		level.m_8767_(ParticleTypes.f_123759_, center.f_82479_, dustY + 0.15, center.f_82481_,
				30, radius * 0.6, 0.15, radius * 0.6, 0.05);
		level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, dustY + 0.2, center.f_82481_,
				30, radius * 0.5, 0.2, radius * 0.5, 0.03);
		level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, dustY + 0.1, center.f_82481_,
				10, radius * 0.35, 0.05, radius * 0.35, 0.02);
		for (int i = 0; i < 6; i++) {
			double angle = (i + random.m_188500_()) / 6.0 * Math.PI * 2.0;
			double distance = radius * (0.4 + random.m_188500_() * 0.6);
			level.m_8767_(ParticleTypes.f_123813_, center.f_82479_ + Math.cos(angle) * distance, dustY + 0.1,
					center.f_82481_ + Math.sin(angle) * distance, 1, 0.0, 0.0, 0.0, 0.0);
		}
		level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, player.m_20186_() + 0.1, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
	}

	private static void destroySurface(ServerLevel level, ServerPlayer player, Vec3 center, QueenBeastTuning.Stomp stomp) {
		int feetY = Mth.m_14107_(player.m_20186_());
		double radius = stomp.radius();
		// Checked before every block, so at most 128 blocks break per stomp.
		int budget = 128;
		int destroyed = 0;
		// Whole-block steps from the floor of the low edge, keeping cells whose center lies within
		// the radius: center x 10.3 with radius 2 gives px 8 to 12, and px 8 sits 1.8 away.
		for (double px = Math.floor(center.f_82479_ - radius); px <= center.f_82479_ + radius; px += 1.0) {
			for (double pz = Math.floor(center.f_82481_ - radius); pz <= center.f_82481_ + radius; pz += 1.0) {
				if (destroyed >= budget) return;
				double dx = px + 0.5 - center.f_82479_;
				double dz = pz + 0.5 - center.f_82481_;
				if (dx * dx + dz * dz > radius * radius) continue;
				BlockPos column = BlockPos.m_274561_(px + 0.5, center.f_82480_, pz + 0.5);
				// Three layers per column, top first; only successful breaks count toward the
				// budget.
				for (int y = feetY + 1; y >= feetY - 1; y--) {
					if (destroyed >= budget) return;
					if (QueenBeastBlockBreaker.breakBlock(level, player, column.m_175288_(y), QueenBeastTuning.RuleProfile.STOMP)) {
						destroyed++;
					}
				}
			}
		}
	}

	/**
	 * Other players are hit only when m_5833_ is false and the stomper's m_7099_ accepts them.
	 */
	private static boolean isCandidate(ServerPlayer player, LivingEntity entity) {
		if (entity == player || entity.m_213877_() || !entity.m_6084_()) return false;
		if (entity instanceof Player other) {
			return !other.m_5833_() && player.m_7099_(other);
		}
		return true;
	}

	private static double jitter(RandomSource random, double amount) {
		// Maps the draw onto -amount..amount: 0.75 with amount 0.35 gives 0.175.
		return (random.m_188500_() * 2.0 - 1.0) * amount;
	}

	private static double surfaceHeight(ServerLevel level, BlockPos start, int feetY) {
		Ground surface = findGround(level, start, feetY);
		return surface == null ? feetY : surface.topY();
	}

	/**
	 * Scans five heights, feetY + 1 down to feetY - 3, moving one mutable cursor only vertically;
	 * the first shape with m_83281_ false wins, with topY = y plus its Y-axis value, so 0.5 at y
	 * 63 gives 63.5.
	 */
	private static Ground findGround(ServerLevel level, BlockPos start, int feetY) {
		BlockPos.MutableBlockPos cursor = start.m_122032_();
		for (int y = feetY + 1; y >= feetY - 3; y--) {
			cursor.m_142448_(y);
			BlockState state = level.m_8055_(cursor);
			VoxelShape shape = state.m_60812_(level, cursor);
			if (!shape.m_83281_()) return new Ground(state, y + shape.m_83297_(Direction.Axis.Y));
		}
		return null;
	}

	private record Ground(BlockState state, double topY) {}
}
