package fensator.ability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

import fensator.registry.HungryCraftEffects;

/**
 * THE QUEEN SUFFERS IN THE LIGHT.
 *
 * While she stands in bright light (level 12 or more) without day vision, a countdown
 * runs and a marker effect shows it. The longer she stays, the more it costs her:
 * Weakness, then stronger Weakness, then Slowness, then Nausea, then Blindness.
 *
 * Leaving the light resets the countdown and removes every effect this class put on
 * her at once. Only effects added here are refreshed or removed; effects from any
 * other source are left alone.
 *
 * Creative and spectator players are exempt.
 */
public final class QueenLightSensitivity
{
    private QueenLightSensitivity() {}

    // Stage thresholds, in ticks of exposure.
    private static final int MINUTE_TICKS = 1200; // one minute
    /**
     * The countdown rises by 20 per check and is compared with >=. Weakness starts at 2400 ticks,
     * which is the 120th bright check in a row.
     */
    public static final int WEAKNESS_TICKS = 2 * MINUTE_TICKS;   // Weakness I
    public static final int STRONG_WEAKNESS_TICKS = 4 * MINUTE_TICKS;  // Weakness II
    public static final int SLOWNESS_TICKS = 5 * MINUTE_TICKS;  // Slowness I
    public static final int NAUSEA_TICKS = 7 * MINUTE_TICKS;  // Nausea I
    public static final int BLINDNESS_TICKS = 10 * MINUTE_TICKS;  // Blindness I

    // The marker lasts a minute and is renewed once it has less than this left.
    private static final int MARKER_DURATION_TICKS = MINUTE_TICKS;
    /**
     * 1200 * 5 / 6 = 1000. The marker is renewed once fewer than 1000 ticks remain, about every 10
     * checks.
     */
    private static final int MARKER_REFRESH_BELOW_TICKS = MINUTE_TICKS * 5 / 6;

    // Debuffs last half a minute and are renewed while she stays in the light, so they
    // run out on their own soon after she leaves it.
    private static final int DEBUFF_DURATION_TICKS = MINUTE_TICKS / 2;
    /**
     * 1200 / 3 = 400 against a duration of 600, so a debuff is renewed about every 10 checks.
     */
    private static final int DEBUFF_REFRESH_BELOW_TICKS = MINUTE_TICKS / 3;

    // Amplifier meaning "no debuff at this stage".
    private static final int NO_DEBUFF = -1;

    // Ticks of light exposure per player.
    private static final Map<UUID, Integer> COUNTDOWNS = new HashMap<>();

    /**
     * Expected once a second: in bright light the countdown advances by twenty ticks and
     * the effects are brought up to date; otherwise everything is cleared.
     */
    public static void update(Player player, int lightLevel)
    {
        // Any one of these resets the countdown to zero rather than pausing it. A single dark
        // check starts her over.
        if (!isBrightEnough(lightLevel) || hasDayVision(player) || isProtected(player))
        {
            clear(player);
            return;
        }

        // The countdown advances before debuffs are applied, so the stage matches this check.
        int elapsed = advance(player);
        refreshMarker(player);
        applyDebuffs(player, elapsed);
    }

    /**
     * Removes everything this class put on her and forgets the countdown.
     */
    public static void clear(Player player)
    {
        COUNTDOWNS.remove(player.m_20148_());
        removeOwnEffect(player, HungryCraftEffects.LIGHT_SENSITIVITY.get());
        removeOwnEffect(player, MobEffects.f_19613_);
        removeOwnEffect(player, MobEffects.f_19597_);
        removeOwnEffect(player, MobEffects.f_19604_);
        removeOwnEffect(player, MobEffects.f_19610_);
    }

    public static boolean isBrightEnough(int lightLevel)
    {
        // Inclusive: level 12 already counts as bright.
        return lightLevel >= 12;
    }

    /**
     * Day vision shields her from the light.
     */
    public static boolean hasDayVision(Player player)
    {
        return player.m_21023_(HungryCraftEffects.DAY_VISION.get());
    }

