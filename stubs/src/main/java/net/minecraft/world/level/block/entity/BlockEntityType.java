// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntityType: only what the mod calls.
package net.minecraft.world.level.block.entity;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    private static final MappedRegistry<BlockEntityType<?>> REGISTRY = BuiltInRegistries.registry(Registries.f_256922_);
    public static final BlockEntityType<ChestBlockEntity> CHEST =
            Builder.m_155273_(ChestBlockEntity::new, Blocks.f_50087_).m_58966_(null);

    static {
        // Only the chest type is registered, so getKey gives null and byId finds nothing for any
        // other type, unlike the game, which registers them all.
        REGISTRY.register(new ResourceLocation("chest"), CHEST);
    }

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    @Nullable
    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.m_60734_());
    }

    @Nullable
    public static ResourceLocation getKey(BlockEntityType<?> type) {
        return REGISTRY.m_7981_(type);
    }

    @Nullable
    static BlockEntityType<?> byId(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        return location == null ? null : REGISTRY.m_7745_(location);
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory,
                Block... blocks) {
            return new Builder<>(factory, new HashSet<>(java.util.List.of(blocks)));
        }

        public BlockEntityType<T> m_58966_(@Nullable Object dataType) {
            // The data-fixer type argument is ignored here; the game keeps it in the built type.
            return new BlockEntityType<>(factory, validBlocks);
        }
    }
}
