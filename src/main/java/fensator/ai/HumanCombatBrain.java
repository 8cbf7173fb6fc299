package fensator.ai;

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
 * State machine for a humanoid fighter. Each {@link HumanCombatState}
 * has an entry/exit lifecycle and is driven from here.
 *
 * <p>Every state transition is logged.
 */
public class HumanCombatBrain {
    // Distance band (blocks) for a safe ranged shot.
    public static final double BOW_MIN_DISTANCE = 6.0;
    public static final double BOW_MAX_DISTANCE = 18.0;
    public static final double TOO_CLOSE_DISTANCE = 4.0;
    public static final double MELEE_DISTANCE = 2.4;

    // Melee hit reach and retreat distance (blocks).
    public static final double MELEE_HIT_REACH = 3.0;
    public static final double RETREAT_TARGET_DISTANCE = 10.0;

    // Health fractions (0-1).
    public static final float LOW_HEALTH_RATIO = 0.35F;
    public static final float CRITICAL_HEALTH_RATIO = 0.20F;

    // Bow timing (ticks).
    public static final int BOW_DRAW_TICKS = 20;
    public static final int BOW_COOLDOWN_TICKS = 30;
    public static final float BOW_POWER = 1.0F;
    public static final float BOW_INACCURACY = 1.0F;

    // Shield guard duration (ticks).
    public static final int SHIELD_MIN_TICKS = 15;
    public static final int SHIELD_MAX_TICKS = 35;
    public static final int SHIELD_COOLDOWN_TICKS = 30;

    // Melee swing timing (ticks).
    public static final int MELEE_WINDUP_TICKS = 6;
    public static final int MELEE_HIT_TICK = 6;
    public static final int MELEE_COOLDOWN_TICKS = 20;

    // Maximum time a state may hold before re-evaluating (ticks).
    public static final int BOW_MAX_HOLD_TICKS = 60;
    public static final int RETREAT_MAX_TICKS = 60;

    // Logging.
    public static final boolean DEBUG = true;

    // Healing.
    public static final int HEAL_COOLDOWN_TICKS = 200;
    public static final int GOLDEN_APPLE_USE_TICKS = 32;

    // Decision stability: a state must run at least this long before a
    // different, non-emergency state can replace it.
    public static final int DECISION_LOCK_TICKS = 10;

    // Ticks between repaths.
    public static final int REPATH_INTERVAL_TICKS = 10;

    // Strafe direction flips this often instead of every tick.
    public static final int STRAFE_SWITCH_TICKS = 40;

    // Movement speeds.
    public static final double APPROACH_SPEED = 1.0;
    public static final double MELEE_CHASE_SPEED = 1.05;
    public static final double RETREAT_SPEED = 1.15;
    public static final double STRAFE_SPEED = 0.8;
    public static final float TURN_TO_TARGET_SPEED = 30.0F;

    // Shield guard step inputs: a short backward step and a sideways lean.
    public static final float GUARD_BACK_STEP = -1.0F;
    public static final float GUARD_BACK_LEAN = 0.35F;
    public static final float GUARD_SIDE_STEP = 0.6F;

    // Hit-reaction layer.
    public static final int REACTION_TICKS = 60;

    private HumanCombatState state = HumanCombatState.IDLE;
    private int stateTicks;
    private int bowDrawTicks;
    private int bowCooldownTicks;
    private int meleeCooldownTicks;
    private int healCooldownTicks;
    private int strafeSign = 1;
    private int eatTicks;
    private int meleeWindupTicks;
    private int shieldCooldownTicks;
    // Throttle for "no path" diagnostics so an unreachable destination does
    // not spam the log every tick.
    private int stuckLogTicks;

    public HumanCombatState state() {
        return state;
    }

    public int stateTicks() {
        return stateTicks;
    }

