/*
 * Keeps a dragon's revival state in one compound under ROOT_KEY inside the entity's persistent
 * data. mark writes the revived flag, owner, saved command and saved health; the readers all go
 * through root, and clear drops the whole compound.
 */
package fensator.compat.iceandfire;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/** Reads and writes the NBT markers that identify a necromantically-revived dragon. */
public final class NecromancyMarker {
    public static final String ROOT_KEY = "spiderqueen_hungrycraft:necromancy";
    private static final String REVIVED = "revived";
    private static final String OWNER = "owner";
    private static final String SAVED_COMMAND = "saved_command";
    private static final String SAVED_HEALTH = "saved_health";

    private NecromancyMarker() {
    }

    public static boolean isRevived(@Nullable Entity entity) {
        return root(entity).map(tag -> tag.m_128471_(REVIVED)).orElse(false);
    }

    /**
     * Builds a fresh compound and stores it over ROOT_KEY, so a second mark discards every value
     * of the first.
     */
    public static void mark(Entity entity, UUID owner, int savedCommand, float savedHealth) {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_(REVIVED, true);
        tag.m_128362_(OWNER, owner);
        tag.m_128405_(SAVED_COMMAND, savedCommand);
        tag.m_128350_(SAVED_HEALTH, savedHealth);
        entity.getPersistentData().m_128365_(ROOT_KEY, tag);
    }

    public static Optional<UUID> owner(@Nullable Entity entity) {
        return root(entity).filter(tag -> tag.m_128441_(OWNER)).map(tag -> tag.m_128342_(OWNER));
    }

    /**
     * The fallback is returned for a null entity, a missing root or a missing key; for example
     * savedCommand(null, 2) gives 2.
     */
    public static int savedCommand(@Nullable Entity entity, int fallback) {
        return root(entity).filter(tag -> tag.m_128441_(SAVED_COMMAND))
                .map(tag -> tag.m_128451_(SAVED_COMMAND)).orElse(fallback);
    }

    public static float savedHealth(@Nullable Entity entity, float fallback) {
        return root(entity).filter(tag -> tag.m_128441_(SAVED_HEALTH))
                .map(tag -> tag.m_128457_(SAVED_HEALTH)).orElse(fallback);
    }

    public static void clear(Entity entity) {
        entity.getPersistentData().m_128473_(ROOT_KEY);
    }

    /**
     * Returns empty for null or when ROOT_KEY holds anything but a compound, so isRevived then
     * yields false and owner yields empty.
     */
    private static Optional<CompoundTag> root(@Nullable Entity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        CompoundTag persistent = entity.getPersistentData();
        // 10 is the compound tag type
        if (!persistent.m_128425_(ROOT_KEY, 10)) {
            return Optional.empty();
        }
        return Optional.of(persistent.m_128469_(ROOT_KEY));
    }
}
