package fensator.loadout;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.Item;

/**
 * One equippable item with its slot, score, maximum count and one weight per tier.
 *
 * <p>A weight of 0, or no weight at all, keeps the item out of that tier entirely.
 */
public final class HumanLoadoutEntry {
    private final Item item;
    /**
     * Only armour rows carry a slot name. The other pools store the empty string, and fits() never
     * compares it because those pools are picked with no wanted slot.
     */
    private final String slot;
    private final int score;
    private final int maxCount;
    private final Map<HumanTier, Integer> weights = new EnumMap<>(HumanTier.class);

    public HumanLoadoutEntry(Item item, String slot, int score, int maxCount) {
        this.item = item;
        this.slot = slot;
        this.score = score;
        this.maxCount = maxCount;
    }

    public Item item() {
        return item;
    }

    public String slot() {
        return slot;
    }

    public int score() {
        return score;
    }

    public int maxCount() {
        return maxCount;
    }

    public void setWeight(HumanTier tier, int weight) {
        weights.put(tier, weight);
    }

    public int weight(HumanTier tier) {
        // An unset tier reads as weight 0, so fits() rejects the entry for that tier.
        return weights.getOrDefault(tier, 0);
    }

    /** Whether this entry may be used for a wanted slot at a budget on that tier. */
    public boolean fits(HumanTier tier, int budget, String wantedSlot) {
        // A null wanted slot matches any slot. A score equal to the budget still fits, so a budget
        // of 5 can take an item of score 5.
        return weight(tier) > 0 && score <= budget && (wantedSlot == null || wantedSlot.equals(slot));
    }
}