    /**
     * Runs one combat tick: cools down timers, decides the next state, executes
     * it, and logs any transition.
     */
    public void tick(HumanoidFighter mob, LivingEntity target) {
        // Cooldowns drop before deciding, so a timer that reaches 0 this tick is already usable by
        // decide().
        tickCooldowns();
        HumanCombatState next = decide(mob, target);
        // Only the current state's age and importance are checked, so a non-important state such
        // as APPROACH can be replaced on any tick.
        if (next != this.state && isLocked(mob)) {
            // Hysteresis: keep the current state until it has run long enough,
            // unless health is critical or navigation has finished.
            next = this.state;
        }
        if (next != this.state) {
            enter(mob, next);
        } else {
            // stateTicks is not incremented on the entering tick, so every state's first run()
            // sees stateTicks == 0.
            stateTicks++;
        }
        run(mob, target);
    }

    /** True while the current state is too fresh to be replaced safely. */
    private boolean isLocked(HumanoidFighter mob) {
        if (stateTicks >= DECISION_LOCK_TICKS || !isImportantState(this.state)) {
            return false;
        }
        // Emergencies override the lock.
        if (mob.body().m_21223_() / mob.body().m_21233_() <= CRITICAL_HEALTH_RATIO) {
            return false;
        }
        return !mob.body().m_21573_().m_26577_();
    }

    /** States that must not be replaced before they finish. */
    public static boolean isImportantState(HumanCombatState state) {
        // RELEASE_BOW, REPOSITION, APPROACH and IDLE are left out, so they can be replaced on the
        // very next tick.
        return state == HumanCombatState.DRAW_BOW
                || state == HumanCombatState.SHIELD_GUARD
                || state == HumanCombatState.MELEE_ATTACK
                || state == HumanCombatState.RETREAT
                || state == HumanCombatState.EAT_GOLDEN_APPLE;
    }

    /**
     * One hit-reaction tick: guard with the shield if possible, otherwise
     * reposition.
     */
    public void tickReaction(HumanoidFighter mob, LivingEntity attacker) {
        tickCooldowns();
        // This path skips decide() and the decision lock, so a hit always switches straight to the
        // reaction state.
        HumanCombatState reaction = mob.canGuard()
                ? HumanCombatState.SHIELD_GUARD
                : HumanCombatState.REPOSITION;
        if (this.state != reaction) {
            enter(mob, reaction);
        } else {
            stateTicks++;
        }
        if (reaction == HumanCombatState.SHIELD_GUARD) {
            runGuard(mob, attacker);
        } else {
            runReposition(mob, attacker);
        }
    }

    public void reset(HumanoidFighter mob) {
        stopUsingItem(mob);
        mob.equipMeleeWeapon();
        mob.body().m_21573_().m_26573_();
        this.state = HumanCombatState.IDLE;
        this.stateTicks = 0;
        this.bowDrawTicks = 0;
        this.bowCooldownTicks = 0;
        this.meleeCooldownTicks = 0;
        this.healCooldownTicks = 0;
        this.shieldCooldownTicks = 0;
        this.meleeWindupTicks = 0;
        this.eatTicks = 0;
        this.strafeSign = 1;
    }

    private void tickCooldowns() {
        if (bowCooldownTicks > 0) {
            bowCooldownTicks--;
        }
        if (meleeCooldownTicks > 0) {
            meleeCooldownTicks--;
        }
        if (healCooldownTicks > 0) {
            healCooldownTicks--;
        }
        if (shieldCooldownTicks > 0) {
            shieldCooldownTicks--;
        }
        if (stuckLogTicks > 0) {
            stuckLogTicks--;
        }
    }

    private void log(HumanoidFighter mob, String message) {
        FensaTor.LOGGER.info("[Combatant/{}] {}", mob.body().m_20149_(), message);
    }

    // ---------------------------------------------------------------------
    // Decision
    // ---------------------------------------------------------------------

