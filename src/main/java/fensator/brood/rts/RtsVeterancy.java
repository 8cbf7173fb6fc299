package fensator.brood.rts;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import fensator.brood.SpiderRank;
import fensator.brood.SpiderVeterancyData;

/**
 * The unit veterancy every unit embeds by composition: the kill-XP and rank of
 * {@link SpiderVeterancyData}, its persisted base health, and the rank stat multipliers applied
 * as attribute modifiers.
 */
public final class RtsVeterancy {

    // Fixed attribute-modifier ids, one per rank stat.
    private static final UUID RANK_HEALTH_ID = UUID.fromString("4a5c8d6f-be91-4f7a-c2c6-3d4e5f6a7b84");
    private static final UUID RANK_DAMAGE_ID = UUID.fromString("5b6d9e70-cfa2-408b-d3d7-4e5f6a7b8c95");
    private static final UUID RANK_SPEED_ID = UUID.fromString("6c7eaf81-d0b3-419c-e4e8-5f6a7b8c9da6");

    /**
     * Only this data is saved. The rank modifiers are rebuilt from the rank by apply on each tick.
     */
    private final SpiderVeterancyData data = new SpiderVeterancyData();

    public SpiderRank rank() {
        return data.rank();
    }

    public int baseHealth(LivingEntity body) {
        if (!data.hasBaseHealth()) {
            // Recorded once and rounded to the nearest int, e.g. 15.6 gives 16; later calls return
            // the stored value.
            data.setBaseHealth((int) Math.round(body.m_21133_(Attributes.f_22276_)));
        }
        return data.baseHealth();
    }

    public int killExperience() {
        return data.killExperience();
    }

    public boolean addExperience(int experience) {
        return data.addExperience(experience);
    }

    public void tick(LivingEntity body) {
        // Record the base health once, then keep the rank modifiers in sync with the current rank.
        baseHealth(body);
        apply(body);
    }

    /**
     * (Re)apply the current rank's health, damage and speed multipliers.
     */
    public void apply(LivingEntity body) {
        SpiderRank rank = this.data.rank();
        apply(body, Attributes.f_22276_, RANK_HEALTH_ID, rank.healthMultiplier());
        apply(body, Attributes.f_22281_, RANK_DAMAGE_ID, rank.damageMultiplier());
        apply(body, Attributes.f_22279_, RANK_SPEED_ID, rank.speedMultiplier());
    }

    /**
     * Set the rank attribute modifier on the given attribute to {@code (multiplier - 1)}
     * (MULTIPLY_TOTAL). Idempotent: skips the call if the value is already within epsilon and
     * removes any stale modifier when the multiplier is 1.0.
     */
    private static void apply(LivingEntity body, Attribute attribute, java.util.UUID id, double multiplier) {
        AttributeInstance instance = body.m_21051_(attribute);
        // Entities without this attribute are skipped for that stat.
        if (instance == null) {
            return;
        }
        // Example: a multiplier of 1.25 gives 0.25, and MULTIPLY_TOTAL scales the value by 1.25. A
        // multiplier of 1.0 gives 0, and no modifier is added.
        double amount = multiplier - 1.0;
        AttributeModifier existing = instance.m_22111_(id);
        if (existing != null) {
            // A matching modifier returns early, so calling this every tick does not remove and
            // re-add it.
            if (Math.abs(existing.m_22218_() - amount) < 1.0E-6) {
                return; // already correct
            }
            // The old modifier with this id is removed first, so the new amount replaces it
            // instead of sitting beside it.
            instance.m_22120_(id);
        }
        if (Math.abs(amount) > 1.0E-6) {
            instance.m_22118_(new AttributeModifier(id, "unit rank", amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    public void save(CompoundTag tag) {
        data.save(tag);
    }

    public void load(CompoundTag tag) {
        data.load(tag);
    }
}
