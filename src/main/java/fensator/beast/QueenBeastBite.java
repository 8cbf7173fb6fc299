/*
 * Runs a transformed queen's bite on the server. It first passes a gate and a 10-tick cooldown,
 * then sends a feedback packet to trackers and the biter, and spawns ground particles and sounds
 * at a point ahead. It then damages living entities inside a horizontal rectangle in front of the
 * player: biteWidth wide and biteDepth deep, starting 1.5 blocks ahead and rising biteHeight from
 * the feet, with a clear line of sight. Damage is 8, or 16 when empowered; empowered hits also
 * apply venom, and the armed state clears once any hit lands.
 */
package fensator.beast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import fensator.attack.EmpoweredAttackHandler;
import fensator.attack.VenomStrike;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CBeastBiteFeedbackPacket;
import fensator.player.QueenDataCapability;

public final class QueenBeastBite {

    /**
     * Pads the coarse entity query by one block below the feet and above the ceiling; the exact
     * vertical overlap test happens afterward.
     */
    private static final double SEARCH_DOWN = 1.0D;
    /**
     * Keeps ground samples this far inside the rectangle's edges.
     */
    private static final double GROUND_SAMPLE_MARGIN = 0.2D;
    private static final double GROUND_JITTER = 0.25D;
    private static final double GROUND_DEBRIS_SPREAD = 0.22D;
    private static final double GROUND_DEBRIS_SPEED = 0.16D;
    private static final double GROUND_DUST_SPEED = 0.04D;

    /**
     * Half width plus half depth is never smaller than the rectangle's half-diagonal, so a square
     * box of this radius covers the rectangle at any yaw. Example: width 4 and depth 2 give 3,
     * while the half-diagonal is about 2.24.
     */
    private static double broadReach() {
        QueenBeastTuning.Values tuning = QueenBeastTuning.get();
        return tuning.biteWidth() / 2.0D + tuning.biteDepth() / 2.0D;
    }

    private QueenBeastBite() {
    }

    public static void tryBite(ServerPlayer player) {
        // Any failed gate returns before the cooldown is touched, so a rejected bite does not
        // start a cooldown.
        if (!player.m_6084_() || player.m_5833_() || !QueenDataCapability.isQueen(player)) {
            return;
        }
        if (!QueenBeastState.isTransformed(player)) {
            return;
        }
        QueenBeastState state = QueenBeastState.of(player).orElse(null);
        if (state == null) {
            return;
        }

        // 10 tick cooldown between bites
        long gameTime = player.m_9236_().m_46467_();
        long lastBite = state.getLastBiteGameTime();
        // A negative lastBite means no bite yet. Example: a last bite at tick 100 blocks ticks 101
        // to 109 and allows tick 110. The time is stored before targeting, so a bite that hits
        // nothing still starts the cooldown.
        if (lastBite >= 0L && gameTime - lastBite < 10L) {
            return;
        }
        state.setLastBiteGameTime(gameTime);

        Vec3 forward = horizontalForward(player);
        // Forward rotated a quarter turn in the horizontal plane, for example forward (0,0,1)
        // gives side (-1,0,0); it stays horizontal and the same length as forward.
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);

        HungryCraftNetwork.sendToTrackingAndSelf(new S2CBeastBiteFeedbackPacket(player.m_19879_()), player);

        // Same point as the rectangle center that targetsInFront computes, so the effects line up
        // with the hit area.
        Vec3 impactCenter = player.m_20182_().m_82549_(forward.m_82490_(1.5D + QueenBeastTuning.get().biteDepth() / 2.0D));
        spawnGroundImpact(player, forward, side, impactCenter);
        playBiteSound(player, impactCenter);

        boolean empowered = EmpoweredAttackHandler.isArmed(player);
        float baseDamage = 8.0F * (empowered ? 2.0F : 1.0F);

        int hits = 0;
        for (LivingEntity target : targetsInFront(player, forward, side, candidate -> isCandidate(player, candidate))) {
            // Targets whose damage call returns false are skipped and not counted, so venom and
            // the armed-state clear follow only accepted hits.
            if (!target.m_6469_(QueenBeastDamageTypes.bite(player), baseDamage)) {
                continue;
            }
            if (empowered) {
                VenomStrike.applyEffects(target);
            }
            hits++;
        }