    private HumanCombatState decide(HumanoidFighter mob, LivingEntity target) {
        double distance = mob.body().m_20270_(target);

        // Once eating has begun, neither the low-health branch nor the lock is consulted; the
        // state ends only when item use stops.
        if (state == HumanCombatState.EAT_GOLDEN_APPLE) {
            // Stay focused on eating; another threat does not interrupt.
            return mob.body().m_6117_()
                    ? HumanCombatState.EAT_GOLDEN_APPLE
                    : combatState(mob, target, distance);
        }

        // A mob with no golden apple is not "healing" - it just fights with
        // what it has.
        float health = mob.body().m_21223_() / mob.body().m_21233_();
        // healCooldownTicks is set by beginEating, so at most one apple is started per
        // HEAL_COOLDOWN_TICKS (200) ticks.
        if (health <= LOW_HEALTH_RATIO && healCooldownTicks <= 0
                && mob.goldenAppleCount() > 0) {
            // Eat right away when critical, far enough away, or after retreating long enough.
            boolean emergency = health <= CRITICAL_HEALTH_RATIO
                    || distance >= RETREAT_TARGET_DISTANCE
                    || (state == HumanCombatState.RETREAT && stateTicks >= RETREAT_MAX_TICKS);
            if (emergency) {
                return HumanCombatState.EAT_GOLDEN_APPLE;
            }
            // Low health with no apple left, or on heal cooldown, falls through to normal combat
            // rather than retreating.
            return HumanCombatState.RETREAT;
        }

        return combatState(mob, target, distance);
    }

    /** Normal (non-healing) combat decision. */
    private HumanCombatState combatState(HumanoidFighter mob, LivingEntity target, double distance) {
        boolean visible = mob.body().m_142582_(target);

        // Keep drawing while the shot is still possible.
        if (state == HumanCombatState.DRAW_BOW && distance > TOO_CLOSE_DISTANCE && visible
                && stateTicks < BOW_MAX_HOLD_TICKS) {
            return HumanCombatState.DRAW_BOW;
        }

        // Bands by distance: up to 2.4 melee, below 6 guard or melee, above 18 approach, and 6 to
        // 18 bow when a bow is held and the target is visible.
        if (distance <= MELEE_DISTANCE) {
            return mob.canFightInMelee()
                    ? HumanCombatState.MELEE_ATTACK
                    : HumanCombatState.REPOSITION;
        }

        if (distance < BOW_MIN_DISTANCE) {
            boolean shieldReady = mob.canGuard()
                    && shieldCooldownTicks <= 0
                    && (state != HumanCombatState.SHIELD_GUARD || stateTicks < SHIELD_MAX_TICKS);
            if (shieldReady) {
                // Too close to shoot safely: block on the shield.
                return HumanCombatState.SHIELD_GUARD;
            }
            return mob.canFightInMelee()
                    ? HumanCombatState.MELEE_ATTACK
                    : HumanCombatState.REPOSITION;
        }

        if (distance > BOW_MAX_DISTANCE) {
            return HumanCombatState.APPROACH;
        }

        if (mob.hasBow() && visible) {
            // While the bow cools down the mob strafes instead of closing in, which keeps it in
            // the 6-18 block band.
            return bowCooldownTicks <= 0
                    ? HumanCombatState.DRAW_BOW
                    : HumanCombatState.REPOSITION;
        }

        return HumanCombatState.APPROACH;
    }

    // ---------------------------------------------------------------------
    // State lifecycle
    // ---------------------------------------------------------------------

    private void enter(HumanoidFighter mob, HumanCombatState next) {
        // Re-validate so e.g. SHIELD_GUARD is never entered without a shield.
        if (next == HumanCombatState.SHIELD_GUARD && !mob.canGuard()) {
            // Each fallback goes to APPROACH, which needs no item, so a state is never entered
            // without the item it uses.
            next = HumanCombatState.APPROACH;
        } else if (next == HumanCombatState.DRAW_BOW && !mob.hasBow()) {
            next = HumanCombatState.APPROACH;
        } else if (next == HumanCombatState.EAT_GOLDEN_APPLE && mob.goldenAppleCount() <= 0) {
            next = HumanCombatState.APPROACH;
        }

        // leave() must run before state is overwritten so it sees the state being exited.
        leave(mob, this.state);
        this.state = next;
        this.stateTicks = 0;

        switch (next) {
            case DRAW_BOW -> {
                bowDrawTicks = 0;
                mob.equipBow();
            }
            case MELEE_ATTACK, SHIELD_GUARD, RETREAT -> {
                meleeWindupTicks = 0;
                mob.equipMeleeWeapon();
            }
            case REPOSITION -> {
                // Keep the bow ready for post-strafe shots.
                mob.equipBow();
                strafeSign = -strafeSign;
            }
            case EAT_GOLDEN_APPLE -> {
                eatTicks = 0;
                beginEating(mob);
            }
            default -> {
            }
        }
        log(mob, "state -> " + next.id());
    }

