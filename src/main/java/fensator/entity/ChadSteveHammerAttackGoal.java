/*
 * Runs a hammer slam attack for a ChadSteveEntity. Until a swing starts, m_8037_ faces the target
 * and chases it while it is beyond strike reach (6 blocks for a cell core, 3.2 otherwise). In
 * reach, it waits out the cooldown held in nextAttackTick, then begins a swing if the target is a
 * core, lies inside the hammer area, or has been turned towards for 60 calls. During a swing, each
 * m_8037_ call goes to tickSwing, which passes the swing tick to the mob, triggers impact feedback
 * and damage at tick 20, and stops the slam after tick 40. m_8041_ clears the same swing state and
 * also stops the slam and navigation.
 */
package fensator.entity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import fensator.FensaTor;

public class ChadSteveHammerAttackGoal extends Goal {
    private static final double CHASE_SPEED = 1.0D;
    private static final double STRIKE_RANGE = 3.2D;
    private static final double CORE_STRIKE_RANGE = 6.0D;
    private static final double CHASE_ABORT_RANGE = 40.0D;
    private static final int RECOVERY_TICKS = 10;
    private static final float TURN_SPEED_DEGREES_PER_TICK = 12.0F;
    private static final int TURN_THEN_SWING_ANYWAY_TICKS = 60;

    private final ChadSteveEntity mob;
    /**
     * Counts calls spent in reach, standing still and turning; chasing, a lost target or a new
     * swing resets it to 0.
     */
    private int turningTicks;
    private boolean swinging;
    private int swingTick;
    private boolean hasDealtDamageThisSwing;
    /**
     * Value of mob.f_19797_ before which no new swing starts; it is 0 at construction, so the
     * first swing is not held back.
     */
    private int nextAttackTick;

    public ChadSteveHammerAttackGoal(ChadSteveEntity mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = this.mob.m_5448_();
        if (!this.mob.isAttackableTarget(target)) {
            return false;
        }

        if (this.mob.f_19797_ < this.nextAttackTick) {
            return false;
        }

        // The comparison against 40 times 40 treats m_20280_ as a squared distance, giving a
        // 40-block limit without a square root.
        return this.mob.m_20280_(target) <= 40.0D * 40.0D;
    }

    @Override
    public boolean m_8045_() {
        // A swing in progress keeps this true even if the target died or left, so tickSwing can
        // reach its end and set the cooldown.
        if (this.swinging) {
            return true;
        }

        LivingEntity target = this.mob.m_5448_();
        if (!this.mob.isAttackableTarget(target)) {
            return false;
        }

        return this.mob.m_20280_(target) <= 40.0D * 40.0D;
    }

    @Override
    public void m_8056_() {
        this.swinging = false;
        this.swingTick = 0;
        this.hasDealtDamageThisSwing = false;
        this.turningTicks = 0;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8041_() {
        this.swinging = false;
        this.swingTick = 0;
        this.hasDealtDamageThisSwing = false;
        this.turningTicks = 0;
        this.mob.serverStopSlam();
        this.mob.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (this.swinging) {
            // Turning stops at the impact tick, so the hammer's direction is fixed for the rest of
            // the swing.
            if (this.swingTick < 20) {
                this.faceTarget();
            }
            this.tickSwing();
            return;
        }

        LivingEntity target = this.mob.m_5448_();
        if (target == null) {
            this.turningTicks = 0;
            return;
        }

        this.faceTarget();
        // Example: at distance 5 the squared value 25 is within 36 for a cell core, so there is no
        // chase, but it is above 10.24 for any other target, so the mob keeps chasing.
        double strikeRange = this.mob.isCellCore(target) ? CORE_STRIKE_RANGE : STRIKE_RANGE;
        if (this.mob.m_20280_(target) > strikeRange * strikeRange) {
            this.turningTicks = 0;
            this.mob.m_21573_().m_5624_(target, CHASE_SPEED);
            return;
        }

        if (this.mob.f_19797_ < this.nextAttackTick) {
            return;
        }

        // Turn towards a target outside the hammer area for a while, then swing regardless
        if (this.mob.isCellCore(target) || this.mob.isTargetInsideHammerArea(target)
                || this.turningTicks >= TURN_THEN_SWING_ANYWAY_TICKS) {
            this.beginSwing();
        } else {
            // Navigation is stopped and turningTicks grows; after 60 such calls, the condition
            // above begins the swing anyway.
            this.mob.m_21573_().m_26573_();
            this.turningTicks++;
        }
    }

    private void faceTarget() {
        LivingEntity target = this.mob.m_5448_();
        if (target == null || !target.m_6084_()) {
            return;
        }

        this.mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        // faceTowards, turning at most 12 degrees per call, runs only when m_26571_ is true;
        // otherwise only the look control aims at the target.
        if (!this.mob.m_21573_().m_26571_()) {
            return;
        }
        this.mob.faceTowards(target.m_20185_(), target.m_20189_(), TURN_SPEED_DEGREES_PER_TICK);
    }

    private void beginSwing() {
        this.swinging = true;
        this.swingTick = 0;
        this.hasDealtDamageThisSwing = false;
        this.turningTicks = 0;
        this.mob.m_21573_().m_26573_();
        this.mob.serverStartSlam();
        FensaTor.LOGGER.info("[ChadSteve#{}] start slam at swingTick=0 (damage tick {}, impact frame {})",
                this.mob.m_19879_(), 20, 20);
    }

    private void tickSwing() {
        this.swingTick++;
        this.mob.serverSetSlamTick(this.swingTick);
        if (this.swingTick == 20) {
            this.mob.playImpactFeedback();
        }

        if (this.swingTick == 20 && !this.hasDealtDamageThisSwing) {
            this.hasDealtDamageThisSwing = true;
            this.mob.performHammerDamage();
        }

        // The slam ends when swingTick reaches 41, and the next swing cannot begin until 10 more
        // ticks of f_19797_ have passed.
        if (this.swingTick > 40) {
            this.swinging = false;
            this.swingTick = 0;
            this.mob.serverStopSlam();
            this.nextAttackTick = this.mob.f_19797_ + RECOVERY_TICKS;
            FensaTor.LOGGER.info("[ChadSteve#{}] slam over after {} ticks",
                    this.mob.m_19879_(), 40);
        }
    }

}
