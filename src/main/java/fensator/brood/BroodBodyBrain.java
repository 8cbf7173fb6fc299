package fensator.brood;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import fensator.FensaTor;

/**
 * The shared combat brain for the producible living-body units.
 *
 * <p>Driven against a resolved {@link LivingEntity target}, it picks one of
 * {@link BroodBodyState} from distance, own health ratio, attack cooldowns, the available
 * weapons and whether the target is currently visible, then drives it. Archers draw and
 * release their bow, shield units raise their shield to face the attacker, melee units
 * close in and swing, and wounded units fall back to eat a golden apple before resuming
 * the fight. Every state change is logged through
 * {@link #log(BroodBodyFighter, String)}.
 *
 * <p>State changes pass through a short hysteresis: an active bow draw is kept while the
 * target stays visible and not too close, a high-value state is locked for
 * {@link #DECISION_LOCK_TICKS} ticks while its path is still running, and path refreshes
 * are queued on an interval instead of every tick. A critically wounded mob abandons the
 * lock.
 */
public class BroodBodyBrain {
    // ---------------------------------------------------------------- tuning (blocks / ticks)

    /** Below this distance the unit guards or fights in melee instead of shooting. */
    public static final double BOW_MIN_DISTANCE = 6.0;
    /** Farthest distance the archer still shoots from before closing to bow range. */
    public static final double BOW_MAX_DISTANCE = 18.0;
    /** Distance below which the archer treats the target as too close to keep drawing. */
    public static final double TOO_CLOSE_DISTANCE = 4.0;
    /** Distance below which melee units start an attack instead of chasing. */
    public static final double MELEE_DISTANCE = 2.4;
    /** Distance at which an already-windup melee swing still connects. */
    public static final double MELEE_HIT_REACH = 3.0;
    /** Distance a wounded unit tries to reach from the target before eating. */
    public static final double RETREAT_TARGET_DISTANCE = 10.0;
    /** Health ratio below which a unit will eat a golden apple when one is available. */
    public static final float LOW_HEALTH_RATIO = 0.35F;
    /** Health ratio below which a unit eats immediately, skipping the retreat step. */
    public static final float CRITICAL_HEALTH_RATIO = 0.2F;

    /** Ticks needed to draw the bow to a releasing state. */
    public static final int BOW_DRAW_TICKS = 20;
    /** Cooldown after releasing an arrow before the next draw may start. */
    public static final int BOW_COOLDOWN_TICKS = 30;
    /** Power factor scaling the arrow's launch velocity on release. */
    public static final float BOW_POWER = 1.0F;
    /** Inaccuracy of the released arrow trajectory. */
    public static final float BOW_INACCURACY = 1.0F;
    /** Shortest intended shield guard duration. */
    public static final int SHIELD_MIN_TICKS = 15;
    /** Guard movement stops after this long so the unit can reposition against patient targets. */
    public static final int SHIELD_MAX_TICKS = 35;
    /** Cooldown after a guard ends before another guard may begin. */
    public static final int SHIELD_COOLDOWN_TICKS = 30;
    /** Ticks between starting a melee swing and applying its hit, giving time to turn. */
    public static final int MELEE_WINDUP_TICKS = 6;
    /** Elapsed windup ticks at which the melee hit is applied. */
    public static final int MELEE_HIT_TICK = 6;
    /** Cooldown after a melee swing before the next swing may begin. */
    public static final int MELEE_COOLDOWN_TICKS = 20;
    /** An active bow draw is only kept by the hysteresis for this long. */
    public static final int BOW_MAX_HOLD_TICKS = 60;
    /** A wounded retreat that has not reached safety inside this time falls back to eating. */
    public static final int RETREAT_MAX_TICKS = 60;
    /** Master switch for the actor-level debug stream (logged via FensaTor.LOGGER). */
    public static final boolean DEBUG = true;
    /** Cooldown after consuming a golden apple. */
    public static final int HEAL_COOLDOWN_TICKS = 200;
    /** Vanilla eat duration for the golden apple. */
    public static final int GOLDEN_APPLE_USE_TICKS = 32;
    /** Minimum ticks a non-panic high-value state keeps before another state may preempt it. */
    public static final int DECISION_LOCK_TICKS = 10;
    /** Path refreshes are queued every this many ticks instead of every tick. */
    public static final int REPATH_INTERVAL_TICKS = 10;
    /** Strafing flips its circling side this often so movement never locks into one arc. */
    public static final int STRAFE_SWITCH_TICKS = 40;

