/*
 * Takes a one-time snapshot of a SweatlordSteveEntity's situation relative to its current target:
 * distance, line of sight, own health fraction, whether the target holds up a shield, melee reach,
 * active effects and environmental hazards. capture computes every value once into an immutable
 * instance, so one evaluation reads consistent values throughout. Static helpers decide whether an
 * entity counts as an enemy, trying human targeting, then faction targeting, then continued
 * engagement with the current target.
 */
package fensator.sweatlord;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import fensator.attack.ShieldProjectileInteraction;
import fensator.entity.HumanCombatantTargeting;
import fensator.entity.SweatlordSteveEntity;
import fensator.faction.FactionTargeting;

/**
 * Target-relative facts captured at one moment, so callers don't re-derive them
 * mid-evaluation.
 */
public final class CombatContext {
    /**
     * Distances in blocks; wantsRanged uses MELEE_DISTANCE, while inMeleeReach is computed from
     * the mob's own attack reach instead.
     */
    public static final double MELEE_DISTANCE = 4.0;
    public static final double BOW_MIN_DISTANCE = 5.0;
    public static final double BOW_MAX_DISTANCE = 24.0;

    private final SweatlordSteveEntity mob;
    @Nullable private final LivingEntity target;
    private final double distance;
    private final boolean lineOfSight;
    /**
     * Current health over max health, e.g. 15 of 20 gives 0.75.
     */
    private final float healthRatio;
    private final boolean targetShieldUp;
    private final boolean inMeleeReach;
    private final boolean appleBuffActive;
    private final boolean inDangerousFluid;
    private final boolean badGroundAhead;

    private CombatContext(final SweatlordSteveEntity mob, @Nullable final LivingEntity target,
                          final double distance, final boolean lineOfSight,
                          final float healthRatio, final boolean targetShieldUp,
                          final boolean inMeleeReach, final boolean appleBuffActive,
                          final boolean inDangerousFluid, final boolean badGroundAhead) {
        this.mob = mob;
        this.target = target;
        this.distance = distance;
        this.lineOfSight = lineOfSight;
        this.healthRatio = healthRatio;
        this.targetShieldUp = targetShieldUp;
        this.inMeleeReach = inMeleeReach;
        this.appleBuffActive = appleBuffActive;
        this.inDangerousFluid = inDangerousFluid;
        this.badGroundAhead = badGroundAhead;
    }

    public static CombatContext capture(final SweatlordSteveEntity mob) {
        final LivingEntity target = mob.m_5448_();
        // With no target the distance is Double.MAX_VALUE, so wantsRanged reports true for an
        // empty context.
        final double distance = target == null ? Double.MAX_VALUE : mob.m_20270_(target);
        // Each target-dependent flag is guarded by target != null and is false without a target;
        // the effect and hazard checks concern only the mob and always run.
        return new CombatContext(mob, target, distance,
                target != null && mob.m_142582_(target),
                mob.m_21223_() / mob.m_21233_(),
                target != null && isReallyBlocking(target),
                target != null && distance <= mob.attackReach(),
                hasAppleBuff(mob),
                EnvironmentSafety.isInDangerousFluid(mob),
                EnvironmentSafety.isGroundAheadUnsafe(mob));
    }

    /** A body holds up an actual shield. */
    public static boolean isReallyBlocking(final LivingEntity body) {
        return ShieldProjectileInteraction.holdsUpAShield(body);
    }

    /**
     * True if the body has any one of four mob effects.
     */
    public static boolean hasAppleBuff(final LivingEntity body) {
        return body.m_21023_(MobEffects.f_19617_)
                || body.m_21023_(MobEffects.f_19605_)
                || body.m_21023_(MobEffects.f_19606_)
                || body.m_21023_(MobEffects.f_19607_);
    }

    /**
     * Whether Steve may fight this candidate: attackable humans, faction enemies,
     * or the target he is still engaged with.
     */
    public static boolean isValidEnemy(final SweatlordSteveEntity mob, final LivingEntity candidate) {
        // Self, removed or dead entities and any other SweatlordSteveEntity are rejected before
        // the targeting rules are consulted.
        if (candidate == mob || candidate.m_213877_() || !candidate.m_6084_()
                || candidate instanceof SweatlordSteveEntity) {
            return false;
        }
        if (HumanCombatantTargeting.isAttackableTarget(mob, candidate)) {
            return true;
        }
        if (FactionTargeting.shouldFactionGoalAttack(mob, candidate)) {
            return true;
        }
        // An entity neither rule accepts stays valid only while it is still the mob's current
        // target.
        return stillEngagedWith(mob, candidate);
    }

    /** The current target stays valid while it is visible and within 48 blocks. */
    private static boolean stillEngagedWith(final SweatlordSteveEntity mob, final LivingEntity candidate) {
        if (mob.m_5448_() != candidate) {
            return false;
        }
        if (!mob.m_142582_(candidate)) {
            return false;
        }
        // Exactly 48.0 blocks still counts as engaged.
        return mob.m_20270_(candidate) <= 48.0;
    }

    @Nullable public LivingEntity target() { return this.target; }
    public boolean hasTarget() { return this.target != null; }
    public double distance() { return this.distance; }
    public boolean lineOfSight() { return this.lineOfSight; }
    public float healthRatio() { return this.healthRatio; }
    public boolean targetShieldUp() { return this.targetShieldUp; }
    public boolean inMeleeReach() { return this.inMeleeReach; }
    public boolean appleBuffActive() { return this.appleBuffActive; }
    public boolean inDangerousFluid() { return this.inDangerousFluid; }
    public boolean badGroundAhead() { return this.badGroundAhead; }

    /** Beyond melee distance. */
    public boolean wantsRanged() {
        // Uses the fixed threshold, e.g. distance 4.0 is not ranged and 4.1 is.
        return this.distance > MELEE_DISTANCE;
    }

    public String summary() {
        // The ratio is rounded to a whole percent, e.g. 0.333 prints as 33%.
        if (this.target == null) {
            return "no target, hp=" + Math.round(this.healthRatio * 100) + "%";
        }
        // Distance is formatted with one decimal under Locale.ROOT, so the separator is a dot
        // whatever the default locale.
        return this.target.m_6095_().m_147048_()
                + " d=" + String.format(Locale.ROOT, "%.1f", this.distance)
                + (this.lineOfSight ? " los" : " nolos")
                + (this.targetShieldUp ? " shieldUp" : "")
                + " hp=" + Math.round(this.healthRatio * 100) + "%"
                + " main=" + this.mob.loadout().mainHand().m_41720_();
    }
}
