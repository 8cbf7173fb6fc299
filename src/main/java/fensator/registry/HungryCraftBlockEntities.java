/*
 * Registers three block entity types in a deferred register, each built from a constructor
 * reference and the array of blocks allowed to host it. The suppliers call get() on
 * HungryCraftBlocks registry objects, so they work only once those blocks are registered.
 * register(modEventBus) must be called during mod setup, or none of these types will exist.
 */
package fensator.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import fensator.brood.SpiderEggBlockEntity;
import fensator.brood.SpiderMineBlockEntity;
import fensator.brood.SpiderTriggerBlockEntity;

public final class HungryCraftBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.f_256922_, "spiderqueen_hungrycraft");

    public static final RegistryObject<BlockEntityType<SpiderEggBlockEntity>> SPIDER_EGG =
            BLOCK_ENTITIES.register("spider_egg", () -> BlockEntityType.Builder.m_155273_(SpiderEggBlockEntity::new,
                            new Block[]{HungryCraftBlocks.SPIDER_EGG.get()})
                    .m_58966_(null));

    /**
     * Two blocks share this type, so both mine blocks create SpiderMineBlockEntity instances.
     */
    public static final RegistryObject<BlockEntityType<SpiderMineBlockEntity>> SPIDER_MINE =
            BLOCK_ENTITIES.register("spider_mine", () -> BlockEntityType.Builder.m_155273_(SpiderMineBlockEntity::new,
                            new Block[]{HungryCraftBlocks.SPIDER_MINE.get(),
                                    HungryCraftBlocks.DELAYED_SPIDER_MINE.get()})
                    .m_58966_(null));

    public static final RegistryObject<BlockEntityType<SpiderTriggerBlockEntity>> SPIDER_TRIGGER =
            BLOCK_ENTITIES.register("spider_trigger", () -> BlockEntityType.Builder.m_155273_(SpiderTriggerBlockEntity::new,
                            new Block[]{HungryCraftBlocks.SPIDER_TRIGGER.get()})
                    .m_58966_(null));

    private HungryCraftBlockEntities() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