    // ---------------------------------------------------------------- tuning (speeds / quality of life)

    /** Walk speed used when closing distance to a far target. */
    public static final double APPROACH_SPEED = 1.0;
    /** Walk speed used when a melee unit chases its target. */
    public static final double MELEE_CHASE_SPEED = 1.05;
    /** Walk speed used when a wounded unit retreats, faster than a calm approach. */
    public static final double RETREAT_SPEED = 1.15;
    /** Walk speed used while circling to reposition. */
    public static final double STRAFE_SPEED = 0.8;
    /** Maximum yaw, in degrees per tick, each brain turn may rotate toward its target. */
    public static final float TURN_TO_TARGET_SPEED = 30.0F;
    /** Backwards shift used while braced with the shield (see {@link #shieldStep}). */
    public static final float GUARD_BACK_STEP = -1.0F;
    /** Side shuffle strength while backing away behind the shield. */
    public static final float GUARD_BACK_LEAN = 0.35F;
    /** Side-to-side shuffle strength used while braced with the shield at distance. */
    public static final float GUARD_SIDE_STEP = 0.6F;
    /** Duration, in ticks, of the reaction phase driven by {@link #tickReaction}. */
    public static final int REACTION_TICKS = 60;

    // ---------------------------------------------------------------- runtime state

    private BroodBodyState state = BroodBodyState.IDLE;
    /**
     * Counts ticks since the last enter(), which resets it to 0. The decision lock, bow hold,
     * guard cutoff, retreat timeout, repath pacing and strafe flips all read it.
     */
    private int stateTicks;
    /**
     * Counts only ticks where the draw use is active. The arrow is released once it reaches
     * BOW_DRAW_TICKS (20).
     */
    private int bowDrawTicks;
    private int bowCooldownTicks;
    private int meleeCooldownTicks;
    private int healCooldownTicks;
    /** Direction of the current strafe arc; flipped periodically so motion never locks. */
    private int strafeSign = 1;
    private int eatTicks;
    /**
     * 0 means no swing is queued. A swing sets it to 1, and the hit resolves when it climbs to
     * MELEE_HIT_TICK, five ticks after the swing tick.
     */
    private int meleeWindupTicks;
    private int shieldCooldownTicks;
    /** Throttles the "no path" message so a blocked approach logs once, not every tick. */
    private int stuckLogTicks;

    // ---------------------------------------------------------------- public loop

    public BroodBodyState state() {
        return state;
    }

    public int stateTicks() {
        return stateTicks;
    }

    /**
     * Runs one tick of the brain.
     *
     * <p>High-value states are guarded by the decision lock: a transition is held until the
     * current state has run for {@link #DECISION_LOCK_TICKS} ticks or its path has finished,
     * so brief distance flicker around a threshold cannot oscillate weapons. A critically
     * wounded mob ignores the lock.
     *
     * <p>Movement commands are paced by {@link #REPATH_INTERVAL_TICKS} through
     * {@code shouldRepath}: an in-flight path is left alone and only queued again when it
     * is gone or the repath interval has elapsed.
     */
    public void tick(BroodBodyFighter mob, LivingEntity target) {
        // Cooldowns drop before deciding. A bow cooldown of 30 set on one tick allows DRAW_BOW
        // again exactly 30 ticks later.
        tickCooldowns();
        BroodBodyState next = decide(mob, target);
        // The lock only holds the current state; it never picks a different one.
        if (next != state && isLocked(mob)) {
            next = state;
        }
        // enter() may clamp the pick to APPROACH, so state can end up different from next.
        if (next != state) {
            enter(mob, next);
        } else {
            stateTicks++;
        }
        // Runs whatever state is current after the switch. The run step can itself call enter(),
        // as the bow draw does.
        run(mob, target);
    }

    /**
     * Whether the current state should ride out its decision lock: only high-value states
     * younger than {@link #DECISION_LOCK_TICKS} whose path is still in progress, and never
     * once health has gone critical.
     */
    private boolean isLocked(BroodBodyFighter mob) {
        // Non-important states are never locked, and the lock expires after DECISION_LOCK_TICKS
        // (10) ticks.
        if (stateTicks >= DECISION_LOCK_TICKS || !isImportantState(state)) {
            return false;
        }
        // Critical health may always abandon a committed loop.
        if (mob.body().m_21223_() / mob.body().m_21233_() <= CRITICAL_HEALTH_RATIO) {
            return false;
        }
        // The lock also ends early once the navigation reports its path finished.
        return !mob.body().m_21573_().m_26577_();
    }

