package fensator.attack;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import fensator.config.HungryCraftConfig;

/**
 * The venom strike's payload: a damage multiplier plus poison and wither on the target.
 */
public final class VenomStrike {
    /** Amplifier of poison and wither (level II). */
    public static final int EFFECT_AMPLIFIER = 1;

    private VenomStrike() {
    }

    /** The damage multiplier, read live from the config. */
    public static float damageMultiplier() {
        // The config is read on every strike, so a change applies to the next hit.
        return (float) HungryCraftConfig.empoweredAttackDamageMultiplier();
    }

    /** Poison and wither on the target, durations read live from the config. */
    public static void applyEffects(LivingEntity target) {
        // Both effects share the amplifier. A duration of 200 ticks lasts 10 seconds.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19614_,
                HungryCraftConfig.empoweredAttackPoisonDurationTicks(), EFFECT_AMPLIFIER));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19615_,
                HungryCraftConfig.empoweredAttackWitherDurationTicks(), EFFECT_AMPLIFIER));
    }
}
