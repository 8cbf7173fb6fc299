package fensator.compat.iceandfire.ai;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.compat.iceandfire.NecromancyContract;
import fensator.compat.iceandfire.NecromancyDiagnostics;
import fensator.compat.iceandfire.NecromancyOrders;

/**
 * Carries out a MOVE or BOMBARD order. A MOVE order marches to the ordered position and clears the
 * order on arrival. A BOMBARD order travels to a post - hovering above the target under open sky, or
 * standing near it otherwise - then aims and breathes at the target. When progress stalls the minion
 * moves in a straight line for a while instead of pathing.
 */
public final class NecromancyMoveGoal extends Goal {
    /** Speed passed to the movement helpers. */
    private static final double SPEED = 1.0D;
    /** Distance at which a march counts as arrived. */
    private static final double ARRIVE_DISTANCE = 6.0D;
    /** How often pathing is re-issued - re-pathing every tick would thrash it. */
    private static final int REPATH_TICKS = 20;
    /** Give up eventually rather than grinding pathfinding forever on an unreachable target. */
    private static final int GIVE_UP_TICKS = 20 * 60;
    /** Ticks spent facing the target before breathing. */
    private static final int AIM_TICKS = 20;
    /** Interval between breath sounds. */
    private static final int BREATH_SOUND_TICKS = 5;
    /** Ticks without meaningful progress before the minion counts as stuck. */
    private static final int STUCK_TICKS = 40;
    /** Displacement below which no meaningful progress has been made. */
    private static final double STUCK_PROGRESS = 2.0D;
    /** Ticks of straight-line movement after getting stuck. */
    private static final int STRAIGHT_TICKS = 40;
    /** Distance within which a minion counts as at its post. */
    private static final double GROUND_STANDOFF = 6.0D;
    /** Blocks scanned downward for a standing spot. */
    private static final int SPOT_SEARCH = 8;
    /** Random samples tried on each ring around the target. */
    private static final int SPOT_ATTEMPTS = 8;
    /** Ticks between open-sky checks. */
    private static final int SKY_RECHECK_TICKS = 20;

    private final Mob minion;
    private int repath;
    private int elapsed;
    private int breathTicks;
    private int watchedTicks;
    private int straightTicks;
    private int skyTicks;
    private boolean openSky;
    private net.minecraft.world.phys.Vec3 watched;

    public NecromancyMoveGoal(Mob minion) {
        this.minion = minion;
        // Only the MOVE flag is claimed, so goals using other flags can run alongside this one.
        m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Start and continue use the same test, so the goal ends as soon as the order is cleared
        // or a rider mounts.
        return errand() != null;
    }

    @Override
    public boolean m_8045_() {
        return errand() != null;
    }

    /**
     * Resets all per-errand counters. skyTicks at 0 makes the first bombard tick run the sky check
     * immediately.
     */
    @Override public void m_8056_() { repath = 0; elapsed = 0; breathTicks = 0;
        watched = null; watchedTicks = 0; straightTicks = 0; skyTicks = 0; openSky = false;
        NecromancyContract contract = errand();
        if (contract != null && contract.order() == NecromancyContract.Order.BOMBARD) {
            openSky = NecromancyOrders.skyOpen(minion.m_9236_(), BlockPos.m_274446_(Vec3.m_82512_(contract.position())));
        }
        IceAndFireSupport.setSitting(minion, false); }
    @Override
    public void m_8041_() {
        // Navigation and breath are stopped however the goal ends, including when an order is
        // cleared mid-breath.
        minion.m_21573_().m_26573_();
        IceAndFireSupport.stopBreath(minion);
    }

    /**
     * The contract this goal acts on: a MOVE or BOMBARD order with a position, for a live minion that
     * is not being ridden.
     */
    @Nullable
    private NecromancyContract errand() {
        NecromancyContract.Order order = NecromancyOrders.orderOf(minion);
        if (order != NecromancyContract.Order.MOVE && order != NecromancyContract.Order.BOMBARD) {
            return null;
        }
        if (!minion.m_6084_() || minion.m_213877_()) {
            return null;
        }
        // A ridden minion is left to its rider.
        if (minion.m_20160_()) {
            return null;
        }
        NecromancyContract contract = NecromancyOrders.contractOf(minion).orElse(null);
        return contract != null && contract.position() != null ? contract : null;
    }

