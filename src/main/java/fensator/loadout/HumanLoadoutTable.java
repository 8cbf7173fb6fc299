package fensator.loadout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import fensator.FensaTor;

/**
 * The active human equipment table, parsed from one {@code human_loadouts} data file: per-tier
 * budgets and empty chances, the weighted item pools and the drop rules.
 */
public final class HumanLoadoutTable {

    /**
     * The budget ranges and empty chances of one tier.
     *
     * @param armorEmpty the chance that each armour slot rolls empty on its own
     * @param meleeEmpty the chance that no melee weapon is picked
     * @param bowEmpty the chance that no bow is picked
     * @param shieldEmpty the chance that no shield is picked
     */
    public record TierData(int armorMin, int armorMax, int weaponMin, int weaponMax, int medicineMin, int medicineMax,
                           float armorEmpty, float meleeEmpty, float bowEmpty, float shieldEmpty) {
    }

    /**
     * The drop rules read from the table.
     *
     * @param equipmentDropChance the chance that a held equipment stack drops
     * @param medicineDropChance the chance that carried medicine drops
     * @param affectedByLooting whether the looting level affects the drop
     * @param dropEnchantments whether dropped equipment keeps its enchantments
     * @param durabilityMin the lower end of the remaining durability of dropped equipment
     * @param durabilityMax the upper end of the remaining durability of dropped equipment
     */
    public record DropRules(float equipmentDropChance, float medicineDropChance, boolean affectedByLooting,
                            boolean dropEnchantments, float durabilityMin, float durabilityMax) {
    }

    private final String source;
    /**
     * Tiers missing from the file have no key here, and roll() gives them an empty loadout.
     */
    private final Map<HumanTier, TierData> tiers;
    private final List<HumanLoadoutEntry> armor;
    private final List<HumanLoadoutEntry> shield;
    private final List<HumanLoadoutEntry> melee;
    private final List<HumanLoadoutEntry> bow;
    private final List<HumanLoadoutEntry> medicine;
    private final DropRules drops;

    private HumanLoadoutTable(String source, Map<HumanTier, TierData> tiers,
                              List<HumanLoadoutEntry> armor, List<HumanLoadoutEntry> shield,
                              List<HumanLoadoutEntry> melee, List<HumanLoadoutEntry> bow,
                              List<HumanLoadoutEntry> medicine, DropRules drops) {
        this.source = source;
        this.tiers = tiers;
        this.armor = armor;
        this.shield = shield;
        this.melee = melee;
        this.bow = bow;
        this.medicine = medicine;
        this.drops = drops;
    }

    public String source() {
        return source;
    }

    public DropRules dropRules() {
        return drops;
    }

    /** Whether the table may be used at all, it has at least one tier and some armour. */
    public boolean isUsable() {
        // Shield, weapon and medicine pools may be empty, and those hands then stay empty. A table
        // with tiers but no armour rows is rejected.
        return !tiers.isEmpty() && !armor.isEmpty();
    }

    public static HumanLoadoutTable parse(JsonObject root, String source) {
        Map<HumanTier, TierData> tiers = new EnumMap<>(HumanTier.class);
        // A missing tiers object leaves every tier absent, and isUsable() then rejects the table.
        JsonObject tiersJson = root.has("tiers") ? root.getAsJsonObject("tiers") : null;
        for (HumanTier tier : HumanTier.values()) {
            // An absent tier key yields null and the tier is skipped. A present key that is not an
            // object throws, and the whole file is rejected.
            JsonObject node = tiersJson == null ? null : tiersJson.getAsJsonObject(tier.id());
            if (node == null) {
                FensaTor.LOGGER.warn("[Loadout] {} has no tier {}, that tier gets nothing", source,
                        tier.id());
                continue;
            }
            JsonObject empty = node.has("empty_slot_chance") ? node.getAsJsonObject("empty_slot_chance") : null;
            // Budgets fall back to 0 when the range object or its end is missing, and so do all
            // empty chances. A bare tier node therefore never leaves a slot empty by chance, but
            // it can only afford items of score 0 or less.
            tiers.put(tier, new TierData(
                    rangeMin(node, "armor_budget", 0), rangeMax(node, "armor_budget", 0),
                    rangeMin(node, "weapon_budget", 0), rangeMax(node, "weapon_budget", 0),
                    rangeMin(node, "medicine_budget", 0), rangeMax(node, "medicine_budget", 0),
                    empty == null ? 0F : floatAt(empty, "armor", 0F),
                    empty == null ? 0F : floatAt(empty, "melee_weapon", 0F),
                    empty == null ? 0F : floatAt(empty, "bow", 0F),
                    empty == null ? 0F : floatAt(empty, "shield", 0F)));
        }

        // Absent items or drop_rules sections read as empty objects, so the lookups below fall
        // back to their defaults.
        JsonObject items = root.has("items") ? root.getAsJsonObject("items") : new JsonObject();
        JsonObject dropJson = root.has("drop_rules") ? root.getAsJsonObject("drop_rules") : new JsonObject();
        JsonObject durability = dropJson.has("dropped_durability_remaining_percent")
                ? dropJson.getAsJsonObject("dropped_durability_remaining_percent")
                : new JsonObject();
        DropRules drops = new DropRules(
                floatAt(dropJson, "equipment_drop_chance", 0F),
                floatAt(dropJson, "medicine_drop_chance", 0F),
                booleanAt(dropJson, "affected_by_looting", false),
                booleanAt(dropJson, "drop_enchantments", false),
                floatAt(durability, "min", 0.10F),
                floatAt(durability, "max", 0.45F));

        // A missing item array reads as null and gives an empty pool.
        return new HumanLoadoutTable(source, tiers,
                parseEntries(items.getAsJsonArray("armor"), true, source),
                parseEntries(items.getAsJsonArray("shield"), false, source),
                parseEntries(items.getAsJsonArray("melee_weapon"), false, source),
                parseEntries(items.getAsJsonArray("bow"), false, source),
                parseEntries(items.getAsJsonArray("medicine"), false, source),
                drops);
    }

