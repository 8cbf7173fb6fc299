/*
 * Gives any spider minion a timed pair of effects as a target-free ability with a one-minute
 * cooldown. canActivate always agrees, and activate always applies both effects and reports
 * success. isActive reads the same two effects back, so the ability shows as active until either
 * one wears off.
 */
package fensator.brood.ability;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import fensator.brood.SpiderMinionEntity;

/**
 * Active: the zombie spider goes berserk, gaining Speed II and Strength II for
 * twenty seconds.
 */
public final class BerserkAbility implements SpiderAbility {

    public static final BerserkAbility INSTANCE = new BerserkAbility();

    public static final String ID = "berserk";

    /**
     * 400 ticks is twenty seconds at twenty ticks a second; amplifier 1 is the second level of
     * each effect.
     */
    public static final int EFFECT_TICKS = 400;
    public static final int EFFECT_AMPLIFIER = 1;

    /**
     * 1200 ticks, one minute.
     */
    public static final int COOLDOWN_TICKS = 1200;

    private BerserkAbility() {}

    @Override
    public String id() {
        return ID;
    }

    @Override
    public Component displayName() {
        return Component.m_237115_("ability.spiderqueen_hungrycraft.berserk");
    }

    @Override
    public SpiderAbilityTarget targetRequirement() {
        return SpiderAbilityTarget.NONE;
    }

    @Override
    public int cooldownTicks() {
        return COOLDOWN_TICKS;
    }

    @Override
    public boolean canActivate(SpiderMinionEntity spider, SpiderAbilityContext context) {
        return true;
    }

    @Override
    public boolean isActive(SpiderMinionEntity spider) {
        // Both effects must be present; if either ends or is removed early, the ability no longer
        // counts as active.
        return spider.m_21124_(MobEffects.f_19596_) != null
                && spider.m_21124_(MobEffects.f_19600_) != null;
    }

    @Override
    public boolean activate(SpiderMinionEntity spider, SpiderAbilityContext context) {
        spider.m_7292_(new MobEffectInstance(MobEffects.f_19596_, EFFECT_TICKS, EFFECT_AMPLIFIER));
        spider.m_7292_(new MobEffectInstance(MobEffects.f_19600_, EFFECT_TICKS, EFFECT_AMPLIFIER));

        spider.m_9236_().m_6263_(null, spider.m_20185_(), spider.m_20186_(), spider.m_20189_(),
                SoundEvents.f_12432_, SoundSource.HOSTILE, 1.0F, 0.7F);
        // Particles are sent only from a server-side level; on any other level the cast still
        // applies the effects and plays the sound, but spawns no particles.
        if (spider.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123797_,
                    spider.m_20185_(), spider.m_20186_() + spider.m_20206_() * 0.5,
                    spider.m_20189_(), 14,
                    spider.m_20205_() * 0.4, spider.m_20206_() * 0.3, spider.m_20205_() * 0.4, 0.05);
        }
        return true;
    }
}
