/*
 * Casts a ray from a player's eyes along the look direction, first against block colliders to find
 * where sight is blocked, then against living entities in a box swept along the ray, and returns
 * the entity the ray hits within the unblocked distance, or null.
 */
package fensator.compat.iceandfire;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Finds the entity in front of a player, on the server side.
 */
public final class ProbeRay {

    /**
     * Reach in blocks; callers still pass their own range to entityUnderCrosshair.
     */
    public static final double RANGE = 64.0;

    private ProbeRay() {}

    /**
     * Blocks, then entities, against the look direction.
     *
     * <p>Entities are only searched up to the first block hit.</p>
     */
    @Nullable
    public static Entity entityUnderCrosshair(Player player, double range) {
        Level level = player.m_9236_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        // The ray's far end lies range blocks out from the eye along the look direction, for
        // example 64 blocks for range 64.
        Vec3 reach = eye.m_82549_(look.m_82490_(range));

        BlockHitResult blockHit = level.m_45547_(new ClipContext(
                eye, reach,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        // With no block hit, the whole range stays open; with a wall 10 blocks away, stopsAt is
        // 10, so nothing behind the wall can be picked.
        double stopsAt = blockHit.m_6662_() == HitResult.Type.MISS
                ? range : eye.m_82554_(blockHit.m_82450_());

        // The player's box is stretched along the ray and grown by one block on each side, so
        // entities the ray passes near are candidates.
        AABB sweep = player.m_20191_()
                .m_82369_(look.m_82490_(range))
                .m_82400_(1.0);

        // The limit is squared (10 becomes 100) because this search compares squared distances.
        EntityHitResult hit = ProjectileUtil.m_37287_(
                player, eye, reach, sweep, e -> isProbeTarget(e, player), stopsAt * stopsAt);
        return hit == null ? null : hit.m_82443_();
    }

    /**
     * Only living entities other than the probing player qualify, and only if all three state
     * checks pass.
     */
    private static boolean isProbeTarget(Entity entity, Player self) {
        return entity instanceof LivingEntity
                && entity != self
                && entity.m_6084_()
                && entity.m_6087_()
                && !entity.m_5833_();
    }
}
