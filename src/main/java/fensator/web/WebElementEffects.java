package fensator.web;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import fensator.hostility.QueenProvocation;
import fensator.player.QueenDataCapability;

/**
 * 속성 탄환이 대상에 닿았을 때의 직접 피해와 상태효과.
 * 피해가 들어가지 않았는데 대상이 살아 있으면 도발 폴백으로 보완한다.
 */
public final class WebElementEffects {
    /** 독 탄환 적용 효과의 증폭값(0=I, 2=III). */
    public static final int POISON_SHOT_AMPLIFIER = 2;
    /**
     * 100 ticks is 5 seconds at 20 ticks per second.
     */
    public static final int POISON_SHOT_DURATION_TICKS = 100;
    public static final int FIRE_SHOT_SECONDS = 5;
    /** 독 거미줄에 걸린 대상에 거는 포이즌(탄환 효과의 약한 버전). */
    public static final int WEB_POISON_AMPLIFIER = 1;
    public static final int WEB_POISON_DURATION_TICKS = 60;
    /**
     * Web poison is reapplied only once an equal or stronger poison has 30 ticks or fewer left, so
     * standing in the web does not reset it on every contact.
     */
    public static final int WEB_POISON_REFRESH_BELOW_TICKS = 30;
    /** 화염 거미줄에 걸린 대상을 태우는 시간(초). */
    public static final int WEB_FIRE_SECONDS = 4;

    private WebElementEffects() {
    }

    public static void applyShotHit(ServerLevel level, WebShotProjectile shot, LivingEntity target) {
        WebElement element = shot.element();
        float damage = element.directDamage();
        // NORMAL deals 0 damage and returns here, so it never provokes or applies an effect.
        if (damage <= 0.0f) {
            return;
        }
        DamageSource source = target.m_269291_().m_269390_(shot, shot.m_19749_());
        boolean hurt = target.m_6469_(source, damage);
        // The provocation fallback runs only when the damage call returned false and the target
        // still passes m_6084_.
        if (!hurt && target.m_6084_()) {
            provokeFallback(shot, target);
        }
        // A target that fails m_6084_ after the hit gets no status effect.
        if (!target.m_6084_()) {
            return;
        }
        if (element == WebElement.POISON) {
            applyEffect(target, MobEffects.f_19614_, POISON_SHOT_AMPLIFIER, POISON_SHOT_DURATION_TICKS);
        } else if (element == WebElement.FIRE && !target.m_5825_()) {
            target.m_20254_(FIRE_SHOT_SECONDS);
        }
    }

    /** 독 거미줄에 걸린 대상 - 약한 포이즌. 같거나 더 강한 포이즌이 충분히 남아 있으면 건드리지 않는다. */
    public static void applyWebPoison(LivingEntity living) {
        MobEffectInstance current = living.m_21124_(MobEffects.f_19614_);
        // For example, amplifier-1 poison with 45 ticks left is kept. With 30 left, or with any
        // amplifier-0 poison, it is replaced by amplifier 1 for 60 ticks.
        if (current != null && current.m_19564_() >= WEB_POISON_AMPLIFIER
                && current.m_19557_() > WEB_POISON_REFRESH_BELOW_TICKS) {
            return;
        }
        applyEffect(living, MobEffects.f_19614_, WEB_POISON_AMPLIFIER, WEB_POISON_DURATION_TICKS);
    }

    /** 화염 거미줄에 걸린 대상 - 화염 면역이 아니면 불을 붙인다. */
    public static void applyWebFire(LivingEntity living) {
        if (living.m_5825_()) {
            return;
        }
        living.m_20254_(WEB_FIRE_SECONDS);
    }

    private static void applyEffect(LivingEntity living, MobEffect effect, int amplifier, int durationTicks) {
        MobEffectInstance instance = new MobEffectInstance(effect, durationTicks, amplifier, false, true, true);
        // The effect is added only when m_7301_ accepts this instance.
        if (living.m_7301_(instance)) {
            living.m_7292_(instance);
        }
    }

    private static void provokeFallback(WebShotProjectile shot, LivingEntity target) {
        // Only a shot owned by a queen provokes. The shot's volleyId is passed along, and it is -1
        // for single shots.
        if (shot.m_19749_() instanceof ServerPlayer queen && QueenDataCapability.isQueen(queen)) {
            QueenProvocation.provoke(queen, target, QueenProvocation.Cause.PROJECTILE, shot.volleyId());
        }
    }
}
