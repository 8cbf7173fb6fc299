/*
 * Derives a dragon's max health, armor, attack and breath damage from its stage (1 to 5) and its
 * veterancy rank. Health and armor come from fixed per-stage tables multiplied by ratios read once
 * from the original bone's attributes. Attack is taken from the bone as an absolute value.
 * importBone or initialize must capture those ratios before apply writes base values and rank
 * modifiers. kill adds experience and reapplies the stats. save, load and carry move the ratios
 * and veterancy through a version-1 tag, and carry places that tag under ForgeData on a copy of
 * the bone.
 */
package fensator.soulfire;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import fensator.brood.SpiderRank;
import fensator.brood.SpiderVeterancyData;

/** Five-stage curve plus Brood's existing confirmed-kill rank ladder. */
public final class SoulfireGrowth {
    public static final String KEY = "SoulfireGrowth";
    // ForgeData key under which the growth snapshot is carried on the remains.
    public static final String CORPSE_KEY = "fensator:soulfire_growth";
    /**
     * Stage tables indexed by stage minus one; the same numbers are asserted in the growth game
     * test.
     */
    private static final double[] HEALTH = {30, 60, 100, 160, 240};
    private static final double[] ARMOR = {2, 4, 8, 12, 18};
    private static final double[] BREATH = {1.5D, 2.5D, 4, 6, 9};
    /**
     * Fixed modifier ids let a rank modifier be found and replaced rather than stacked on each
     * recalculation.
     */
    private static final UUID HEALTH_RANK = UUID.fromString("a456ff65-e657-4789-92f8-41058a463d90");
    private static final UUID DAMAGE_RANK = UUID.fromString("686bc4ef-ab1d-46df-b83c-e371050cb3bd");

    private final SpiderVeterancyData veterancy = new SpiderVeterancyData();
    /**
     * Ratio of the bone's native value to the table value for the dragon's stage at import time,
     * so later stages keep the same proportion.
     */
    private double healthScale = 1.0D;
    private double armorScale = 1.0D;
    private double attack = 10.0D;
    /**
     * Guards initialize so the ratios are captured once and later calls cannot overwrite loaded
     * values.
     */
    private boolean initialized;

    /**
     * The stage is clamped into 1..5 before indexing, so stage 0 reads 30 and stage 9 reads 240
     * instead of throwing.
     */
    public static double health(int stage) {
        return HEALTH[Math.max(1, Math.min(5, stage)) - 1];
    }

    public static double armor(int stage) {
        return ARMOR[Math.max(1, Math.min(5, stage)) - 1];
    }

    // Breath damage per stage, independent of the bone's own base damage.
    public static double breath(int stage) {
        return BREATH[Math.max(1, Math.min(5, stage)) - 1];
    }

    public boolean initialized() {
        return initialized;
    }

    public SpiderRank rank() {
        return veterancy.rank();
    }

    public int experience() {
        return veterancy.killExperience();
    }

    public int baseHealth() {
        return veterancy.baseHealth();
    }

    /** Reads a base attribute value from the bone; missing or invalid values use the fallback. */
    private static double original(CompoundTag bone, String name, double fallback) {
        if (bone == null) {
            return fallback;
        }
        // Type 10 selects compound entries; the first entry whose Name matches decides, and a
        // zero, negative, infinite or NaN Base falls back.
        ListTag attrs = bone.m_128437_("Attributes", 10);
        for (int i = 0; i < attrs.size(); i++) {
            CompoundTag attribute = attrs.m_128728_(i);
            if (attribute.m_128461_("Name").equals(name)) {
                double value = attribute.m_128459_("Base");
                return Double.isFinite(value) && value > 0.0D ? value : fallback;
            }
        }
        return fallback;
    }

    /**
     * Imports native stats from the raw dragon bone. The bone is read only; it is never
     * written back by this calculator. {@link #carry(SoulfireDragonEntity, CompoundTag)}
     * builds a fresh copy instead.
     */
    public void importBone(SoulfireDragonEntity dragon, CompoundTag bone) {
        // Only a stored v1 snapshot is restored; otherwise the bone is imported again.
        CompoundTag stored = bone.m_128469_("ForgeData").m_128469_(CORPSE_KEY);
        // Only a version-1 snapshot is restored; any other case clears the flag first so
        // initialize really runs again.
        if (stored.m_128451_("Version")==1) load(stored);
        else { initialized=false; initialize(dragon, bone); }
    }

    public void initialize(SoulfireDragonEntity dragon, CompoundTag bone) {
        if (initialized) return;
        // Example: a bone max_health of 360 on a stage-4 dragon gives 360 / 160 = 2.25, so stage 5
        // later yields 240 × 2.25 = 540.
        healthScale = original(bone, "minecraft:generic.max_health", health(dragon.getStage())) / health(dragon.getStage());
        armorScale = original(bone, "minecraft:generic.armor", armor(dragon.getStage())) / armor(dragon.getStage());
        // When the bone has no usable attack, the entity's current base attack becomes the stored
        // absolute value.
        attack = original(bone, "minecraft:generic.attack_damage",
                dragon.m_21051_(Attributes.f_22281_).m_22115_());
        initialized = true;
    }

