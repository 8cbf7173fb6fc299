package fensator.web;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

import fensator.registry.HungryCraftEffects;

/**
 * 여왕 거미의 거미줄 강화 - 독/화염 중 하나만 0.5분간 유지(동시 불가).
 * 강화 효과(MobEffect)가 곧 현재 속성 상태다 - 효과가 사라지면 강화도 사라진다.
 *
 * 획득: 독 - 태그 먹이, 포이즌 효과가 있는 먹이, 포이즌 포션 /
 *      화염 - 블레이즈 파우더 우클릭.
 */
public final class WebEmpowerment {
    /** 강화 유지 시간(틱) - 0.5분. */
    public static final int DURATION_TICKS = 600;

    /** 이 태그에 든 먹이를 먹으면 즉시 독 강화. */
    public static final TagKey<Item> POISON_WEB_TRIGGER_FOODS = TagKey.m_203882_(Registries.f_256913_,
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "poison_web_trigger_foods"));

    private WebEmpowerment() {
    }

    /** 다른 속성 강화를 모두 해제한 뒤 해당 속성으로 강화한다. */
    public static void grant(ServerPlayer player, WebElement element) {
        // NORMAL maps to no effect, so granting NORMAL does nothing and leaves any current
        // empowerment in place.
        MobEffect effect = effectOf(element);
        if (effect == null) {
            return;
        }
        // Clearing every other element first keeps at most one empowerment active.
        for (WebElement other : WebElement.values()) {
            if (other != element) {
                clear(player, other);
            }
        }
        // 600 ticks is 30 seconds at 20 ticks per second. Amplifier is always 0.
        player.m_7292_(new MobEffectInstance(effect, DURATION_TICKS, 0, false, false, true));
    }

    public static void clear(Player player, WebElement element) {
        MobEffect effect = effectOf(element);
        if (effect != null) {
            player.m_21195_(effect);
        }
    }

    public static WebElement current(Player player) {
        // FIRE is checked first, so it wins if both effects are present.
        if (player.m_21023_(effectOf(WebElement.FIRE))) {
            return WebElement.FIRE;
        }
        if (player.m_21023_(effectOf(WebElement.POISON))) {
            return WebElement.POISON;
        }
        return WebElement.NORMAL;
    }

    public static MobEffect effectOf(WebElement element) {
        return switch (element) {
            // Returns null for NORMAL. grant() and clear() both check for it.
            case NORMAL -> null;
            case POISON -> HungryCraftEffects.POISON_WEB_EMPOWERMENT.get();
            case FIRE -> HungryCraftEffects.FIRE_WEB_EMPOWERMENT.get();
        };
    }
}
