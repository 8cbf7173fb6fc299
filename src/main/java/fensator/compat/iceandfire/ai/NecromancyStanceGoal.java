package fensator.compat.iceandfire.ai;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import fensator.brood.SpiderOrderMode;
import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.compat.iceandfire.NecromancyContract;
import fensator.compat.iceandfire.NecromancyDiagnostics;
import fensator.compat.iceandfire.NecromancyOrders;
import fensator.compat.iceandfire.NecromancyService;

/**
 * Moves a contracted minion by its stance while it has no order: FOLLOW keeps near the owner,
 * HOLD stays at its anchor, every other stance roams or chases.
 */
public final class NecromancyStanceGoal extends Goal {

    /** How far FOLLOW lets the minion drift before walking back. */
    private static final double FOLLOW_START_DISTANCE = 16.0;
    /** How close a following minion gets before it stops. */
    private static final double FOLLOW_STOP_DISTANCE = 8.0;
    /** Distance past which FOLLOW teleports the minion to its owner. */
    private static final double TELEPORT_DISTANCE = 48.0;
    /** HOLD radius around the anchor, and the leash around it for fighting. */
    private static final double HOLD_RADIUS = 6.0;
    /**
     * Fighting on HOLD needs both the minion and its target within 24 blocks of the anchor's
     * centre; otherwise the target is dropped.
     */
    private static final double LEASH = 24.0;
    /**
     * Roam points land within 12 blocks of the centre horizontally.
     */
    private static final double ROAM_RADIUS = 12.0;

    /**
     * The first call moves at once, then 20 calls are skipped, so approach runs on every 21st
     * call.
     */
    private static final int REPATH_TICKS = 20;
    /**
     * A roam point is replaced after 121 calls at most, even if it has not been reached.
     */
    private static final int ROAM_TICKS = 120;
    /**
     * Counts down only on ticks spent beyond TELEPORT_DISTANCE. It is not reset when the goal
     * starts, so it carries over between runs.
     */
    private static final int TELEPORT_COOLDOWN_TICKS = 40;
    /**
     * Also limits how many spots roamDestination tries.
     */
    private static final int TELEPORT_ATTEMPTS = 12;

    private final Mob minion;
    private int repath;
    private int roamTicks;
    private int teleportCooldown;
    /**
     * Current roam point. It is cleared on start, on stop, while chasing and after a teleport.
     */
    private Vec3 destination;

    public NecromancyStanceGoal(Mob minion) {
        this.minion = minion;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return wantsToMove();
    }

    @Override
    public boolean m_8045_() {
        // Once following, keep walking until the stop distance rather than the start distance.
        if (stanceState() == SpiderOrderMode.FOLLOW && !minion.m_20160_()) {
            LivingEntity owner = owner();
            return owner != null
                    && (minion.m_20280_(owner) > FOLLOW_STOP_DISTANCE * FOLLOW_STOP_DISTANCE
                            || !minion.m_142582_(owner)
                            || IceAndFireSupport.contractFlight(minion));
        }
        return wantsToMove();
    }

    @Override
    public void m_8056_() {
        // Zeroed so the first repath and the first roam pick happen on the first tick.
        repath = 0;
        roamTicks = 0;
        destination = null;
        // A minion starting to move should not still be lying down.
        IceAndFireSupport.setSitting(minion, false);
    }

    @Override
    public void m_8041_() {
        // Stops navigating so the minion doesn't keep walking a path once the stance no longer
        // wants it.
        minion.m_21573_().m_26573_();
        destination = null;
    }

    /** The stance this tick: non-null only for a live minion under a contract with no order. */
    private SpiderOrderMode stanceState() {
        // Any null here makes the goal neither start nor continue.
        NecromancyContract contract = NecromancyOrders.contractOf(minion).orElse(null);
        if (contract == null) {
            return null;
        }
        // While an order runs, the stance stays out of the way.
        if (contract.order() != NecromancyContract.Order.NONE) {
            return null;
        }
        if (!minion.m_6084_() || minion.m_213877_()) {
            return null;
        }
        return contract.stance();
    }

