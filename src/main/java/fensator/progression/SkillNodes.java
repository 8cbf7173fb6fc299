package fensator.progression;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import fensator.FensaTor;

/**
 * The loaded skill nodes. Whether a node is unlocked is asked here rather than through a
 * separate list of ids.
 */
public final class SkillNodes {
    /**
     * Each list is immutable and replaced whole on reload; a reader keeps whatever list it already
     * fetched.
     */
    private static volatile List<SkillNodeDefinition> definitions = List.of();
    private static volatile List<SkillNodeDefinition> enabled = List.of();

    private SkillNodes() {
    }

    /** Every node, disabled ones included. */
    public static List<SkillNodeDefinition> definitions() {
        return definitions;
    }

    /** Only the enabled nodes. */
    public static List<SkillNodeDefinition> enabledDefinitions() {
        return enabled;
    }

    /** Looks a node up by id among all loaded nodes, disabled ones included. */
    public static Optional<SkillNodeDefinition> find(ResourceLocation id) {
        // With duplicate ids, the first loaded node wins.
        for (SkillNodeDefinition definition : definitions) {
            if (definition.id().equals(id)) {
                return Optional.of(definition);
            }
        }

        return Optional.empty();
    }

    public static boolean isUnlocked(Player player, ResourceLocation id) {
        return QueenSkills.has(player, id);
    }

    /**
     * Whether the player holds every enabled node that the pack marked as required for Legend.
     */
    public static boolean allRequiredForLegendUnlocked(Player player) {
        // Disabled nodes never count. With no enabled nodes, as after reset, every player
        // qualifies; a null player fails on the first required node.
        for (SkillNodeDefinition definition : enabled) {
            if (definition.requiredForLegend() && !isUnlocked(player, definition.id())) {
                return false;
            }
        }

        return true;
    }

    public static void set(List<SkillNodeDefinition> loaded) {
        definitions = List.copyOf(loaded);
        // enabled is derived from the copy, so after set it is always a subset of definitions.
        enabled = definitions.stream().filter(SkillNodeDefinition::enabled).toList();
        FensaTor.LOGGER.info("[Skills] {} nodes loaded, {} of them enabled", definitions.size(), enabled.size());
    }

    public static void reset() {
        set(List.of());
    }
}
