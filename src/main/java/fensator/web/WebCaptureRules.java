package fensator.web;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * The capture/meal tuning of the thrash-to-capture mechanic. Pure math and classification.
 */
public final class WebCaptureRules {
    private WebCaptureRules() {}

    /** Above this current health the capture chance is 0. */
    public static final float MAX_CAPTURABLE_HEALTH = 20.0F;
    /** 5% per health point below 21. */
    public static final double CHANCE_PER_HEALTH_POINT = 0.05D;
    /** +10% per current Webbed level (raw amplifier, not effect level). */
    public static final double CHANCE_PER_WEBBED_LEVEL = 0.10D;
    /** Max 95% — there is always at least a 5% escape. */
    public static final double MAX_CHANCE = 0.95D;

    /** Nutrition = boxV * 12, rounded, clamped to [2, 20]. */
    public static final double NUTRITION_PER_VOLUME = 12.0D;
    public static final int MIN_NUTRITION = 2;
    public static final int MAX_NUTRITION = 20;

    public static boolean isSpiderLike(Entity entity) {
        return QueenWebRules.isSpiderLike(entity);
    }

    public static boolean isWebImmune(Entity entity) {
        return QueenWebRules.isWebImmune(entity);
    }

    /**
     * Entities a web CAN tangle:
     * - spider-like / web-immune entities are never affected — including the queen;
     * - armor stands are never affected;
     * - any other Player is always affectable;
     * - any other Mob (animal, villager, shulker, piglin, enderman, illager, bee, ...);
     * - any other LivingEntity explicitly force-capturable via data tag.
     *
     * Non-living entities (items, vehicles, projectiles) are never affected.
     */
    public static boolean isWebAffectable(Entity entity) {
        // Non-living entities and armor stands are rejected before any tag lookup.
        if (!(entity instanceof LivingEntity)) return false;
        if (entity instanceof ArmorStand) return false; // decoration, never tangled
        // Immunity is tested before the Player rule, so a queen is never tangled.
        if (isSpiderLike(entity) || isWebImmune(entity)) return false;
        // Players skip the Mob and force_capturable test.
        if (entity instanceof Player) return true;
        return entity instanceof Mob || entity.m_6095_().m_204039_(QueenWebEntityTags.FORCE_CAPTURABLE);
    }

    /** Entities the thrash roll applies to: living non-player mobs that aren't excluded. */
    public static boolean isCaptureCandidate(Entity entity) {
        if (!(entity instanceof LivingEntity)) return false;
        // This is where it differs from isWebAffectable: players can be tangled but are never
        // captured.
        if (entity instanceof Player) return false; // players are never captured
        // uncapturable wins over force_capturable, because it is checked before that tag.
        if (isSpiderLike(entity) || isWebImmune(entity) || isUncapturable(entity)) return false;
        return entity instanceof Mob || entity.m_6095_().m_204039_(QueenWebEntityTags.FORCE_CAPTURABLE);
    }

    /** Tagged {@code uncapturable}: never a capture candidate. */
    public static boolean isUncapturable(Entity entity) {
        return entity.m_6095_().m_204039_(QueenWebEntityTags.UNCAPTURABLE);
    }

    /** Tagged {@code force_capturable}: living non-Mobs that may still be captured. */
    public static boolean isForceCapturable(Entity entity) {
        return entity.m_6095_().m_204039_(QueenWebEntityTags.FORCE_CAPTURABLE);
    }

    /**
     * One thrash click: health term + per-Webbed term, hard-capped at 95%. Above
     * {@link #MAX_CAPTURABLE_HEALTH} the chance is 0.
     *
     * @param webbedAmplifier current raw Webbed amplifier; negative values count as 0.
     */
    public static double captureChance(float currentHealth, int webbedAmplifier) {
        // Health of exactly 20 is still capturable, at a base chance of 0.05.
        if (currentHealth > MAX_CAPTURABLE_HEALTH) return 0.0D;
        // Example: health 8 with amplifier 2 gives (21 − 8) × 0.05 = 0.65, plus 0.20 = 0.85.
        // Health 1 with amplifier 3 gives 1.00 + 0.30, capped at 0.95.
        double healthTerm = (MAX_CAPTURABLE_HEALTH + 1.0F - currentHealth) * CHANCE_PER_HEALTH_POINT;
        // The -1 unwebbed marker and amplifier 0 both add nothing; the webbed bonus starts at
        // amplifier 1.
        double webbedTerm = Math.max(webbedAmplifier, 0) * CHANCE_PER_WEBBED_LEVEL;
        return Mth.m_14008_(healthTerm + webbedTerm, 0.0D, MAX_CHANCE);
    }

    /** Hitbox volume. */
    public static double getBoundingBoxVolume(Entity entity) {
        return volume(entity.m_20191_());
    }

    /** Nutrition a meal grants: round(boxV*12) clamped to [2, 20]. */
    public static int nutritionFor(Entity entity) {
        // Example: a 0.6 × 1.8 × 0.6 box is 0.648 cubic blocks; × 12 = 7.776, which rounds to 8. A
        // tiny box rounds to 0 and is raised to 2. From 1.625 cubic blocks up, the result is
        // capped at 20.
        int raw = (int) Math.round(volume(entity.m_20191_()) * NUTRITION_PER_VOLUME);
        return Mth.m_14045_(raw, MIN_NUTRITION, MAX_NUTRITION);
    }

    private static double volume(AABB box) {
        return box.m_82362_() * box.m_82376_() * box.m_82385_();
    }
}
