package fensator.loadout;

import javax.annotation.Nullable;

/**
 * The three loadout tiers a prepared human can use, one per prepared human variant.
 *
 * <p>The tier picks the weight column of its equipment entries and the budget table of the kit
 * roll.
 */
public enum HumanTier {
    /**
     * The first value is the tier key under tiers in the data file. The second is the column name
     * inside each item's weight object.
     */
    LOW("low_prepared_human", "low"),
    MID("mid_prepared_human", "mid"),
    HIGH("high_prepared_human", "high");

    private final String id;
    private final String weightKey;

    HumanTier(String id, String weightKey) {
        this.id = id;
        this.weightKey = weightKey;
    }

    public String id() {
        return id;
    }

    /** The key of this tier column inside an item weight object. */
    public String weightKey() {
        return weightKey;
    }

    @Nullable
    public static HumanTier byId(@Nullable String id) {
        if (id != null) {
            for (HumanTier tier : values()) {
                if (tier.id.equals(id)) {
                    return tier;
                }
            }
        }
        return null;
    }
}
