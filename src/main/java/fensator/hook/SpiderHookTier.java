/*
 * Defines five rod tiers as constants with fixed gravity, hit count, flight limits, repair item
 * and enchantability. Durability, tether distance and blocks per damage point are looked up in
 * config, passing the tier's ordinal and the constant's base value. byId maps a stored ordinal
 * back to a tier, and longestReach gives the greatest hook distance of any tier plus a margin.
 */
package fensator.hook;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import fensator.config.HungryCraftConfig;

/**
 * Уровни паутинной удочки: гравитация, дальность, прочность, материал ремонта и зачаровываемость.
 */
public enum SpiderHookTier {
    /**
     * Columns in order: name, gravity, hits before cooldown, max range, max flight ticks, repair
     * item, base durability, base blocks per damage point, base tether distance, enchantability.
     * NETHERITE has zero gravity.
     */
    PLAIN("spider_hook", 0.08D, 1, 24D, 30, Items.f_42401_, 128, 3D, 24D, 15),
    IRON("iron_spider_hook", 0.05D, 1, 28D, 34, Items.f_42416_, 256, 5D, 40D, 14),
    GOLDEN("golden_spider_hook", 0.04D, 2, 32D, 40, Items.f_42417_, 128, 8D, 64D, 22),
    DIAMOND("diamond_spider_hook", 0.012D, 2, 40D, 50, Items.f_42415_, 512, 12D, 96D, 10),
    NETHERITE("netherite_spider_hook", 0D, 3, 48D, 60, Items.f_42418_, 1024, 16D, 128D, 15);

    /**
     * Cached copy of values(), so byId and longestReach don't create a new array on each call.
     */
    private static final SpiderHookTier[] VALUES = values();
    /** Запас, добавляемый к наибольшей дальности. */
    private static final double SEARCH_MARGIN = 4D;

    private final String itemName;
    private final double gravity;
    private final int usesBeforeCooldown;
    private final double maxRange;
    private final int maxFlightTicks;
    private final Item repairItem;
    private final int baseDurability;
    private final double baseBlocksPerDamage;
    private final double baseTetherDistance;
    private final int enchantability;

    SpiderHookTier(String itemName, double gravity, int usesBeforeCooldown, double maxRange, int maxFlightTicks,
                   Item repairItem, int baseDurability, double baseBlocksPerDamage, double baseTetherDistance,
                   int enchantability) {
        this.itemName = itemName;
        this.gravity = gravity;
        this.usesBeforeCooldown = usesBeforeCooldown;
        this.maxRange = maxRange;
        this.maxFlightTicks = maxFlightTicks;
        this.repairItem = repairItem;
        this.baseDurability = baseDurability;
        this.baseBlocksPerDamage = baseBlocksPerDamage;
        this.baseTetherDistance = baseTetherDistance;
        this.enchantability = enchantability;
    }

    public String itemName() { return itemName; }
    public double gravity() { return gravity; }
    public int usesBeforeCooldown() { return usesBeforeCooldown; }
    /**
     * The same for every tier: the cooldown length comes only from config.
     */
    public static int breakTicks() { return HungryCraftConfig.hookBreakTicks(); }
    public double maxRange() { return maxRange; }
    public int maxFlightTicks() { return maxFlightTicks; }
    public Item repairItem() { return repairItem; }
    public int baseDurability() { return baseDurability; }

    /**
     * These config lookups receive the ordinal, so reordering the constants changes which tier
     * each lookup refers to.
     */
    public int maxDurability() { return HungryCraftConfig.hookDurability(ordinal(), baseDurability); }
    public double tetherDistance() { return HungryCraftConfig.hookTetherDistance(ordinal(), baseTetherDistance); }
    public double blocksPerDamage() { return HungryCraftConfig.hookBlocksPerDamage(ordinal(), baseBlocksPerDamage); }

    public int enchantability() { return enchantability; }

    /**
     * Example with the PLAIN base of 3 blocks per point: 10 blocks gives ceil(3.33) = 4 damage,
     * and 0.5 blocks gives 1.
     */
    public int damageFor(double travelledBlocks) {
        if (travelledBlocks <= 0D) return 0;
        return (int) Math.ceil(travelledBlocks / blocksPerDamage());
    }

    /** ID уровня — его порядковый номер. */
    public int id() { return ordinal(); }

    /**
     * Out-of-range ids, negatives included, fall back to PLAIN instead of throwing; byId(t.id())
     * returns t for every tier.
     */
    public static SpiderHookTier byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : PLAIN;
    }

    /** Наибольшая из дальностей полёта и привязи среди всех уровней, плюс запас. */
    public static double longestReach() {
        // Uses the configured tether distance, so with base values the largest is NETHERITE's 128
        // and the result is 132.
        double longest = 0D;
        for (SpiderHookTier tier : VALUES) {
            longest = Math.max(longest, Math.max(tier.maxRange, tier.tetherDistance()));
        }
        return longest + SEARCH_MARGIN;
    }
}
