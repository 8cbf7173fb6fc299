/*
 * Looks up an entity's hurt or death sound by calling its non-public sound method through
 * reflection, and returns null when nothing usable is found. Both public methods hand a table of
 * candidate names to invoke. Invoke starts at the entity's own class and climbs to each superclass
 * while it is still a LivingEntity subtype, trying every name at each level through find. The
 * first call that returns without throwing decides the result. Any reflective or runtime failure,
 * including one thrown by the sound method itself, moves on to the next name.
 */
package fensator.sound;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Looks up an entity's non-public hurt and death sound methods via reflection, by name and
 * parameter count, walking up the class hierarchy.
 */
public final class LivingEntitySounds {

    // Both the named and the runtime method names are tried.
    private static final String[] HURT_SOUND_METHODS = {"getHurtSound", "m_7975_"};

    private static final String[] DEATH_SOUND_METHODS = {"getDeathSound", "m_5592_"};

    private LivingEntitySounds() {
    }

    @Nullable
    public static SoundEvent hurtSound(LivingEntity entity, DamageSource source) {
        // The source is the only vararg, so find matches one-parameter methods.
        return invoke(entity, HURT_SOUND_METHODS, source);
    }

    @Nullable
    public static SoundEvent deathSound(LivingEntity entity) {
        // With no arguments, only zero-parameter methods match.
        return invoke(entity, DEATH_SOUND_METHODS);
    }

    @Nullable
    private static SoundEvent invoke(LivingEntity entity, String[] names, Object... arguments) {
        Class<?> type = entity.getClass();
        // The search stops once the superclass is no longer a LivingEntity, for example at Object.
        while (type != null && LivingEntity.class.isAssignableFrom(type)) {
            for (String name : names) {
                try {
                    Method method = find(type, name, arguments.length);
                    method.setAccessible(true);
                    Object result = method.invoke(entity, arguments);
                    // A null or non-SoundEvent result ends the search here and is not retried
                    // under other names.
                    return result instanceof SoundEvent sound ? sound : null;
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // Try the next name in the table.
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    private static Method find(Class<?> type, String name, int parameterCount)
            throws NoSuchMethodException {
        // Declared methods of this class only, which is why invoke walks up the superclasses.
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                return method;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
