package fensator.progression;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The costs of the Queen's level-up. Reading it gives a value, it
 * spends nothing on its own.
 *
 * One rule governs everything: reaching level {@code target} costs
 * {@code baseCost + ((target - 1) / levelsPerTier) * tierIncrement}, and level 1
 * costs nothing. The instalment only depends on the level being bought, the
 * Queen's level and the souls she actually holds take no part in it.
 *
 * The default gives 250 up to level 20, then 300 from level 21, 350 from
 * level 41... one tier of 50 every 20 levels.
 */
public record ProgressionDefinition(int maxLevel, int baseCost, int levelsPerTier, int tierIncrement) {

    public static final int DEFAULT_MAX_LEVEL = 200;
    public static final int DEFAULT_BASE_COST = 250;
    public static final int DEFAULT_LEVELS_PER_TIER = 20;
    public static final int DEFAULT_TIER_INCREMENT = 50;

    public static final ProgressionDefinition DEFAULT = new ProgressionDefinition(
            DEFAULT_MAX_LEVEL, DEFAULT_BASE_COST, DEFAULT_LEVELS_PER_TIER, DEFAULT_TIER_INCREMENT);

    /**
     * The instalment for reaching {@code targetLevel}, not the total of what is missing.
     * The Queen pays them one at a time, how many she carries has no say in it.
     */
    public long costToReach(int targetLevel) {
        // Level 1 is the starting level and costs nothing; zero and negative targets also cost 0.
        if (targetLevel <= 1) {
            return 0L;
        }

        // parse and isUsable already require at least 1, but a record built directly could still
        // carry 0 and would divide by zero here.
        int perTier = Math.max(1, levelsPerTier);
        // 2 -> tier 0, 21 -> tier 1, 41 -> tier 2...
        long tier = (targetLevel - 1) / perTier;

        // The tier is a long, so the product and the sum are done in long and cannot overflow int.
        // Level 200 by default costs 250 + 9 * 50 = 700.
        return baseCost + tier * tierIncrement;
    }

    /**
     * These are the same bounds parse enforces, applied to records built without parse.
     * ProgressionDefinitions.set refuses anything that fails them.
     */
    public boolean isUsable() {
        return maxLevel >= 1 && baseCost >= 0 && levelsPerTier >= 1 && tierIncrement >= 0;
    }

    public static ProgressionDefinition parse(JsonObject json) {
        // Absent or null keys fall back to the defaults, so an empty object yields exactly
        // DEFAULT's numbers.
        int maxLevel = readInt(json, "max_level", DEFAULT_MAX_LEVEL);
        int baseCost = readInt(json, "base_cost", DEFAULT_BASE_COST);
        int levelsPerTier = readInt(json, "levels_per_tier", DEFAULT_LEVELS_PER_TIER);
        int tierIncrement = readInt(json, "tier_increment", DEFAULT_TIER_INCREMENT);

        if (maxLevel < 1) {
            throw new IllegalArgumentException("max_level must be at least 1");
        }
        if (baseCost < 0) {
            throw new IllegalArgumentException("base_cost must not be negative");
        }
        if (levelsPerTier < 1) {
            throw new IllegalArgumentException("levels_per_tier must be at least 1");
        }
        if (tierIncrement < 0) {
            throw new IllegalArgumentException("tier_increment must not be negative");
        }

        return new ProgressionDefinition(maxLevel, baseCost, levelsPerTier, tierIncrement);
    }

    private static int readInt(JsonObject json, String key, int fallback) {
        JsonElement element = json.get(key);

        if (element == null || element.isJsonNull()) {
            return fallback;
        }
        // Strings, booleans, arrays and objects are refused rather than coerced, even a quoted
        // number.
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException(key + " must be a whole number");
        }

        // 200.5, that is not an integer, it is a mistake to signal rather than
        // a value to round in silence
        double value = element.getAsDouble();
        if (value != Math.floor(value)) {
            throw new IllegalArgumentException(key + " must be a whole number");
        }

        return (int) value;
    }
}
