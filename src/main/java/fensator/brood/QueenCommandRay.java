/*
 * Casts the player's sight ray up to RANGE blocks and resolves it into a command target. cast
 * first clips the ray against block colliders to learn how far it travels, then tries an exact
 * entity hit limited to that distance. Failing that, it scans entities in a swept box and keeps
 * the one whose body lies closest to the ray relative to a distance-scaled tolerance, as long as
 * no block stands between the eyes and that body. The block hit counts only when no entity
 * qualifies; otherwise a NONE result is returned. cursorPoint turns a Hit into a world point, and
 * isCommandTarget with commandHost make multipart pieces count as their parent.
 */
package fensator.brood;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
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
import net.minecraftforge.entity.PartEntity;

/**
 * Resolves what the queen is commanding from her gaze ray: a living entity (exactly hit, or the
 * closest one within a distance-scaled aim tolerance that no block hides), otherwise a solid block.
 */
public final class QueenCommandRay {
    /**
     * Reach of the sight ray in blocks. It is also the distance reported by a NONE hit and the far
     * end used by cursorPoint on a miss.
     */
    public static final double RANGE = 64.0;

    /**
     * Padding in blocks added around a body before the ray is tested against it. It grows 0.024
     * per block from 0.3 and caps at 1.3, which it reaches at about 41.7 blocks. Distance 10 gives
     * 0.54, distance 50 gives 1.3, and a negative distance is treated as 0.
     */
    public static double aimTolerance(double distance) {
        return Math.min(1.3, 0.3 + Math.max(0.0, distance) * 0.024);
    }

    public enum Kind {
        NONE, ENTITY, BLOCK
    }

    /**
     * Only the fields matching kind are filled. ENTITY sets entity and distance, BLOCK sets
     * blockPos, location, face and distance, and NONE sets only distance, at RANGE.
     */
    public record Hit(Kind kind,
            @Nullable LivingEntity entity,
            @Nullable BlockPos blockPos,
            @Nullable Vec3 location,
            @Nullable Direction face,
            double distance) {
        public static Hit none() {
            return new Hit(Kind.NONE, null, null, null, null, RANGE);
        }

        public boolean hasEntity() {
            return this.kind == Kind.ENTITY && this.entity != null;
        }

        public boolean hasBlock() {
            return this.kind == Kind.BLOCK && this.blockPos != null;
        }
    }

    private QueenCommandRay() {
    }

