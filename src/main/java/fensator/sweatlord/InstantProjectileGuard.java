package fensator.sweatlord;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.phys.Vec3;

import fensator.attack.ShieldBlockFeedback;
import fensator.attack.ShieldProjectileInteraction;
import fensator.entity.SweatlordSteveEntity;

/**
 * Reflex guard against incoming projectiles. When {@link ProjectileThreatDetector} reports a shot
 * about to hit, the shield goes up facing it; projectiles close to impact or in contact are
 * answered with the shield.
 *
 * <p>The guard is a held state, not a one-shot: it stays up through a quiet tail after the last
 * threat and is dropped after a hard hold cap.
 */
public final class InstantProjectileGuard {

    public static final String NAME = "projectile_defense";

    /** Ticks before the predicted impact at which the guard goes up. */
    public static final int REACTION_LEAD_TICKS = 4;

    /** Quiet ticks held after the last imminent shot. */
    public static final int POST_BLOCK_VISUAL_HOLD = 6;

    /** Ticks after the last threat during which an instant block is still allowed. */
    public static final int REFLEX_GRACE_TICKS = 7;

    /** Minimum hold in ticks. */
    public static final int MIN_HOLD_TICKS = 6;

    /** Projectiles this close to impact are answered directly. */
    public static final int SWAT_TICKS = 2;

    /** Forced drop at this cap, so the brain gets the body back. */
    public static final int MAX_HOLD_TICKS = 24;

    private boolean active;
    private int heldTicks;
    private int quietTicks;
    private long lastThreatTick = Long.MIN_VALUE;
    private int blocked;
    // entity tick of the last shot this guard blocked, -1 before the first
    private int lastBlockTick = -1;

    @Nullable private Vec3 lastPoint;

    public String name() {
        return NAME;
    }

    public boolean isActive() {
        return active;
    }

    /** Shots blocked by this guard. */
    public int blockedProjectiles() {
        return blocked;
    }

    /**
     * Entity tick of the last shot this guard blocked with the shield, -1 when that has not
     * happened yet.
     */
    public int lastBlockTick() {
        return lastBlockTick;
    }

    /** "projectile_defense(up 3)" / "projectile_defense(idle N)". */
    public String describe() {
        return NAME + (active ? "(up " + heldTicks + ")" : "(idle " + blocked + ")");
    }

    /**
     * One brain-loop step: raise or keep the shield facing the imminent shot. Returns whether the
     * guard is still occupying the body.
     */
    public boolean tick(SweatlordSteveEntity mob) {
        ProjectileThreatDetector.Threat threat = ProjectileThreatDetector.worst(mob);
        long now = mob.m_9236_().m_46467_();
        // A shot is about to hit: raise or keep the guard.
        if (threat != null && threat.ticksToImpact() <= REACTION_LEAD_TICKS) {
            lastThreatTick = now;
            quietTicks = 0;
            // The position is remembered so the mob keeps facing where the shot was during the
            // quiet tail, after the threat itself is gone.
            lastPoint = threat.projectile().m_20182_();
            if (!active) {
                active = true;
                heldTicks = 0;
                mob.brain().log("projectile_defense: guard up, a shot arrives in "
                        + threat.ticksToImpact() + " ticks");
            }
        } else if (active && quietTicks < POST_BLOCK_VISUAL_HOLD) {
            quietTicks++;
        } else {
            // When the guard is already down, release returns false without touching the body.
            return release(mob);
        }

        if (lastPoint != null) {
            PlayerLikeActions.faceTowards(mob, lastPoint);
        }
        PlayerLikeActions.raiseShield(mob);
        answerIncoming(mob);

        // heldTicks counts quiet ticks too and is never reset by new threats. At 24 the guard
        // drops even under fire, and a threat on a later tick raises it again from 0.
        heldTicks++;
        if (heldTicks >= MAX_HOLD_TICKS) {
            mob.brain().log("projectile_defense: guard held for the maximum of "
                    + MAX_HOLD_TICKS + " ticks");
            return release(mob);
        }
        return active;
    }

