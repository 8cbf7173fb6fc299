/*
 * Runs the held charge of a transformed queen. press() starts it along the player's flat facing.
 * Each tick() call then turns the heading a limited amount, breaks a corridor ahead, moves the
 * player, strikes living entities in the swept box once each, and takes food at an interval. All
 * charge state lives in QueenBeastState and is shared by press, release, cancel and tick, and
 * end() is the only place that clears the active flag and tells the client. A hard stop from the
 * corridor scan ends the charge with an explosion and sets a blocked flag, and that flag refuses
 * press() until release() runs or tick() counts past BLOCK_FALLBACK_TICKS.
 */
package fensator.beast;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import fensator.FensaTor;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CBeastChargeStatePacket;
import fensator.player.QueenDataCapability;

public final class QueenBeastCharge {
    /**
     * Upper bound on how long the blocked flag survives without a release(). The test is strictly
     * greater, so a flag set at count 0 clears during the 201st tick() call.
     */
    private static final int BLOCK_FALLBACK_TICKS = 200;

    private QueenBeastCharge() {
    }

    /**
     * Starts only when usable() passes, no charge is active or blocked, and the food value from
     * the player's FoodData is above zero. The hit set is emptied so that targets struck in an
     * earlier charge can be hit again.
     */
    public static void press(ServerPlayer player) {
        QueenBeastState state = usable(player);

        if (state == null) return;

        if (state.isChargeActive() || state.isChargeBlocked()) return;

        if (player.m_36324_().m_38702_() <= 0) return;

        state.setChargeActive(true);
        state.setChargeActiveTicks(0);
        // steer() turns from this stored heading, so it must be set before the first tick().
        state.setChargeDirection(QueenBeastJump.horizontalForward(player));
        state.getChargeHits().clear();

        syncState(player, true);
    }

    /**
     * Clears the blocked flag whether or not a charge is active, so a press() after a hard impact
     * can start again. It reads the state through QueenBeastState.of rather than usable(), so it
     * still resets state when the guards in usable() would fail.
     */
    public static void release(ServerPlayer player) {
        QueenBeastState state = QueenBeastState.of(player).orElse(null);

        if (state == null) return;

        state.setChargeBlocked(false);
        state.setChargeBlockedTicks(0);

        if (state.isChargeActive()) {
            end(player, state);
        }
    }

    /**
     * Unlike release(), it calls end() unconditionally. end() returns early when nothing is
     * active, so no packet is sent in that case.
     */
    public static void cancel(ServerPlayer player) {
        QueenBeastState state = QueenBeastState.of(player).orElse(null);

        if (state == null) return;

        state.setChargeBlocked(false);
        end(player, state);
    }

