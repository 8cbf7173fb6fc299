/*
 * Keeps a minion in FOLLOW mode near its owner player. It starts once the owner is beyond a start
 * distance, walks until inside a size-scaled stop distance, and teleports next to the owner from
 * beyond 32 blocks when not in combat. A spider wider than 1.4 is handled differently: its stop
 * distance grows by the excess width, it heads for a point on its own side of the owner, and
 * teleport spots are sampled farther out and checked against its box. The static teleport and
 * safe-spot helpers use no goal state and can be called from elsewhere.
 */
package fensator.brood.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import fensator.brood.SpiderMinionEntity;
import fensator.brood.SpiderOrderMode;

/** Follows the owner while the minion is in {@code FOLLOW} order mode and teleports next to them
 * when left far behind. */
public class SpiderFollowOwnerGoal extends Goal {
    /** Distance at which following starts. */
    public static final double START_DISTANCE = 10.0;
    /** Distance at which following stops. */
    public static final double STOP_DISTANCE = 3.0;
    /** Beyond this distance the spider teleports to the owner. */
    public static final double FOLLOW_TELEPORT_DISTANCE = 32.0;
    /**
     * Passed through m_183277_ before it is stored in recalcTicks.
     */
    private static final int PATH_RECALC_TICKS = 10;
    private static final int TELEPORT_RETRY_TICKS = 20;
    private static final int TELEPORT_ATTEMPTS = 10;

    protected final SpiderMinionEntity spider;
    /**
     * Countdown to the next path request; 0 forces one on the next tick.
     */
    private int recalcTicks;
    /**
     * Countdown between teleport tries, so a failed try is not repeated every tick.
     */
    private int teleportTicks;

    public static double stopDistance(SpiderMinionEntity spider) {
        // Width 2.0 gives 3.0 + 0.6 = 3.6; any width up to 1.4 keeps 3.0.
        return STOP_DISTANCE + Math.max(0.0, spider.m_20205_() - 1.4);
    }

    public SpiderFollowOwnerGoal(SpiderMinionEntity spider) {
        this.spider = spider;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Fight commands block the start only; m_8045_ does not test isFight.
        if (spider.getOrderMode() != SpiderOrderMode.FOLLOW || spider.getTemporaryCommand().isFight()) return false;
        // A pending move order takes precedence over following.
        if (spider.getMoveAnchor() != null) return false;
        Player owner = owner();
        double extra = stopDistance(spider) - STOP_DISTANCE;
        // For width 2.0 the extra is 0.6, so the start distance is 10.6; a combat-suppressed
        // spider starts at the 3.6 stop distance and trails much closer.
        double startDistance = spider.isCombatSuppressed() ? stopDistance(spider) : START_DISTANCE + extra;
        return owner != null && spider.m_20280_(owner) > startDistance * startDistance;
    }

    @Override
    public boolean m_8045_() {
        if (spider.getOrderMode() != SpiderOrderMode.FOLLOW || spider.getMoveAnchor() != null) return false;
        Player owner = owner();
        double stopDistance = stopDistance(spider);
        // Continuing only needs the stop distance, so a following spider keeps going from about 10
        // blocks down to 3.
        return owner != null && spider.m_20280_(owner) > stopDistance * stopDistance;
    }

    @Override
    public void m_8056_() {
        recalcTicks = 0;
        teleportTicks = 0;
    }

    @Override
    public void m_8041_() {
        spider.m_21573_().m_26573_();
        if (spider.m_20205_() > 1.4F) {
            // Large spiders also set m_21566_ to their own position at speed 0, which cancels any
            // pending steering toward the offset point.
            spider.m_21566_().m_6849_(spider.m_20185_(), spider.m_20186_(), spider.m_20189_(), 0.0);
        }
    }

