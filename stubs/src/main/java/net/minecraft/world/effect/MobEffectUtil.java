// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffectUtil: only what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffectUtil {
    public static Component m_267641_(MobEffectInstance instance, float multiplier) {
        if (instance.isInfiniteDuration()) {
            return Component.m_237115_("effect.duration.infinite");
        }
        int seconds = (int) (instance.m_19557_() * multiplier) / 20;
        return Component.m_237113_(String.format("%d:%02d", seconds / 60, seconds % 60));
    }
}