    /** High-value states whose commitment the decision lock protects. */
    public static boolean isImportantState(BroodBodyState state) {
        return state == BroodBodyState.DRAW_BOW
            || state == BroodBodyState.SHIELD_GUARD
            || state == BroodBodyState.MELEE_ATTACK
            || state == BroodBodyState.RETREAT
            || state == BroodBodyState.EAT_GOLDEN_APPLE;
    }

    /**
     * Reaction tick against an attacker: raises the shield and faces the attacker when the
     * mob can still guard, and otherwise repositions around it.
     */
    public void tickReaction(BroodBodyFighter mob, LivingEntity attacker) {
        tickCooldowns();
        // Reaction ignores decide() and the lock: it guards if it can, otherwise repositions.
        BroodBodyState next = mob.canGuard() ? BroodBodyState.SHIELD_GUARD : BroodBodyState.REPOSITION;
        if (state != next) {
            enter(mob, next);
        } else {
            stateTicks++;
        }
        if (next == BroodBodyState.SHIELD_GUARD) {
            runGuard(mob, attacker);
        } else {
            runReposition(mob, attacker);
        }
    }

    /** Clears any item use, path and state so nothing stale leaks through. */
    public void reset(BroodBodyFighter mob) {
        // Item use stops before the melee swap, so no bow draw or eat carries over into the reset
        // loadout.
        stopUsingItem(mob);
        mob.equipMeleeWeapon();
        mob.body().m_21573_().m_26573_();
        state = BroodBodyState.IDLE;
        stateTicks = 0;
        bowDrawTicks = 0;
        bowCooldownTicks = 0;
        meleeCooldownTicks = 0;
        healCooldownTicks = 0;
        shieldCooldownTicks = 0;
        meleeWindupTicks = 0;
        eatTicks = 0;
        strafeSign = 1;
    }

    /**
     * Every cooldown floors at 0 and never goes negative.
     */
    private void tickCooldowns() {
        if (bowCooldownTicks > 0) bowCooldownTicks--;
        if (meleeCooldownTicks > 0) meleeCooldownTicks--;
        if (healCooldownTicks > 0) healCooldownTicks--;
        if (shieldCooldownTicks > 0) shieldCooldownTicks--;
        if (stuckLogTicks > 0) stuckLogTicks--;
    }

    /** A single per-mob combat line, emitted only while {@link #DEBUG} is on. */
    private void log(BroodBodyFighter mob, String message) {
        if (DEBUG) {
            FensaTor.LOGGER.info("[BroodBody/{}] {}", mob.body().m_20149_(), message);
        }
    }

    // ---------------------------------------------------------------- decision logic

    private BroodBodyState decide(BroodBodyFighter mob, LivingEntity target) {
        double distance = mob.body().m_20270_(target);
        float health = mob.body().m_21223_() / mob.body().m_21233_();

        // Eating holds for as long as an item is in use, and the low-health branch is skipped.
        // This keeps a second apple from starting mid-eat.
        if (state == BroodBodyState.EAT_GOLDEN_APPLE) {
            return mob.body().m_6117_() ? BroodBodyState.EAT_GOLDEN_APPLE : combatState(mob, target, distance);
        }

        // All three are required: low health, heal cooldown clear, and an apple carried. For
        // example, a ratio of 0.3 at 5 blocks gives RETREAT, while the same ratio at 12 blocks
        // gives EAT_GOLDEN_APPLE.
        if (health <= LOW_HEALTH_RATIO && healCooldownTicks <= 0 && mob.goldenAppleCount() > 0) {
            boolean critical = health <= CRITICAL_HEALTH_RATIO;
            boolean safe = distance >= RETREAT_TARGET_DISTANCE;
            // A retreat that runs RETREAT_MAX_TICKS (60) without reaching 10 blocks eats anyway.
            boolean retreatTimedOut = state == BroodBodyState.RETREAT && stateTicks >= RETREAT_MAX_TICKS;
            return (critical || safe || retreatTimedOut) ? BroodBodyState.EAT_GOLDEN_APPLE : BroodBodyState.RETREAT;
        }

        return combatState(mob, target, distance);
    }

