/*
 * A beneficial mob effect with a fixed blue colour and no overrides of its own.
 */
package fensator.ability;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class CastPoseEffect extends MobEffect {
    public CastPoseEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x3FA8FF);
    }
}
