package fensator.cocoon;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import fensator.sound.LivingEntitySounds;

/** Resolves the death sound of the caught mob and plays it when a cocoon is eaten. */
public final class CocoonSoundResolver {
    private CocoonSoundResolver() {}

    /** Empty when the mob has no death sound at all, exactly like an unregistered sound id. */
    public static String deathSoundId(LivingEntity living) {
        SoundEvent deathSound = LivingEntitySounds.deathSound(living);
        if (deathSound == null) {
            // The empty string means "no sound". resolveSound treats it as null.
            return "";
        }
        ResourceLocation id = ForgeRegistries.SOUND_EVENTS.getKey(deathSound);
        // An unregistered sound yields the same empty string, so callers cannot tell the two cases
        // apart.
        return id == null ? "" : id.toString();
    }

    /** The ordinal of the entity's sound source, or -1 when it cannot be resolved. */
    public static int soundSourceOrdinal(Entity entity) {
        try {
            return entity.m_5720_().ordinal();
        } catch (RuntimeException cannotResolve) {
            // -1 lies outside every valid ordinal, and resolveSource maps it to NEUTRAL.
            return -1;
        }
    }

    /** From the saved data, falling back to a rebuilt probe entity and finally to a fixed player sound. */
    public static void playEatSound(ServerLevel level, CocoonEntity cocoon) {
        CocoonData data = cocoon.getCocoonData();
        SoundEvent sound = data == null ? null : resolveSound(data.getDeathSoundId());
        // The saved source is used even when the saved sound fails to resolve. The probe may still
        // replace it below.
        SoundSource source = data == null ? SoundSource.NEUTRAL : resolveSource(data.getSoundSourceOrdinal());
        if (sound == null) {
            LivingEntity probe = createProbe(level, data);
            if (probe != null) {
                sound = LivingEntitySounds.deathSound(probe);
                // The source switches to the probe's source only when the probe actually has a
                // death sound.
                source = sound == null ? source : probe.m_5720_();
            }
        }
        if (sound == null) {
            // A sound is always played. Without a saved or probed sound, a fixed one plays under
            // PLAYERS.
            sound = SoundEvents.f_11912_;
            source = SoundSource.PLAYERS;
        }
        // No excluded player: everyone nearby hears the sound.
        level.m_6263_(null, cocoon.m_20185_(), cocoon.m_20186_(), cocoon.m_20189_(), sound, source, 1.0f, 1.0f);
    }

    @Nullable
    private static SoundEvent resolveSound(@Nullable String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? null : ForgeRegistries.SOUND_EVENTS.getValue(key);
    }

    private static SoundSource resolveSource(int ordinal) {
        SoundSource[] sources = SoundSource.values();
        // Any ordinal outside 0 to length minus 1, including -1, falls back to NEUTRAL.
        return ordinal >= 0 && ordinal < sources.length ? sources[ordinal] : SoundSource.NEUTRAL;
    }

    /**
     * Builds a bare entity of the captured type, only used to look up its sounds.
     * Null when the type is unknown, cannot be built or is not a living entity.
     */
    @Nullable
    private static LivingEntity createProbe(Level level, @Nullable CocoonData data) {
        if (data == null) {
            return null;
        }
        try {
            Optional<EntityType<?>> type = EntityType.m_20632_(data.getEntityTypeId().toString());
            if (type.isEmpty()) {
                return null;
            }
            Entity entity = type.get().m_20615_(level);
            return entity instanceof LivingEntity living ? living : null;
        } catch (RuntimeException unloadable) {
            return null;
        }
    }
}