    /**
     * Distance and gear selection. An already active bow draw is kept instead of flickering
     * weapons around a boundary; a mob that cannot fight in melee never selects
     * {@link BroodBodyState#MELEE_ATTACK}.
     */
    private BroodBodyState combatState(BroodBodyFighter mob, LivingEntity target, double distance) {
        boolean visible = mob.body().m_142582_(target);
        // Hysteresis: once drawing, keep drawing until the target is too close, hidden,
        // or the hold time ran out.
        if (state == BroodBodyState.DRAW_BOW && distance > TOO_CLOSE_DISTANCE && visible && stateTicks < BOW_MAX_HOLD_TICKS) {
            return BroodBodyState.DRAW_BOW;
        }
        // Melee engagement range is checked first, so a melee-capable mob reaches
        // MELEE_ATTACK instead of stalling out in reposition.
        if (distance <= MELEE_DISTANCE) {
            return mob.canFightInMelee() ? BroodBodyState.MELEE_ATTACK : BroodBodyState.REPOSITION;
        }
        if (distance < BOW_MIN_DISTANCE) {
            // A guard only starts under 6 blocks with the cooldown clear. Once it has run
            // SHIELD_MAX_TICKS (35), it gives way to melee or reposition, and leave() then starts
            // the 30-tick guard cooldown.
            boolean holdingGuard = mob.canGuard()
                    && shieldCooldownTicks <= 0
                    && (state != BroodBodyState.SHIELD_GUARD || stateTicks < SHIELD_MAX_TICKS);
            if (holdingGuard) {
                return BroodBodyState.SHIELD_GUARD;
            }
            return mob.canFightInMelee() ? BroodBodyState.MELEE_ATTACK : BroodBodyState.REPOSITION;
        }
        // Beyond 18 blocks every unit approaches, whatever gear it carries.
        if (distance > BOW_MAX_DISTANCE) {
            return BroodBodyState.APPROACH;
        }
        // Between 6 and 18 blocks, an archer that cannot see the target approaches instead of
        // drawing.
        if (mob.hasBow() && visible) {
            return bowCooldownTicks <= 0 ? BroodBodyState.DRAW_BOW : BroodBodyState.REPOSITION;
        }
        return BroodBodyState.APPROACH;
    }

    private void enter(BroodBodyFighter mob, BroodBodyState next) {
        // Clamp impossible picks instead of letting a state run without its gear.
        if (next == BroodBodyState.SHIELD_GUARD && !mob.canGuard()) {
            next = BroodBodyState.APPROACH;
        } else if (next == BroodBodyState.DRAW_BOW && !mob.hasBow()) {
            next = BroodBodyState.APPROACH;
        } else if (next == BroodBodyState.EAT_GOLDEN_APPLE && mob.goldenAppleCount() <= 0) {
            next = BroodBodyState.APPROACH;
        }

        // The previous state is cleaned up before state is overwritten, since leave() switches on
        // it.
        leave(mob, state);
        state = next;
        stateTicks = 0;

        switch (next) {
            case DRAW_BOW:
                bowDrawTicks = 0;
                mob.equipBow();
                break;
            case MELEE_ATTACK:
            case SHIELD_GUARD:
            case RETREAT:
                // Entering melee, guard or retreat drops any wind-up queued earlier, so a stale
                // swing never lands.
                meleeWindupTicks = 0;
                mob.equipMeleeWeapon();
                break;
            case REPOSITION:
                mob.equipBow();
                strafeSign = -strafeSign;
                break;
            case EAT_GOLDEN_APPLE:
                eatTicks = 0;
                // If beginEating() fails, nothing is in use, and the next decide() leaves the
                // eating state at once.
                beginEating(mob);
                break;
            default:
                break;
        }
        log(mob, "state -> " + next.id());
    }

    /** Cleans up whatever the previous state left running before the new one takes over. */
    private void leave(BroodBodyFighter mob, BroodBodyState previous) {
        switch (previous) {
            case DRAW_BOW:
            case SHIELD_GUARD:
            case RETREAT:
                stopUsingItem(mob);
                break;
            default:
                break;
        }
        if (previous == BroodBodyState.SHIELD_GUARD) {
            // Any exit from the guard starts the guard cooldown, whichever state follows.
            shieldCooldownTicks = SHIELD_COOLDOWN_TICKS;
        }
    }

