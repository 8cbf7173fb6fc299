package fensator.soulfire.goal;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import fensator.FensaTor;
import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.soulfire.SoulfireBreath;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireOrders;
import fensator.soulfire.SoulfireTargeting;
import fensator.stomach.StomachPardon;

/**
 * Drives a soulfire dragon that is not under rider control: breath orders,
 * forced and automatic targets, move errands and the standing orders
 * (follow, hold, patrol, free attack).
 */
public class SoulfireCommandGoal extends Goal {

    /** Distance within which the dragon counts as being at a point. */
    private static final double SPOT_DISTANCE = 3.0;
    /** A dragon breathing from the ground walks closer while the aim is farther than this. */
    private static final double GROUND_BREATH_WALK_UNTIL = 14.0;
    /** A walking ground breath only plants this much closer than a standing one. */
    private static final double GROUND_STANCE_HYSTERESIS = 3.0;
    /** A ground stance already held is kept up to this muzzle distance. */
    private static final double GROUND_STANCE_GIVE_UP = 30.0;
    /** How far above the dragon a target may be for a ground breath. */
    private static final double GROUND_TARGET_HEIGHT = 3.0;
    /** How far the muzzle may be from the aim to take up a ground stance. */
    private static final double GROUND_BREATH_MAX_DISTANCE = 23.0;

    /**
     * Calls between new path requests while a walk is under way.
     */
    private static final int REPATH_TICKS = 20;
    /** Ticks without progress after which a move order is given up. */
    private static final int STUCK_LIMIT = 200;
    /** A following dragon stands no closer to its owner than this. */
    private static final double FOLLOW_MIN_STOP = 14.0;
    /** An idle follower only moves again once the owner is this much farther than the stop distance. */
    private static final double FOLLOW_RESUME_GAP = 5.0;
    /** How close a follower has to be to its stand site to count as arrived. */
    private static final double FOLLOW_POST_TOLERANCE = 1.5;
    /** Height above the owner at which a follower hovers when there is no stand site. */
    private static final double FOLLOW_AIR_HEIGHT = 4.0;
    /** How deep below the owner's feet a floor block is searched. */
    private static final int QUEEN_FLOOR_DEPTH = 3;

    /**
     * Spread added to the 2-block minimum, so patrol points lie 2 to 10 blocks from the anchor.
     */
    private static final double PATROL_RADIUS = 8.0;
    /**
     * Calls a patrol point is kept before a new one is drawn.
     */
    private static final int PATROL_TICKS = 120;
    /**
     * Doubled when applied, so bites come at most every 40 calls.
     */
    private static final int BITE_COOLDOWN = 20;
    /** Rings searched around the requested landing point. */
    private static final int LANDING_SEARCH = 4;
    /** Maximum number of blocks below the dragon searched for a landing spot. */
    private static final int LANDING_MAX_DROP = 192;
    /** Clearance above the destination for the flight cruise height. */
    private static final double CRUISE_CLEARANCE = 6.0;
    /** No cruise height pinned yet. */
    private static final double NO_CRUISE = Double.NaN;
    /** Whether the follower currently stands idle beside its owner. */
    private boolean followIdle = false;
    /** Owner position and stand site the current follow plan was made for. */
    private Vec3 followOwnerPosition;
    private Vec3 followDestination;
    /** Whether the owner stood on a floor when the follow plan was made. */
    private boolean followOwnerGrounded;
    /** Whether the follower has given up walking and reaches its stand site by air. */
    private boolean followAirRecovery;
    /** Cruise height pinned for the follow flight, NaN when none. */
    private double followCruiseY;
    /**
     * Path requests in a row that gave no path reaching the stand site.
     */
    private int followFailures;
    /**
     * Calls since the stand site last came more than 0.5 block closer.
     */
    private int followStalled;
    /**
     * Closest distance to the stand site seen under the current plan.
     */
    private double followBestDistance = Double.MAX_VALUE;

    private final SoulfireDragonEntity dragon;
    private int repathTicks;
    private int patrolTicks;
    private int biteCooldown;
    /** How many ticks the move target got no closer. */
    private int stuckTicks;
    /**
     * Starts at -1, so the first tick forgets the plan unless the command version is itself -1.
     */
    private int lastVersion = -1;
    /** Best horizontal distance seen toward the current move target. */
    private double lastDistance = Double.MAX_VALUE;
    /**
     * Current patrol point, null when none has been drawn.
     */
    private Vec3 patrolPoint;
    /** The flight cruise height pinned for the current errand, NaN when none. */
    private double cruiseY = NO_CRUISE;
    /** The soonest tick a landing search may run again after one found no spot. */
    private int noLandingSearchUntil;