    /**
     * The blocked countdown advances on every call, even with no charge active. A running charge
     * is then checked against the same five guards as usable() and ended if any of them fails.
     */
    public static void tick(ServerPlayer player, QueenBeastState state) {
        if (state.isChargeBlocked()) {
            state.setChargeBlockedTicks(state.getChargeBlockedTicks() + 1);

            if (state.getChargeBlockedTicks() > BLOCK_FALLBACK_TICKS) {
                state.setChargeBlocked(false);
                state.setChargeBlockedTicks(0);
            }
        }

        if (!state.isChargeActive()) return;

        if (!player.m_6084_()
                || player.m_5833_()
                || player.m_20159_()
                || !QueenDataCapability.isQueen(player)
                || !QueenBeastState.isTransformed(player)) {
            end(player, state);
            return;
        }

        // Steering runs before the motion is built, so this call's movement already uses the
        // turned heading.
        QueenBeastTuning.Charge tuning = QueenBeastTuning.get().charge();
        Vec3 direction = steer(player, state, tuning.maxTurnPerTick());
        ServerLevel level = (ServerLevel) player.m_9236_();
        AABB body = player.m_20191_();

        // The tuned speed scales the unit heading into one call's horizontal step. The middle
        // value is a placeholder that is replaced when the motion is applied below.
        Vec3 motion = new Vec3(
                direction.f_82479_ * tuning.speed(),
                0.0D,
                direction.f_82481_ * tuning.speed()
        );

        // Breaks blocks in the corridor ahead under the CHARGE rule profile, up to
        // BEAST_CHARGE_MAX_BLOCKS_PER_TICK per call. The scan's hardStop() and pendingBreakable()
        // flags decide what follows.
        QueenBeastMovementCorridor.Scan scan = QueenBeastMovementCorridor.destroy(
                level,
                player,
                body,
                motion,
                QueenBeastConstants.BEAST_CORRIDOR_MARGIN_HORIZONTAL,
                QueenBeastConstants.BEAST_CORRIDOR_MARGIN_TOP,
                QueenBeastTuning.RuleProfile.CHARGE,
                QueenBeastConstants.BEAST_CHARGE_MAX_BLOCKS_PER_TICK
        );

        // A hard stop returns before any movement, hits or food cost for this call.
        if (scan.hardStop()) {
            hardImpact(player, state, direction);
            return;
        }

        // Tests whether the body box, shifted by one step, fits after the breaking. When it does
        // not fit, the player holds in place for this call.
        boolean advancing = QueenBeastMovementCorridor.canOccupy(
                level,
                player,
                body.m_82386_(motion.f_82479_, 0.0D, motion.f_82481_)
        );

        // Holding with no breakable blocks pending is only logged. The charge stays active and is
        // tried again on the next call.
        if (!advancing
                && !scan.pendingBreakable()) {
            QueenBeastMovementCorridor.warn(
                    "charge held at " + player.m_20183_()
                            + " without a rule source, nothing was broken"
            );
        }

        if (!advancing) {
            motion = Vec3.f_82478_;
        }

        // Only the horizontal parts come from the charge. The middle argument is copied unchanged
        // from the player's m_20184_ vector.
        player.m_20334_(motion.f_82479_, player.m_20184_().f_82480_, motion.f_82481_);
        player.f_19864_ = true;
        player.f_19812_ = true;

        // When held, the motion is zero, so reached equals body.
        AABB reached = body.m_82386_(motion.f_82479_, 0.0D, motion.f_82481_);

        // Sweeps from the previous call's box, or the current box on the first call, to the
        // reached box with a 0.2 margin argument. This catches entities passed between calls.
        AABB sweep = QueenBeastMovementCorridor.entitySweep(
                state.getLastBody() != null
                        ? state.getLastBody()
                        : body,
                reached,
                0.2D
        );

        hitTargets(level, player, state, sweep, direction);

        // Saved after the sweep so that the next call sweeps from this box.
        state.setLastBody(body);

        // Active ticks and food cost advance only while moving. Being held against blocks
        // therefore costs no food and does not move the food schedule.
        if (advancing) {
            state.setChargeActiveTicks(state.getChargeActiveTicks() + 1);
            payFood(player, state);
        }
    }

    /**
     * Returns at once unless a charge is active, so the client gets false only after press() sent
     * true. The blocked flag and the last body box are left untouched.
     */
    private static void end(ServerPlayer player, QueenBeastState state) {
        if (!state.isChargeActive()) {
            return;
        }

        state.setChargeActive(false);
        state.setChargeActiveTicks(0);
        state.setChargeDirection(Vec3.f_82478_);
        state.getChargeHits().clear();

        syncState(player, false);
    }

    /**
     * Turns the stored heading toward the player's flat facing by at most maximumTurnPerTick
     * degrees per call, using atan2 of the two horizontal components. For example, a heading at
     * 0°, a facing at 10° and a limit of 3 give turns of 3, 3, 3 and then 1 degree, reaching 10°
     * on the fourth call.
     */
    private static Vec3 steer(ServerPlayer player, QueenBeastState state, double maximumTurnPerTick) {
        Vec3 wanted = QueenBeastJump.horizontalForward(player);
        Vec3 current = state.getChargeDirection();

        // A heading with squared length under 1e-6 has no usable angle, so the facing is adopted
        // immediately.
        if (current.m_82556_() < 1.0E-6D) {
            state.setChargeDirection(wanted);
            return wanted;
        }

        double currentAngle = Math.atan2(current.f_82481_, current.f_82479_);
        double wantedAngle = Math.atan2(wanted.f_82481_, wanted.f_82479_);

        double turn = Mth.m_14008_(
                Mth.m_14175_(Math.toDegrees(wantedAngle - currentAngle)),
                -maximumTurnPerTick,
                maximumTurnPerTick
        );

        double next = currentAngle + Math.toRadians(turn);

        // Rebuilding the heading from cos and sin keeps it at unit length, so the speed scaling in
        // tick() stays exact.
        Vec3 direction = new Vec3(Math.cos(next), 0.0D, Math.sin(next));

        state.setChargeDirection(direction);

        return direction;
    }

