/*
 * Defines the three minion ranks, each with an id, multipliers for health, damage and speed, a
 * regeneration flag and an optional icon path. Lookups by ordinal or by id fall back to NORMAL
 * when nothing matches. The kill counts and regeneration values that go with the ranks are kept
 * here as constants.
 */
package fensator.brood;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * A minion's rank and the stat multipliers that come with it.
 */
public enum SpiderRank {

    NORMAL         ("normal",   1.0D,  1.0D, 1.0D, false, null),
    VETERAN        ("veteran",  1.2D, 1.25D, 1.1D, false, "textures/gui/spider_rank_veteran.png"),
    /**
     * ELITE is the only rank with regeneration.
     */
    ELITE          ("elite",    2.0D,  2.5D, 1.25D, true,  "textures/gui/spider_rank_elite.png");

    /**
     * Cached once so byId and byName reuse one array instead of calling values() each time.
     */
    public static final SpiderRank[] VALUES = SpiderRank.values();

    public static final SpiderRank DEFAULT = NORMAL;

    /**
     * Kill counts tied to VETERAN and ELITE.
     */
    public static final double VETERAN_KILLS = 3.0D;
    public static final double ELITE_KILLS   = 6.0D;

    /**
     * Regeneration settings that go with the hasRegeneration flag: an interval of 20 ticks and an
     * amount of 1.0.
     */
    public static final int REGENERATION_INTERVAL_TICKS = 20;
    public static final float REGENERATION_AMOUNT = 1.0F;

    private final String id;
    private final double healthMultiplier;
    private final double damageMultiplier;
    private final double speedMultiplier;
    private final boolean regeneration;
    @Nullable
    private final String iconPath;

    SpiderRank(String id, double healthMultiplier, double damageMultiplier,
            double speedMultiplier, boolean regeneration, @Nullable String iconPath) {
        this.id = id;
        this.healthMultiplier = healthMultiplier;
        this.damageMultiplier = damageMultiplier;
        this.speedMultiplier = speedMultiplier;
        this.regeneration = regeneration;
        this.iconPath = iconPath;
    }

    public String id() {
        return id;
    }

    public double healthMultiplier() {
        return healthMultiplier;
    }

    public double damageMultiplier() {
        return damageMultiplier;
    }

    public double speedMultiplier() {
        return speedMultiplier;
    }

    public boolean hasRegeneration() {
        return regeneration;
    }

    /** The rank's icon texture, or {@code null} for a rank without one. */
    @Nullable
    public ResourceLocation icon() {
        // NORMAL has no path and returns null; the other ranks resolve their path under the
        // spiderqueen_hungrycraft namespace.
        return iconPath == null ? null
                : ResourceLocation.fromNamespaceAndPath(
                        "spiderqueen_hungrycraft", iconPath);
    }

    /** The rank at this ordinal, or {@link #DEFAULT} when out of range. */
    public static SpiderRank byId(int id) {
        // The argument is an ordinal: 2 gives ELITE, while −1 or 3 gives NORMAL.
        return id >= 0 && id < VALUES.length ? VALUES[id] : DEFAULT;
    }

    /** The rank with this id, or {@link #DEFAULT} when none matches. */
    public static SpiderRank byName(String id) {
        // A null or unknown id matches no rank, because equals returns false, and so falls through
        // to DEFAULT.
        for (SpiderRank rank : VALUES) {
            if (rank.id.equals(id)) {
                return rank;
            }
        }
        return DEFAULT;
    }
}
