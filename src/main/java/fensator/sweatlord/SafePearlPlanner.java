package fensator.sweatlord;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import fensator.entity.SweatlordSteveEntity;

/**
 * Plans a safe Ender Pearl teleport: a destination that is standable, has no
 * large drop beneath it, has room for the mob and lies in loaded terrain, a
 * throw the {@link ProjectileBallistics} solver can actually execute, and — for
 * escapes — a destination that moves the mob far enough from where it stands.
 *
 * <p>Landings are validated with the shared {@link EnvironmentSafety} checks.
 *
 * <p>Two modes share the machinery and differ only in what they reward:
 * <ul>
 *   <li><b>Offensive</b> lands close to the enemy, preferring spots beside or
 *       behind it.</li>
 *   <li><b>Escape</b> prefers the landing farthest from the enemy and refuses
 *       any that does not move the mob far enough.</li>
 * </ul>
 * The planner only chooses a landing; the caller owns execution.
 */
public final class SafePearlPlanner {
    /** Flank search radii for an offensive reposition. */
    public static final double OFFENSIVE_MIN = 2.5;
    public static final double OFFENSIVE_MAX = 4.5;
    /** Escape search radii. */
    public static final double ESCAPE_MIN = 10.0;
    public static final double ESCAPE_MAX = 16.0;
    public static final double PEARL_SPEED = 1.5;
    /** An escape landing must be at least this far from the mob's current position. */
    private static final double MIN_ESCAPE_GAIN = 6.0;
    /**
     * Offensive scoring peaks here, inside the 2.5 to 4.5 search ring.
     */
    private static final double PREFERRED_OFFENSIVE_DISTANCE = 3.5;

    public enum Mode {
        OFFENSIVE,
        ESCAPE
    }

    public enum Rejection {
        DANGEROUS_GROUND,
        CLIFF,
        VOID,
        NO_ROOM,
        UNLOADED,
        NO_TRAJECTORY,
        NO_GAIN
    }

    /**
     * score is comparable only within one mode; offensive and escape use different scales.
     */
    public record Plan(BlockPos destination, Vec3 velocity, Mode mode, double score, String note) {
    }

    public static final class Result {
        @Nullable
        private final Plan plan;
        private final int candidates;
        /**
         * A candidate is counted under at most one reason.
         */
        private final Map<Rejection, Integer> rejections;

        private Result(@Nullable Plan plan, int candidates, Map<Rejection, Integer> rejections) {
            this.plan = plan;
            this.candidates = candidates;
            this.rejections = rejections;
        }

        @Nullable
        public Plan plan() {
            return plan;
        }

        public boolean found() {
            return plan != null;
        }

        public int candidates() {
            return candidates;
        }

        public int rejected(Rejection rejection) {
            return rejections.getOrDefault(rejection, 0);
        }

        /** One-line summary of the chosen plan and rejection counts. */
        public String summary() {
            StringBuilder text = new StringBuilder(plan == null ? "no plan" : "plan " + plan.destination() + " score=" + Math.round(plan.score()));
            text.append(" of ").append(candidates).append(" candidates");
            // EnumMap iterates in declaration order and holds only reasons that occurred at least
            // once.
            for (Map.Entry<Rejection, Integer> entry : rejections.entrySet()) {
                text.append(", ").append(entry.getKey()).append('=').append(entry.getValue());
            }
            return text.toString();
        }
    }

    private SafePearlPlanner() {
    }

    /**
     * Plan a pearl. {@code enemy} may be null, in which case candidates are
     * ringed around the mob and escape landings are scored only by distance
     * travelled from the mob.
     */
    public static Result plan(SweatlordSteveEntity mob, @Nullable LivingEntity enemy, Mode mode) {
        Map<Rejection, Integer> rejections = new EnumMap<>(Rejection.class);
        // Offensive with no enemy rings around the mob; every candidate then scores 0, so the
        // first valid one wins.
        Vec3 centre = mode == Mode.OFFENSIVE && enemy != null ? enemy.m_20182_() : mob.m_20182_();
        double min = mode == Mode.OFFENSIVE ? OFFENSIVE_MIN : ESCAPE_MIN;
        double max = mode == Mode.OFFENSIVE ? OFFENSIVE_MAX : ESCAPE_MAX;
        List<BlockPos> candidates = EnvironmentSafety.ringCandidates(mob.m_9236_(), centre, min, max);
        Plan best = null;
        for (BlockPos candidate : candidates) {
            Plan plan = judge(mob, enemy, candidate, mode, rejections);
            // Strictly greater, so on a tie the earlier candidate in ring order is kept.
            if (plan != null && (best == null || plan.score() > best.score())) {
                best = plan;
            }
        }
        return new Result(best, candidates.size(), rejections);
    }