    @Override
    public void m_8037_() {
        NecromancyContract contract = errand();
        if (contract == null || contract.position() == null) {
            return;
        }
        Vec3 centre = Vec3.m_82512_(contract.position());

        if (contract.order() == NecromancyContract.Order.MOVE) {
            NecromancyDiagnostics.stateChanged(minion, () -> "MARCH: " + IceAndFireSupport.describeState(minion));
            marchTo(centre);
        } else {
            NecromancyDiagnostics.stateChanged(minion,
                    () -> "BOMBARD " + contract.phase() + ": " + IceAndFireSupport.describeState(minion));
            bombard(contract, centre);
        }
    }

    /** Marches to the position and clears the order on arrival or after giving up. */
    private void marchTo(Vec3 centre) {
        // Arrival within 6 blocks is measured by squared distance, so the comparison is against
        // 36.
        if (arrived(centre, ARRIVE_DISTANCE)) {
            IceAndFireSupport.holdStill(minion);
            NecromancyOrders.clearOrder(minion);
            return;
        }
        // GIVE_UP_TICKS is 1200 ticks, one minute at 20 ticks per second. After that the order is
        // dropped without further notice.
        if (++elapsed > GIVE_UP_TICKS) {
            NecromancyOrders.clearOrder(minion);
            return;
        }
        sendTo(centre);
    }

    /** Moves in a straight line while recovering from a stall, otherwise paths periodically. */
    private void sendTo(Vec3 destination) {
        // During stall recovery, progress watching and the repath countdown are paused.
        if (straightTicks > 0) {
            straightTicks--;
            IceAndFireSupport.straightLine(minion, destination, SPEED);
            return;
        }
        watchProgress();
        // repath starts at 0, so the first call paths at once. After that it counts 20 down to 0,
        // which re-paths every 21 calls.
        if (repath-- <= 0) {
            IceAndFireSupport.approach(minion, destination, SPEED);
            repath = REPATH_TICKS;
        }
    }

    /** Starts a straight-line spell once the minion has barely moved for {@link #STUCK_TICKS}. */
    private void watchProgress() {
        net.minecraft.world.phys.Vec3 now = minion.m_20182_();
        // Moving more than 2 blocks (4 squared) from the baseline resets it. Staying within that
        // for more than 40 calls triggers 40 ticks of straight-line movement.
        if (watched == null || watched.m_82557_(now) > STUCK_PROGRESS * STUCK_PROGRESS) {
            watched = now; watchedTicks = 0;
            return;
        }
        if (++watchedTicks > STUCK_TICKS) {
            watched = null; watchedTicks = 0;
            straightTicks = STRAIGHT_TICKS;
        }
    }

    /** Runs the current bombardment phase. */
    private void bombard(NecromancyContract contract, Vec3 centre) {
        switch (contract.phase()) {
            case TRAVELLING -> travelForBombardment(centre);
            case AIMING -> aim(centre);
            case BREATHING -> breathe(contract, centre);
            default -> {}
        }
    }

    /**
     * Travels to the bombardment post - a hover point above the target under open sky, or a standing
     * spot near it otherwise - and switches to aiming once there.
     */
    private void travelForBombardment(Vec3 centre) {
        // A minion that cannot breathe yet drops the order.
        if (!IceAndFireSupport.canBreathe(minion)) {
            IceAndFireSupport.warnTooYoungToBreathe(minion);
            NecromancyOrders.clearOrder(minion);
            return;
        }
        // The open-sky check runs on a cadence rather than every tick.
        if (skyTicks-- <= 0) {
            openSky = NecromancyOrders.skyOpen(minion.m_9236_(), BlockPos.m_274446_(centre));
            skyTicks = SKY_RECHECK_TICKS;
        }

        // The hover point is 12 blocks above centre. The ground post is recomputed every tick with
        // random samples, so it can shift from tick to tick.
        Vec3 post = openSky ? centre.m_82520_(0.0D, 12.0D, 0.0D)
                : groundPost(centre);
        // Airborne the post is reached by arriving at the hover point; on the ground by standing there.
        if (openSky ? arrived(post, GROUND_STANDOFF) : standingAt(post)) {
            if (openSky) {
                IceAndFireSupport.hover(minion);
            }
            IceAndFireSupport.holdStill(minion);
            NecromancyOrders.writePhase(minion, NecromancyContract.Phase.AIMING);
            // elapsed is reused as the aiming counter, so it must restart at zero here.
            elapsed = 0;
            return;
        }
        if (++elapsed > GIVE_UP_TICKS) {
            NecromancyOrders.clearOrder(minion);
            return;
        }
        sendTo(post);
    }

