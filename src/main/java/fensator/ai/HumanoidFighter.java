package fensator.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;

import fensator.attack.ShieldBreak;

/**
 * Everything the shared combat brain needs from a humanoid body.
 *
 * <p>The contract of {@link HumanCombatGoal}: the weapon loadouts, the shield and the golden
 * apples. The {@link HumanCombatBrain} works only through these methods, which keeps both the
 * goal and the brain independent of the concrete body.
 */
public interface HumanoidFighter {
    /**
     * The goal reads state() from this across ticks, so every call must return the same brain or
     * the fight state is lost.
     */
    HumanCombatBrain brain();

    /** Whether the body has a shield. */
    boolean hasShield();

    /** Can the shield be used for guarding right now? It must exist and not be disabled by a shield break. */
    default boolean canGuard() {
        // ShieldBreak.isDisabled also removes an expired disable tag, so this check can write to
        // the body's data.
        return hasShield() && !ShieldBreak.isDisabled(asLivingEntity());
    }

    /** Whether the body has a bow. */
    boolean hasBow();

    /** Whether the body has a melee weapon. */
    boolean hasMeleeWeapon();

    boolean canFightInMelee();

    ItemStack meleeWeapon();

    ItemStack bowWeapon();

    void equipBow();

    void equipMeleeWeapon();

    /** One swing of the main hand. */
    void swingMainHand();

    /**
     * Performs the body-specific melee hit on the target.
     *
     * @return whether the attack landed
     */
    boolean performMeleeAttack(LivingEntity target);

    /** Golden apples left. */
    int goldenAppleCount();

    /** Consumes one golden apple; {@code true} if there was one. */
    boolean consumeGoldenApple();

    /**
     * HumanCombatGoal uses this to decide whether a target keeps the fight running.
     */
    boolean mayFight(LivingEntity target);

    /** Creates the arrow for one shot. */
    AbstractArrow newArrow();

    /** {@code this}, seen as the living body the shield-break checks act on. */
    default LivingEntity asLivingEntity() {
        return body();
    }

    /** {@code this}, seen as the mob the AI goals and the pathfinder are attached to. */
    default Mob body() {
        // The cast throws unless the implementing class is a Mob, so only Mob subclasses may
        // implement this interface.
        return (Mob) this;
    }
}
