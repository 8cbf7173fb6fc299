/*
 * Returns the UUID of the entity that summoned a given entity when it implements Iron's Spells'
 * summon interface, which is looked up by reflection on the first call and kept in static fields.
 * A missing mod, a failed lookup, a non-summon entity or a summoner that is not an Entity all give
 * null, with at most one warning logged.
 */
package fensator.compat.ironsspellbooks;

import java.lang.reflect.Method;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;

import fensator.FensaTor;

/** Reflective ownership bridge for Iron's Spells summons. */
public final class IronSpellbooksSummons {
    private static boolean attempted;
    private static boolean warned;
    private static Class<?> summonType;
    private static Method getSummoner;

    private IronSpellbooksSummons() {
    }

    @Nullable
    public static UUID ownerOf(@Nullable Entity entity) {
        if (entity == null || !ModList.get().isLoaded("irons_spellbooks")) return null;
        // Resolution is tried only once, so after a failure getSummoner stays null and the guard
        // below returns null on every later call.
        if (!attempted) {
            attempted = true;
            try {
                summonType = Class.forName("io.redspace.ironsspellbooks.entity.mobs.IMagicSummon");
                getSummoner = summonType.getMethod("getSummoner");
            } catch (ReflectiveOperationException | LinkageError e) {
                warn(e);
            }
        }
        if (getSummoner == null || !summonType.isInstance(entity)) {
            return null;
        }
        try {
            Object owner = getSummoner.invoke(entity);
            return owner instanceof Entity summoner ? summoner.m_20148_() : null;
        } catch (ReflectiveOperationException | LinkageError e) {
            warn(e);
            return null;
        }
    }

    private static void warn(Throwable error) {
        if (!warned) {
            warned = true;
            FensaTor.LOGGER.warn(
                    "Cannot read Iron's Spells summon ownership", error);
        }
    }
}