    private boolean wantsToMove() {
        SpiderOrderMode stance = stanceState();
        if (stance == null) {
            return false;
        }
        // A minion carrying a rider does not move by its stance.
        if (minion.m_20160_()) {
            return false;
        }
        // HOLD always wants to act: even on its post it keeps itself settled there.
        if (stance == SpiderOrderMode.HOLD) {
            return true;
        }
        // FOLLOW only wants to move when it has somewhere to go.
        if (stance == SpiderOrderMode.FOLLOW) {
            LivingEntity owner = owner();
            if (owner == null) {
                return false;
            }
            // Squared distances are compared, so 16 blocks means a threshold of 256.
            return minion.m_20280_(owner) > FOLLOW_START_DISTANCE * FOLLOW_START_DISTANCE
                    || !minion.m_142582_(owner)
                    || IceAndFireSupport.contractFlight(minion);
        }
        // Every other stance roams or chases on its own.
        return true;
    }

    @Override
    public void m_8037_() {
        SpiderOrderMode stance = stanceState();
        if (stance == null) {
            return;
        }
        if (stance == SpiderOrderMode.FOLLOW) {
            follow();
        } else if (stance == SpiderOrderMode.HOLD) {
            hold();
        } else {
            roamOrChase();
        }
    }

    /* ------------------------------------------------------------------ FOLLOW */

    private void follow() {
        LivingEntity owner = owner();
        if (owner == null) {
            return;
        }
        IceAndFireSupport.setSitting(minion, false);

        // Squared, this is 2304. The countdown sits after the && so it only ticks while far away.
        // If the pull fails, the minion falls through to walking.
        if (minion.m_20280_(owner) > TELEPORT_DISTANCE * TELEPORT_DISTANCE
                && teleportCooldown-- <= 0) {
            teleportCooldown = TELEPORT_COOLDOWN_TICKS;
            if (teleportNear(owner)) {
                return;
            }
        }

        // Within 8 blocks (squared, 64) the minion stops.
        boolean closeEnough = minion.m_20280_(owner) <= FOLLOW_STOP_DISTANCE * FOLLOW_STOP_DISTANCE
                && minion.m_142582_(owner);
        if (closeEnough) {
            // Once a flyer has reached its queen it settles back to the ground rather than
            // hanging there; a walker just stands.
            if (IceAndFireSupport.contractFlight(minion)) {
                // A flyer keeps approaching the owner's position so that it comes down.
                IceAndFireSupport.approach(minion, owner.m_20182_(), 1.0);
                NecromancyDiagnostics.stateChanged(minion, () -> "FOLLOW landing: " + IceAndFireSupport.describeState(minion));
            } else {
                minion.m_21573_().m_26573_();
            }
            return;
        }
        repathTowards(owner.m_20182_());
    }

    /* -------------------------------------------------------------------- HOLD */

    private void hold() {
        BlockPos anchor = anchor();
        if (anchor == null) {
            return;
        }
        Vec3 post = Vec3.m_82539_(anchor);
        LivingEntity victim = minion.m_5448_();

        // Airborne: get down first.
        if (!minion.m_20096_()) {
            IceAndFireSupport.setSitting(minion, false);
            repathTowards(post);
            NecromancyDiagnostics.stateChanged(minion,
                    () -> "HOLD landing: " + IceAndFireSupport.describeState(minion));
            return;
        }

        // The target must be alive and both it and the minion must be inside the leash.
        if (victim != null && victim.m_6084_() && withinLeash(anchor, victim)) {
            IceAndFireSupport.setSitting(minion, false);
            repathTowards(victim.m_20182_());
            NecromancyDiagnostics.stateChanged(minion,
                    () -> "HOLD fighting: " + IceAndFireSupport.describeState(minion));
            return;
        }
        if (victim != null && victim.m_6084_()) {
            // Something strayed past the leash. Drop it rather than chasing.
            minion.m_6710_(null);
        }
        // Within 6 blocks of the post (squared, 36) the minion counts as posted.
        if (minion.m_20182_().m_82557_(post) > HOLD_RADIUS * HOLD_RADIUS) {
            IceAndFireSupport.setSitting(minion, false);
            repathTowards(post);
            NecromancyDiagnostics.stateChanged(minion,
                    () -> "HOLD walking home: " + IceAndFireSupport.describeState(minion));
            return;
        }
        // On its post: stop navigating and lie down.
        minion.m_21573_().m_26573_();
        IceAndFireSupport.setSitting(minion, true);
        NecromancyDiagnostics.stateChanged(minion,
                () -> "HOLD posted (lying down): " + IceAndFireSupport.describeState(minion));
    }

