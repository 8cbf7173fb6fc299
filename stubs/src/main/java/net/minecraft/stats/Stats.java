// Stand-in for Minecraft 1.20.1's net.minecraft.stats.Stats: only what the mod calls (the entries it names; the ids
// of the custom stats here are the field names).
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> f_12982_ = new StatType<>("f_12982_");
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>("f_12988_");
    public static final ResourceLocation f_12992_ = new ResourceLocation("minecraft", "f_12992_");
    public static final ResourceLocation f_12969_ = new ResourceLocation("minecraft", "f_12969_");

    private Stats() {
    }
}