    @Override
    public void m_8037_() {
        Player owner = owner();
        if (owner == null) return;
        double stopDistance = stopDistance(spider);
        if (spider.m_20280_(owner) <= stopDistance * stopDistance) {
            // Halts movement directly while the goal stays active, so the spider stands still
            // inside the stop distance.
            m_8041_();
            return;
        }
        spider.m_21563_().m_24960_(owner, 10.0F, spider.m_8132_());
        if (recalcTicks > 0) recalcTicks--;
        if (recalcTicks <= 0) {
            recalcTicks = this.m_183277_(PATH_RECALC_TICKS);
            if (spider.m_20205_() > 1.4F) {
                // Large spiders aim for a spot beside the owner instead of walking into them.
                Vec3 offset = spider.m_20182_().m_82546_(owner.m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_()
                        .m_82490_(stopDistance - 0.4);
                spider.m_21573_().m_26519_(owner.m_20185_() + offset.f_82479_, owner.m_20186_(),
                        owner.m_20189_() + offset.f_82481_, 1.0);
            } else {
                spider.m_21573_().m_5624_(owner, 1.0);
            }
        }
        // Once the path is done and the spider is near the owner and can see them, it steers
        // straight to the offset point through m_21566_.
        if (spider.m_20205_() > 1.4F
                && spider.m_21573_().m_26571_()
                && spider.m_20280_(owner) < (stopDistance + 2.0) * (stopDistance + 2.0)
                && spider.m_142582_(owner)) {
            Vec3 offset = spider.m_20182_().m_82546_(owner.m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_()
                    .m_82490_(stopDistance - 0.4);
            spider.m_21566_().m_6849_(owner.m_20185_() + offset.f_82479_, owner.m_20186_(),
                    owner.m_20189_() + offset.f_82481_, 1.0);
        }
        if (teleportTicks > 0) teleportTicks--;
        // Teleporting waits while the spider is in combat or a move anchor is pending, and retries
        // at most once per interval.
        if (teleportTicks <= 0 && spider.m_20280_(owner) > FOLLOW_TELEPORT_DISTANCE * FOLLOW_TELEPORT_DISTANCE
                && !spider.isInCombat() && spider.getMoveAnchor() == null) {
            teleportTicks = m_183277_(TELEPORT_RETRY_TICKS);
            teleportNear(owner);
        }
    }

    @Nullable
    protected Player owner() {
        return spider.getOwnerPlayer();
    }

    /** Teleports next to the owner; subclasses may override. */
    public void teleportNear(Player owner) {
        // Hook for subclasses; by default it calls the static helper.
        teleportToOwner(spider, owner);
    }

    /** Tries a few random spots near the owner and teleports there; returns whether it worked. */
    public static boolean teleportToOwner(SpiderMinionEntity spider, Player owner) {
        Level level = spider.m_9236_();
        BlockPos origin = owner.m_20183_();
        // Up to 10 random spots; returns false if none work.
        for (int attempt = 0; attempt < TELEPORT_ATTEMPTS; attempt++) {
            BlockPos pos;
            if (spider.m_20205_() > 1.4F) {
                // Large spiders sample x and z offsets from -6 to 6 and y offsets from -1 to 1
                // around the owner's block.
                pos = origin.m_7918_(level.f_46441_.m_188503_(13) - 6, level.f_46441_.m_188503_(3) - 1,
                        level.f_46441_.m_188503_(13) - 6);
                Vec3 center = Vec3.m_82539_(pos);
                double minDistance = stopDistance(spider);
                // Skips spots that are unsafe, horizontally closer to the owner than the stop
                // distance, or where the spider's box moved to the spot's centre does not pass
                // m_45756_.
                if (!isSafeSpot(level, pos) || center.m_82546_(owner.m_20182_()).m_165925_() < minDistance * minDistance
                        || !level.m_45756_(spider, spider.m_20191_().m_82383_(center.m_82546_(spider.m_20182_())))) continue;
            } else {
                // Small spiders use findSafeSpot, which may return null and use up an attempt.
                pos = findSafeSpot(level, origin);
            }
            // Only after m_20984_ succeeds are the path cleared and the sound played at the new
            // position.
            if (pos != null && spider.m_20984_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, true)) {
                spider.m_21573_().m_26573_();
                Vec3 at = spider.m_20182_();
                level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12432_, SoundSource.NEUTRAL, 0.6F, 1.5F);
                return true;
            }
        }
        return false;
    }

    /** A random spot within three blocks of {@code origin}, or null if it is not safe. */
    @Nullable
    public static BlockPos findSafeSpot(Level level, BlockPos origin) {
        // Offsets run from -3 to 3 horizontally and -1 to 1 vertically.
        int dx = level.f_46441_.m_188503_(7) - 3;
        int dy = level.f_46441_.m_188503_(3) - 1;
        int dz = level.f_46441_.m_188503_(7) - 3;
        // Rejects the owner's own column; for example, dx=0, dz=0, dy=1 would put the spider right
        // above the owner.
        if (dx == 0 && dz == 0) return null;
        BlockPos pos = origin.m_7918_(dx, dy, dz);
        return isSafeSpot(level, pos) ? pos : null;
    }

    /** Empty, solid underfoot, dry and inside the world border. */
    public static boolean isSafeSpot(Level level, BlockPos pos) {
        // The spot must pass m_46859_ while the block below fails it, and neither block may hold
        // fluid.
        return level.m_46859_(pos)
                && !level.m_46859_(pos.m_7495_())
                && level.m_6425_(pos).m_76178_()
                && level.m_6425_(pos.m_7495_()).m_76178_()
                && level.m_6857_().m_61937_(pos);
    }
}
