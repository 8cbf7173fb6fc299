package fensator.ability;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Has no per-tick behaviour of its own. QueenLightSensitivity only checks whether the player
 * carries it.
 */
public class DayVisionEffect extends MobEffect
{
    // Tint of the status icon.
    public static final int COLOR = 0xF4F8FF; // pale blue-white

    public DayVisionEffect()
    {
        super(MobEffectCategory.BENEFICIAL, COLOR);
    }
}
