package fensator.brood;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Per-spider veterancy record. The rank only rises, and loading never lowers stored values.
 */
public final class SpiderVeterancyData {
    /** NBT key of the veterancy compound. */
    public static final String KEY_VETERANCY = "SpiderVeterancy";

    private static final String KEY_BASE_HEALTH = "BaseHealth";
    private static final String KEY_KILL_EXPERIENCE = "KillExperience";
    private static final String KEY_RANK = "Rank";

    private int baseHealth;
    private int killExperience;
    private SpiderRank rank = SpiderRank.DEFAULT;

    public int baseHealth() { return baseHealth; }
    public boolean hasBaseHealth() { return baseHealth > 0; }
    public int killExperience() { return killExperience; }
    public SpiderRank rank() { return rank; }

    /** Sets the base health once; later calls are ignored. */
    public void setBaseHealth(int baseHealth) {
        // A base health of 0 means unset. Non-positive values are ignored, and the first positive
        // value is kept for good.
        if (!hasBaseHealth() && baseHealth > 0) this.baseHealth = baseHealth;
    }

    /** Adds kill experience and returns whether the rank went up. */
    public boolean addExperience(int experience) {
        if (experience <= 0) return false;
        killExperience += experience;
        SpiderRank earned = rankEarned();
        // The rank never drops, even if the earned rank is lower.
        if (earned.ordinal() <= rank.ordinal()) return false;
        rank = earned;
        return true;
    }

    /** Derives the highest rank currently justified by the recorded experience. */
    public SpiderRank rankEarned() {
        // Without a base health no threshold exists, so the current rank stands.
        if (!hasBaseHealth()) return rank;
        double base = baseHealth;
        // For example, with base health 20, VETERAN needs 60 experience and ELITE needs 120.
        if (killExperience >= base * 6.0D) return SpiderRank.ELITE;
        if (killExperience >= base * 3.0D) return SpiderRank.VETERAN;
        return SpiderRank.NORMAL;
    }

    /** Minimum kill experience needed for the given rank at the given base health. */
    public static int experienceFor(SpiderRank rank, int baseHealth) {
        return switch (rank) {
            case NORMAL -> 0;
            // Rounding up matches the >= comparison for integer experience. For example, base 7
            // gives 21 and 42.
            case VETERAN -> (int) Math.ceil(baseHealth * 3.0D);
            case ELITE -> (int) Math.ceil(baseHealth * 6.0D);
        };
    }

    /** Kill experience granted for a victim: its maximum health, rounded. */
    public static int experienceFrom(LivingEntity victim) {
        // For example, a victim with max health 26.5 grants 27. Negative results are clamped to 0.
        return Math.max(0, (int) Math.round((double) victim.m_21233_()));
    }

    public void save(CompoundTag tag) {
        CompoundTag data = new CompoundTag();
        data.m_128405_(KEY_BASE_HEALTH, baseHealth);
        data.m_128405_(KEY_KILL_EXPERIENCE, killExperience);
        data.m_128359_(KEY_RANK, rank.id());
        tag.m_128365_(KEY_VETERANCY, data);
    }

    public void load(CompoundTag tag) {
        // 10 is the NBT compound type id. A missing or differently typed entry is ignored.
        if (!tag.m_128425_(KEY_VETERANCY, 10)) return;
        CompoundTag data = tag.m_128469_(KEY_VETERANCY);
        // Taking the maximum merges with current values instead of overwriting them.
        baseHealth = Math.max(baseHealth, data.m_128451_(KEY_BASE_HEALTH));
        killExperience = Math.max(killExperience, data.m_128451_(KEY_KILL_EXPERIENCE));
        SpiderRank stored = SpiderRank.byName(data.m_128461_(KEY_RANK));
        if (stored.ordinal() > rank.ordinal()) rank = stored;
    }
}
