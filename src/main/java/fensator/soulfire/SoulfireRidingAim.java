/*
 * Works out where a ridden dragon's breath should land from a camera ray. target casts a ray,
 * shortens it at the first block, and then picks the nearest entity intersection, ignoring the
 * dragon, its passengers and its PartEntity pieces. safeTarget turns that point into one exactly
 * breathReach from the muzzle, falling back to the view direction when the aimed point is
 * unusable.
 */
package fensator.soulfire;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

public final class SoulfireRidingAim {
    private SoulfireRidingAim() {
    }
    public static boolean finite(Vec3 v) {
        return Double.isFinite(v.f_82479_) && Double.isFinite(v.f_82480_) && Double.isFinite(v.f_82481_);
    }

    public static boolean excluded(Entity e, SoulfireDragonEntity dragon) {
        // Excludes the dragon, anything whose m_20201_ is the dragon, and PartEntity pieces whose
        // parent is the dragon.
        return e == dragon || e.m_20201_() == dragon
                || (e instanceof PartEntity<?> part && part.getParent() == dragon);
    }

    public static Vec3 target(Level level, SoulfireDragonEntity dragon, Vec3 origin, Vec3 direction) {
        // Adding the origin-to-muzzle distance lets a camera set back from the dragon still reach
        // roughly breathReach beyond the muzzle.
        double range = dragon.breathReach() + origin.m_82554_(dragon.getMuzzlePosition());
        Vec3 end = origin.m_82549_(direction.m_82490_(range));
        BlockHitResult wall = level.m_45547_(new ClipContext(origin, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, dragon));
        if (wall.m_6662_() == HitResult.Type.BLOCK) end = wall.m_82450_();
        // Squared distances are compared, starting from the block end, so an entity wins only if
        // it is closer than the wall.
        double nearest = origin.m_82557_(end);
        Vec3 selected = end;
        // Pick the closest entity hit along the aim ray, ignoring the dragon and its parts
        for (Entity e : level.m_6249_(dragon, new AABB(origin, end).m_82400_(1.0),
                other -> !excluded(other, dragon) && !other.m_5833_() && other.m_6087_())) {
            // Each bounding box is inflated by m_6143_ before the segment test.
            var hit = e.m_20191_().m_82400_(e.m_6143_()).m_82371_(origin, end);
            if (hit.isPresent() && origin.m_82557_(hit.get()) < nearest) {
                nearest = origin.m_82557_(hit.get());
                selected = hit.get();
            }
        }
        return selected;
    }

    public static Vec3 safeTarget(SoulfireDragonEntity dragon, Vec3 selected, Vec3 view) {
        Vec3 mouth = dragon.getMuzzlePosition();
        Vec3 offset = selected.m_82546_(mouth);
        // Falls back to view when the point is within 1 block of the mouth, or when the aimed
        // direction's dot with view is under 0.25, which is about 75 degrees off.
        Vec3 direction = offset.m_82556_() < 1.0 || offset.m_82541_().m_82526_(view) < 0.25 ? view : offset.m_82541_();
        return mouth.m_82549_(direction.m_82490_(dragon.breathReach()));
    }
}