    private static List<HumanLoadoutEntry> parseEntries(JsonArray array, boolean withSlot, String source) {
        List<HumanLoadoutEntry> entries = new ArrayList<>();
        if (array == null) {
            return entries;
        }
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject node = element.getAsJsonObject();
            String rawId = stringAt(node, "id", "");
            ResourceLocation id = ResourceLocation.m_135820_(rawId);
            // Rows that fail this check are logged and skipped, not thrown, so one bad row leaves
            // the rest of the file usable.
            if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) {
                FensaTor.LOGGER.warn("[Loadout] {} lists an unknown item {}, that row is skipped",
                        source, rawId);
                continue;
            }
            Item item = BuiltInRegistries.f_257033_.m_7745_(id);
            // score defaults to 0 and max_count to 1.
            HumanLoadoutEntry entry = new HumanLoadoutEntry(item, withSlot ? stringAt(node, "slot", "") : "",
                    intAt(node, "score", 0), intAt(node, "max_count", 1));
            // Without a weight object every tier weight stays unset and reads as 0, so the row is
            // parsed but never picked.
            if (node.has("weight")) {
                JsonObject weights = node.getAsJsonObject("weight");
                for (HumanTier tier : HumanTier.values()) {
                    entry.setWeight(tier, intAt(weights, tier.weightKey(), 0));
                }
            }
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Rolls a kit for one human of the given tier. Armour slots are filled in a shuffled order,
     * each slot may roll empty and otherwise shares the one armour budget of the tier, so a tight
     * budget means fewer pieces. The shield draws on what is left of the armour budget, the melee
     * weapon and bow share the weapon budget, and medicine uses its own budget.
     */
    public HumanLoadout roll(HumanTier tier, RandomSource random) {
        TierData data = tiers.get(tier);
        // A tier absent from the file gets an empty kit rather than null. Null is kept for the
        // case where no table is loaded at all.
        if (data == null) {
            return HumanLoadout.empty();
        }
        int armorBudget = rollBudget(data.armorMin(), data.armorMax(), random);
        int weaponBudget = rollBudget(data.weaponMin(), data.weaponMax(), random);
        int medicineBudget = rollBudget(data.medicineMin(), data.medicineMax(), random);

        // Armour, in a shuffled slot order so no slot is privileged against an exhausted budget.
        Map<EquipmentSlot, ItemStack> armor = new EnumMap<>(EquipmentSlot.class);
        // Copied because ARMOR_ORDER is immutable and must keep its fixed order.
        List<EquipmentSlot> slots = new ArrayList<>(ARMOR_ORDER);
        // Fisher–Yates shuffle over the copy, walking down from the last index.
        for (int i = slots.size() - 1; i > 0; i--) {
            int j = random.m_188503_(i + 1);
            EquipmentSlot swap = slots.get(i);
            slots.set(i, slots.get(j));
            slots.set(j, swap);
        }
        int armorRemaining = armorBudget;
        for (EquipmentSlot slot : slots) {
            // The empty chance is checked before the pick, so a skipped slot spends nothing and
            // leaves its budget to the later slots.
            if (random.m_188501_() < data.armorEmpty()) {
                continue;
            }
            // Only rows whose slot string matches this slot and whose score is within what is left
            // can be picked. After an expensive piece, later slots may find nothing.
            HumanLoadoutEntry entry = pick(this.armor, tier, armorRemaining, slotName(slot), random);
            if (entry != null) {
                armor.put(slot, new ItemStack(entry.item()));
                // Example: a budget of 10 with a chest piece of score 6 leaves 4 for the slots
                // after it and for the shield.
                armorRemaining -= entry.score();
            }
        }

        // Shield and weapons, each gated by its own empty chance; the shield uses the armour budget.
        ItemStack shield = ItemStack.f_41583_;
        if (random.m_188501_() >= data.shieldEmpty()) {
            // The shield only sees what the armour left over, so a heavy armour set can squeeze it
            // out.
            HumanLoadoutEntry entry = pick(this.shield, tier, armorRemaining, null, random);
            if (entry != null) {
                shield = new ItemStack(entry.item());
                armorRemaining -= entry.score();
            }
        }
        ItemStack melee = ItemStack.f_41583_;
        // Melee is picked first and the bow gets what melee left, so a costly melee weapon narrows
        // the bow's choices.
        int weaponRemaining = weaponBudget;
        if (random.m_188501_() >= data.meleeEmpty()) {
            HumanLoadoutEntry entry = pick(this.melee, tier, weaponRemaining, null, random);
            if (entry != null) {
                melee = new ItemStack(entry.item());
                weaponRemaining -= entry.score();
            }
        }
        ItemStack bow = ItemStack.f_41583_;
        if (random.m_188501_() >= data.bowEmpty()) {
            HumanLoadoutEntry entry = pick(this.bow, tier, weaponRemaining, null, random);
            if (entry != null) {
                bow = new ItemStack(entry.item());
                weaponRemaining -= entry.score();
            }
        }

        // Medicine as carried golden apples, the amount follows the budget up to the item maximum.
        int apples = 0;
        // Medicine has no empty chance and is picked whenever some entry fits its budget.
        HumanLoadoutEntry medicine = pick(this.medicine, tier, medicineBudget, null, random);
        if (medicine != null && medicine.score() > 0) {
            // The count is the budget divided by the score, capped at max_count. Budget 7, score 2
            // and max 3 give 3. A score of 0 or less gives no apples and avoids dividing by zero.
            apples = Math.min(medicine.maxCount(), medicineBudget / medicine.score());
        }
        return new HumanLoadout(armor, shield, melee, bow, apples);
    }

