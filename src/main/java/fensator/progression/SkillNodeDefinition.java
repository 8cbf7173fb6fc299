/*
 * Turns one progression-skill JSON object into an immutable node record and validates it on the
 * way. parse reads each field through small private readers, which return defaults for absent
 * optional keys and throw IllegalArgumentException for values of the wrong shape. It then checks
 * the ranges and the self-reference, and builds the record only if all checks pass. Side and
 * InputHint are the enums that the JSON spellings map onto, and InputHint.byId does the spelling
 * lookup for readHint.
 */
package fensator.progression;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;

/**
 * One node of the Queen's skill tree, read from {@code data/<ns>/progression_skills/*.json}.
 */
public record SkillNodeDefinition(
        ResourceLocation id,
        int requiredLevel,
        long soulCost,
        int anchorLevel,
        Side side,
        int lane,
        List<ResourceLocation> parents,
        ResourceLocation icon,
        @Nullable CompoundTag iconNbt,
        String nameKey,
        String descriptionKey,
        InputHint inputHint,
        boolean enabled,
        boolean requiredForLegend) {
    /**
     * What a pack that omits {@code required_for_legend} means.
     */
    public static final boolean REQUIRED_FOR_LEGEND_DEFAULT = true;

    /** The highest lane a node may use. Checked here so the mistake fails at load. */
    public static final int MAX_LANE = 8;

    /** Which side of the tree a node grows on. */
    public enum Side {
        LEFT,
        RIGHT
    }

    /**
     * The input a node names for using its ability.
     */
    public enum InputHint {
        /**
         * Each constant carries the lowercase spelling that input_hint must equal after readHint
         * lowercases and trims it.
         */
        NONE("none"),
        EMPOWERED_ATTACK("empowered_attack"),
        BEAST_TRANSFORM("beast_transform"),
        DEVOUR("devour"),
        SNIFF("sniff"),
        NECROMANCY_IV("necromancy_iv"),
        NECROMANCY_I("necromancy_i"),
        NECROMANCY_II("necromancy_ii"),
        NECROMANCY_III("necromancy_iii"),
        SOULFIRE_BALL("soulfire_ball"),
        SOULFIRE_BLADE("soulfire_blade"),
        SOULFIRE_LONGSWORD("soulfire_longsword"),
        SOULFIRE_STEED("soulfire_steed"),
        KNEEL("kneel");

        /**
         * The JSON spelling; byId compares it with equals, so the match is exact and
         * case-sensitive.
         */
        private final String id;

        InputHint(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * A linear scan over values() that returns null instead of throwing for an unknown
         * spelling, so the caller decides what that means, as readHint does.
         */
        @Nullable
        public static InputHint byId(String id) {
            for (InputHint hint : values()) {
                if (hint.id.equals(id)) {
                    return hint;
                }
            }

            return null;
        }
    }

    /**
     * Reads one node and refuses a level below 1, a negative soul cost, a lane outside the tree
     * and a node that is its own prerequisite.
     */
    public static SkillNodeDefinition parse(ResourceLocation id, JsonObject root) {
        // Every field is read before any range check, so when a file has both a shape error (such
        // as a missing name) and a range error, the shape error is the one reported.
        int requiredLevel = readInt(root, "required_level", 1);
        long soulCost = readLong(root, "soul_cost", 0L);
        // A missing or non-object layout becomes an empty object, so every layout key takes its
        // default: anchor_level equals required_level, side is LEFT and lane is 1.
        JsonObject layout = root.has("layout") && root.get("layout").isJsonObject()
                ? root.getAsJsonObject("layout") : new JsonObject();
        // Example: required_level 5 with no anchor_level gives anchorLevel 5.
        int anchorLevel = readInt(layout, "anchor_level", requiredLevel);
        Side side = readSide(layout);
        int lane = readInt(layout, "lane", 1);
        List<ResourceLocation> parents = readIds(root, "prerequisites");
        ResourceLocation icon = readId(root, "icon");
        CompoundTag iconNbt = readTag(root, "icon_nbt");
        String nameKey = readText(root, "name");
        String descriptionKey = readText(root, "description");
        InputHint inputHint = readHint(root);
        // An absent key means true, and a present one goes through Gson's getAsBoolean;
        // required_for_legend is read the same way.
        boolean enabled = !root.has("enabled") || root.get("enabled").getAsBoolean();
        boolean requiredForLegend = !root.has("required_for_legend")
                || root.get("required_for_legend").getAsBoolean();

        // The checks run in this order and the first failure throws, so a file with both
        // required_level 0 and lane 9 reports only the level.
        if (requiredLevel < 1) {
            throw new IllegalArgumentException("required_level must be at least 1");
        }

        if (soulCost < 0) {
            throw new IllegalArgumentException("soul_cost must not be negative");
        }

        if (anchorLevel < 1) {
            throw new IllegalArgumentException("anchor_level must be at least 1");
        }

        // Lanes are 1-based, so with MAX_LANE 8 both lane 0 and lane 9 are refused.
        if (lane < 1 || lane > MAX_LANE) {
            throw new IllegalArgumentException("lane must be between 1 and " + MAX_LANE);
        }

        // Only the node's own id is compared here; repeated entries among the parents are kept as
        // given.
        if (parents.contains(id)) {
            throw new IllegalArgumentException("a node can not be its own prerequisite");
        }

        // List.copyOf gives the record an unmodifiable list, so the parents cannot be changed
        // through the record.
        return new SkillNodeDefinition(id, requiredLevel, soulCost, anchorLevel, side, lane,
                List.copyOf(parents), icon, iconNbt, nameKey, descriptionKey, inputHint, enabled,
                requiredForLegend);
    }

    /**
     * Goes through readLong, so the same whole-number rule applies, then narrows the result to int
     * with a cast.
     */
    private static int readInt(JsonObject root, String key, int fallback) {
        return (int) readLong(root, key, fallback);
    }

    /**
     * A whole number, read as a {@code long}.
     */
    private static long readLong(JsonObject root, String key, long fallback) {
        JsonElement element = root.get(key);
        if (element == null || element.isJsonNull()) {
            return fallback;
        }

        // A quoted number such as "3" is not a JSON number and is refused, as are booleans, arrays
        // and objects.
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException(key + " must be a whole number");
        }

        // Whole-valued decimals pass: 3.0 reads as 3, while 2.5 fails the floor comparison.
        double value = element.getAsDouble();
        if (value != Math.floor(value)) {
            throw new IllegalArgumentException(key + " must be a whole number");
        }

        return (long) value;
    }

    private static String readText(JsonObject root, String key) {
        JsonElement element = root.get(key);
        // A number or boolean primitive passes and comes back as its text; an absent key, an
        // array, an object or a blank string is refused, so name and description are required.
        if (element == null || !element.isJsonPrimitive() || element.getAsString().isBlank()) {
            throw new IllegalArgumentException(key + " must be a translation key");
        }

        return element.getAsString();
    }

    /**
     * Optional SNBT for icons that need data rather than just an id.
     */
    @Nullable
    private static CompoundTag readTag(JsonObject root, String key) {
        JsonElement element = root.get(key);
        // An absent key or JSON null yields no tag, which is allowed.
        if (element == null || element.isJsonNull()) {
            return null;
        }

        if (!element.isJsonPrimitive()) {
            throw new IllegalArgumentException(key + " must be a string of SNBT");
        }

        try {
            return TagParser.m_129359_(element.getAsString());
        } catch (Exception e) {
            throw new IllegalArgumentException(key + " is not valid SNBT: " + e.getMessage());
        }
    }

    private static ResourceLocation readId(JsonObject root, String key) {
        // readText already refuses absent or blank text, and a null result from the id conversion
        // is refused as well, so an icon is required.
        ResourceLocation id = ResourceLocation.m_135820_(readText(root, key));
        if (id == null) {
            throw new IllegalArgumentException(key + " must be a namespaced identity");
        }

        return id;
    }

    private static List<ResourceLocation> readIds(JsonObject root, String key) {
        JsonElement element = root.get(key);
        // No prerequisites gives an empty list, not an error.
        if (element == null || element.isJsonNull()) {
            return List.of();
        }

        if (!element.isJsonArray()) {
            throw new IllegalArgumentException(key + " must be a list");
        }

        JsonArray array = element.getAsJsonArray();
        List<ResourceLocation> ids = new ArrayList<>(array.size());
        for (int index = 0; index < array.size(); index++) {
            // Entries keep their file order; a non-string element makes getAsString throw Gson's
            // own runtime exception instead of the message below.
            ResourceLocation parent = ResourceLocation.m_135820_(array.get(index).getAsString());
            if (parent == null) {
                throw new IllegalArgumentException(key + " contains something that is not an identity");
            }

            ids.add(parent);
        }

        return ids;
    }

    /**
     * An absent side defaults to LEFT, and matching ignores case and surrounding spaces, so "
     * Right " gives RIGHT.
     */
    private static Side readSide(JsonObject layout) {
        JsonElement element = layout.get("side");
        if (element == null || element.isJsonNull()) {
            return Side.LEFT;
        }

        return switch (element.getAsString().toLowerCase(Locale.ROOT).trim()) {
            case "left" -> Side.LEFT;
            case "right" -> Side.RIGHT;
            default -> throw new IllegalArgumentException("side must be left or right");
        };
    }

    /**
     * Refuses a name no hint has, instead of drawing no key.
     */
    private static InputHint readHint(JsonObject root) {
        JsonElement element = root.get("input_hint");
        if (element == null || element.isJsonNull()) {
            return InputHint.NONE;
        }

        // The text is lowercased and trimmed before the exact lookup, so "Devour" finds DEVOUR; an
        // absent key or null gives NONE.
        InputHint hint = InputHint.byId(
                element.getAsString().toLowerCase(Locale.ROOT).trim());
        if (hint == null) {
            throw new IllegalArgumentException("input_hint names a key this mod does not have");
        }

        return hint;
    }
}
