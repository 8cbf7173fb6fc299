package fensator.brood;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

/**
 * The stray spider — a skeleton spider variant whose arrows slow what they hit.
 */
public class StraySpiderEntity extends SkeletonSpiderEntity {

    /** Slowness duration, in ticks (10 seconds). */
    public static final int SLOWNESS_TICKS = 200;

    /** Slowness amplitude: 0 == Slowness I. */
    public static final int SLOWNESS_AMPLIFIER = 0;

    /** Collision box size, in blocks. */
    public static final float COLLISION_WIDTH = 1.4F;
    public static final float COLLISION_HEIGHT = 0.9F;

    /** Ammunition cycled through when the stray's ammo is switched, in order. */
    private static final SpiderAmmo[] MODES = {SpiderAmmo.SLOWNESS_ARROW, SpiderAmmo.WEB};

    public StraySpiderEntity(EntityType<? extends StraySpiderEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Same attributes as the skeleton spider; the stray adds none of its own.
     */
    public static AttributeSupplier.Builder m_33815_() {
        return SkeletonSpiderEntity.m_33815_();
    }

    @Override
    protected SpiderAmmo[] ammoModes() {
        return MODES;
    }

    @Override
    protected SpiderAmmo defaultAmmo() {
        // Starts loaded with the slowing arrow, the first entry of MODES.
        return SpiderAmmo.SLOWNESS_ARROW;
    }

    /**
     * The slowing arrow: the effect rides in the projectile and lands on what it hits.
     */
    @Override
    protected void prepareArrow(SpiderArrow arrow) {
        // A new effect instance is built for every arrow, so no two shots share one; 200 ticks at
        // amplifier 0 is ten seconds of Slowness I.
        arrow.m_36870_(new MobEffectInstance(MobEffects.f_19597_, SLOWNESS_TICKS, SLOWNESS_AMPLIFIER));
    }
}
