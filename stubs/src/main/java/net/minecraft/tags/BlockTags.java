// Stand-in for Minecraft 1.20.1's net.minecraft.tags.BlockTags: only what the mod calls (the tags it names: ids as the mod's
// uses show them, else the field name), filled from data/minecraft/tags/ when such files exist.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13035_ = tag("leaves");
    public static final TagKey<Block> f_13069_ = tag("f_13069_");
    public static final TagKey<Block> f_13070_ = tag("f_13070_");
    public static final TagKey<Block> f_13085_ = tag("soul_fire_base_blocks");
    public static final TagKey<Block> f_13090_ = tag("f_13090_");
    public static final TagKey<Block> f_13106_ = tag("f_13106_");
    public static final TagKey<Block> f_144274_ = tag("f_144274_");
    public static final TagKey<Block> f_144280_ = tag("f_144280_");
    public static final TagKey<Block> f_144282_ = tag("f_144282_");
    public static final TagKey<Block> f_144284_ = tag("f_144284_");
    public static final TagKey<Block> f_144285_ = tag("f_144285_");

    private BlockTags() {
    }

    private static TagKey<Block> tag(String name) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name));
    }
}