    public SoulfireCommandGoal(SoulfireDragonEntity dragon) {
        this.dragon = dragon;
        // This goal claims the MOVE and LOOK flags.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!IceAndFireSupport.present()) {
            return false;
        }
        return !this.dragon.isRiderControlled();
    }

    public boolean m_8045_() {
        if (!IceAndFireSupport.present()) {
            return false;
        }
        return !this.dragon.isRiderControlled();
    }

    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        this.forget();
    }

    public void m_8041_() {
        // When the goal stops, breath and flight are switched off so neither continues on its own.
        this.dragon.setBreathing(false);
        this.dragon.stopFlight();
    }

    private void forget() {
        this.repathTicks = 0;
        this.patrolTicks = 0;
        this.stuckTicks = 0;
        this.patrolPoint = null;
        this.lastDistance = Double.MAX_VALUE;
        this.cruiseY = NO_CRUISE;
        this.noLandingSearchUntil = 0;
        this.followIdle = false;
        this.followOwnerPosition = null;
        this.followDestination = null;
        this.followAirRecovery = false;
        this.followFailures = 0;
        this.followStalled = 0;
        this.followBestDistance = Double.MAX_VALUE;
    }

    public void m_8037_() {
        if (this.dragon.isRiderControlled()) {
            return;
        }
        // Nothing is planned off a server level.
        if (!(this.dragon.m_9236_() instanceof ServerLevel) || this.dragon.m_21224_()) {
            return;
        }
        // This countdown only runs while the goal acts on a server level without a rider.
        if (this.biteCooldown > 0) {
            this.biteCooldown--;
        }

        int version = this.dragon.getCommandVersion();
        if (version != this.lastVersion) {
            // a new command starts from a fresh plan
            this.lastVersion = version;
            this.forget();
        }

        // a hostile core target is bitten before any order is followed
        if (StomachPardon.isHostileCore(this.dragon, this.dragon.m_5448_())) {
            this.bite(this.dragon.m_5448_());
            return;
        }

        // --- skills ----------------------------------------------------------
        if (this.dragon.hasBreathOrder()) {
            this.skill(this.dragon.getBreathTarget(), version);
            return;
        }

        // --- forced targets --------------------------------------------------
        LivingEntity victim = this.dragon.getForcedTarget();
        if (victim != null) {
            if (SoulfireTargeting.isHuntable(this.dragon, victim)) {
                this.fight(victim, version);
                return;
            }
            // A forced target that is no longer huntable is dropped together with the temporary
            // command. The same call then goes on to the errand and later checks.
            this.dragon.clearTemporaryCommand();
            this.forget();
        }

        // --- errands ---------------------------------------------------------
        if (this.dragon.getMoveTarget() != null) {
            this.errand(this.dragon.getMoveTarget(), version);
            return;
        }

        // --- nothing commanded: own target, then the standing order ----------
        LivingEntity automatic = this.dragon.m_5448_();
        if (SoulfireTargeting.isHuntable(this.dragon, automatic)) {
            this.fight(automatic, version);
            return;
        }
        this.order(version);
    }

    // --- skills ----------------------------------------------------------------

    private void skill(Vec3 point, int version) {
        if (point == null) {
            return;
        }
        double muzzleToAim = this.dragon.getMuzzlePosition().m_82554_(point);

        // A ground stance already held is kept up to the farther threshold,
        // so the stance does not flip at the edge of the range.
        boolean stickyGround = this.dragon.breathStance().isGround()
                && muzzleToAim <= GROUND_STANCE_GIVE_UP;
        boolean canTakeTheFloor = this.dragon.canHoldGroundStance()
                && muzzleToAim <= GROUND_BREATH_MAX_DISTANCE;
        // Between 23 and 30 blocks only a dragon already in a ground stance breathes from the
        // ground. Beyond 30 it always falls through to the hover or stand-near branches.
        if (stickyGround || canTakeTheFloor) {
            this.groundBreath(point, version);
            return;
        }

        // --- air stance: hover above the point when the sky over it is open ---
        if (SoulfireOrders.skyOpen(this.dragon.m_9236_(), BlockPos.m_274446_(point))) {
            this.hoverOver(point, version);
            return;
        }

        // --- no open sky: stand on the ground near the point ------------------
        this.standNear(point, version);
    }

    /**
     * Breathes on the point from the ground, walking closer while it is out
     * of range or the line from the muzzle is blocked.
     */
    private void groundBreath(Vec3 aim, int version) {
        // Sitting is cleared first, because the breath may walk.
        this.dragon.setSitting(false);
        if (this.dragon.isFlying() || this.dragon.isHovering()) {
            // a ground breath needs the dragon on the ground: bring it down
            FensaTor.LOGGER.warn(
                    "[Soulfire8B] a ground breath was reached with the animal in the air for {} - bringing it down",
                    this.dragon.m_20148_());
            this.dragon.stopFlight();
            this.dragon.setFlying(false);
            this.dragon.setHovering(false);
        }
        // Only horizontal distance is used, so a height difference alone never makes the dragon
        // walk.
        double distance = this.horizontalTo(aim);
        boolean lineIsClear = this.hasGroundBreathLine(aim);
        // Hysteresis: a walking dragon plants closer than a standing one starts walking.
        boolean walking = this.dragon.breathStance() == SoulfireDragonEntity.BreathStance.GROUND_WALK;
        // A walking dragon plants at 14 - 3 = 11 blocks, while a standing one starts walking only
        // beyond 14. Between 11 and 14 it keeps doing what it was doing.
        double plantAt = walking ? GROUND_BREATH_WALK_UNTIL - GROUND_STANCE_HYSTERESIS
                : GROUND_BREATH_WALK_UNTIL;
        boolean walk = distance > plantAt
                // a blocked line is walked around unless the dragon is already at the point
                || (!lineIsClear && distance > SPOT_DISTANCE);
        if (walk) {
            this.walkTo(aim, version);
        } else {
            this.dragon.holdStill();
        }
        this.dragon.pumpBreath(
                walk ? SoulfireDragonEntity.BreathStance.GROUND_WALK
                        : SoulfireDragonEntity.BreathStance.GROUND_STILL,
                aim);
        SoulfireBreath.tick(this.dragon, aim);
    }

    /** Whether the muzzle sees the point, or the first block hit lies right at it. */
    private boolean hasGroundBreathLine(Vec3 point) {
        Vec3 muzzle = this.dragon.getMuzzlePosition();
        HitResult hit = this.dragon.m_9236_().m_45547_(new ClipContext(muzzle, point,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this.dragon));
        // A block hit within 1.25 of the aim still counts as a clear line, since an aim on or
        // against a block face is met by that very block.
        return hit.m_6662_() != HitResult.Type.BLOCK || hit.m_82450_().m_82554_(point) < 1.25D;
    }

    /** Flies to a perch above the point and breathes down on it once there. */
    private void hoverOver(Vec3 point, int version) {
        // The perch is 15 blocks straight above the point. Within 3 blocks both horizontally and
        // vertically counts as being there.
        Vec3 perch = point.m_82520_(0.0D, 15.0D, 0.0D);
        double horizontal = this.horizontalTo(perch);
        if (horizontal > SPOT_DISTANCE
                || Math.abs(this.dragon.m_20186_() - perch.f_82480_) > SPOT_DISTANCE) {
            // not in position yet: the breath waits for arrival
            this.dragon.setHovering(false);
            this.dragon.flyTo(perch, version);
            return;
        }
        this.dragon.stopFlight();
        this.dragon.setFlying(false);
        this.dragon.setHovering(true);
        this.dragon.holdStill();
        this.dragon.setBreathStance(SoulfireDragonEntity.BreathStance.AIR_HOVER);
        SoulfireBreath.tick(this.dragon, point);
    }

    /**
     * Gets onto safe ground near a point that can not be breathed on from
     * the sky, and breathes from there once standing on it.
     */
    private void standNear(Vec3 point, int version) {
        // While a landing runs, nothing new is planned.
        if (this.dragon.isLanding()) {
            return;
        }
        Vec3 landing = this.landingSpot(point);
        // No spot, or a search still inside its 40-tick wait, leaves the dragon holding still.
        if (landing == null) {
            this.dragon.holdStill();
            return;
        }
        double horizontal = this.horizontalTo(landing);
        // already standing on the landing spot: breathe from here
        if (this.dragon.m_20096_() && horizontal <= SPOT_DISTANCE
                && Math.abs(this.dragon.m_20186_() - landing.f_82480_) < SPOT_DISTANCE) {
            this.groundBreath(point, version);
            return;
        }
        this.dragon.setHovering(false);
        // Beyond 15 blocks the dragon flies to 2 blocks above the spot. Closer, an airborne dragon
        // lands and a grounded one walks.
        if (horizontal > 15.0) {
            this.dragon.flyTo(landing.m_82520_(0.0D, 2.0D, 0.0D), version);
            return;
        }
        if (this.dragon.isFlying() || this.dragon.isHovering()) {
            this.dragon.landTo(landing, version);
            return;
        }
        this.walkTo(landing, version);
    }

    // --- weapons ---------------------------------------------------------------

    private void fight(LivingEntity victim, int version) {
        // aim at the middle of the body
        Vec3 centre = victim.m_20182_().m_82520_(0.0D, victim.m_20206_() * 0.5D, 0.0D);
        // This is the full distance to the entity. The far check below uses horizontal distance
        // only.
        double distance = this.dragon.m_20270_(victim);
        boolean airborne = this.dragon.isFlying() || this.dragon.isHovering();

        // --- bite when close, not far above the target, and in sight ----------
        if (distance <= 5.0D
                && this.dragon.m_20186_() - centre.f_82480_ < 2.5D
                && this.dragon.m_142582_(victim)) {
            this.bite(victim);
            return;
        }

        // --- ground breath when the target is in range and not far above ------
        if (!airborne && this.dragon.canHoldGroundStance()
                && !this.dragon.isLanding()
                && centre.f_82480_ - this.dragon.m_20186_() <= GROUND_TARGET_HEIGHT
                && this.dragon.getMuzzlePosition().m_82554_(centre) <= GROUND_BREATH_MAX_DISTANCE) {
            this.groundBreath(centre, version);
            return;
        }

        // --- a far target is reached by air ------------------------------------
        if (!airborne && distanceToFar(victim) > 15.0) {
            this.dragon.m_21573_().m_26573_();
            this.dragon.flyTo(centre, version);
            return;
        }

        if (airborne) {
            if (distance > 5.0D && distance > 12.0) {
                this.dragon.flyTo(centre, version);
            }
            if (distance <= 24.0D) {
                this.dragon.stopFlight();
                this.dragon.setFlying(false);
                this.dragon.setHovering(true);
                this.dragon.holdStill();
                this.dragon.setBreathStance(SoulfireDragonEntity.BreathStance.AIR_HOVER);
                SoulfireBreath.tick(this.dragon, centre);
            }
            return;
        }

        // --- on the ground: walk into range and breathe -----------------------
        if (distance <= 24.0D) {
            if (distance > GROUND_BREATH_WALK_UNTIL) {
                this.walkTo(victim.m_20182_(), version);
            } else {
                this.dragon.holdStill();
            }
            this.dragon.pumpBreath(this.horizontalTo(centre) > GROUND_BREATH_WALK_UNTIL
                    ? SoulfireDragonEntity.BreathStance.GROUND_WALK
                    : SoulfireDragonEntity.BreathStance.GROUND_STILL, centre);
            SoulfireBreath.tick(this.dragon, centre);
            return;
        }
        this.walkTo(victim.m_20182_(), version);
    }

    /** Horizontal distance to the victim. */
    private double distanceToFar(LivingEntity victim) {
        return this.horizontalTo(victim.m_20182_());
    }

    private void bite(LivingEntity victim) {
        this.dragon.stopFlight();
        this.dragon.m_21573_().m_26573_();
        this.dragon.aimAt(victim.m_146892_());
        this.dragon.m_20256_(this.dragon.m_20184_().m_82490_(0.35D));
        // If startBite returns false the cooldown stays at zero, so the bite is tried again on the
        // next call. A success blocks bites for 40 calls.
        if (this.biteCooldown <= 0 && this.dragon.startBite(victim)) {
            this.biteCooldown = BITE_COOLDOWN * 2;
        }
    }

    // --- errands ---------------------------------------------------------------

    /**
     * Carries out a move order: far targets are flown to at a pinned cruise
     * height and landed near, close ones are walked to, and a walk that
     * makes no progress is given up.
     */
    private void errand(Vec3 target, int version) {
        double horizontal = this.horizontalTo(target);
        boolean airborne = this.dragon.isFlying() || this.dragon.isHovering();
        if (!airborne && horizontal > 15.0) {
            this.dragon.m_21573_().m_26573_();
            this.dragon.flyTo(new Vec3(target.f_82479_,
                    this.cruiseHeight(target.f_82480_), target.f_82481_), version);
            return;
        }
        if (airborne) {
            if (this.dragon.isLanding()) {
                return;
            }
            if (horizontal > SPOT_DISTANCE) {
                this.dragon.flyTo(new Vec3(target.f_82479_,
                        this.cruiseHeight(target.f_82480_), target.f_82481_), version);
                return;
            }
            this.beginLanding(target, version);
            return;
        }
        if (horizontal <= SPOT_DISTANCE && Math.abs(this.dragon.m_20186_() - target.f_82480_) < SPOT_DISTANCE) {
            // Once arrival is reported, the plan is forgotten, clearing the counters and the
            // pinned cruise height. The dragon keeps standing on later calls.
            if (this.dragon.reportMoveArrival()) {
                this.forget();
            }
            this.stand(version);
            return;
        }
        this.walkTo(target, version);
        // Progress is only watched until arrival has been reported.
        if (!this.dragon.hasReportedMoveArrival()) {
            this.watchProgress(horizontal, target);
        }
    }

    /**
     * The height an errand flight cruises at: {@link #CRUISE_CLEARANCE}
     * above the destination or the current height, whichever is higher,
     * pinned for the rest of the errand.
     */
    private double cruiseHeight(double destinationY) {
        if (Double.isNaN(this.cruiseY)) {
            // For example, a destination at y 64 and a dragon at y 80 give max(70, 80) = 80. This
            // value is kept until forget().
            this.cruiseY = Math.max(destinationY + CRUISE_CLEARANCE, this.dragon.m_20186_());
        }
        return this.cruiseY;
    }

    /**
     * Walks to a target, asking for a new path at most every
     * {@link #REPATH_TICKS} ticks while a path is in progress. An airborne
     * dragon lands near the target first.
     */
    private void walkTo(Vec3 target, int version) {
        if (this.dragon.isLanding()) {
            return;
        }
        if (this.dragon.isFlying() || this.dragon.isHovering()) {
            this.beginLanding(target, version);
            return;
        }
        // A new path is asked for once the wait has run out or the current navigation reports it
        // is no longer under way. The wait then restarts at 20.
        if (this.repathTicks > 0 && !this.dragon.m_21573_().m_26571_()) {
            this.repathTicks--;
        } else {
            this.dragon.requestWalkTo(target);
            this.repathTicks = REPATH_TICKS;
        }
    }

    /** Gives up a move order whose target keeps getting no closer. */
    private void watchProgress(double horizontal, Vec3 target) {
        // Only a gain of more than 0.5 block counts as progress. 201 calls in a row without one
        // drop the order.
        if (horizontal < this.lastDistance - 0.5D) {
            this.lastDistance = horizontal;
            this.stuckTicks = 0;
            return;
        }
        this.stuckTicks++;
        if (this.stuckTicks > STUCK_LIMIT) {
            FensaTor.LOGGER.info(
                    "soulfire dragon {} can not reach its move order ({} blocks left, target {}): standing down",
                    this.dragon.m_20148_(), (int) horizontal, target);
            this.dragon.clearTemporaryCommand();
            this.forget();
        }
    }

    private double horizontalTo(Vec3 point) {
        // The point is measured at the dragon's own height, so only x and z count.
        return Math.sqrt(this.dragon.m_20275_(point.f_82479_, this.dragon.m_20186_(), point.f_82481_));
    }

    /** Lands on the safe surface nearest the point, or holds still when there is none. */
    private void beginLanding(Vec3 near, int version) {
        if (this.dragon.isLanding()) {
            return;
        }
        Vec3 safe = this.landingSpot(near);
        if (safe == null) {
            this.dragon.holdStill();
            // A warning is only logged when f_19797_ is a multiple of 100.
            if (this.dragon.f_19797_ % 100 == 0) {
                FensaTor.LOGGER.warn(
                        "[Soulfire7F] no loaded safe landing surface near {} for {}",
                        near, this.dragon.m_20148_());
            }
            return;
        }
        this.dragon.landTo(safe, version);
    }

    /**
     * Finds the nearest loaded, dry spot with a sturdy floor and room for the
     * dragon's body, at or below the dragon's height. A failed search is not
     * repeated for 40 ticks.
     */
    @Nullable
    private Vec3 landingSpot(Vec3 near) {
        if (this.dragon.f_19797_ < this.noLandingSearchUntil) {
            return null;
        }
        // top is the floored current height, so spots above the dragon are never tried.
        int top = (int) Math.floor(this.dragon.m_20186_());
        int bottom = Math.max(this.dragon.m_9236_().m_141937_() + 1, top - LANDING_MAX_DROP);
        BlockPos centre = BlockPos.m_274446_(near);
        // The height loop is outermost, so the highest layer with any fitting spot wins, even over
        // a closer ring lower down. With the dragon at y 100 the layers run from 100 down to the
        // larger of the world bottom + 1 and 100 - 192 = -92.
        for (int y = top; y >= bottom; y--) {
            for (int radius = 0; radius <= LANDING_SEARCH; radius++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // only the edge of the ring at this radius
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                            continue;
                        }
                        BlockPos feet = new BlockPos(centre.m_123341_() + dx, y, centre.m_123343_() + dz);
                        // Both the feet block and the floor block have to be loaded.
                        if (!this.dragon.m_9236_().m_46805_(feet) || !this.dragon.m_9236_().m_46805_(feet.m_7495_())) {
                            continue;
                        }
                        if (!this.dragon.m_9236_().m_8055_(feet.m_7495_()).m_60783_(this.dragon.m_9236_(), feet.m_7495_(), Direction.UP)) {
                            continue;
                        }
                        if (!this.dragon.m_9236_().m_6425_(feet).m_76178_()) {
                            continue;
                        }
                        // the dragon's whole body has to fit there
                        Vec3 at = Vec3.m_82539_(feet);
                        AABB atBody = this.dragon.m_20191_().m_82386_(
                                at.f_82479_ - this.dragon.m_20185_(),
                                at.f_82480_ - this.dragon.m_20186_(),
                                at.f_82481_ - this.dragon.m_20189_());
                        if (!this.dragon.m_9236_().m_45756_(this.dragon, atBody)) {
                            continue;
                        }
                        return at;
                    }
                }
            }
        }
        // After a failed search every call returns null for the next 40 ticks. forget() clears
        // this wait, so a new command searches again at once.
        this.noLandingSearchUntil = this.dragon.f_19797_ + 40;
        return null;
    }

    // --- standing orders -------------------------------------------------------

    private void order(int version) {
        switch (this.dragon.getOrderMode()) {
            case FOLLOW -> this.follow(version);
            case HOLD -> this.hold(version);
            case PATROL -> this.patrol(version);
            case FREE_ATTACK -> this.hunt(version);
            default -> {
            }
        }
    }

    private void follow(int version) {
        Player queen = this.queen();
        // A missing owner, one failing the m_6084_ check, or one in another level makes the
        // follower stand.
        if (queen == null || !queen.m_6084_() || queen.m_9236_() != this.dragon.m_9236_()) {
            this.stand(version);
            return;
        }
        Vec3 difference = this.dragon.m_20182_().m_82546_(queen.m_20182_());
        Vec3 lateral = new Vec3(difference.f_82479_, 0, difference.f_82481_);
        double distance = lateral.m_82553_();
        // the stop distance grows with the dragon's width
        double stop = Math.max(FOLLOW_MIN_STOP, this.dragon.m_20205_() * 4.0D + 6.0D);
        boolean floor = this.queenStandsOnAFloor(queen);
        // With a stop of 18, an idle follower stays put until the owner is past 23. This keeps it
        // from starting and stopping at one edge.
        double restart = stop + FOLLOW_RESUME_GAP;
        // re-plan when the owner moved or started or stopped standing on a floor
        boolean newPlan = this.followOwnerPosition == null
                || this.followOwnerPosition.m_82557_(queen.m_20182_()) > 4.0D
                || floor != this.followOwnerGrounded;
        // A squared distance over 4 means the owner moved more than 2 blocks. A new plan also
        // clears the follow counters and the pinned follow cruise height.
        if (newPlan) {
            this.dragon.cancelLandingForFollow();
            this.followOwnerPosition = queen.m_20182_();
            this.followOwnerGrounded = floor;
            // When the dragon is almost straight above the owner, the lateral length is near zero.
            // A unit vector built from an angle of the owner is used instead of dividing by it.
            Vec3 outwards = distance > 1.0E-3D
                    ? lateral.m_82490_(1.0D / distance)
                    : new Vec3(Math.cos(Math.toRadians(queen.m_146908_())), 0.0D,
                    Math.sin(Math.toRadians(queen.m_146908_())));
            Vec3 formation = queen.m_20182_().m_82549_(outwards.m_82490_(stop));
            this.followDestination = floor ? this.followStandSite(formation, queen, stop) : null;
            this.followCruiseY = NO_CRUISE;
            this.repathTicks = 0;
            this.followFailures = 0;
            this.followStalled = 0;
            this.followBestDistance = Double.MAX_VALUE;
        }
        // The site counts as reached within 1.5 blocks (squared 2.25), and only while the owner is
        // no farther than the restart distance.
        boolean reachedPost = this.followDestination != null
                && this.dragon.m_20182_().m_82557_(this.followDestination) <= FOLLOW_POST_TOLERANCE * FOLLOW_POST_TOLERANCE
                && distance <= restart;
        // on the ground level with the owner, and either at the stand site or
        // in sight of the owner within the stop (or, while idle, restart) distance
        if (floor && this.dragon.m_20096_()
                && Math.abs(this.dragon.m_20186_() - queen.m_20186_()) <= 2.0D
                && (reachedPost
                || (this.followVisible(this.dragon.m_20182_(), queen.m_20182_())
                && (distance <= stop + 1.0E-3D || (this.followIdle && distance <= restart))))) {
            this.followIdle = true;
            this.followAirRecovery = false;
            this.followStalled = 0;
            this.followFailures = 0;
            this.followBestDistance = Double.MAX_VALUE;
            // stand() is called only while a path, flight, landing or leftover motion above 1.0E-4
            // remains, so an already still follower is left alone.
            if (!this.dragon.m_21573_().m_26571_() || this.dragon.isFlying() || this.dragon.isHovering()
                    || this.dragon.isLanding() || this.dragon.m_20184_().m_165925_() > 1.0E-4D) {
                this.stand(version);
            }
            return;
        }
        this.followIdle = false;
        if (this.followDestination == null) {
            // no stand site: hover beside the owner
            this.hoverBeside(queen, version, lateral, distance, stop);
            return;
        }
        if (this.dragon.isLanding()) {
            return;
        }
        double remaining = this.dragon.m_20182_().m_82554_(this.followDestination);
        // Only a gain of more than 0.5 block resets the stall count, so 60 calls of creeping also
        // trigger air recovery.
        if (remaining < this.followBestDistance - 0.5D) {
            this.followBestDistance = remaining;
            this.followStalled = 0;
        } else {
            this.followStalled++;
        }
        // switch to flying when the stand site is at another height, far away,
        // unreachable by path, or the walk stopped making progress
        if (Math.abs(this.dragon.m_20186_() - this.followDestination.f_82480_) > 2.0D
                || distance - stop > 15.0D
                || (this.followFailures >= 2 && this.repathTicks <= 0)
                || this.followStalled >= 60) {
            // Once set, air recovery stays on until the follower goes idle or the plan is
            // forgotten. Failed paths only count here after the repath wait has run out.
            this.followAirRecovery = true;
        }
        if (this.followAirRecovery || this.dragon.isFlying() || this.dragon.isHovering()) {
            this.dragon.setHovering(false);
            if (!this.dragon.m_21573_().m_26571_()) {
                this.dragon.m_21573_().m_26573_();
            }
            // the cruise height is computed once per plan
            if (Double.isNaN(this.followCruiseY)) {
                this.followCruiseY = this.followCruiseHeight(this.followDestination);
            }
            // Within 1.5 blocks horizontally of the site, and still off the ground, the follower
            // lands instead of flying on.
            if (this.horizontalTo(this.followDestination) <= FOLLOW_POST_TOLERANCE
                    && !this.dragon.m_20096_()) {
                this.dragon.landTo(this.followDestination, version);
            } else {
                // climb straight up to the cruise height first, then fly over
                Vec3 station = this.dragon.m_20186_() < this.followCruiseY - 1.0D
                        ? new Vec3(this.dragon.m_20185_(), this.followCruiseY, this.dragon.m_20189_())
                        : new Vec3(this.followDestination.f_82479_, this.followCruiseY,
                        this.followDestination.f_82481_);
                this.dragon.flyTo(station, version);
            }
        } else {
            if (this.repathTicks > 0) {
                this.repathTicks--;
                return;
            }
            this.dragon.requestWalkTo(this.followDestination);
            // count paths that can not reach the stand site
            Path path = this.dragon.m_21573_().m_26570_();
            if (path != null && path.m_77403_()) {
                this.followFailures = 0;
            } else {
                // Two failures in a row, with the repath wait over, send the follower into the
                // air.
                this.followFailures++;
            }
            this.repathTicks = REPATH_TICKS;
        }
    }

    /**
     * Finds a stand site for a follower: searched in rings around the
     * formation point and then around the owner, within the stop distance
     * of the owner, in sight of it, not overlapping it, fully supported by
     * sturdy blocks and free of collisions.
     */
    @Nullable
    private Vec3 followStandSite(Vec3 formation, Player queen, double stop) {
        Vec3 owner = queen.m_20182_();
        // The formation point is tried first, so the owner-centred rings only serve when no site
        // exists on the dragon's side of the owner.
        for (Vec3 centre : new Vec3[]{formation, owner}) {
            for (int ring = 0; ring <= 4; ring++) {
                for (int dx = -ring; dx <= ring; dx++) {
                    for (int dz = -ring; dz <= ring; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                            continue;
                        }
                        BlockPos base = BlockPos.m_274446_(centre).m_7918_(dx, 0, dz);
                        // Each column is tried at the base height and one block lower, so a site
                        // one step below the owner also counts.
                        for (int dy = 0; dy >= -1; dy--) {
                            Vec3 at = Vec3.m_82539_(base.m_7918_(0, dy, 0));
                            if (at.m_82546_(owner).m_165924_() > stop
                                    || !this.followVisible(at, owner)) {
                                continue;
                            }
                            AABB box = this.dragon.m_20191_().m_82383_(at.m_82546_(this.dragon.m_20182_()));
                            // The owner's box is widened by 0.1 horizontally, so a site flush
                            // against the owner is refused.
                            if (box.m_82381_(queen.m_20191_().m_82377_(0.1D, 0.0D, 0.1D))) {
                                continue;
                            }
                            // every block under the body has to be loaded and sturdy
                            boolean supported = true;
                            // The 1.0E-3 inset keeps a box edge lying exactly on a block boundary
                            // from pulling in the neighbouring column. Every column under the body
                            // is checked, not only the centre.
                            for (int x = (int) Math.floor(box.f_82288_ + 1.0E-3D);
                                    x <= (int) Math.floor(box.f_82291_ - 1.0E-3D); x++) {
                                for (int z = (int) Math.floor(box.f_82290_ + 1.0E-3D);
                                        z <= (int) Math.floor(box.f_82293_ - 1.0E-3D); z++) {
                                    BlockPos below = new BlockPos(x, base.m_123342_() + dy - 1, z);
                                    if (!this.dragon.m_9236_().m_46805_(below)
                                            || !this.dragon.m_9236_().m_8055_(below).m_60783_(this.dragon.m_9236_(), below, Direction.UP)) {
                                        supported = false;
                                    }
                                }
                            }
                            if (supported && this.dragon.m_9236_().m_45756_(this.dragon, box)) {
                                return at;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /** Whether nothing blocks the line one block above both points. */
    private boolean followVisible(Vec3 from, Vec3 owner) {
        return this.dragon.m_9236_().m_45547_(new ClipContext(
                from.m_82520_(0.0D, 1.0D, 0.0D), owner.m_82520_(0.0D, 1.0D, 0.0D),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this.dragon)).m_6662_()
                == HitResult.Type.MISS;
    }

    /**
     * A cruise height 6 blocks above every colliding block on the straight
     * line to the destination, capped below the build height.
     */
    private double followCruiseHeight(Vec3 destination) {
        double height = Math.max(this.dragon.m_20186_(), destination.f_82480_ + 6.0D);
        Vec3 start = this.dragon.m_20182_();
        int steps = Math.min(64, Math.max(1, (int) Math.ceil(start.m_82546_(destination).m_165924_())));
        // i runs from 0 to steps inclusive, so both ends are sampled. A 100-block trip is capped
        // at 64 steps, which gives 65 samples.
        for (int i = 0; i <= steps; i++) {
            Vec3 at = start.m_165921_(destination, (double) i / steps);
            for (int y = (int) Math.floor(Math.min(start.f_82480_, destination.f_82480_));
                    y <= Math.min(this.dragon.m_9236_().m_151558_() - 1, Math.max(start.f_82480_, destination.f_82480_) + 32.0D); y++) {
                BlockPos pos = BlockPos.m_274561_(at.f_82479_, y, at.f_82481_);
                if (this.dragon.m_9236_().m_46805_(pos)
                        && !this.dragon.m_9236_().m_8055_(pos).m_60812_(this.dragon.m_9236_(), pos).m_83281_()) {
                    // y + 1 is the top of the colliding block, so the height ends 6 blocks above
                    // it.
                    height = Math.max(height, y + 1.0D + 6.0D);
                }
            }
        }
        // The cap keeps the dragon's full height plus one block under the build limit.
        return Math.min(height, this.dragon.m_9236_().m_151558_() - this.dragon.m_20206_() - 1.0F);
    }

    /**
     * Hovers at the stop distance beside the owner, {@link #FOLLOW_AIR_HEIGHT}
     * above it, flying there first when farther away.
     */
    private void hoverBeside(Player queen, int version, Vec3 lateral, double distance, double stop) {
        this.dragon.cancelLandingForFollow();
        Vec3 outwards = distance > 1.0E-3D
                ? lateral.m_82490_(1.0D / distance)
                : new Vec3(Math.cos(Math.toRadians(queen.m_146908_())), 0.0D,
                Math.sin(Math.toRadians(queen.m_146908_())));
        Vec3 station = queen.m_20182_().m_82549_(outwards.m_82490_(stop)).m_82520_(0.0D, FOLLOW_AIR_HEIGHT, 0.0D);
        double gap = this.dragon.m_20182_().m_82554_(station);
        if (gap > 2.5D) {
            this.dragon.setHovering(false);
            this.dragon.flyTo(station, version);
            return;
        }
        this.dragon.stopFlight();
        this.dragon.setFlying(false);
        this.dragon.setHovering(true);
        this.dragon.holdStill();
    }

    /**
     * Whether the owner stands on a floor, so the follower may walk.
     *
     * @return {@code true} when the owner is on the ground or has a sturdy
     *         block at most {@link #QUEEN_FLOOR_DEPTH} blocks below its feet
     */
    private boolean queenStandsOnAFloor(Player queen) {
        if (queen.m_21255_() || queen.m_20159_() || queen.m_20069_() || queen.m_20077_()) {
            // gliding, riding or in water or lava
            return false;
        }
        if (queen.m_20096_()) {
            return true;
        }
        BlockPos feet = queen.m_20183_();
        for (int depth = 1; depth <= QUEEN_FLOOR_DEPTH; depth++) {
            BlockPos below = feet.m_6625_(depth);
            if (queen.m_9236_().m_8055_(below).m_60783_(queen.m_9236_(), below, Direction.UP)) {
                return true;
            }
        }
        return false;
    }

    private void hold(int version) {
        BlockPos post = this.dragon.getAnchor();
        if (post == null) {
            // Without an anchor, the current block becomes the post and the dragon stands this
            // call.
            this.dragon.setAnchor(this.dragon.m_20183_());
            this.stand(version);
            return;
        }
        Vec3 spot = Vec3.m_82539_(post);
        double horizontal = this.horizontalTo(spot);
        if (horizontal <= SPOT_DISTANCE && this.dragon.m_20096_()) {
            this.dragon.setAnchor(this.dragon.m_20183_()); // wherever the body really sits
            this.dragon.stopFlight();
            this.dragon.setFlying(false);
            this.dragon.setHovering(false);
            this.dragon.setSitting(true);
            this.dragon.m_21573_().m_26573_();
            return;
        }
        this.dragon.setSitting(false);
        // Beyond 15 blocks the post is flown to, aiming 2 blocks above its centre.
        if (horizontal > 15.0) {
            this.dragon.flyTo(spot.m_82520_(0, 2.0, 0), version);
            return;
        }
        this.walkTo(spot, version);
    }

    private void patrol(int version) {
        BlockPos post = this.dragon.getAnchor();
        if (post == null) {
            this.dragon.setAnchor(this.dragon.m_20183_());
            this.stand(version);
            return;
        }
        this.dragon.setSitting(false);
        if (this.horizontalTo(Vec3.m_82539_(post)) > 15.0) {
            // Clearing the point means a fresh one is drawn once the dragon is back within range.
            this.patrolPoint = null;
            this.dragon.flyTo(Vec3.m_82539_(post).m_82520_(0.0D, 2.0D, 0.0D), version);
            return;
        }
        // A new point is drawn when none is set, after 120 calls on one point, or on reaching it.
        // patrolTicks only counts up while a point exists.
        if (this.patrolPoint == null || this.patrolTicks++ > PATROL_TICKS || this.horizontalTo(this.patrolPoint) <= SPOT_DISTANCE) {
            double angle = this.dragon.m_217043_().m_188500_() * Math.PI * 2.0D;
            // The radius runs from 2 up to just under 10 blocks around the anchor's centre, at the
            // anchor's y.
            double radius = 2.0D + this.dragon.m_217043_().m_188500_() * PATROL_RADIUS;
            this.patrolPoint = new Vec3(post.m_123341_() + 0.5D + Math.cos(angle) * radius, post.m_123342_(),
                    post.m_123343_() + 0.5D + Math.sin(angle) * radius);
            this.patrolTicks = 0;
        }
        this.walkTo(this.patrolPoint, version);
    }

    private void hunt(int version) {
        LivingEntity victim = this.dragon.m_5448_();
        if (victim != null && SoulfireTargeting.isHuntable(this.dragon, victim)) {
            this.fight(victim, version);
            return;
        }
        // Free attack without a huntable target patrols around the anchor.
        this.patrol(version);
    }

    /** Stops on the ground, or lands below the current position when airborne. */
    private void stand(int version) {
        if (this.dragon.isLanding()) {
            return;
        }
        if (this.dragon.isFlying() || this.dragon.isHovering()) {
            this.beginLanding(this.dragon.m_20182_(), version);
            return;
        }
        this.dragon.m_21573_().m_26573_();
        this.dragon.m_20256_(this.dragon.m_20184_().m_82542_(0.6, 1.0, 0.6));
    }

    @Nullable
    private Player queen() {
        UUID owner = this.dragon.getOwnerUuid();
        if (owner == null) {
            return null;
        }
        Player player = this.dragon.m_9236_().m_46003_(owner);
        if (player != null) {
            return player;
        }
        // Falls back to a second lookup through the server level, and only a Player result is
        // used.
        return this.dragon.m_9236_() instanceof ServerLevel server && server.m_8791_(owner) instanceof Player standIn
                ? standIn : null;
    }
}
