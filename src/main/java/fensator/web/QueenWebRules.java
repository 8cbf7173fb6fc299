package fensator.web;

import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftEffects;

/**
 * The "Queen Webs" family's data rules — every mechanic that is pure math or a classification,
 * kept out of the Forge event wiring.
 *
 * <p>Classification uses entity-type tags, with one exception: the queen, a player recognized by
 * {@code QueenDataCapability.isQueen} — see {@link #isWebImmune}.</p>
 */
public final class QueenWebRules {

    /** First entanglement: 5 seconds. */
    public static final int FIRST_WEBBED_DURATION_TICKS = 5 * 20;
    /** Every re-entanglement after that: 6 seconds. */
    public static final int NEXT_WEBBED_DURATION_TICKS = 6 * 20;
    /** Amplifier cap — Webbed IV. */
    public static final int MAX_WEBBED_AMPLIFIER = 3; // effect level IV

    private QueenWebRules() {}

    // --- Family classification -----------------------------------------------------------

    /** The spider line, as {@link WebAffinity#isSpiderLike} defines it. */
    public static boolean isSpiderLike(Entity entity) {
        return WebAffinity.isSpiderLike(entity);
    }

    /** A player the queen capability marks as queen. */
    public static boolean isQueen(Entity entity) {
        // Non-players short-circuit before the capability is consulted.
        return entity instanceof Player && QueenDataCapability.isQueen((Player) entity);
    }

    /**
     * Web-immune = the queen by capability + any type tagged {@code web_immune}.
     */
    public static boolean isWebImmune(Entity entity) {
        // Tag membership alone also grants immunity, to non-players as much as players.
        return isQueen(entity) || entity.m_6095_().m_204039_(QueenWebEntityTags.WEB_IMMUNE);
    }

    // --- Entanglement escalation ---------------------------------------------------------

    /** Clamps an amplifier into {@code 0..MAX_WEBBED_AMPLIFIER}. */
    public static int webImmunityFreeAmplifier(int current) {
        // Negative input clamps to 0, so this never returns the -1 unwebbed marker.
        return Mth.m_14045_(current, 0, MAX_WEBBED_AMPLIFIER);
    }

    /**
     * The escalation step: from {@code currentAmplifier} (-1 when unwebbed) to the next one,
     * capped at {@link #MAX_WEBBED_AMPLIFIER}.
     * unwebbed → 0 (I), I → II → III → IV → stays IV.
     */
    public static int nextWebbedAmplifier(int currentAmplifier) {
        // -1 → 0, 0 → 1, 2 → 3, 3 → 3. Any value below -1 also yields 0.
        return webImmunityFreeAmplifier(currentAmplifier + 1);
    }

    /** The duration of an entanglement at {@code currentAmplifier}: first hit 5s, later hits 6s. */
    public static int webbedDurationTicks(int currentAmplifier) {
        // Only the unwebbed marker (-1 or lower) gets the shorter 100 ticks. Every amplifier from
        // 0 up gets 120.
        return currentAmplifier < 0 ? FIRST_WEBBED_DURATION_TICKS : NEXT_WEBBED_DURATION_TICKS;
    }

    /** The living entity's current {@link HungryCraftEffects#WEBBED} amplifier, or -1 when clean. */
    public static int currentWebbedAmplifier(LivingEntity entity) {
        MobEffectInstance current = entity.m_21124_(HungryCraftEffects.WEBBED.get());
        // -1 is the "no effect" marker that nextWebbedAmplifier and webbedDurationTicks expect.
        return current == null ? -1 : current.m_19564_();
    }
}