    private void leave(HumanoidFighter mob, HumanCombatState previous) {
        switch (previous) {
            // Leaving any of these stops item use so a drawn bow or raised shield is not carried
            // into the next state.
            case DRAW_BOW, SHIELD_GUARD, RETREAT -> stopUsingItem(mob);
            default -> {
            }
        }
        if (previous == HumanCombatState.SHIELD_GUARD) {
            // This is set on every exit from SHIELD_GUARD, including an exit forced by the
            // reaction layer.
            shieldCooldownTicks = SHIELD_COOLDOWN_TICKS;
        }
    }

    private void run(HumanoidFighter mob, LivingEntity target) {
        switch (state) {
            case APPROACH -> {
                lookAt(mob, target);
                chase(mob, target, APPROACH_SPEED);
            }
            case DRAW_BOW -> runDrawBow(mob, target);
            case RELEASE_BOW -> {
                // Transitional label only: release is handled within DRAW_BOW.
            }
            case SHIELD_GUARD -> runGuard(mob, target);
            case MELEE_ATTACK -> runMelee(mob, target);
            case REPOSITION -> runReposition(mob, target);
            case RETREAT -> runRetreat(mob, target);
            case EAT_GOLDEN_APPLE -> runEating(mob, target);
            case IDLE -> mob.body().m_21573_().m_26573_();
            default -> {
            }
        }
    }

    // ---------------------------------------------------------------------
    // State behaviours
    // ---------------------------------------------------------------------

    private void runDrawBow(HumanoidFighter mob, LivingEntity target) {
        if (!mob.hasBow()) {
            enter(mob, HumanCombatState.APPROACH);
            return;
        }
        if (!mob.body().m_142582_(target)) {
            enter(mob, HumanCombatState.APPROACH);
            return;
        }

        // Stand still and aim while drawing.
        mob.body().m_21573_().m_26573_();
        lookAt(mob, target);

        // Draw ticks count only while the main hand is using this item; use in the other hand does
        // not advance the draw.
        if (mob.body().m_6117_()
                && mob.body().m_7655_() == InteractionHand.MAIN_HAND
                && mob.body().m_21211_().m_150930_(Items.f_42411_)) {
            // Count draw ticks and release once fully charged.
            bowDrawTicks++;
            // The draw starts with bowDrawTicks at 0 and the arrow leaves on the 20th counted tick
            // (BOW_DRAW_TICKS).
            if (bowDrawTicks < BOW_DRAW_TICKS) {
                return;
            }
            releaseArrow(mob, target);
            mob.body().m_5810_();
            // With a 30-tick cooldown the next decision in the bow band picks REPOSITION instead
            // of a new draw.
            this.bowCooldownTicks = BOW_COOLDOWN_TICKS;
            log(mob, "bow released at " + Math.round(mob.body().m_20270_(target)) + " blocks");
            // RELEASE_BOW is not important, so the next tick's decision replaces it without
            // waiting for the lock.
            enter(mob, HumanCombatState.RELEASE_BOW);
            return;
        }

        // Not drawing yet - start charging the bow.
        if (!mob.body().m_6117_()) {
            mob.equipBow();
            mob.body().m_6672_(InteractionHand.MAIN_HAND);
            this.bowDrawTicks = 0;
        }
    }

    private void releaseArrow(HumanoidFighter mob, LivingEntity target) {
        AbstractArrow arrow = mob.newArrow();
        arrow.m_5602_(mob.asLivingEntity());
        Vec3 eye = new Vec3(
                mob.body().m_20185_(),
                mob.body().m_20188_(),
                mob.body().m_20189_());
        Vec3 aim = new Vec3(
                target.m_20185_(),
                target.m_20186_() + target.m_20206_() * 0.5,
                target.m_20189_());
        Vec3 direction = aim.m_82546_(eye);
        double horizontal = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        // The upward bias scales with horizontal distance: 12 blocks away adds 0.6 to the vertical
        // component.
        double lift = horizontal * 0.05;

        // The launch speed is BOW_POWER * 3.0, which gives 3.0 with the current constants.
        arrow.m_6686_(direction.f_82479_, direction.f_82480_ + lift, direction.f_82481_, BOW_POWER * 3.0F, BOW_INACCURACY);
        arrow.m_36762_(true);
        // Arrows from this mob cannot be picked up.
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        mob.body().m_9236_().m_7967_(arrow);
    }