    /**
     * Creative and spectator players have no countdown.
     */
    public static boolean isProtected(Player player)
    {
        return player.m_7500_() || player.m_5833_();
    }

    /**
     * Weakness level for the given exposure: none before two minutes in the light,
     * I after two, II after four.
     */
    public static int weaknessAmplifier(int elapsedTicks)
    {
        if (elapsedTicks >= STRONG_WEAKNESS_TICKS)
        {
            return 1;
        }
        // Example: 2400 ticks gives 0 (Weakness I) and 4800 gives 1 (Weakness II).
        return elapsedTicks >= WEAKNESS_TICKS ? 0 : NO_DEBUFF;
    }

    public static int countdownTicks(Player player)
    {
        // A player with no entry reads as 0.
        return COUNTDOWNS.getOrDefault(player.m_20148_(), 0);
    }

    private static int advance(Player player)
    {
        // Always +20, whatever time has really passed. Calling update more than once a second
        // speeds up the countdown.
        int elapsed = countdownTicks(player) + 20;
        COUNTDOWNS.put(player.m_20148_(), elapsed);
        return elapsed;
    }

    private static void refreshMarker(Player player)
    {
        MobEffect effect = HungryCraftEffects.LIGHT_SENSITIVITY.get();
        MobEffectInstance current = player.m_21124_(effect);
        // A marker from another source is left untouched, not replaced.
        if (current != null && !isOwnEffect(current, effect))
        {
            return;
        }
        if (current == null || current.m_267633_(MARKER_REFRESH_BELOW_TICKS))
        {
            player.m_7292_(new MobEffectInstance(effect, MARKER_DURATION_TICKS,
                0, false, false, true));
        }
    }

    private static void applyDebuffs(Player player, int elapsedTicks)
    {
        applyDebuff(player, MobEffects.f_19613_, weaknessAmplifier(elapsedTicks));
        applyDebuff(player, MobEffects.f_19597_,
            elapsedTicks >= SLOWNESS_TICKS ? 0 : NO_DEBUFF);
        applyDebuff(player, MobEffects.f_19604_,
            elapsedTicks >= NAUSEA_TICKS ? 0 : NO_DEBUFF);
        applyDebuff(player, MobEffects.f_19610_,
            elapsedTicks >= BLINDNESS_TICKS ? 0 : NO_DEBUFF);
    }

    // NO_DEBUFF removes our own instance instead of ever reaching an effect instance.
    private static void applyDebuff(Player player, MobEffect effect, int amplifier)
    {
        if (amplifier == NO_DEBUFF)
        {
            removeOwnEffect(player, effect);
            return;
        }
        MobEffectInstance current = player.m_21124_(effect);
        if (current != null && !isOwnEffect(current, effect))
        {
            return;
        }
        // A higher stage forces a replacement even with time left. Example: Weakness 0 becomes 1
        // at 4800 ticks.
        if (current == null || current.m_19564_() < amplifier
            || current.m_267633_(DEBUFF_REFRESH_BELOW_TICKS))
        {
            // Not ambient and without particles, but with its icon.
            player.m_7292_(new MobEffectInstance(effect, DEBUFF_DURATION_TICKS,
                amplifier, false, false, true));
        }
    }

    private static void removeOwnEffect(Player player, MobEffect effect)
    {
        MobEffectInstance current = player.m_21124_(effect);
        if (current != null && isOwnEffect(current, effect))
        {
            // Removes the whole effect of this type, but only once the instance is recognised as
            // one added here.
            player.m_21195_(effect);
        }
    }

    // Instances added here are recognised by being non-ambient, particle-free and showing an icon.
    private static boolean isOwnEffect(MobEffectInstance instance, MobEffect effect)
    {
        // Any other source that adds an effect with these same three flags is treated as one added
        // here.
        return instance.m_19544_() == effect
            && !instance.m_19571_()
            && !instance.m_19572_()
            && instance.m_19575_();
    }

}
