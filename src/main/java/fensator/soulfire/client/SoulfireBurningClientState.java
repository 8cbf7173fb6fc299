/*
 * Holds the client's static set of entity IDs shown as burning in soulfire: set adds or removes
 * one ID, isBurning tests an entity's ID, and clear empties it. An ID stays marked until set(id,
 * false) or clear runs.
 */
package fensator.soulfire.client;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 客户端上正在灵魂火续烧的实体 ID 集合。
 */
@OnlyIn(Dist.CLIENT)
public final class SoulfireBurningClientState {

    private static final IntSet BURNING = new IntOpenHashSet();

    private SoulfireBurningClientState() {
    }

    public static void set(int entityId, boolean burning) {
        if (burning) {
            BURNING.add(entityId);
        } else {
            BURNING.remove(entityId);
        }
    }

    public static boolean isBurning(Entity entity) {
        // A null entity counts as not burning.
        return entity != null && BURNING.contains(entity.m_19879_());
    }

    public static void clear() {
        BURNING.clear();
    }
}