    public static Hit cast(Player player) {
        Level level = player.m_9236_();
        Vec3 eyes = player.m_146892_();
        Vec3 direction = player.m_20252_(1.0F);
        Vec3 end = eyes.m_82549_(direction.m_82490_(RANGE));
        BlockHitResult blockHit = level.m_45547_(new ClipContext(eyes, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // A missed clip counts as the full RANGE, so entities anywhere along the ray stay
        // eligible.
        double blockDistance = blockHit.m_6662_() == HitResult.Type.MISS ? RANGE : eyes.m_82554_(blockHit.m_82450_());
        // The player's box is stretched along the whole ray and padded by 1.4 blocks, more than
        // the 1.3 tolerance cap, so bodies whose padded box can meet the ray fall inside the
        // search.
        AABB search = player.m_20191_().m_82369_(direction.m_82490_(RANGE)).m_82400_(1.4);
        // The squared block distance stops the exact hit from reaching entities behind the first
        // solid block.
        EntityHitResult entityHit = ProjectileUtil.m_37287_(player, eyes, end, search,
                candidate -> isCommandTarget(candidate, player), blockDistance * blockDistance);
        // A hit on a part resolves to its parent, and the parent is what gets commanded.
        if (entityHit != null && commandHost(entityHit.m_82443_()) instanceof LivingEntity living) {
            return new Hit(Kind.ENTITY, living, null, null, null, eyes.m_82554_(entityHit.m_82450_()));
        }
        // Aim assist keeps the lowest score, then the nearer entry point, then the lower entity
        // id. Because ties are fully ordered, the pick does not depend on the order the level
        // returns entities.
        LivingEntity assisted = null;
        double bestScore = Double.MAX_VALUE;
        double assistedDistance = RANGE;
        for (Entity candidate : level.m_6249_(player, search, entity -> isCommandTarget(entity, player))) {
            AABB body = candidate.m_20191_();
            double distance = eyes.m_82554_(body.m_82399_());
            double margin = aimTolerance(distance);
            // The ray's entry into the body inflated by the tolerance for the body centre's
            // distance. No entry means the ray passes too far away.
            Optional<Vec3> intersection = body.m_82400_(margin).m_82371_(eyes, end);
            if (intersection.isEmpty()) {
                continue;
            }
            Vec3 near = intersection.get();
            double along = eyes.m_82554_(near);
            if (along > blockDistance || along > RANGE) {
                continue;
            }
            // The entry point clamped onto the real body box. Line of sight is tested to this
            // point rather than to the centre.
            Vec3 visiblePoint = new Vec3(
                    Mth.m_14008_(near.f_82479_, body.f_82288_, body.f_82291_),
                    Mth.m_14008_(near.f_82480_, body.f_82289_, body.f_82292_),
                    Mth.m_14008_(near.f_82481_, body.f_82290_, body.f_82293_));
            BlockHitResult obstruction = level.m_45547_(new ClipContext(eyes, visiblePoint,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // A block counts as cover only if it is nearer than the target point by more than the
            // small epsilon (compared as squared distances), so a clip ending on the body surface
            // does not reject it.
            if (obstruction.m_6662_() != HitResult.Type.MISS
                    && eyes.m_82557_(obstruction.m_82450_()) + 1.0e-4 < eyes.m_82557_(visiblePoint)) {
                continue;
            }
            // Distance along the ray to where the body centre projects onto it. Centres behind the
            // eyes or past RANGE are dropped.
            double projection = body.m_82399_().m_82546_(eyes).m_82526_(direction);
            if (projection < 0.0 || projection > RANGE) {
                continue;
            }
            Vec3 onRay = eyes.m_82549_(direction.m_82490_(projection));
            // Per-axis gap from that ray point to the box: zero when inside on the axis, otherwise
            // the distance to the nearer face.
            double dx = Math.max(body.f_82288_ - onRay.f_82479_, Math.max(0.0, onRay.f_82479_ - body.f_82291_));
            double dy = Math.max(body.f_82289_ - onRay.f_82480_, Math.max(0.0, onRay.f_82480_ - body.f_82292_));
            double dz = Math.max(body.f_82290_ - onRay.f_82481_, Math.max(0.0, onRay.f_82481_ - body.f_82293_));
            // The squared gap is divided by the squared tolerance: 0 means the ray passes through
            // the body, 1 means the tolerance edge. For example, a gap of 0.4 with margin 0.8
            // scores 0.16/0.64 = 0.25.
            double score = (dx * dx + dy * dy + dz * dz) / (margin * margin);
            if (score > 1.0) {
                continue;
            }
            // The cast holds because the filter admits only candidates whose host is a
            // LivingEntity.
            LivingEntity host = (LivingEntity) commandHost(candidate);
            if (score < bestScore
                    || (score == bestScore && along < assistedDistance)
                    || (score == bestScore && along == assistedDistance
                            && assisted != null && host.m_19879_() < assisted.m_19879_())) {
                assisted = host;
                assistedDistance = along;
                bestScore = score;
            }
        }
        if (assisted != null) {
            return new Hit(Kind.ENTITY, assisted, null, null, null, assistedDistance);
        }
        // Blocks are tried last, so an exact or assisted entity in front of a block wins over it.
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            return new Hit(Kind.BLOCK, null, blockHit.m_82425_(), blockHit.m_82450_(), blockHit.m_82434_(),
                    blockDistance);
        }
        return Hit.none();
    }

    /**
     * The point a command resolved from {@code player}'s current gaze is aimed at.
     */
    public static Vec3 cursorPoint(Player player) {
        return cursorPoint(player, cast(player));
    }

    /**
     * The point {@code hit} resolved for: the hit entity's centre, the hit block's impact, or the
     * far end of the sight ray on a miss.
     */
    public static Vec3 cursorPoint(Player player, Hit hit) {
        if (hit.hasEntity() && hit.entity() != null) {
            LivingEntity entity = hit.entity();
            // Mid-height of the entity: its position plus half its height.
            return new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_());
        }
        if (hit.location() != null) {
            return hit.location();
        }
        // A NONE hit has no location, so the far end of the current sight ray is recomputed here.
        return player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82490_(RANGE));
    }

    private static boolean isCommandTarget(Entity candidate, Player queen) {
        Entity host = commandHost(candidate);
        // Pickability is tested on the candidate itself, which may be a part, while the alive,
        // removed and spectator checks apply to its parent.
        return host instanceof LivingEntity && host != queen && host.m_6084_()
                && !host.m_213877_() && candidate.m_6087_() && !host.m_5833_();
    }

    private static Entity commandHost(Entity candidate) {
        // Forge multipart pieces map to their parent; any other entity is returned unchanged.
        return candidate instanceof PartEntity<?> part ? part.getParent() : candidate;
    }
}