    private void run(BroodBodyFighter mob, LivingEntity target) {
        switch (state) {
            case APPROACH -> {
                lookAt(mob, target);
                chase(mob, target, APPROACH_SPEED);
            }
            case DRAW_BOW -> runDrawBow(mob, target);
            case SHIELD_GUARD -> runGuard(mob, target);
            case RETREAT -> runRetreat(mob, target);
            case MELEE_ATTACK -> runMelee(mob, target);
            case REPOSITION -> runReposition(mob, target);
            case EAT_GOLDEN_APPLE -> runEating(mob, target);
            // IDLE only halts navigation; it does no looking or equipping.
            case IDLE -> mob.body().m_21573_().m_26573_();
            default -> {
            }
        }
    }

    /**
     * Holds position and draws the bow through the vanilla use-item flow, releases a real
     * arrow entity through {@link #releaseArrow(BroodBodyFighter, LivingEntity)} after
     * {@link #BOW_DRAW_TICKS}, then cools down before the next draw.
     */
    private void runDrawBow(BroodBodyFighter mob, LivingEntity target) {
        if (!mob.hasBow()) {
            // Lost the bow mid-draw: fall back instead of standing idle.
            enter(mob, BroodBodyState.APPROACH);
            return;
        }
        if (!mob.body().m_142582_(target)) {
            enter(mob, BroodBodyState.APPROACH);
            return;
        }
        // Navigation is halted every tick so the archer holds position while drawing.
        mob.body().m_21573_().m_26573_();
        lookAt(mob, target);

        if (mob.body().m_6117_() && mob.body().m_7655_() == InteractionHand.MAIN_HAND
                && mob.body().m_21211_().m_150930_(Items.f_42411_)) {
            bowDrawTicks++;
            // Since 403 resets the count to 0, the release comes on the 20th counted tick after
            // the draw begins.
            if (bowDrawTicks < BOW_DRAW_TICKS) {
                return;
            }
            releaseArrow(mob, target);
            // Item use is stopped after the arrow spawns, so the draw does not continue into the
            // next state.
            mob.body().m_5810_();
            bowCooldownTicks = BOW_COOLDOWN_TICKS;
            log(mob, "bow released at " + Math.round(mob.body().m_20270_(target)) + " blocks");
            // RELEASE_BOW has no run step. The next decide() picks again, and with the 30-tick bow
            // cooldown a unit still within 6–18 blocks repositions.
            enter(mob, BroodBodyState.RELEASE_BOW);
            return;
        }

        if (!mob.body().m_6117_()) {
            // Put the bow in hand and start drawing it.
            mob.equipBow();
            mob.body().m_6672_(InteractionHand.MAIN_HAND);
            bowDrawTicks = 0;
        }
    }

    /**
     * Launches one real projectile entity toward the target's torso with a small
     * gravity-compensating arc, so hit, damage, flight and collision come from vanilla
     * projectile simulation.
     */
    private void releaseArrow(BroodBodyFighter mob, LivingEntity target) {
        AbstractArrow arrow = mob.newArrow();
        arrow.m_5602_(mob.asLivingEntity());
        Vec3 eye = new Vec3(mob.body().m_20185_(), mob.body().m_20188_(), mob.body().m_20189_());
        Vec3 aim = new Vec3(
                target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.5D,
                target.m_20189_());
        Vec3 delta = aim.m_82546_(eye);
        // Lift the shot slightly with horizontal distance to compensate for gravity flight.
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        // Lift is 5% of horizontal distance, so at 16 blocks the shot aims 0.8 higher.
        double lift = horizontal * 0.05D;
        // Launch speed is 3.0 times BOW_POWER, with BOW_INACCURACY as spread.
        arrow.m_6686_(delta.f_82479_, delta.f_82480_ + lift, delta.f_82481_, BOW_POWER * 3.0F, BOW_INACCURACY);
        arrow.m_36762_(true);
        // No pickup: these arrows are not meant to be collected.
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        mob.body().m_9236_().m_7967_(arrow);
    }

