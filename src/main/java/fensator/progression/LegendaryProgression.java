package fensator.progression;

import net.minecraft.server.level.ServerPlayer;

/**
 * Switched-off hook for a Legendary tier. While {@link #SYSTEM_ENABLED} is false,
 * {@link #canOffer(ServerPlayer)} never offers anything.
 */
public final class LegendaryProgression {
    public static final boolean SYSTEM_ENABLED = false;

    private LegendaryProgression() {
    }

    public static boolean isSystemEnabled() {
        return SYSTEM_ENABLED;
    }

    /**
     * Requires the maximum level and every legend-required skill. canOffer does not use this check
     * and always returns false.
     */
    public static boolean isEligible(ServerPlayer player) {
        ProgressionDefinition definition = ProgressionDefinitions.current();
        return QueenLevels.hasReached(player, definition.maxLevel())
                && SkillNodes.allRequiredForLegendUnlocked(player);
    }

    public static boolean canOffer(ServerPlayer player) {
        return false;
    }
}
