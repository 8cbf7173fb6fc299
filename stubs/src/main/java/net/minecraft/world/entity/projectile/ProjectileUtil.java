// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.ProjectileUtil: only what the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static HitResult m_278158_(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.m_20184_();
        Level level = projectile.m_9236_();
        Vec3 from = projectile.m_20182_();
        Vec3 to = from.m_82549_(motion);
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            to = hit.m_82450_();
        }
        EntityHitResult entityHit = m_37304_(level, projectile, from, to,
                projectile.m_20191_().m_82369_(motion).m_82400_(1.0), filter);
        return entityHit != null ? entityHit : hit;
    }

    public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        for (Entity candidate : level.m_6249_(projectile, box, filter)) {
            Optional<Vec3> clip = candidate.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (clip.isPresent()) {
                double distance = from.m_82557_(clip.get());
                if (distance < best) {
                    best = distance;
                    found = candidate;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found);
    }

    /**
     * Unlike the game, a candidate sharing the shooter's root vehicle gets no special handling.
     */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity found = null;
        Vec3 location = null;
        for (Entity candidate : shooter.m_9236_().m_6249_(shooter, box, filter)) {
            AABB bounds = candidate.m_20191_().m_82400_(candidate.m_6143_());
            Optional<Vec3> clip = bounds.m_82371_(from, to);
            if (bounds.m_82390_(from)) {
                if (best >= 0.0) {
                    found = candidate;
                    location = clip.orElse(from);
                    best = 0.0;
                }
            } else if (clip.isPresent()) {
                double distance = from.m_82557_(clip.get());
                if (distance < best || best == 0.0 && found == null) {
                    found = candidate;
                    location = clip.get();
                    best = distance;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, location);
    }

    /**
     * Old and new angles are not wrapped to within 180 degrees of each other before the blend, so
     * a turn across the wrap point goes the long way round; the game wraps them first.
     */
    public static void m_37284_(Entity projectile, float turn) {
        Vec3 motion = projectile.m_20184_();
        if (motion.m_82556_() == 0.0) {
            return;
        }
        double horizontal = motion.m_165924_();
        float yRot = (float) (Mth.m_14136_(motion.f_82481_, motion.f_82479_) * (180F / (float) Math.PI)) + 90.0F;
        float xRot = (float) (Mth.m_14136_(horizontal, motion.f_82480_) * (180F / (float) Math.PI)) - 90.0F;
        projectile.m_146926_(Mth.m_14179_(turn, projectile.f_19860_, xRot));
        projectile.m_146922_(Mth.m_14179_(turn, projectile.f_19859_, yRot));
    }
}