    private boolean withinLeash(BlockPos anchor, LivingEntity victim) {
        // Measures from the horizontal centre of the anchor block, at its base height.
        double ax = anchor.m_123341_() + 0.5, ay = anchor.m_123342_(), az = anchor.m_123343_() + 0.5;
        return minion.m_20275_(ax, ay, az) <= LEASH * LEASH
                && victim.m_20275_(ax, ay, az) <= LEASH * LEASH;
    }

    /* ------------------------------------------------------- BUMP / BREED / FREE */

    /**
     * Chases the current target, or patrols around the anchor (or the minion's own spot) while
     * nothing needs killing.
     */
    private void roamOrChase() {
        IceAndFireSupport.setSitting(minion, false);
        LivingEntity victim = minion.m_5448_();
        if (victim != null && victim.m_6084_()) {
            // Dropping the roam point makes a fresh one get picked once the fight ends.
            destination = null;
            repathTowards(victim.m_20182_());
            return;
        }
        Vec3 here = minion.m_20182_();
        // A point within 2 blocks (squared, 4.0) counts as reached.
        if (destination == null || here.m_82557_(destination) <= 4.0 || roamTicks-- <= 0) {
            destination = roamDestination();
            roamTicks = ROAM_TICKS;
        }
        if (destination != null) {
            repathTowards(destination);
        }
    }

    @Nullable
    private Vec3 roamDestination() {
        // With no anchor, the minion roams around its own current block.
        BlockPos centre = anchor() != null ? anchor() : minion.m_20183_();
        for (int tries = 0; tries < TELEPORT_ATTEMPTS; tries++) {
            double angle = minion.m_217043_().m_188500_() * Math.PI * 2;
            // sqrt for area-uniform points instead of a bias towards the centre.
            double distance = ROAM_RADIUS * Math.sqrt(minion.m_217043_().m_188500_());
            int x = centre.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = centre.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
            int y = centre.m_123342_() + minion.m_217043_().m_188503_(5) - 2;
            BlockPos spot = new BlockPos(x, y, z);
            if (minion.m_9236_().m_46859_(spot)) {
                return new Vec3(x + 0.5, y, z + 0.5);
            }
        }
        // After 12 rejected spots there is no roam point. Since destination stays null, the next
        // tick tries again.
        return null;
    }

    /* ---------------------------------------------------------------- plumbing */

    /** Hands the move to {@link IceAndFireSupport#approach} at most once every REPATH_TICKS ticks. */
    private void repathTowards(Vec3 destination) {
        // Counts down on every call, including calls made for a different destination.
        if (repath-- > 0) {
            return;
        }
        repath = REPATH_TICKS;
        IceAndFireSupport.approach(minion, destination, 1.0);
    }

    private boolean teleportNear(LivingEntity owner) {
        boolean arrived = NecromancyOrders.pullNear(minion, owner);
        if (arrived) {
            // Any old roam point is dropped after the jump.
            destination = null;
        }
        return arrived;
    }

    @Nullable
    private LivingEntity owner() {
        // The owner is looked up by id on every call. It is null when there is no owner or the
        // owner is not found in this level.
        return NecromancyService.contractOwner(minion)
                .map(id -> minion.m_9236_().m_46003_(id))
                .orElse(null);
    }

    @Nullable
    private BlockPos anchor() {
        return NecromancyOrders.contractOf(minion).map(NecromancyContract::anchor).orElse(null);
    }
}