    /** A standing spot at the target, else one sampled on rings around it, else the centre itself. */
    private Vec3 groundPost(Vec3 centre) {
        Vec3 here = standingSpot(centre);
        if (here != null) {
            return here;
        }
        // Tries rings of radius 2, 4 and 6, with 8 random angles each. When none of them fits, the
        // centre is returned even if nothing can stand there.
        for (double radius = 2.0D; radius <= ARRIVE_DISTANCE; radius += 2.0D) {
            for (int attempt = 0; attempt < SPOT_ATTEMPTS; attempt++) {
                double angle = minion.m_217043_().m_188500_() * Math.PI * 2.0D;
                Vec3 candidate = standingSpot(centre.m_82520_(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius));
                if (candidate != null) {
                    return candidate;
                }
            }
        }
        return centre;
    }

    /** On the ground and within standoff distance of the post. */
    private boolean standingAt(Vec3 post) {
        return minion.m_20096_() && minion.m_20182_().m_82557_(post) <= GROUND_STANDOFF * GROUND_STANDOFF;
    }

    /** The first spot scanning down from {@code point} with two air blocks above a solid one. */
    @Nullable
    private Vec3 standingSpot(Vec3 point) {
        BlockPos from = BlockPos.m_274446_(point);
        // Checks 9 heights, from the point itself down to 8 blocks below. The highest fitting spot
        // wins.
        for (int depth = 0; depth <= SPOT_SEARCH; depth++) {
            BlockPos candidate = from.m_6625_(depth);
            if (minion.m_9236_().m_46859_(candidate) && minion.m_9236_().m_46859_(candidate.m_7494_())
                    && !minion.m_9236_().m_46859_(candidate.m_7495_())) {
                return Vec3.m_82539_(candidate);
            }
        }
        return null;
    }

    /** Holds position and looks at the target for {@link #AIM_TICKS} before breathing. */
    private void aim(Vec3 centre) {
        if (openSky) {
            IceAndFireSupport.hover(minion);
        }
        IceAndFireSupport.holdStill(minion);
        minion.m_21563_().m_24950_(centre.f_82479_, centre.f_82480_, centre.f_82481_, 30.0F, 30.0F);
        // Aiming lasts 21 ticks, because elapsed must exceed 20.
        if (++elapsed > AIM_TICKS) {
            NecromancyOrders.writePhase(minion, NecromancyContract.Phase.BREATHING);
            breathTicks = 0;
        }
    }

    /**
     * Holds position and breathes at the target. When {@link IceAndFireSupport#breatheAt} reports
     * that nothing was breathed, the breath stops and the order is cleared.
     */
    private void breathe(NecromancyContract contract, Vec3 centre) {
        if (openSky) {
            IceAndFireSupport.hover(minion);
        }
        IceAndFireSupport.holdStill(minion);
        minion.m_21563_().m_24950_(centre.f_82479_, centre.f_82480_, centre.f_82481_, 30.0F, 30.0F);

        // The breath sound plays on ticks 0, 5, 10 and so on of breathing.
        if (breathTicks % BREATH_SOUND_TICKS == 0) {
            IceAndFireSupport.breathSound(minion);
        }
        breathTicks++;
        // This goal sets no time limit on breathing. It continues until breatheAt returns false.
        if (!IceAndFireSupport.breatheAt(minion, centre)) {
            IceAndFireSupport.stopBreath(minion);
            NecromancyOrders.clearOrder(minion);
        }
    }

    private boolean arrived(Vec3 point, double distance) {
        // Squared distances avoid a square root, so the threshold is squared as well.
        return minion.m_20182_().m_82557_(point) <= distance * distance;
    }
}
