/*
 * Runs once per player tick from SimpleWallClimbController. When climbing is enabled, canClimb
 * passes and the player touches or is near a wall, the vertical speed is clamped according to what
 * the player is doing. The clamp lifts the player, holds them or slows their fall. A slide records
 * a short window that isSlidingDownWall exposes so fall events can be cancelled.
 */
package fensator.movement;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import fensator.player.QueenDataCapability;

/**
 * Conservative fallback path for Spider Queen wall contact.
 */
public final class SimpleWallClimbPhysics {

    private static final double CLIMB_UP_SPEED = 0.2D;
    private static final double MAX_WALL_SLIDE_SPEED = -0.15D;
    /** Horizontal distance at which a solid side counts as a nearby wall. */
    private static final double WALL_CONTACT_REACH = 0.08D;
    private static final double MIN_MOVE_INTENT = 0.05D;
    private static final double WALL_PROBE_DISTANCE = 0.05D;
    private static final long SLIDE_GRACE_TICKS = 3L;

    /**
     * Game time until which a player counts as sliding. Entries are only overwritten, never
     * removed, and the weak keys let discarded players drop out.
     */
    private static final Map<Player, Long> SLIDING_UNTIL = Collections.synchronizedMap(new WeakHashMap<>());

    private SimpleWallClimbPhysics() {
    }

    public static void apply(Player player) {
        if (!SimpleWallClimbController.isEnabled(player) || !canClimb(player)) {
            return;
        }
        // Setting f_19862_ is enough on its own; otherwise one of the four side probes must hit
        // something.
        if (!player.f_19862_ && !hasNearbyClimbableWall(player)) {
            return;
        }

        Vec3 velocity = player.m_20184_();
        double y;
        if (isPressingIntoWall(player)) {
            // The result is max(current y, 0.2): -0.5 becomes 0.2 while 0.4 is kept, so climbing
            // never slows an upward motion.
            y = Math.max(velocity.f_82480_, CLIMB_UP_SPEED);
        } else if (player.m_6144_()) {
            y = Math.max(velocity.f_82480_, 0.0D);
        } else {
            // Caps the fall, so -0.5 becomes -0.15. At game time 100 the stored 103 keeps
            // isSlidingDownWall true through time 103.
            y = Math.max(velocity.f_82480_, MAX_WALL_SLIDE_SPEED);
            SLIDING_UNTIL.put(player, player.m_9236_().m_46467_() + SLIDE_GRACE_TICKS);
        }

        player.m_20334_(velocity.f_82479_, y, velocity.f_82481_);
        player.m_183634_();
    }

    public static boolean isSlidingDownWall(Player player) {
        Long until = SLIDING_UNTIL.get(player);
        return until != null && player.m_9236_().m_46467_() <= until;
    }

    private static boolean canClimb(Player player) {
        if (!player.m_6084_() || player.m_5833_() || !QueenDataCapability.isQueen(player)) {
            return false;
        }
        if (player.m_20159_() || player.m_5803_() || player.m_21255_() || player.m_6069_()) {
            return false;
        }
        return !player.m_150110_().f_35935_ && !player.m_20069_();
    }

    private static boolean isPressingIntoWall(Player player) {
        Vec3 intent = horizontalIntent(player);
        if (intent == null) {
            return false;
        }
        Vec3 probe = intent.m_82541_().m_82490_(WALL_PROBE_DISTANCE);
        // Shift the bounding box a little in the movement direction and check for a collision there.
        AABB clipBox = player.m_20191_().m_82386_(probe.f_82479_, 0.0D, probe.f_82481_);
        // A false result from m_45756_ for the shifted box counts as pressing into the wall,
        // matching the side check in hasNearbyClimbableWall.
        return !player.m_9236_().m_45756_(player, clipBox);
    }

    private static Vec3 horizontalIntent(Player player) {
        double forward = player.f_20902_;
        double strafe = player.f_20900_;
        double magnitude = Math.abs(forward) + Math.abs(strafe);
        // Sums the absolute forward and strafe values: 0.03 and 0.03 give 0.06 and use the input,
        // while 0.02 and 0.02 give 0.04 and fall back to current motion.
        if (magnitude >= MIN_MOVE_INTENT) {
            float yaw = player.m_146908_() * 0.017453292F;
            float sin = Mth.m_14031_(yaw);
            float cos = Mth.m_14089_(yaw);
            Vec3 local = new Vec3(strafe, 0.0D, forward);
            // Rotates the local (strafe, forward) pair by the yaw's sine and cosine. With sine 0
            // and cosine 1 the result is simply (strafe, 0, forward).
            return new Vec3(local.f_82479_ * cos - local.f_82481_ * sin, 0.0D, local.f_82481_ * cos + local.f_82479_ * sin);
        }

        // No input: fall back to the current horizontal motion.
        Vec3 motion = player.m_20184_();
        // Null when horizontal motion is too small, which makes isPressingIntoWall report false.
        return motion.m_165925_() > 0.0025000000000000005D ? new Vec3(motion.f_82479_, 0.0D, motion.f_82481_) : null;
    }

    /**
     * Whether any horizontal side of the player's bounding box, moved by
     * {@link #WALL_CONTACT_REACH}, collides with something.
     */
    public static boolean hasNearbyClimbableWall(Player player) {
        AABB box = player.m_20191_();
        // Returns true at the first horizontal direction whose shifted box hits something.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            AABB probe = box.m_82386_(direction.m_122429_() * WALL_CONTACT_REACH, 0.0D, direction.m_122431_() * WALL_CONTACT_REACH);
            if (!player.m_9236_().m_45756_(player, probe)) {
                return true;
            }
        }
        return false;
    }
}
