package fensator.knight;

import net.minecraft.world.phys.Vec3;

/** Arc of a thrown knight head under constant gravity. */
public final class KnightHeadBallistics
{
    public static final double GRAVITY = 0.04D;

    public record Arc(int ticks, Vec3 velocity) {}

    public static Arc solve(Vec3 start, Vec3 target)
    {
        Vec3 delta = target.m_82546_(start);
        // The time is the horizontal distance divided by 1.5, clamped to between 18 and 80 ticks:
        // 30 blocks gives 20 ticks.
        int ticks = Math.max(18, Math.min(80, (int)Math.ceil(delta.m_165924_() / 1.5D)));

        // The initial velocity is derived from the travel time; the flight is stretched
        // until the arc rises enough above the straight line.
        while ((GRAVITY * (ticks - 1) / 2.0D - Math.abs(delta.f_82480_) / ticks) < 0.3D
            && ticks < 120) ticks++;
        // The vertical term offsets gravity over the flight: level ground and 20 ticks give
        // 0.04*19/2 = 0.38.
        return new Arc(ticks, new Vec3(
            delta.f_82479_ / ticks,
            delta.f_82480_ / ticks + GRAVITY * (ticks - 1) / 2.0D,
            delta.f_82481_ / ticks));
    }
}
