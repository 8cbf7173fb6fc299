package fensator.attack;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolActions;

import fensator.entity.SweatlordSteveEntity;

/**
 * Reusable shield-to-projectile policy for shield-carrying bodies.
 *
 * <p>A shield only blocks a projectile when it is held up. Vanilla decides first via the
 * damage source; otherwise a projectile coming in from the front is blocked too.
 */
public final class ShieldProjectileInteraction {
    /**
     * A squared length of 1.0E-4 is a horizontal gap of 0.01 blocks.
     */
    private static final double MIN_DELTA_SQR = 1.0E-4D;
    /**
     * A squared length of 1.0E-6 is 0.001 blocks; below that a direction is too short to
     * normalise.
     */
    private static final double MIN_DIRECTION_SQR = 1.0E-6D;

    private ShieldProjectileInteraction() {
    }

    /**
     * Whether the victim's raised shield blocks this projectile: vanilla's block check, or else
     * the projectile approaching from the front.
     */
    public static boolean blocksProjectile(LivingEntity victim, Entity projectile, @Nullable Entity owner) {
        if (victim == null || projectile == null || victim.m_9236_().m_5776_()) {
            return false;
        }
        if (!holdsUpAShield(victim)) {
            return false;
        }
        // Vanilla's check goes first; the frontal check only runs when vanilla did not block.
        if (victim.m_21275_(damageSourceOf(victim, projectile, owner))) {
            return true;
        }
        // Vanilla did not block it: fall back to the own frontal check.
        return approachesFromTheFront(victim, projectile);
    }

    /**
     * Whether the body is using an item with the shield-block tool action and is either
     * blocking, or is a {@link SweatlordSteveEntity} whose reflex guard is ready.
     */
    public static boolean holdsUpAShield(LivingEntity body) {
        if (!body.m_6117_() || !body.m_21211_().canPerformAction(ToolActions.SHIELD_BLOCK)) {
            return false;
        }
        if (body.m_21254_()) {
            return true;
        }
        // A ready reflex guard counts as raised even before the body is blocking.
        return body instanceof SweatlordSteveEntity steve && steve.reflexGuardReady();
    }

    /**
     * Does the projectile come in from the front? Compares the body's horizontal look vector
     * with the horizontal direction from the projectile to the victim; when the projectile sits
     * almost on the body, its motion is used instead.
     */
    public static boolean approachesFromTheFront(LivingEntity victim, Entity projectile) {
        Vec3 view = victim.m_20252_(1.0F);
        Vec3 flatView = new Vec3(view.f_82479_, 0.0D, view.f_82481_);
        // A body looking straight up or down has no horizontal facing, so it never blocks here.
        if (flatView.m_82556_() < MIN_DIRECTION_SQR) {
            return false;
        }
        Vec3 delta = victim.m_20182_().m_82546_(projectile.m_20182_());
        Vec3 flatDelta = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);
        // A projectile almost on the body gives no usable offset. Its motion points the same way
        // as the offset would, from the projectile toward the victim.
        if (flatDelta.m_82556_() < MIN_DELTA_SQR) {
            Vec3 motion = projectile.m_20184_();
            flatDelta = new Vec3(motion.f_82479_, 0.0D, motion.f_82481_);
        }
        if (flatDelta.m_82556_() < MIN_DIRECTION_SQR) {
            return false;
        }
        // A negative dot product means the projectile travels against the facing, covering the
        // whole front half. Facing +x, a shot from +x gives -1.
        return flatDelta.m_82541_().m_82526_(flatView.m_82541_()) < 0.0D;
    }

    /** A projectile damage source for the shield checks. */
    public static DamageSource damageSourceOf(LivingEntity victim, Entity projectile, @Nullable Entity owner) {
        // An owner that is not a LivingEntity is passed as null.
        return victim.m_269291_().m_269299_(projectile, owner instanceof LivingEntity living ? living : null);
    }

    /** Plays the shield block feedback at most once per game tick. */
    public static void playBlockedFeedback(ServerLevel level, LivingEntity body) {
        // The returned flag is dropped; the once-per-tick guard lives in feedbackOnce.
        ShieldBlockFeedback.feedbackOnce(body);
    }
}
