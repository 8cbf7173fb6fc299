package fensator.ability;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Fate's Edge guard window: while active, incoming attacks are cancelled
 * (see {@link FatesEdge}).
 */
public class FatesEdgeGuardEffect extends MobEffect {
    /**
     * Beneficial category. The colour only affects how the effect is shown.
     */
    private static final int COLOUR = 0xB98CF0;

    public FatesEdgeGuardEffect() {
        super(MobEffectCategory.BENEFICIAL, COLOUR);
    }
}
