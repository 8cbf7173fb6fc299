package fensator.ability;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * The "in light" marker shown while the queen stands in bright light. See
 * {@link QueenLightSensitivity} for how the countdown works.
 */
public class LightSensitivityEffect extends MobEffect
{
    // Tint of the status icon.
    public static final int COLOR = 0xFFC85A; // warm pale

    /**
     * Does nothing per tick itself. Only its presence and icon carry meaning.
     */
    public LightSensitivityEffect()
    {
        super(MobEffectCategory.HARMFUL, COLOR);
    }
}
