/*
 * Reaches Iron's Spells mana data and its sync packet only through reflection, so this code never
 * links against that mod directly. api() resolves the reflective handles once, on first use, and
 * caches them. account() uses those handles to fetch a player's magic data and wraps it in an
 * Account that reads and writes mana. Writing mana also builds a sync packet from the same data
 * object and sends it to the account's player, and failures there are logged once rather than
 * thrown.
 */
package fensator.compat.ironsspellbooks;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;

import fensator.FensaTor;

/** Iron's Spells mana API/network bridge, all reflective so the mod stays optional. */
public final class IronSpellbooksMana {
    /**
     * send is invoked with a null receiver below, so it has to resolve to a static method that
     * takes the packet object and the target player.
     */
    private record Api(Method getData, Method getMana, Method setMana,
            Constructor<?> packet, Method send) {
    }

    /**
     * Stays null if resolution failed; attempted is set before the try, so a failed lookup is
     * never retried and api() returns null for the rest of the run.
     */
    private static Api api;
    private static boolean attempted;
    /**
     * One flag is shared by lookup, data and packet failures, so at most one warning is logged per
     * run.
     */
    private static boolean warned;

    private IronSpellbooksMana() {
    }

    public static boolean installed() {
        return ModList.get().isLoaded("irons_spellbooks");
    }

    private static void warn(Exception e) {
        if (!warned) {
            warned = true;
            FensaTor.LOGGER.warn(
                    "Soulfire mana integration could not access Iron's Spells API", e);
        }
    }

    @Nullable
    private static Api api() {
        // Checked on every call, ahead of the cached handles, so an absent mod gives null without
        // any reflection.
        if (!installed()) return null;
        if (!attempted) {
            attempted = true;
            try {
                Class<?> data = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
                Class<?> packet = Class.forName("io.redspace.ironsspellbooks.network.SyncManaPacket");
                Class<?> messages = Class.forName("io.redspace.ironsspellbooks.setup.Messages");
                api = new Api(data.getMethod("getPlayerMagicData", LivingEntity.class),
                        data.getMethod("getMana"),
                        data.getMethod("setMana", float.class),
                        packet.getConstructor(data),
                        messages.getMethod("sendToPlayer", Object.class, ServerPlayer.class));
            } catch (ReflectiveOperationException e) {
                warn(e);
            }
        }
        return api;
    }

    @Nullable
    public static Account account(ServerPlayer player) {
        Api access = api();
        if (access == null) return null;
        try {
            // A null data object is reported the same way as an unavailable API: account() returns
            // null.
            Object data = access.getData().invoke(null, player);
            return data == null ? null : new Account(player, data, access);
        } catch (ReflectiveOperationException e) {
            warn(e);
            return null;
        }
    }

    public static final class Account {
        private final ServerPlayer player;
        private final Object data;
        private final Api access;

        private Account(ServerPlayer player, Object data, Api access) {
            this.player = player;
            this.data = data;
            this.access = access;
        }

        public float mana() {
            try {
                // Cast through Number so the boxed return converts whatever its numeric type. A
                // failed read is rethrown unchecked because there is no fallback mana value to
                // return.
                return ((Number) access.getMana().invoke(data)).floatValue();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Unable to read Iron's Spells mana", e);
            }
        }

        public void setMana(float amount) {
            try {
                access.setMana().invoke(data, amount);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Unable to write Iron's Spells mana", e);
            }
            // Runs only after the write succeeded, and a failed send is only logged, so the
            // server-side mana change stands either way.
            try {
                access.send().invoke(null, access.packet().newInstance(data), player);
            } catch (ReflectiveOperationException e) {
                warn(e);
            }
        }
    }
}