    /**
     * Braces behind the shield facing the assailant, stepping backwards when it is close
     * and side-shuffling at distance. Stops moving after {@link #SHIELD_MAX_TICKS}.
     */
    private void runGuard(BroodBodyFighter mob, LivingEntity target) {
        if (!mob.canGuard()) {
            enter(mob, BroodBodyState.REPOSITION);
            return;
        }
        faceTarget(mob, target);
        // Re-assert the melee loadout every tick so the main hand never keeps a stale bow.
        mob.equipMeleeWeapon();
        // The shield use is started only when idle, so a raised guard is not restarted every tick.
        if (!mob.body().m_6117_()) {
            mob.body().m_6672_(InteractionHand.OFF_HAND);
        }
        // Flip the shuffle arc periodically so the guard never wedges into one corner.
        if (stateTicks % STRAFE_SWITCH_TICKS == 0) {
            strafeSign = -strafeSign;
        }
        // Past SHIELD_MAX_TICKS (35) the shield stays up but no step input is sent.
        if (stateTicks >= SHIELD_MAX_TICKS) {
            return;
        }
        // Under 6 blocks the step is -1.0 forward with ±0.35 sideways; farther out it is 0 forward
        // with ±0.6 sideways.
        if (mob.body().m_20270_(target) < BOW_MIN_DISTANCE) {
            // Brace back against the assailant while drifting to the side facing it.
            shieldStep(mob, GUARD_BACK_STEP, GUARD_BACK_LEAN * strafeSign);
        } else {
            // Shuffle broadside to keep facing the assailant while it closes.
            shieldStep(mob, 0.0F, GUARD_SIDE_STEP * strafeSign);
        }
    }

    /**
     * Backs off from the target. Shield units stay braced facing the assailant while
     * stepping back; others walk away toward {@link #RETREAT_TARGET_DISTANCE}.
     */
    private void runRetreat(BroodBodyFighter mob, LivingEntity target) {
        mob.equipMeleeWeapon();
        // Shield units retreat only through raw step input, not a path. Their distance may grow
        // slowly, which is why the 60-tick retreat timeout applies.
        if (mob.canGuard()) {
            faceTarget(mob, target);
            if (!mob.body().m_6117_()) {
                mob.body().m_6672_(InteractionHand.OFF_HAND);
            }
            shieldStep(mob, GUARD_BACK_STEP, GUARD_BACK_LEAN * strafeSign);
            return;
        }
        lookAt(mob, target);
        backOff(mob, target, RETREAT_SPEED);
    }

    /**
     * Engages with a queued wind-up: the swing is started, its damage is applied at
     * {@link #MELEE_HIT_TICK}, and a target that dies, despawns, backs out of reach or
     * breaks line of sight before impact takes no hit. The mob chases and stops to swing
     * once in reach.
     */
    private void runMelee(BroodBodyFighter mob, LivingEntity target) {
        lookAt(mob, target);
        // The melee state always swings the melee weapon.
        mob.equipMeleeWeapon();
        if (mob.body().m_6117_() && mob.body().m_21211_().m_150930_(Items.f_42740_)) {
            // Never swing with the shield raised.
            mob.body().m_5810_();
        }

        // While winding up, the unit neither chases nor starts a new swing.
        if (meleeWindupTicks > 0) {
            meleeWindupTicks++;
            if (meleeWindupTicks < MELEE_HIT_TICK) {
                return;
            }
            meleeWindupTicks = 0;
            resolveMeleeHit(mob, target);
            return;
        }

        // Swings start within 2.4 blocks, but a queued hit still lands out to MELEE_HIT_REACH
        // (3.0).
        if (mob.body().m_20270_(target) > MELEE_DISTANCE) {
            chase(mob, target, MELEE_CHASE_SPEED);
            return;
        }
        mob.body().m_21573_().m_26573_();
        // The 20-tick cooldown starts at the swing, not at the hit.
        if (meleeCooldownTicks > 0) {
            return;
        }
        mob.swingMainHand();
        meleeWindupTicks = 1;
        meleeCooldownTicks = MELEE_COOLDOWN_TICKS;
        log(mob, "melee swing at " + target.m_7755_().getString());
    }

    private void resolveMeleeHit(BroodBodyFighter mob, LivingEntity target) {
        // No damage is dealt to a target that is removed or dead.
        if (target.m_213877_() || !target.m_6084_()) {
            return; // target died or despawned during the wind-up: no hit
        }
        if (mob.body().m_20270_(target) > MELEE_HIT_REACH || !mob.body().m_142582_(target)) {
            return; // target backed out or broke line of sight: no hit
        }
        mob.performMeleeAttack(target);
    }

    /**
     * Strafes sideways around the target. A unit that cannot fight in melee and is closer
     * than {@link #BOW_MIN_DISTANCE} backs off instead.
     */
    private void runReposition(BroodBodyFighter mob, LivingEntity target) {
        lookAt(mob, target);
        mob.equipBow();
        if (stateTicks > 0 && stateTicks % STRAFE_SWITCH_TICKS == 0) {
            strafeSign = -strafeSign;
        }
        // A unit that cannot fight in melee backs off inside 6 blocks instead of circling close.
        if (!mob.canFightInMelee() && mob.body().m_20270_(target) < BOW_MIN_DISTANCE) {
            backOff(mob, target, STRAFE_SPEED);
            return;
        }
        strafe(mob, target, STRAFE_SPEED);
    }

