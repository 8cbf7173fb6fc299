package fensator.brood;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;

import fensator.attack.ShieldBreak;

/**
 * The actor-side contract a producible living body must satisfy to plug into
 * {@link BroodBodyBrain}.
 *
 * <p>Gear is real {@link ItemStack items}; golden apples are taken from the carried
 * supply through {@link #consumeGoldenApple()}.
 *
 * @see BroodBodyBrain
 */
public interface BroodBodyFighter {
    /** The shared decision/steering brain owned by this actor. */
    BroodBodyBrain brain();

    /** True while a shield is held, whether or not it may currently block. */
    boolean hasShield();

    /** A shield may block only while one is held and not disabled. */
    default boolean canGuard() {
        // Guarding requires both a held shield and that ShieldBreak not report the body disabled.
        return hasShield() && !ShieldBreak.isDisabled(asLivingEntity());
    }

    /** True when the actor carries a bow item. */
    boolean hasBow();

    /** True when the actor carries a melee weapon. */
    boolean hasMeleeWeapon();

    /** True when the actor can currently fight in melee. */
    boolean canFightInMelee();

    /** The melee weapon stack. */
    ItemStack meleeWeapon();

    /** The bow stack. */
    ItemStack bowWeapon();

    /** Swaps the bow into the main hand for the draw/reposition states. */
    void equipBow();

    /** Restores the melee weapon in the main hand. */
    void equipMeleeWeapon();

    /** Starts the melee swing whose hit the brain applies after the wind-up. */
    void swingMainHand();

    /**
     * Applies the melee attack to {@code target}.
     *
     * @return true when the target was hit
     */
    boolean performMeleeAttack(LivingEntity target);

    /** Golden apples currently carried. */
    int goldenAppleCount();

    /**
     * Removes one golden apple from the actor's carried supply; the brain starts the
     * vanilla use-item flow separately.
     *
     * @return true if an apple was consumed
     */
    boolean consumeGoldenApple();

    /** Whether {@code target} is one this actor is permitted to fight at all. */
    boolean mayFight(LivingEntity target);

    /** Fresh arrow for a release this actor initiated. */
    AbstractArrow newArrow();

    /**
     * Live body shortcut. The brain operates on a Mob; this avoids casts at every call site.
     */
    default Mob body() {
        // The cast throws ClassCastException if the implementer is not a Mob, so every implementer
        // must extend Mob.
        return (Mob) this;
    }

    /** The same body viewed as a {@link LivingEntity}. */
    default LivingEntity asLivingEntity() {
        // Returns the same object as body(), typed as a LivingEntity.
        return body();
    }
}