        // A bite that hits nothing keeps the empowered state armed for the next attempt.
        if (empowered && hits > 0) {
            EmpoweredAttackHandler.clearArmed(player);
        }
    }

    /**
     * Drops the vertical part of the look vector. When the look is nearly straight up or down, the
     * remaining length squared falls below 1e-4, so it rebuilds a direction from the player's
     * rotation before normalizing.
     */
    public static Vec3 horizontalForward(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (forward.m_82556_() < 1.0E-4D) {
            forward = Vec3.m_82498_(0.0F, player.m_146908_());
        }
        return forward.m_82541_();
    }

    /**
     * Used by the bite and exposed for other callers. A coarse square query is followed by exact
     * tests in order: vertical overlap with feet to ceiling, distance along forward within
     * halfDepth plus half the entity width, distance along side within halfWidth plus that margin,
     * and line of sight last. Example: with halfDepth 1 and an entity 0.6 wide, the center may be
     * up to 1.3 ahead of or behind the rectangle's center.
     */
    public static List<LivingEntity> targetsInFront(ServerPlayer player, Vec3 forward, Vec3 side,
                                                     Predicate<LivingEntity> filter) {
        QueenBeastTuning.Values tuning = QueenBeastTuning.get();
        double halfWidth = tuning.biteWidth() / 2.0D;
        double halfDepth = tuning.biteDepth() / 2.0D;
        double forwardGap = 1.5D;
        double broadReach = broadReach();

        Vec3 center = player.m_20182_().m_82549_(forward.m_82490_(forwardGap + halfDepth));
        double feet = player.m_20186_();
        double ceiling = feet + tuning.biteHeight();

        AABB box = new AABB(
                center.f_82479_ - broadReach, feet - SEARCH_DOWN, center.f_82481_ - broadReach,
                center.f_82479_ + broadReach, ceiling + SEARCH_DOWN, center.f_82481_ + broadReach);

        List<LivingEntity> result = new ArrayList<>();
        for (LivingEntity candidate : player.m_9236_().m_6443_(LivingEntity.class, box, candidate -> filter.test(candidate))) {
            AABB bounds = candidate.m_20191_();
            // skip targets whose vertical extent does not overlap the bite height
            if (bounds.f_82292_ < feet || bounds.f_82289_ > ceiling) {
                continue;
            }
            // Measured from the entity's box center; forward and side have no y part, so the dot
            // products ignore height.
            Vec3 offset = bounds.m_82399_().m_82546_(center);
            double margin = candidate.m_20205_() / 2.0D;
            if (Math.abs(offset.m_82526_(forward)) > halfDepth + margin) {
                continue;
            }
            if (Math.abs(offset.m_82526_(side)) > halfWidth + margin) {
                continue;
            }
            // The ray cast runs last because it costs the most.
            if (!hasLineOfSight(player, candidate)) {
                continue;
            }
            result.add(candidate);
        }
        return result;
    }

    /**
     * Excludes the biter itself and entities failing either state check. Other players count only
     * when both checks on them pass.
     */
    private static boolean isCandidate(ServerPlayer player, LivingEntity candidate) {
        if (candidate == player || candidate.m_213877_() || !candidate.m_6084_()) {
            return false;
        }
        if (candidate instanceof Player otherPlayer) {
            return !otherPlayer.m_5833_() && player.m_7099_(otherPlayer);
        }
        return true;
    }

    /**
     * The ray runs from the player's m_146892_ point to the target's box center. It tests block
     * collision shapes only and ignores fluids; any block hit cancels the target.
     */
    private static boolean hasLineOfSight(ServerPlayer player, LivingEntity target) {
        Vec3 start = player.m_146892_();
        Vec3 end = target.m_20191_().m_82399_();
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(
                start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Samples a 5 by 3 grid across the bite area, each point jittered by up to 0.25. Where ground
     * is found it puts block-debris particles of that block on its surface. It then spreads two
     * dust clouds over the area at the impact center and three single particles at random spots
     * across its width.
     */
    private static void spawnGroundImpact(ServerPlayer player, Vec3 forward, Vec3 side, Vec3 impactCenter) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        RandomSource random = player.m_217043_();
        double forwardGap = 1.5D;
        QueenBeastTuning.Values tuning = QueenBeastTuning.get();
        double halfWidth = tuning.biteWidth() / 2.0D;
        // The full depth minus the margin, not half of it; rows are spread along this length.
        double depth = tuning.biteDepth() - GROUND_SAMPLE_MARGIN;
        int footBlockY = Mth.m_14107_(player.m_20186_());

        int columns = 5;
        int rows = 3;
        for (int column = 0; column < columns; column++) {
            for (int row = 0; row < rows; row++) {
                // Columns map to -0.8, -0.4, 0, 0.4 and 0.8 of the inner half width. Rows sit at
                // 1/6, 1/2 and 5/6 of the depth past the 1.5 gap.
                double lateralT = (column + 0.5D) / columns * 2.0D - 1.0D;
                double forwardT = (row + 0.5D) / rows;
                double lateral = lateralT * (halfWidth - GROUND_SAMPLE_MARGIN);
                double ahead = forwardGap + forwardT * depth;

                Vec3 pos = player.m_20182_()
                        .m_82549_(forward.m_82490_(ahead + jitter(random, GROUND_JITTER)))
                        .m_82549_(side.m_82490_(lateral + jitter(random, GROUND_JITTER)));

                // Samples with no solid block in the scanned range get no debris.
                Ground ground = findGround(level, BlockPos.m_274561_(pos.f_82479_, player.m_20186_(), pos.f_82481_), footBlockY);
                if (ground == null) {
                    continue;
                }
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground.state()),
                        pos.f_82479_, ground.topY() + 0.08D, pos.f_82481_,
                        4, GROUND_DEBRIS_SPREAD, 0.05D, GROUND_DEBRIS_SPREAD, GROUND_DEBRIS_SPEED);
            }
        }

        Ground centerGround = findGround(level, BlockPos.m_274561_(impactCenter.f_82479_, player.m_20186_(), impactCenter.f_82481_), footBlockY);
        // Without ground under the impact center, the dust sits just above the player's own
        // height.
        double dustY = centerGround != null ? centerGround.topY() + 0.15D : player.m_20186_() + 0.15D;
        level.m_8767_(ParticleTypes.f_123759_,
                impactCenter.f_82479_, dustY, impactCenter.f_82481_,
                16, halfWidth, 0.1D, depth / 2.0D, GROUND_DUST_SPEED);
        level.m_8767_(ParticleTypes.f_123762_,
                impactCenter.f_82479_, dustY, impactCenter.f_82481_,
                16, halfWidth, 0.15D, depth / 2.0D, 0.024D);

        for (int i = 0; i < 3; i++) {
            double lateral = (random.m_188500_() * 2.0D - 1.0D) * halfWidth;
            Vec3 flash = impactCenter.m_82549_(side.m_82490_(lateral)).m_82549_(forward.m_82490_(jitter(random, depth / 2.0D)));
            level.m_8767_(ParticleTypes.f_123813_, flash.f_82479_, dustY + 0.05D, flash.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Gives a random offset centred on zero, scaled by amount.
     */
    private static double jitter(RandomSource random, double amount) {
        return (random.m_188500_() * 2.0D - 1.0D) * amount;
    }

    // scans from one block above the feet down to three below for the first solid collision shape
    private static Ground findGround(ServerLevel level, BlockPos column, int footBlockY) {
        BlockPos.MutableBlockPos probe = column.m_122032_();
        for (int y = footBlockY + 1; y >= footBlockY - 3; y--) {
            probe.m_142448_(y);
            BlockState state = level.m_8055_(probe);
            VoxelShape collision = state.m_60812_(level, probe);
            if (collision.m_83281_()) {
                continue;
            }
            // The surface height adds the collision shape's top along Y to the block's y, so
            // partial blocks report a surface between y and y+1.
            return new Ground(state, y + collision.m_83297_(Direction.Axis.Y));
        }
        return null;
    }

    private record Ground(BlockState state, double topY) {
    }

    /**
     * Layers three sounds at the impact center. The null player argument excludes no one from
     * hearing them.
     */
    private static void playBiteSound(ServerPlayer player, Vec3 impactCenter) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        level.m_6263_(null, impactCenter.f_82479_, impactCenter.f_82480_, impactCenter.f_82481_,
                SoundEvents.f_11908_, SoundSource.HOSTILE, 0.55F, 0.5F);
        level.m_6263_(null, impactCenter.f_82479_, impactCenter.f_82480_, impactCenter.f_82481_,
                SoundEvents.f_11913_, SoundSource.HOSTILE, 0.45F, 0.5F);
        level.m_6263_(null, impactCenter.f_82479_, impactCenter.f_82480_, impactCenter.f_82481_,
                SoundEvents.f_12432_, SoundSource.HOSTILE, 0.35F, 0.85F);
    }
}