    public void apply(SoulfireDragonEntity dragon) {
        initialize(dragon, dragon.getOriginalBone());
        // Current health is read before the maximum changes so it can be restored and clamped
        // afterwards.
        float hp = dragon.m_21223_();
        dragon.m_21051_(Attributes.f_22276_).m_22100_(health(dragon.getStage()) * healthScale);
        dragon.m_21051_(Attributes.f_22284_).m_22100_(armor(dragon.getStage()) * armorScale);
        dragon.m_21051_(Attributes.f_22281_).m_22100_(attack);
        // Non-permanent dragons always get NORMAL, so their stats stay free of rank modifiers
        // whatever experience veterancy holds.
        SpiderRank rank = dragon.isPermanent() ? rank() : SpiderRank.NORMAL;
        modifier(dragon.m_21051_(Attributes.f_22276_), HEALTH_RANK, rank.healthMultiplier());
        modifier(dragon.m_21051_(Attributes.f_22281_), DAMAGE_RANK, rank.damageMultiplier());
        dragon.syncGrowthRank(rank);
        // Recalculation never heals: current health is only clamped to the new maximum.
        dragon.m_21153_(Math.min(hp, dragon.m_21233_()));
        // The recorded base health excludes the rank modifier and is rounded to an int.
        if (dragon.isPermanent()) veterancy.setBaseHealth((int) Math.round(health(dragon.getStage()) * healthScale));
    }

    private static void modifier(AttributeInstance instance, UUID id, double multiplier) {
        AttributeModifier previous = instance.m_22111_(id);
        // A MULTIPLY_TOTAL modifier scales by one plus its amount, so a multiplier of 2.0 becomes
        // an amount of 1.0. An amount of 0 leaves no modifier at all.
        double amount = multiplier - 1.0D;
        // An existing modifier with the same amount is kept untouched, which makes repeated apply
        // calls idempotent.
        if (previous != null && Math.abs(previous.m_22218_() - amount) < 1.0E-8D) return;
        instance.m_22120_(id);
        if (amount != 0.0D) instance.m_22118_(new AttributeModifier(id, "brood rank", amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    public void kill(SoulfireDragonEntity dragon, int xp) {
        // Only living, owned, permanent dragons on the server gain veterancy.
        if (dragon.m_9236_().f_46443_ || !dragon.isPermanent() || dragon.getOwnerUuid() == null
                || !dragon.m_6084_() || dragon.m_21224_()) return;
        // Applying first refreshes the base health that veterancy records before the new
        // experience is added.
        apply(dragon);
        if (veterancy.addExperience(xp)) {
            apply(dragon);
            // Reaching a new rank grants one complete heal.
            dragon.m_21153_(dragon.m_21233_());
            dragon.m_9236_().m_6263_(null, dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_(),
                    SoundEvents.f_12432_, SoundSource.NEUTRAL, 0.9F, 1.6F);
        }
    }

    public float breathDamage(SoulfireDragonEntity dragon) {
        // Only permanent dragons get the rank multiplier. In the tests a stage-3 dragon deals 4 as
        // NORMAL, 5 as VETERAN and 10 as ELITE.
        return (float) (breath(dragon.getStage()) * (dragon.isPermanent() ? rank().damageMultiplier() : 1.0D));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Version", 1);
        tag.m_128347_("HealthScale", healthScale);
        tag.m_128347_("ArmorScale", armorScale);
        tag.m_128347_("Attack", attack);
        // Veterancy writes its fields into the same tag, alongside the version and the ratios.
        veterancy.save(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // A tag with another version is ignored, leaving the current state and the initialized
        // flag as they were.
        if (tag.m_128451_("Version") != 1) return;
        // Zero, negative or non-finite stored values fall back to neutral defaults: ratio 1 and
        // attack 10.
        healthScale = positive(tag.m_128459_("HealthScale"), 1);
        armorScale = positive(tag.m_128459_("ArmorScale"), 1);
        attack = positive(tag.m_128459_("Attack"), 10);
        veterancy.load(tag);
        initialized = true;
    }

    private static double positive(double value, double fallback) {
        return Double.isFinite(value) && value > 0 ? value : fallback;
    }

    /**
     * Works on a copy, so the caller's bone stays unchanged; the returned tag holds the growth
     * snapshot that importBone restores.
     */
    public static CompoundTag carry(SoulfireDragonEntity dragon, CompoundTag bone) {
        CompoundTag copy = bone.m_6426_();
        CompoundTag forge = copy.m_128469_("ForgeData");
        forge.m_128365_(CORPSE_KEY, dragon.growth.save());
        // ForgeData is put back so it is stored even when the copied bone had none before.
        copy.m_128365_("ForgeData", forge);
        return copy;
    }
}
