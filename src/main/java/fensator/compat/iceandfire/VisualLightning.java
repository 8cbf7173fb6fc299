package fensator.compat.iceandfire;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.phys.Vec3;

/** Visual-only lightning strikes. */
public final class VisualLightning
{
    private static final float THUNDER_VOLUME = 4.0F;
    private static final float THUNDER_PITCH = 1.0F;

    private VisualLightning() {}

    /**
     * Spawns a visual-only {@link LightningBolt} at {@code where} and plays the vanilla thunder sound
     * there. Returns false only if the entity cannot be created.
     */
    public static boolean strike(ServerLevel level, Vec3 where)
    {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        // Only a null result from entity creation returns false.
        if (bolt == null) return false;
        bolt.m_6027_(where.f_82479_, where.f_82480_, where.f_82481_);
        bolt.m_20874_(true);
        level.m_7967_(bolt);
        // The sound is played separately at the same point with a null player, so every nearby
        // player hears it. Volume 4 makes it carry well beyond normal range.
        level.m_6263_(null, where.f_82479_, where.f_82480_, where.f_82481_,
                SoundEvents.f_12521_, SoundSource.WEATHER, THUNDER_VOLUME, THUNDER_PITCH);
        return true;
    }
}
