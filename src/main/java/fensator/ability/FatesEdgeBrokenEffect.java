package fensator.ability;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Marker effect shown while Fate's Edge is Broken. The actual timer is kept in
 * {@link FatesEdge}.
 */
public class FatesEdgeBrokenEffect extends MobEffect {
    /**
     * Harmful category, so the effect is shown as a negative state.
     */
    private static final int COLOUR = 0x3E6F8E;

    public FatesEdgeBrokenEffect() {
        super(MobEffectCategory.HARMFUL, COLOUR);
    }
}
