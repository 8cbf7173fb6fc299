package fensator.cocoon;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

import fensator.registry.HungryCraftEntities;

/**
 * Static table of which living prey types hatch into which advanced spider.
 */
public final class CalamityAffinity {

    private CalamityAffinity() {}

    /**
     * Returns the advanced spider a living victim's entity type maps to, or null when it has none.
     */
    @Nullable
    public static EntityType<?> advancedSpider(@Nullable ResourceLocation livingId) {
        // A null id returns before any lookup, so isAdvancedPrey(null) is false.
        if (livingId == null) return null;
        if (key(EntityType.f_20495_).equals(livingId)) {
            return HungryCraftEntities.MEDICINE_SPIDER.get();
        }
        // Two different victim types hatch into the same spider.
        if (key(EntityType.f_20513_).equals(livingId) || key(EntityType.f_20493_).equals(livingId)) {
            return HungryCraftEntities.HEI_CHUIXIANG.get();
        }
        if (key(EntityType.f_20568_).equals(livingId)) {
            return HungryCraftEntities.SPIDER_MATRIARCH.get();
        }
        if (key(EntityType.f_20460_).equals(livingId)) {
            return HungryCraftEntities.INFESTED_IRON_GOLEM.get();
        }
        // Every unlisted type, including an unknown or unparseable id, ends here.
        return null;
    }

    /** True when the victim type maps to an advanced spider. */
    public static boolean isAdvancedPrey(@Nullable ResourceLocation livingId) {
        return advancedSpider(livingId) != null;
    }

    /**
     * Matching is done on registry keys, so an id read back from a saved cocoon can be matched
     * without a live entity.
     */
    private static ResourceLocation key(EntityType<?> type) {
        return EntityType.m_20613_(type);
    }
}
