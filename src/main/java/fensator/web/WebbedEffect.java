package fensator.web;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Harmful effect applied by web shots: lowers movement speed. */
public class WebbedEffect extends MobEffect {
    /**
     * Fixed id for the speed modifier. Keep it unchanged so the modifier keeps the same identity.
     */
    private static final String MOVEMENT_SPEED_MODIFIER = "5d1c9a4b-2f77-4c6e-9d3a-7b0f1e2c8a45";
    /**
     * For example, at amplifier 1 this gives -0.30, so the total speed is multiplied by 0.70.
     */
    private static final double SPEED_PER_LEVEL = -0.15;

    public WebbedEffect() {
        super(MobEffectCategory.HARMFUL, 0xE6E6E6);
        // Multiplicative slowdown that scales with the effect level.
        this.m_19472_(Attributes.f_22279_, MOVEMENT_SPEED_MODIFIER, SPEED_PER_LEVEL,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }
}