    /**
     * Answers every projectile within two ticks of impact and every projectile in contact, while
     * the shield is actually in use.
     */
    private void answerIncoming(SweatlordSteveEntity mob) {
        // Nothing is answered unless the shield is actually in use; merely raising it this tick is
        // not enough.
        if (!PlayerLikeActions.holdsShieldInUse(mob)) {
            return;
        }
        for (ProjectileThreatDetector.Threat threat : ProjectileThreatDetector.scan(mob)) {
            // This two-tick limit matches SWAT_TICKS.
            if (threat.ticksToImpact() <= 2 && threat.projectile() instanceof Projectile projectile) {
                answer(mob, projectile);
            }
        }
        for (Projectile projectile : ProjectileThreatDetector.inContact(mob)) {
            answer(mob, projectile);
        }
    }

    private void answer(SweatlordSteveEntity mob, Projectile projectile) {
        // Already removed projectiles and the mob's own shots are left alone, so a discarded shot
        // is never answered twice.
        if (projectile.m_213877_() || projectile.m_19749_() == mob) {
            return;
        }
        // arrows and tridents are left to the game's own shield handling
        if (theGameBlocksItItself(projectile)
                || !ShieldProjectileInteraction.approachesFromTheFront(mob, projectile)) {
            return;
        }
        // The counter and lastBlockTick move only when feedbackOnce reports true, but the
        // projectile is discarded either way.
        if (ShieldBlockFeedback.feedbackOnce(mob)) {
            blocked++;
            lastBlockTick = mob.f_19797_;
            mob.brain().log("projectile_defense: blocked a "
                    + projectile.m_6095_().m_147048_() + " with the shield");
        }
        projectile.m_146870_();
    }

    private static boolean theGameBlocksItItself(Projectile projectile) {
        return projectile instanceof AbstractArrow || projectile instanceof ThrownTrident;
    }

    /**
     * Whether an incoming hit may be blocked instantly: only on the server while the guard is up,
     * a threat was seen within {@link #REFLEX_GRACE_TICKS}, the shield is in use, and the hit is
     * a foreign projectile approaching from the front.
     */
    public boolean allowsInstantBlock(SweatlordSteveEntity mob, DamageSource source) {
        // The guard never allows an instant block on the client side or while it is down.
        if (!active || mob.m_9236_().m_5776_()) {
            return false;
        }
        // The grace window is inclusive. For a threat seen at tick 100, a hit at tick 107 may
        // still be blocked but one at tick 108 may not.
        if (mob.m_9236_().m_46467_() - lastThreatTick > REFLEX_GRACE_TICKS) {
            return false;
        }
        if (!PlayerLikeActions.holdsShieldInUse(mob)) {
            return false;
        }
        if (source.m_7640_() instanceof Projectile projectile && projectile.m_19749_() != mob) {
            return ShieldProjectileInteraction.approachesFromTheFront(mob, projectile);
        }
        return false;
    }

    /** Keeps facing the last threat and the shield raised while the guard is up. */
    public void hold(SweatlordSteveEntity mob) {
        // This only re-applies facing and the shield. No counters change here; only tick()
        // advances or ends the guard.
        if (active && lastPoint != null) {
            PlayerLikeActions.faceTowards(mob, lastPoint);
        }
        if (active) {
            PlayerLikeActions.raiseShield(mob);
        }
    }

    private boolean release(SweatlordSteveEntity mob) {
        if (!active) {
            return false;
        }
        active = false;
        quietTicks = 0;
        heldTicks = 0;
        lastPoint = null;
        PlayerLikeActions.stopUsing(mob);
        // back to the combat grip after holding the shield
        mob.loadout().equipCombatGrip();
        mob.brain().log("projectile_defense: released");
        return false;
    }

    /** Another task took the body while the guard was up: stop using the shield. */
    public void stop(SweatlordSteveEntity mob) {
        if (active) {
            active = false;
            quietTicks = 0;
            heldTicks = 0;
            lastPoint = null;
            // forget the old threat so the instant-block grace does not outlive the guard
            lastThreatTick = Long.MIN_VALUE;
            PlayerLikeActions.stopUsing(mob);
        }
    }
}