    private void runGuard(HumanoidFighter mob, LivingEntity target) {
        if (!mob.canGuard()) {
            enter(mob, HumanCombatState.REPOSITION);
            return;
        }

        faceTarget(mob, target);
        mob.equipMeleeWeapon();

        // Hold the shield (off hand) while guarding.
        if (!mob.body().m_6117_()) {
            mob.body().m_6672_(InteractionHand.OFF_HAND);
        }

        // The strafe direction switches slowly.
        if (stateTicks % STRAFE_SWITCH_TICKS == 0) {
            strafeSign = -strafeSign;
        }
        // Once the guard duration is spent, stop stepping.
        if (stateTicks >= SHIELD_MAX_TICKS) {
            return;
        }

        // Step back when the enemy is close, otherwise shift sideways. Both
        // keep the body pointed at the target.
        if (mob.body().m_20270_(target) < BOW_MIN_DISTANCE) {
            shieldStep(mob, GUARD_BACK_STEP, GUARD_BACK_LEAN * strafeSign);
        } else {
            shieldStep(mob, 0.0F, GUARD_SIDE_STEP * strafeSign);
        }
    }

    /**
     * Backing off: with a shield the mob faces the enemy and steps backwards
     * while guarding. Without a shield it paths away like a normal retreat.
     */
    private void runRetreat(HumanoidFighter mob, LivingEntity target) {
        mob.equipMeleeWeapon();
        if (mob.canGuard()) {
            faceTarget(mob, target);
            if (!mob.body().m_6117_()) {
                mob.body().m_6672_(InteractionHand.OFF_HAND);
            }
            // This back step has no time limit; decide() ends the retreat when an emergency or a
            // normal combat state takes over.
            shieldStep(mob, GUARD_BACK_STEP, GUARD_BACK_LEAN * strafeSign);
            return;
        }
        lookAt(mob, target);
        backOff(mob, target, RETREAT_SPEED);
    }

    private void runMelee(HumanoidFighter mob, LivingEntity target) {
        lookAt(mob, target);
        mob.equipMeleeWeapon();
        if (mob.body().m_6117_()
                && mob.body().m_21211_().m_150930_(Items.f_42740_)) {
            mob.body().m_5810_();
        }

        if (meleeWindupTicks > 0) {
            // Swing already started; wait for the hit timing.
            meleeWindupTicks++;
            // The swing tick sets the counter to 1 and each later tick adds 1, so the hit resolves
            // 5 ticks after the swing.
            if (meleeWindupTicks < MELEE_HIT_TICK) {
                return;
            }
            meleeWindupTicks = 0;
            resolveMeleeHit(mob, target);
            return;
        }

        // Closing uses MELEE_DISTANCE (2.4), while the hit check uses MELEE_HIT_REACH (3.0), so
        // the target may drift 0.6 blocks during the windup and still be hit.
        if (mob.body().m_20270_(target) > MELEE_DISTANCE) {
            // Not in swing reach yet: keep closing instead of wasting attacks.
            chase(mob, target, MELEE_CHASE_SPEED);
            return;
        }

        mob.body().m_21573_().m_26573_();

        if (meleeCooldownTicks > 0) {
            return;
        }

        // Start the melee swing. The hit lands after MELEE_HIT_TICK ticks.
        mob.swingMainHand();
        this.meleeWindupTicks = 1;
        // The cooldown starts with the swing, so part of its 20 ticks is spent during the windup.
        this.meleeCooldownTicks = MELEE_COOLDOWN_TICKS;
        log(mob, "melee swing at " + target.m_7755_().getString());
    }

