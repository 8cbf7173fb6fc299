package fensator.stomach;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.phys.AABB;

import fensator.brood.SpiderRewards;

/**
 * Nutrition the owner of a stomach cell gains from a victim inside that cell.
 *
 * <p>The amount follows the victim's hitbox volume and is added to the
 * owner's food level, capped at {@link #FOOD_CAP}.
 */
public final class StomachNutrition {

    private StomachNutrition() {
    }

    /** Food points per cubic block of hitbox volume. */
    public static final double NUTRITION_PER_VOLUME = 3.0;

    /** Highest food level a grant can raise the owner to. */
    public static final int FOOD_CAP = 20;

    /**
     * Grants the victim's nutrition to the owner of the cell it is in.
     * Returns the points granted -- 0 if the victim is a core, in no cell or
     * in its own cell, if the owner is offline, or if it has no nutrition.
     */
    public static int grant(LivingEntity victim) {
        // A victim outside a server level, or a stomach core, yields nothing; no reward is given
        // either.
        if (!(victim.m_9236_() instanceof ServerLevel stomach)
                || victim instanceof StomachCoreEntity) {
            return 0;
        }
        // Only a victim inside someone else's cell feeds that cell's owner.
        StomachCell cell = StomachCellManager.resolveCell(victim).orElse(null);
        if (cell == null || cell.owner().equals(victim.m_20148_())) {
            return 0;
        }
        // Null means the owner is offline, and then neither the reward nor food is given.
        ServerPlayer eater = StomachOwnership.onlineOwnerOf(stomach.m_7654_(), cell);
        if (eater == null) {
            return 0;
        }

        // The reward is given even when the victim yields no nutrition.
        if (eater.m_9236_() instanceof ServerLevel overworld) {
            fensator.brood.SpiderRewards.grant(
                    overworld, eater.m_20182_(), victim, eater);
        }

        int points = nutritionOf(victim);
        if (points <= 0) {
            return 0;
        }
        FoodData food = eater.m_36324_();
        // The cap limits only the food level. The full points are still returned: food 19 plus 2
        // ends at 20, but 2 is returned.
        food.m_38705_(Math.min(FOOD_CAP, food.m_38702_() + points));
        return points;
    }

    /** The victim's hitbox volume times {@link #NUTRITION_PER_VOLUME}, rounded. */
    public static int nutritionOf(LivingEntity victim) {
        AABB volume = victim.m_20191_();
        // Example: a 0.6 × 1.8 × 0.6 hitbox is 0.648 cubic blocks, which times 3.0 gives 1.944.
        double points = volume.m_82362_() * volume.m_82376_() * volume.m_82385_()
                * NUTRITION_PER_VOLUME;
        // 1.944 rounds to 2. A volume under about 0.167 cubic blocks rounds to 0, so the grant
        // stops before touching food.
        return (int) Math.round(points);
    }
}
