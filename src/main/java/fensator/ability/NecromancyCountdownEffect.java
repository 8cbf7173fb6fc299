package fensator.ability;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** Marks the queen while one of her contract-Necromancy squads is active. */
public class NecromancyCountdownEffect extends MobEffect {
    private static final int COLOUR = 0x6A3FA0;

    public NecromancyCountdownEffect() {
        super(MobEffectCategory.BENEFICIAL, COLOUR);
    }

    /**
     * The effect never ticks, so it does nothing by itself and only marks the active squad.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }
}
