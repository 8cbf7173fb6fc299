/*
 * Implements a charged jump. press stores the game time in QueenBeastState, and release turns the
 * elapsed ticks into a launch and then arms or disarms a stomp. A start time below zero means no
 * charge is in progress, so release without press does nothing. A second press while charging
 * keeps the first start time.
 */
package fensator.beast;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import fensator.player.QueenDataCapability;

public final class QueenBeastJump {
    private QueenBeastJump() {
    }

    public static void press(ServerPlayer player) {
        QueenBeastState data = usable(player);
        if (data == null || data.getJumpChargeStartGameTime() >= 0L) {
            return;
        }
        data.setJumpChargeStartGameTime(player.m_9236_().m_46467_());
    }

    /**
     * Clears the charge before the ground and passenger check, so a release that launches nothing
     * still resets the state.
     */
    public static void release(ServerPlayer player) {
        QueenBeastState data = usable(player);
        if (data == null || data.getJumpChargeStartGameTime() < 0L) {
            return;
        }

        long heldTicks = player.m_9236_().m_46467_() - data.getJumpChargeStartGameTime();
        data.setJumpChargeStartGameTime(-1L);

        if (!player.m_20096_() || player.m_20159_()) {
            return;
        }

        QueenBeastTuning.Jump jump = QueenBeastTuning.get().jump();

        // For example, 10 held ticks with maxChargeTicks 20 gives power 0.5.
        float power = chargePower(heldTicks, jump.maxChargeTicks());
        // Power picks a point between minVertical and maxVertical. Power 0 gives the minimum and
        // power 1 gives the maximum.
        double vertical = Mth.m_14139_(power, jump.minVertical(), jump.maxVertical());
        // Forward push scales with current motion, so a player standing still jumps straight up.
        double forwardSpeed = jump.forwardVelocity() * forwardFactor(player);
        Vec3 forward = horizontalForward(player);

        player.m_20334_(
                forward.f_82479_ * forwardSpeed,
                vertical,
                forward.f_82481_ * forwardSpeed
        );
        player.f_19864_ = true;
        player.f_19812_ = true;

        // Strong jumps arm a stomp with their power. A weaker jump disarms it and zeroes the
        // power, so no stomp carries over from an earlier jump.
        if (power >= jump.minStompCharge()) {
            data.setStompArmed(true);
            data.setStompPower(power);
        } else {
            data.setStompArmed(false);
            data.setStompPower(0.0F);
        }
    }

    /**
     * Zero or negative ticks, or a non-positive max, give 0. The ratio is clamped, so 30 ticks
     * with max 20 gives 1.0.
     */
    public static float chargePower(long heldTicks, int maxChargeTicks) {
        if (heldTicks <= 0L || maxChargeTicks <= 0) {
            return 0.0F;
        }
        return Mth.m_14036_((float) heldTicks / (float) maxChargeTicks, 0.0F, 1.0F);
    }

    /**
     * Drops the vertical part of the look vector. If little is left, as when looking straight up,
     * it uses a direction built from m_146908_ before normalizing.
     */
    public static Vec3 horizontalForward(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (forward.m_82556_() < 0.0001D) {
            forward = Vec3.m_82498_(0.0F, player.m_146908_());
        }
        return forward.m_82541_();
    }

    private static double forwardFactor(ServerPlayer player) {
        // The motion length m_165924_ reports is multiplied by 5 and clamped to 0..1: 0.1 gives
        // 0.5, and anything from 0.2 up gives the full forwardVelocity.
        return Mth.m_14008_(player.m_20184_().m_165924_() * 5.0D, 0.0D, 1.0D);
    }

    /**
     * Returns null unless the player passes the live check, is a queen, is transformed, and has
     * beast state attached.
     */
    private static QueenBeastState usable(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_() || !QueenDataCapability.isQueen(player)
                || !QueenBeastState.isTransformed(player)) {
            return null;
        }
        return QueenBeastState.of(player).orElse(null);
    }
}
