package fensator.brood.ability;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

import fensator.brood.SpiderMinionEntity;

/**
 * The interface every spider-species ability implements.
 */
public interface SpiderAbility {

    /** Stable id of the ability; not a translation key. */
    String id();

    /** Display name of the ability. */
    Component displayName();

    /** What the queen has to be looking at for the cast to mean anything. */
    SpiderAbilityTarget targetRequirement();

    /** Ticks before the ability can be cast again; 0 means no cooldown. */
    int cooldownTicks();

    /** Whether this specific spider could cast it right now. */
    boolean canActivate(SpiderMinionEntity spider, SpiderAbilityContext context);

    /** Whether this spider is already under the effect of the ability. */
    default boolean isActive(SpiderMinionEntity spider) {
        // Default for abilities that leave no lasting state; override when a cast leaves something
        // to report.
        return false;
    }

    /** The cast itself. Returns whether it happened. */
    boolean activate(SpiderMinionEntity spider, SpiderAbilityContext context);

    /**
     * Optional short state detail shown under the ability, or {@code null} when there
     * is nothing worth showing.
     */
    @Nullable
    default Component stateDetail(SpiderMinionEntity spider) {
        // Default: nothing to show.
        return null;
    }
}
