package fensator.progression;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * The rules that some categories of skill share, declared in one
 * place instead of being repeated in several systems.
 *
 * A skill that is not declared is free of every tag.
 */
public final class QueenSkillTags {

    public enum SkillTag {
        /** The soulfire family. */
        SOULFIRE,

        /** Forbidden in beast form. */
        NO_BEAST_FORM,

        /** Paid with hunger, not with souls. */
        HUNGER_PAID
    }

    private static final Map<ResourceLocation, Set<SkillTag>> TAGS;

    static {
        // One shared immutable set. A skill needing a different combination gets its own Set.of.
        Set<SkillTag> offensive = Set.of(
                SkillTag.SOULFIRE, SkillTag.NO_BEAST_FORM, SkillTag.HUNGER_PAID);

        // put overwrites, so declaring an id twice keeps only the last set.
        Map<ResourceLocation, Set<SkillTag>> table = new HashMap<>();

        table.put(QueenSkills.SOULFIRE_BALL, offensive);
        table.put(QueenSkills.SOULFIRE_BLADE, offensive);

        // Soulfire Burst only belongs to the family.
        table.put(QueenSkills.SOULFIRE_BURST, Set.of(SkillTag.SOULFIRE));

        table.put(QueenSkills.SOULFIRE_STEED, offensive);
        table.put(QueenSkills.SOULFIRE_LONGSWORD, offensive);

        table.put(QueenSkills.NECROMANCY_I, offensive);
        table.put(QueenSkills.NECROMANCY_II, offensive);
        table.put(QueenSkills.NECROMANCY_III, offensive);

        // The last necromancy rank only belongs to the family.
        table.put(QueenSkills.NECROMANCY_IV, Set.of(SkillTag.SOULFIRE));

        table.put(QueenSkills.KNEEL, offensive);

        // Map.copyOf rejects null keys and values, so every QueenSkills id above must be non-null
        // when this class loads, or initialisation fails.
        TAGS = Map.copyOf(table);
    }

    private QueenSkillTags() {
    }

    /** Does this skill carry this rule? */
    public static boolean hasTag(@Nullable ResourceLocation skillId, SkillTag tag) {
        // The null check comes first because a map from Map.copyOf throws on a null key instead of
        // returning the default.
        return skillId != null && TAGS.getOrDefault(skillId, Set.of()).contains(tag);
    }

    /** Its tags, empty for null or undeclared skills. */
    public static Set<SkillTag> tagsOf(@Nullable ResourceLocation skillId) {
        if (skillId == null) {
            return Set.of();
        }

        Set<SkillTag> tags = TAGS.get(skillId);
        return tags == null ? Set.of() : Set.copyOf(tags);
    }

    /** The skills that carry a tag. */
    public static Set<ResourceLocation> skillsWith(SkillTag tag) {
        // A new, modifiable set each call. Its order follows TAGS, whose iteration order
        // Map.copyOf does not fix.
        return TAGS.entrySet().stream()
                .filter(entry -> entry.getValue().contains(tag))
                .map(Map.Entry::getKey)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** Whether the skill is forbidden in beast form. */
    public static boolean isForbiddenInBeastForm(@Nullable ResourceLocation skillId) {
        return hasTag(skillId, SkillTag.NO_BEAST_FORM);
    }

    /** Whether the skill is paid with hunger. */
    public static boolean isPaidWithHunger(@Nullable ResourceLocation skillId) {
        return hasTag(skillId, SkillTag.HUNGER_PAID);
    }

    /** The skills forbidden in beast form. */
    public static Set<ResourceLocation> forbiddenInBeastForm() {
        return skillsWith(SkillTag.NO_BEAST_FORM);
    }

    /** The soulfire family. */
    public static Set<ResourceLocation> soulfireFamily() {
        return skillsWith(SkillTag.SOULFIRE);
    }
}