    private void resolveMeleeHit(HumanoidFighter mob, LivingEntity target) {
        // Each of these cases drops the hit silently; the cooldown already started is not
        // refunded.
        if (target.m_213877_() || !target.m_6084_()) {
            // Target vanished or died.
            return;
        }
        if (mob.body().m_20270_(target) > MELEE_HIT_REACH) {
            // Moved out of reach during the windup.
            return;
        }
        if (!mob.body().m_142582_(target)) {
            return;
        }
        mob.performMeleeAttack(target);
    }

    private void runReposition(HumanoidFighter mob, LivingEntity target) {
        lookAt(mob, target);
        mob.equipBow();

        if (stateTicks > 0 && stateTicks % STRAFE_SWITCH_TICKS == 0) {
            strafeSign = -strafeSign;
        }

        // A mob that cannot fight in melee backs off when the target gets close.
        if (!mob.canFightInMelee() && mob.body().m_20270_(target) < BOW_MIN_DISTANCE) {
            backOff(mob, target, STRAFE_SPEED);
            return;
        }
        strafe(mob, target, STRAFE_SPEED);
    }

    private void runEating(HumanoidFighter mob, LivingEntity target) {
        // Stay still while eating and keep an eye on the threat.
        mob.body().m_21573_().m_26573_();
        lookAt(mob, target);
        finishEating(mob);
    }

    private void finishEating(HumanoidFighter mob) {
        eatTicks++;
        // The apple is applied after GOLDEN_APPLE_USE_TICKS (32) counted ticks, or at once if item
        // use has already ended.
        if (mob.body().m_6117_()) {
            if (eatTicks < GOLDEN_APPLE_USE_TICKS) {
                return;
            }
            mob.body().m_5810_();
        }

        ItemStack eaten = mob.body().m_21205_();
        // The effect is applied only if the main hand still holds the apple, so a stack replaced
        // elsewhere is never consumed here.
        if (eaten.m_150930_(Items.f_42436_)) {
            ItemStack result = eaten.m_41671_(mob.body().m_9236_(), mob.asLivingEntity());
            // The stack returned by the use call goes back into the main hand before the melee
            // weapon is re-equipped.
            mob.body().m_8061_(EquipmentSlot.MAINHAND, result);
        }
        mob.equipMeleeWeapon();
    }

    /**
     * Drives only the eating state, without any combat decision.
     */
    public void tickEatingOnly(HumanoidFighter mob) {
        tickCooldowns();
        if (state != HumanCombatState.EAT_GOLDEN_APPLE) {
            enter(mob, HumanCombatState.EAT_GOLDEN_APPLE);
        } else {
            stateTicks++;
        }
        mob.body().m_21573_().m_26573_();
        finishEating(mob);
    }