    /** Picks one entry by tier weight among those that fit, or {@code null} when none does. */
    private static HumanLoadoutEntry pick(List<HumanLoadoutEntry> pool, HumanTier tier, int budget, String wantedSlot,
                                          RandomSource random) {
        // Two passes use the same filter. The first sums the weights of the fitting entries, and
        // the second walks them until the roll falls inside one entry's share. With weights 3 and
        // 1 the total is 4: a roll below 3 lands on the first entry and a roll of 3 lands on the
        // second.
        int total = 0;
        for (HumanLoadoutEntry entry : pool) {
            if (entry.fits(tier, budget, wantedSlot)) {
                total += entry.weight(tier);
            }
        }
        // No fitting entry means no pick, and neither does a set of weights that sums to 0 or
        // less.
        if (total <= 0) {
            return null;
        }
        int roll = random.m_188503_(total);
        for (HumanLoadoutEntry entry : pool) {
            if (!entry.fits(tier, budget, wantedSlot)) {
                continue;
            }
            roll -= entry.weight(tier);
            if (roll < 0) {
                return entry;
            }
        }
        return null;
    }

    private static int rollBudget(int min, int max, RandomSource random) {
        // An equal or inverted range collapses to min. With min 2 and max 5 the bound passed is 5
        // - 2 + 1 = 4.
        return max <= min ? min : min + random.m_188503_(max - min + 1);
    }

    private static final List<EquipmentSlot> ARMOR_ORDER =
            List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);

    private static String slotName(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> "head";
            case CHEST -> "chest";
            case LEGS -> "legs";
            case FEET -> "feet";
            // Only the four armour slots reach this from roll(), so the default branch is not hit
            // there.
            default -> "";
        };
    }

    /**
     * A range object that lacks one end uses the fallback for that end only. {"min": 3} with
     * fallback 0 gives 3 and 0, which rollBudget collapses to 3.
     */
    private static int rangeMin(JsonObject node, String key, int fallback) {
        return node.has(key) ? intAt(node.getAsJsonObject(key), "min", fallback) : fallback;
    }

    private static int rangeMax(JsonObject node, String key, int fallback) {
        return node.has(key) ? intAt(node.getAsJsonObject(key), "max", fallback) : fallback;
    }

    private static int intAt(JsonObject node, String key, int fallback) {
        // getAsInt throws on a non-numeric value, and the reload listener catches that and keeps
        // the previous table.
        return node.has(key) ? node.get(key).getAsInt() : fallback;
    }

    private static float floatAt(JsonObject node, String key, float fallback) {
        return node.has(key) ? node.get(key).getAsFloat() : fallback;
    }

    private static boolean booleanAt(JsonObject node, String key, boolean fallback) {
        return node.has(key) ? node.get(key).getAsBoolean() : fallback;
    }

    private static String stringAt(JsonObject node, String key, String fallback) {
        return node.has(key) ? node.get(key).getAsString() : fallback;
    }
}