    // ---------------------------------------------------------------- eating

    private void runEating(BroodBodyFighter mob, LivingEntity target) {
        // Navigation is halted so the unit stands still while eating.
        mob.body().m_21573_().m_26573_();
        lookAt(mob, target);
        finishEating(mob);
    }

    /**
     * Advances an in-progress eat; beginning is done by
     * {@link #enter(BroodBodyFighter, BroodBodyState)} through {@link #beginEating(BroodBodyFighter)}.
     * Once the use time has passed or the item is no longer in use, a golden apple still in
     * the main hand is finished and the melee weapon is restored.
     */
    private void finishEating(BroodBodyFighter mob) {
        // Counts calls, starting at 1 on the first tick after beginEating().
        eatTicks++;
        // Use is forced to stop at GOLDEN_APPLE_USE_TICKS (32). If the use ended sooner, finishing
        // happens straight away.
        if (mob.body().m_6117_()) {
            if (eatTicks < GOLDEN_APPLE_USE_TICKS) {
                return;
            }
            mob.body().m_5810_();
        }
        // Finishing applies only if the main hand still holds the item beginEating() placed there.
        // The returned stack then replaces it.
        ItemStack used = mob.body().m_21205_();
        if (used.m_150930_(Items.f_42436_)) {
            ItemStack remaining = used.m_41671_(mob.body().m_9236_(), mob.asLivingEntity());
            mob.body().m_8061_(EquipmentSlot.MAINHAND, remaining);
        }
        // Runs on every tick once the eat is over, so the melee weapon is reasserted while the
        // state lingers.
        mob.equipMeleeWeapon();
    }

    /**
     * Lightweight tick that only advances the eating state instead of re-deciding.
     * Shares the eating behaviour with {@link #runEating} so eating logic never forks.
     */
    public void tickEatingOnly(BroodBodyFighter mob) {
        tickCooldowns();
        if (state != BroodBodyState.EAT_GOLDEN_APPLE) {
            // With no apple carried, enter() falls back to APPROACH, but finishEating() below
            // still runs and re-equips the melee weapon.
            enter(mob, BroodBodyState.EAT_GOLDEN_APPLE);
        } else {
            stateTicks++;
        }
        mob.body().m_21573_().m_26573_();
        finishEating(mob);
    }

