/*
 * A beneficial status effect bound to one web element. Its colour is that element's tint, and on
 * the client it is drawn with the icon WebEmpowermentIcons provides for this effect.
 */
package fensator.web;

import java.util.function.Consumer;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

import fensator.client.WebEmpowermentIcons;

/**
 * 거미줄 강화 상태효과 - 속성별 색을 쓰고, 클라이언트에서는 속성 아이콘으로 표시된다.
 */
public class WebEmpowermentEffect extends MobEffect {
    /**
     * Queried through element() to tell which empowerment this effect stands for.
     */
    private final WebElement element;

    public WebEmpowermentEffect(WebElement element) {
        super(MobEffectCategory.BENEFICIAL, element.tintColor());
        this.element = element;
    }

    public WebElement element() {
        return element;
    }

    @Override
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
        consumer.accept(WebEmpowermentIcons.forEffect(this));
    }
}
