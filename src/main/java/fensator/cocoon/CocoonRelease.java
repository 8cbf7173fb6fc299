package fensator.cocoon;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import fensator.FensaTor;

/** Rebuilds the prey inside a cocoon as a new entity from the mob's own NBT and places it at the given position. */
public final class CocoonRelease {
    private static final String TAG_ID = "id";
    /**
     * Four heights are tried in all, because the loop runs from 0 to 3 inclusive: y, y+1, y+2 and
     * y+3.
     */
    private static final int LIFT_ATTEMPTS = 3;

    private CocoonRelease() {}

    /** @return the released prey, or null when it could not come back (the cocoon is then kept) */
    @Nullable
    public static LivingEntity release(ServerLevel level, CocoonData data, double x, double y, double z, float yRot) {
        LivingEntity prey = rebuild(level, data);
        // Placement is checked before the prey is added, so a prey without room never enters the
        // level and the cocoon stays.
        if (prey == null || !place(level, prey, x, y, z, yRot)) {
            return null;
        }
        if (!level.m_7967_(prey)) {
            FensaTor.LOGGER.warn("[Cocoon] {} refused a released {} at {}, the cocoon is kept",
                    level.m_46472_().m_135782_(), data.getEntityTypeId(), prey.m_20182_());
            return null;
        }
        return prey;
    }

    /** Null when the stored type cannot be loaded or is not a living entity. */
    @Nullable
    private static LivingEntity rebuild(ServerLevel level, CocoonData data) {
        CompoundTag nbt = data.copyEntityNbt();
        // The stored type id is written under "id", so the entity is rebuilt as the captured type.
        nbt.m_128359_(TAG_ID, data.getEntityTypeId().toString());
        Entity entity = EntityType.m_20645_(nbt, level, loaded -> loaded);
        return entity instanceof LivingEntity prey ? prey : null;
    }

    /** Tries the given height first, then lifts the prey block by block until it has free space. */
    private static boolean place(ServerLevel level, LivingEntity prey, double x, double y, double z, float yRot) {
        for (int lift = 0; lift <= LIFT_ATTEMPTS; lift++) {
            prey.m_7678_(x, y + lift, z, yRot, 0.0f);
            prey.m_20256_(Vec3.f_82478_);
            // Stops at the first height with free space. If none of the four has any, the release
            // fails.
            if (level.m_45786_(prey)) {
                return true;
            }
        }
        return false;
    }
}