    private static void reject(Map<Rejection, Integer> rejections, Rejection rejection) {
        rejections.merge(rejection, 1, Integer::sum);
    }

    @Nullable
    private static Plan judge(SweatlordSteveEntity mob, @Nullable LivingEntity enemy, BlockPos candidate, Mode mode,
            Map<Rejection, Integer> rejections) {
        // Checks run in this order, and the order decides which single rejection a candidate is
        // counted under.
        if (!mob.m_9236_().m_46749_(candidate)) {
            reject(rejections, Rejection.UNLOADED);
            return null;
        }
        if (!EnvironmentSafety.isStandable(mob.m_9236_(), candidate)) {
            reject(rejections, Rejection.DANGEROUS_GROUND);
            return null;
        }
        int fall = EnvironmentSafety.fallHeight(mob.m_9236_(), candidate);
        // Must precede the CLIFF check, since fall > 3 also covers 6 and above. Accepted falls are
        // 0 to 3; 4 and 5 are CLIFF, 6 and up VOID.
        if (fall >= 6) {
            // A cliff edge or pearl-into-the-void.
            reject(rejections, Rejection.VOID);
            return null;
        }
        if (fall > 3) {
            // Too high a drop below the landing.
            reject(rejections, Rejection.CLIFF);
            return null;
        }
        AABB space = EnvironmentSafety.bodyBox(candidate, mob.m_20205_(), mob.m_20206_());
        if (!mob.m_9236_().m_45756_(mob, space)) {
            reject(rejections, Rejection.NO_ROOM);
            return null;
        }
        Vec3 destination = Vec3.m_82539_(candidate);
        Vec3 from = mob.m_20182_();
        if (mode == Mode.ESCAPE && from.m_82554_(destination) < MIN_ESCAPE_GAIN) {
            reject(rejections, Rejection.NO_GAIN);
            return null;
        }
        // The solver runs only for candidates that passed every ground, room and gain check.
        Vec3 velocity = ProjectileBallistics.solveThrow(mob.m_9236_(), ProjectileBallistics.eyeOf(mob), destination,
                PEARL_SPEED, 0.03);
        if (velocity == null) {
            reject(rejections, Rejection.NO_TRAJECTORY);
            return null;
        }
        double score = mode == Mode.OFFENSIVE ? offensiveScore(enemy, destination, mob) : escapeScore(enemy, from, destination);
        return new Plan(candidate, velocity, mode, score, mode == Mode.OFFENSIVE ? "flank" : "retreat");
    }

    private static double offensiveScore(@Nullable LivingEntity enemy, Vec3 destination, SweatlordSteveEntity mob) {
        if (enemy == null) {
            return 0.0;
        }
        double distance = destination.m_82554_(enemy.m_20182_());
        // Prefer striking distance from the enemy.
        double score = 100.0 - Math.abs(distance - PREFERRED_OFFENSIVE_DISTANCE) * 12.0;
        // Reward flanking: a landing beside or behind the enemy beats one in front of it.
        Vec3 toSpot = destination.m_82546_(enemy.m_20182_());
        Vec3 flat = new Vec3(toSpot.f_82479_, 0.0, toSpot.f_82481_);
        if (flat.m_82556_() > 1.0e-6) {
            Vec3 enemyView = enemy.m_20252_(1.0F);
            Vec3 flatView = new Vec3(enemyView.f_82479_, 0.0, enemyView.f_82481_);
            if (flatView.m_82556_() > 1.0e-6) {
                double dot = flat.m_82541_().m_82526_(flatView.m_82541_());
                // dot < 0.1 means the spot lies more than about 84 degrees from the enemy's
                // facing; directly behind (dot -1) earns the 25.
                if (dot < 0.1) {
                    // Not in front of the enemy (dot ~ 1) — a side or rear approach.
                    score += 25.0;
                }
            }
        }
        // Penalise landing farther from the enemy than the mob already is.
        if (destination.m_82554_(enemy.m_20182_()) > mob.m_20270_(enemy)) {
            score -= 15.0;
        }
        return score;
    }

    private static double escapeScore(@Nullable LivingEntity enemy, Vec3 from, Vec3 destination) {
        double away = enemy == null ? 0.0 : destination.m_82554_(enemy.m_20182_());
        double moved = from.m_82554_(destination);
        // Farthest-from-threat wins, with a small bonus for simply leaving the spot.
        return away * 2.0 + moved * 0.5;
    }
}
