/*
 * A beneficial mob effect with a fixed light-blue colour and no overrides of its own.
 */
package fensator.ability;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class CastOrbitEffect extends MobEffect {
    public CastOrbitEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x9AD4FF);
    }
}