    /**
     * The id from m_20148_ is added to the hit set before damage is tried, so each entity is tried
     * at most once per charge, even when the damage call returns false. Knockback and the count
     * apply only when the damage call returns true.
     */
    private static int hitTargets(
            ServerLevel level,
            ServerPlayer player,
            QueenBeastState state,
            AABB swept,
            Vec3 direction
    ) {
        QueenBeastTuning.Charge tuning = QueenBeastTuning.get().charge();
        int hits = 0;

        for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                swept,
                candidate -> isCandidate(player, candidate)
        )) {
            if (!state.getChargeHits().add(target.m_20148_())) continue;

            if (target.m_6469_(
                    QueenBeastDamageTypes.charge(player),
                    (float) tuning.damage()
            )) {
                // Knockback follows the charge heading scaled by knockForward, with knockUp as the
                // middle value.
                target.m_5997_(
                        direction.f_82479_ * tuning.knockForward(),
                        tuning.knockUp(),
                        direction.f_82481_ * tuning.knockForward()
                );

                target.f_19864_ = true;
                hits++;
            }
        }

        return hits;
    }

    /**
     * The front point uses the direction passed in, so it is unaffected by end() resetting the
     * stored heading.
     */
    private static void hardImpact(
            ServerPlayer player,
            QueenBeastState state,
            Vec3 direction
    ) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        QueenBeastTuning.Charge tuning = QueenBeastTuning.get().charge();
        Vec3 at = frontPosition(player, direction);

        // end() must run first because it returns early when the charge is inactive. Setting
        // blocked afterwards then starts the fallback count from zero.
        end(player, state);

        state.setChargeBlocked(true);
        state.setChargeBlockedTicks(0);

        level.m_254849_(
                player,
                at.f_82479_,
                at.f_82480_,
                at.f_82481_,
                (float) tuning.explosionPower(),
                Level.ExplosionInteraction.TNT
        );

        FensaTor.LOGGER.debug(
                "[charge] hard impact at {} {} {}",
                at.f_82479_,
                at.f_82480_,
                at.f_82481_
        );
    }

    /**
     * Moves (m_20205_ / 2 + 0.6) along the heading and up by half of m_20206_. With values 3.0 and
     * 2.1, that is 2.1 ahead and 1.05 up.
     */
    private static Vec3 frontPosition(ServerPlayer player, Vec3 direction) {
        return player.m_20182_()
                .m_82549_(direction.m_82490_(player.m_20205_() / 2.0D + 0.6D))
                .m_82520_(0.0D, player.m_20206_() * 0.5D, 0.0D);
    }

    /**
     * Food is taken when the active tick count is a multiple of foodInterval, and an interval of
     * zero or less turns the cost off. With an interval of 20 and a cost of 1, one point is taken
     * on active ticks 20, 40 and 60. A result clamped to zero ends the charge and forces an
     * untransform with the STARVING cause.
     */
    private static void payFood(ServerPlayer player, QueenBeastState state) {
        QueenBeastTuning.Charge tuning = QueenBeastTuning.get().charge();

        if (tuning.foodInterval() <= 0
                || state.getChargeActiveTicks() % tuning.foodInterval() != 0) {
            return;
        }

        FoodData food = player.m_36324_();
        int remaining = Math.max(food.m_38702_() - tuning.foodCost(), 0);

        food.m_38705_(remaining);

        if (remaining <= 0) {
            end(player, state);

            QueenBeastController.forceUntransform(
                    player,
                    QueenBeastController.RevertCause.STARVING
            );
        }
    }

    private static void syncState(ServerPlayer player, boolean active) {
        HungryCraftNetwork.sendToPlayer(
                new S2CBeastChargeStatePacket(active),
                player
        );
    }

    /**
     * Rejects the attacker and any entity failing the m_213877_ or m_6084_ checks. Players must
     * also fail m_5833_ and pass the attacker's m_7099_ test, and every other living entity
     * passes.
     */
    private static boolean isCandidate(ServerPlayer attacker, LivingEntity candidate) {
        if (candidate == attacker
                || candidate.m_213877_()
                || !candidate.m_6084_()) {
            return false;
        }

        if (candidate instanceof Player otherPlayer) {
            return !otherPlayer.m_5833_()
                    && attacker.m_7099_(otherPlayer);
        }

        return true;
    }

    /**
     * Returns null when any guard fails or no state is attached, so press() does nothing in those
     * cases.
     */
    private static QueenBeastState usable(ServerPlayer player) {
        if (!player.m_6084_()
                || player.m_5833_()
                || player.m_20159_()
                || !QueenDataCapability.isQueen(player)
                || !QueenBeastState.isTransformed(player)) {
            return null;
        }

        return QueenBeastState.of(player).orElse(null);
    }
}