    private boolean beginEating(HumanoidFighter mob) {
        // When no apple can be taken, nothing is equipped and no cooldown starts; finishEating
        // then only re-equips the melee weapon.
        if (!mob.consumeGoldenApple()) {
            return false;
        }
        mob.body().m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42436_));
        mob.body().m_6672_(InteractionHand.MAIN_HAND);
        this.healCooldownTicks = HEAL_COOLDOWN_TICKS;
        return true;
    }

    // ---------------------------------------------------------------------
    // Movement helpers
    // ---------------------------------------------------------------------

    private void stopUsingItem(HumanoidFighter mob) {
        if (mob.body().m_6117_()) {
            mob.body().m_5810_();
        }
    }

    private void lookAt(HumanoidFighter mob, LivingEntity target) {
        mob.body().m_21563_().m_24960_(target, TURN_TO_TARGET_SPEED, TURN_TO_TARGET_SPEED);
    }

    /**
     * Turns the mob to look at the target and rotates its body toward it at a
     * limited speed. Used while holding the shield.
     */
    private void faceTarget(HumanoidFighter mob, LivingEntity target) {
        lookAt(mob, target);
        Vec3 toTarget = target.m_20182_().m_82546_(mob.body().m_20182_());
        // When the two positions almost coincide, there is no usable direction, so the body turn
        // is skipped.
        if (toTarget.m_165925_() < 1.0E-4) {
            return;
        }
        LivingEntity carrier = mob.asLivingEntity();
        // Minecraft yaw: 0 = +Z, increasing towards -X. North is -Z.
        float desired = (float) (Mth.m_14136_(toTarget.f_82481_, toTarget.f_82479_) * (180.0 / Math.PI)) - 90.0F;
        carrier.m_146922_(Mth.m_14094_(carrier.m_146908_(), desired, TURN_TO_TARGET_SPEED));
        carrier.m_5616_(carrier.m_146908_());
    }

    /**
     * One shield step: navigation is stopped and the move control is driven
     * directly, so the mob keeps facing the enemy.
     */
    private void shieldStep(HumanoidFighter mob, float forward, float side) {
        mob.body().m_21573_().m_26573_();
        mob.body().m_21566_().m_24988_(forward, side);
    }

    private boolean shouldRepath() {
        // Entering a state resets stateTicks to 0, so the first tick in a new state always
        // repaths, then every 10 ticks.
        return stateTicks % REPATH_INTERVAL_TICKS == 0;
    }

    private void walkTowards(HumanoidFighter mob, LivingEntity target, double speed) {
        mob.body().m_21573_().m_5624_(target, speed);
    }

    /** Paths towards the target unless a fresh path is already being followed. */
    private void chase(HumanoidFighter mob, LivingEntity target, double speed) {
        PathNavigation nav = mob.body().m_21573_();
        if (nav.m_26577_() || nav.m_26571_() || shouldRepath()) {
            repath(mob, target, speed);
        }
    }

    /** Paths away from the target. */
    private void backOff(HumanoidFighter mob, LivingEntity target, double speed) {
        PathNavigation nav = mob.body().m_21573_();
        if (nav.m_26577_() || nav.m_26571_() || shouldRepath()) {
            walkAway(mob, target, speed);
        }
    }

    /** Steps sideways relative to the target, keeping it in view. */
    private void strafe(HumanoidFighter mob, LivingEntity target, double speed) {
        PathNavigation nav = mob.body().m_21573_();
        if (nav.m_26577_() || nav.m_26571_() || shouldRepath()) {
            walkSideways(mob, target, speed);
        }
    }

    /**
     * Recomputes a path to the target and logs, throttled, when the navigator
     * cannot build one.
     */
    private void repath(HumanoidFighter mob, LivingEntity target, double speed) {
        boolean reachable = mob.body().m_21573_().m_5624_(target, speed);
        if (!reachable && stuckLogTicks <= 0) {
            // Repeated path failures log at most once per 40 ticks.
            stuckLogTicks = 40;
            log(mob, "no path to " + target.m_7755_().getString() + ", retrying");
        }
    }

    private void walkAway(HumanoidFighter mob, LivingEntity target, double speed) {
        Vec3 away = mob.body().m_20182_().m_82546_(target.m_20182_());
        if (away.m_82556_() < 1.0E-4) {
            // If the positions coincide, a random horizontal direction with components in [-0.5,
            // 0.5) replaces the undefined away vector.
            away = new Vec3(mob.body().m_217043_().m_188500_() - 0.5, 0.0, mob.body().m_217043_().m_188500_() - 0.5);
        }
        // The destination is 10 blocks straight away from the target at the mob's current height.
        Vec3 destination = mob.body().m_20182_().m_82549_(away.m_82541_().m_82490_(RETREAT_TARGET_DISTANCE));
        mob.body().m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, speed);
    }

    private void walkSideways(HumanoidFighter mob, LivingEntity target, double speed) {
        Vec3 toTarget = target.m_20182_().m_82546_(mob.body().m_20182_());
        // (-z, 0, x) is the horizontal perpendicular of the offset: a target along +X gives a side
        // vector along +Z.
        Vec3 side = new Vec3(-toTarget.f_82481_, 0.0, toTarget.f_82479_);
        if (side.m_82556_() < 1.0E-4) {
            return;
        }
        // The strafe target is 3 blocks to one side, and strafeSign picks which side.
        Vec3 destination = mob.body().m_20182_().m_82549_(side.m_82541_().m_82490_(3.0 * strafeSign));
        mob.body().m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, speed);
    }
}
