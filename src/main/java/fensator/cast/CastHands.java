package fensator.cast;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Where the player's hands sit during the cast pose, so the cast effects land at the hands.
 */
public final class CastHands {

    /** Hand height above the feet. */
    public static final double HAND_HEIGHT = 1.52D;
    /** Sideways hand offset from the body centre, blocks. */
    public static final double HAND_SIDE = 0.88D;
    /** Forward offset of the hands, blocks. */
    public static final double HAND_FORWARD = -0.02D;

    private CastHands() {
    }

    /** World-space point of the player's left/right hand. */
    public static Vec3 hand(Player player, boolean left, float partialTick) {
        // Body yaw is blended by partialTick so the point moves smoothly between ticks; tick-time
        // callers pass 1.
        float yaw = Mth.m_14179_(partialTick, player.f_20884_, player.f_20883_);
        double rad = Math.toRadians(yaw);
        // Player-local X = left of the body, Z = forward — rotate into the world by body yaw.
        double side = (left ? 1.0D : -1.0D) * HAND_SIDE;
        // Rotates the local offset by body yaw. At yaw 0 the left hand is at x = 0.88, z = -0.02,
        // and the right hand at x = -0.88.
        double x = Math.cos(rad) * side - Math.sin(rad) * HAND_FORWARD;
        double z = Math.sin(rad) * side + Math.cos(rad) * HAND_FORWARD;
        return player.m_20318_(partialTick).m_82520_(x, HAND_HEIGHT, z);
    }
}