    /**
     * Takes one golden apple from the carried supply, places it in the main hand and starts
     * using it through the vanilla use-item flow.
     */
    private boolean beginEating(BroodBodyFighter mob) {
        // The carried supply is decremented before anything appears in the hand. On failure,
        // neither the hand nor the heal cooldown changes.
        if (!mob.consumeGoldenApple()) {
            return false;
        }
        mob.body().m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42436_));
        mob.body().m_6672_(InteractionHand.MAIN_HAND);
        // The 200-tick heal cooldown starts when eating begins. It covers the 32-tick eat plus 168
        // ticks afterward.
        healCooldownTicks = HEAL_COOLDOWN_TICKS;
        return true;
    }

    private void stopUsingItem(BroodBodyFighter mob) {
        if (mob.body().m_6117_()) {
            mob.body().m_5810_();
        }
    }

    // ---------------------------------------------------------------- movement helpers

    private void lookAt(BroodBodyFighter mob, LivingEntity target) {
        // Both turn limits are 30 degrees per tick.
        mob.body().m_21563_().m_24960_(target, TURN_TO_TARGET_SPEED, TURN_TO_TARGET_SPEED);
    }

    /**
     * Turns the body toward the target at a capped rate, body and head together, instead
     * of snapping onto the target.
     */
    private void faceTarget(BroodBodyFighter mob, LivingEntity target) {
        lookAt(mob, target);
        Vec3 toTarget = target.m_20182_().m_82546_(mob.body().m_20182_());
        // Skips when the offset is near zero, where no facing angle can be derived.
        if (toTarget.m_165925_() < 1.0E-4D) {
            return;
        }
        LivingEntity me = mob.asLivingEntity();
        // Converts the angle from radians to degrees, then shifts it by -90 to the yaw convention.
        float wanted = (float) (Mth.m_14136_(toTarget.f_82481_, toTarget.f_82479_) * (180.0D / Math.PI)) - 90.0F;
        // Turning is capped at TURN_TO_TARGET_SPEED per call, so a 90-degree turn takes three
        // ticks.
        float body = Mth.m_14094_(me.m_146908_(), wanted, TURN_TO_TARGET_SPEED);
        me.m_146922_(body);
        // The head is set to the new body yaw so the two never point apart.
        me.m_5616_(me.m_146908_());
    }

    /**
     * Sets the mob's stationary strafe input for the current tick (forward: positive walks
     * forward, negative backpedals; sideward sidesteps), with the navigation path stopped
     * so the path does not override the raw input.
     */
    private void shieldStep(BroodBodyFighter mob, float forward, float sideward) {
        mob.body().m_21573_().m_26573_();
        mob.body().m_21566_().m_24988_(forward, sideward);
    }

    private boolean shouldRepath() {
        // True at stateTicks 0, 10, 20 and so on. Because enter() zeroes stateTicks, the first
        // tick of every state queues a fresh move.
        return stateTicks % REPATH_INTERVAL_TICKS == 0;
    }

    private void walkTowards(BroodBodyFighter mob, LivingEntity target, double speed) {
        mob.body().m_21573_().m_5624_(target, speed);
    }

    /**
     * Keeps an in-flight chase path alive and only queues a path to the target when the
     * navigation has finished, has no path, or the repath interval elapsed.
     */
    private void chase(BroodBodyFighter mob, LivingEntity target, double speed) {
        PathNavigation nav = mob.body().m_21573_();
        if (nav.m_26577_() || nav.m_26571_() || shouldRepath()) {
            repath(mob, target, speed);
        }
    }

    /**
     * Keeps an in-flight backwards path alive and only queues a fresh move when the
     * current one is done, missing, or the repath interval elapsed.
     */
    private void backOff(BroodBodyFighter mob, LivingEntity target, double speed) {
        PathNavigation nav = mob.body().m_21573_();
        if (nav.m_26577_() || nav.m_26571_() || shouldRepath()) {
            walkAway(mob, target, speed);
        }
    }

    private void strafe(BroodBodyFighter mob, LivingEntity target, double speed) {
        PathNavigation nav = mob.body().m_21573_();
        if (nav.m_26577_() || nav.m_26571_() || shouldRepath()) {
            walkSideways(mob, target, speed);
        }
    }

    private void repath(BroodBodyFighter mob, LivingEntity target, double speed) {
        boolean pathFound = mob.body().m_21573_().m_5624_(target, speed);
        if (!pathFound && stuckLogTicks <= 0) {
            // Blocked approach: say so once, then let the next evaluation ask again.
            stuckLogTicks = REPATH_INTERVAL_TICKS * 4;
            log(mob, "no path to " + target.m_7755_().getString() + ", retrying");
        }
    }

    private void walkAway(BroodBodyFighter mob, LivingEntity target, double speed) {
        Vec3 away = mob.body().m_20182_().m_82546_(target.m_20182_());
        // When both entities share a position, a random horizontal direction is used, each
        // component in [-0.5, 0.5).
        if (away.m_82556_() < 1.0E-4D) {
            away = new Vec3(mob.body().m_217043_().m_188500_() - 0.5D, 0.0D, mob.body().m_217043_().m_188500_() - 0.5D);
        }
        // The destination is RETREAT_TARGET_DISTANCE (10) blocks from the mob, directly away from
        // the target.
        Vec3 step = mob.body().m_20182_().m_82549_(away.m_82541_().m_82490_(RETREAT_TARGET_DISTANCE));
        mob.body().m_21573_().m_26519_(step.f_82479_, step.f_82480_, step.f_82481_, speed);
    }

    private void walkSideways(BroodBodyFighter mob, LivingEntity target, double speed) {
        Vec3 toTarget = target.m_20182_().m_82546_(mob.body().m_20182_());
        // (-z, 0, x) turns the horizontal offset a quarter turn and drops the vertical part. For
        // example, a target offset of (4, y, 0) gives (0, 0, 4).
        Vec3 side = new Vec3(-toTarget.f_82481_, 0.0D, toTarget.f_82479_);
        // A target straight above or below gives no sideways direction, so no move is queued.
        if (side.m_82556_() < 1.0E-4D) {
            return;
        }
        // The step is 3 blocks to the side, with strafeSign choosing which side.
        Vec3 step = mob.body().m_20182_().m_82549_(side.m_82541_().m_82490_(3.0D * strafeSign));
        mob.body().m_21573_().m_26519_(step.f_82479_, step.f_82480_, step.f_82481_, speed);
    }
}
