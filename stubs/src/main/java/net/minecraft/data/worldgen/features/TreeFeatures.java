// Stand-in for Minecraft 1.20.1's net.minecraft.data.worldgen.features.TreeFeatures: only what the mod calls (the key
// it names; its id here is the field name). The fancy oak is registered as a plain tree: an oak trunk of 5 to 7 logs
// under a ball of leaves, grown on the block below its position.
package net.minecraft.data.worldgen.features;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class TreeFeatures {
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195130_ =
            ResourceKey.m_135785_(Registries.f_256911_, new ResourceLocation("minecraft", "f_195130_"));

    static {
        Feature<Object> tree = new Feature<>() {
            @Override
            public boolean place(Object config, WorldGenLevel level, ChunkGenerator generator, RandomSource random,
                    BlockPos pos) {
                if (!level.m_8055_(pos).m_60795_() || level.m_8055_(pos.m_7495_()).m_60795_()) {
                    return false;
                }
                int height = 5 + random.m_188503_(3);
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dy = -2; dy <= 2; dy++) {
                        for (int dz = -2; dz <= 2; dz++) {
                            BlockPos at = pos.m_7918_(dx, height + dy, dz);
                            if (dx * dx + dy * dy + dz * dz <= 5 && level.m_8055_(at).m_60795_()) {
                                level.m_7731_(at, Blocks.f_50050_.m_49966_(), 3);
                            }
                        }
                    }
                }
                for (int y = 0; y < height; y++) {
                    level.m_7731_(pos.m_6630_(y), Blocks.f_49999_.m_49966_(), 3);
                }
                return true;
            }
        };
        BuiltInRegistries.registry(Registries.f_256911_).register(f_195130_.m_135782_(), new ConfiguredFeature<>(tree, null));
    }

    private TreeFeatures() {
    }
}
