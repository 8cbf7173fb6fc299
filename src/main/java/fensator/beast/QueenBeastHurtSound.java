/*
 * Sorts damage sources into combat hits and supplies the sound used for hits.
 */
package fensator.beast;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.block.SoundType;

public final class QueenBeastHurtSound {
    public static final SoundEvent HIT_SOUND = SoundType.f_56725_.m_56778_();

    private QueenBeastHurtSound() {
    }

    /**
     * True when either entity accessor is non-null or the source carries either of the two tags.
     * Any one of these is enough.
     */
    public static boolean isCombatHit(DamageSource source) {
        return source.m_7639_() != null
                || source.m_7640_() != null
                || source.m_269533_(DamageTypeTags.f_268524_)
                || source.m_269533_(DamageTypeTags.f_268415_);
    }
}
