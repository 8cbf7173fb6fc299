package fensator.sweatlord;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import fensator.entity.SweatlordSteveEntity;

/**
 * Detects arrows, tridents, and throwables flying toward a Sweatlord so it can
 * dodge them.
 *
 * <p>Threats are found by stepping each projectile forward from its current
 * velocity with a per-type gravity and drag, sweeping a slightly padded box
 * around the mob. A projectile taking more than {@link #HORIZON_TICKS} ticks to
 * reach the mob is not counted as a threat.
 */
public final class ProjectileThreatDetector {
    /** How far out to look for incoming projectiles. */
    public static final double SCAN_RADIUS = 40.0;

    /**
     * Look-ahead horizon. A projectile that reaches the mob within this many
     * ticks is counted as a threat; anything slower is ignored.
     */
    public static final int HORIZON_TICKS = 40;

    /** Padding around the hitbox when checking for projectiles already touching the mob. */
    public static final double CONTACT_MARGIN = 0.35;

    /**
     * direction is the projectile's position minus the mob's centre at scan time, not its flight
     * direction; incomingDirection normalises it.
     */
    public record Threat(Entity projectile, int ticksToImpact, Vec3 direction) {}

    private ProjectileThreatDetector() {}

    /**
     * Every projectile whose simulated flight reaches the mob's hitbox within
     * {@link #HORIZON_TICKS}, sorted soonest-impact first. Own projectiles
     * (owned by {@code mob}) and projectiles already marked removed are ignored.
     */
    public static List<Threat> scan(SweatlordSteveEntity mob) {
        List<Threat> threats = new ArrayList<>();
        AABB searchBox = mob.m_20191_().m_82400_(SCAN_RADIUS);
        // Only projectiles returned for the mob box grown by 40 on every side are simulated, even
        // if a faster one could arrive within the horizon.
        for (Projectile projectile : mob.m_9236_().m_45976_(Projectile.class, searchBox)) {
            if (projectile.m_213877_()) {
                continue;
            }
            if (projectile.m_19749_() == mob) {
                continue; // our own shot is not a threat to ourselves
            }
            Vec3 position = projectile.m_20182_();
            Vec3 velocity = projectile.m_20184_();
            if (velocity.m_82556_() < 1.0e-6) {
                continue; // stationary (stuck arrow, item-projectile at rest) — not incoming
            }
            int ticks = ticksToImpact(position, velocity, gravityOf(projectile), mob.m_20191_(), mob);
            if (ticks < 0) {
                continue;
            }
            threats.add(new Threat(projectile, ticks, position.m_82546_(mob.m_20191_().m_82399_())));
        }
        // List.sort is stable, so equal impact ticks keep the order the level query returned.
        threats.sort((first, second) -> Integer.compare(first.ticksToImpact(), second.ticksToImpact()));
        return threats;
    }

    /** Soonest incoming threat, or {@code null} when nothing is flying at the mob. */
    @Nullable
    public static Threat worst(SweatlordSteveEntity mob) {
        // Runs a full scan on every call.
        List<Threat> all = scan(mob);
        return all.isEmpty() ? null : all.get(0);
    }

    /** True when {@code projectile} specifically is still an incoming threat. */
    public static boolean isThreatTo(SweatlordSteveEntity mob, Projectile projectile) {
        if (projectile.m_19749_() == mob) {
            return false;
        }
        return ticksToImpact(projectile.m_20182_(), projectile.m_20184_(), gravityOf(projectile), mob.m_20191_(), mob) >= 0;
    }

    /**
     * Returns the first tick, 1 to 40, whose straight segment crosses the padded box, or -1. Each
     * tick moves by the current motion first, then applies 0.99 drag on all axes and subtracts
     * gravity from y. At 1 block/tick the 40-tick reach is about 33 blocks, since 0.99^40 is about
     * 0.67.
     */
    private static int ticksToImpact(Vec3 start, Vec3 velocity, double gravity, AABB target, SweatlordSteveEntity mob) {
        Vec3 position = start;
        Vec3 motion = velocity;
        // Small padding so a path grazing the hitbox still counts as a hit.
        AABB hit = target.m_82400_(0.05);
        for (int tick = 1; tick <= HORIZON_TICKS; tick++) {
            Vec3 previous = position;
            position = position.m_82549_(motion);
            // The segment test runs before the block test, so a hit on the tick the path also
            // enters a block still counts.
            if (hit.m_82371_(previous, position).isPresent()) {
                return tick;
            }
            // Stop simulating (and treat as not-a-threat) once the projectile
            // would be inside a loaded non-air block.
            BlockPos block = BlockPos.m_274446_(position);
            // The block check applies only where the first condition passes; elsewhere the
            // simulated path carries on.
            if (mob.m_9236_().m_46749_(block) && !mob.m_9236_().m_8055_(block).m_60795_()) {
                return -1;
            }
            motion = new Vec3(motion.f_82479_ * 0.99, motion.f_82480_ * 0.99 - gravity, motion.f_82481_ * 0.99);
        }
        return -1;
    }

    /**
     * The same 0.99 drag is applied in ticksToImpact whichever value is returned here.
     */
    public static double gravityOf(Projectile projectile) {
        if (projectile.m_20068_()) {
            return 0.0;
        }
        // Arrows (and tridents, themselves AbstractArrows) fall fastest;
        // throwables such as snowballs, eggs, and ender pearls use the slower
        // ThrowableProjectile gravity; anything else defaults to that same
        // middle value rather than nothing at all.
        if (projectile instanceof AbstractArrow) {
            return 0.05;
        }
        if (projectile instanceof AbstractHurtingProjectile) {
            return 0.0; // fire charges / wither skulls move in straight lines
        }
        if (projectile instanceof ThrowableProjectile) {
            return 0.03;
        }
        return 0.03;
    }

    /** Unit direction from the mob's centre toward the threat's position. */
    public static Vec3 incomingDirection(SweatlordSteveEntity mob, Threat threat) {
        Vec3 toThreat = threat.direction();
        // A projectile at the mob's centre gives no usable direction, so mob.m_20252_(1.0F) is
        // returned instead.
        return toThreat.m_82556_() < 1.0e-6 ? mob.m_20252_(1.0F) : toThreat.m_82541_();
    }

    @Nullable
    public static LivingEntity shooterOf(Threat threat) {
        // Null when the owner is missing or is not a LivingEntity.
        return threat.projectile() instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity living ? living : null;
    }

    /** Projectiles already overlapping the mob this tick, regardless of travel direction. */
    public static List<Projectile> inContact(SweatlordSteveEntity mob) {
        List<Projectile> out = new ArrayList<>();
        // Same 0.35 margin as the hit test in RangedAttackRoundTracker.
        AABB box = mob.m_20191_().m_82400_(CONTACT_MARGIN);
        for (Projectile projectile : mob.m_9236_().m_45976_(Projectile.class, box)) {
            // Same exclusions as scan but no velocity or trajectory test, so stationary
            // projectiles are included.
            if (projectile.m_213877_() || projectile.m_19749_() == mob) {
                continue;
            }
            if (projectile.m_20191_().m_82381_(box)) {
                out.add(projectile);
            }
        }
        return out;
    }
}
