/*
 * Declares the mod's blocks through one DeferredRegister under the spiderqueen_hungrycraft
 * namespace. Each public field pairs an id with a supplier, and those suppliers run only after
 * register(modEventBus) has attached BLOCKS to the mod event bus and the registry is built. Until
 * then the RegistryObject fields exist but hold no block. Private helpers run their whole
 * properties chain again on every call, so blocks that share a helper, such as the three webs,
 * each start from their own chain.
 */
package fensator.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import fensator.bed.SpiderBedBlock;
import fensator.brood.DelayedSpiderMineBlock;
import fensator.brood.SpiderEggBlock;
import fensator.brood.SpiderMineBlock;
import fensator.brood.SpiderTriggerBlock;
import fensator.soulfire.fire.TemporarySoulFireBlock;
import fensator.territory.TerritoryCoreBlock;
import fensator.web.ElementalQueenWebBlock;
import fensator.web.QueenWebBlock;
import fensator.web.WebElement;

public final class HungryCraftBlocks {
    /**
     * The registry key and namespace fixed here give every block below its full id, for example
     * spiderqueen_hungrycraft:queen_web.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(
            Registries.f_256747_, "spiderqueen_hungrycraft");

    public static final RegistryObject<Block> QUEEN_WEB = BLOCKS.register("queen_web",
            () -> new QueenWebBlock(webProperties()));
    /**
     * The poison and fire webs share ElementalQueenWebBlock and differ by the WebElement passed
     * in. The plain queen web uses QueenWebBlock, which takes no element.
     */
    public static final RegistryObject<Block> POISON_QUEEN_WEB = BLOCKS.register("poison_queen_web",
            () -> new ElementalQueenWebBlock(webProperties(), WebElement.POISON));
    /**
     * The fire web's chain adds one more call whose lambda answers true for every state, level and
     * position. Because webProperties() rebuilds its chain on each call, this extra setting
     * reaches only the fire web's builder.
     */
    public static final RegistryObject<Block> FIRE_QUEEN_WEB = BLOCKS.register("fire_queen_web",
            () -> new ElementalQueenWebBlock(
                    webProperties().m_60991_((state, level, pos) -> true),
                    WebElement.FIRE));
    public static final RegistryObject<Block> SPIDER_BED = BLOCKS.register("spider_bed",
            () -> new SpiderBedBlock(spiderBedProperties()));
    /**
     * The stomach wall is a plain Block with no subclass, so all of its behaviour comes from this
     * chain. PushReaction.BLOCK stops pistons from moving it, and both predicates answer false for
     * every input.
     */
    public static final RegistryObject<Block> STOMACH_WALL = BLOCKS.register("stomach_wall",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283820_)
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_222994_()
                    .m_278166_(PushReaction.BLOCK)
                    .m_60918_(SoundType.f_56751_)
                    .m_60922_((state, level, pos, type) -> false)
                    .m_60924_((state, level, pos) -> false)));
    public static final RegistryObject<Block> TERRITORY_CORE = BLOCKS.register("territory_core",
            () -> new TerritoryCoreBlock(territoryCoreProperties()));
    public static final RegistryObject<Block> SPIDER_EGG = BLOCKS.register("spider_egg",
            () -> new SpiderEggBlock(spiderEggProperties()));
    public static final RegistryObject<Block> SPIDER_MINE = BLOCKS.register("spider_mine",
            () -> new SpiderMineBlock(spiderMineProperties()));
    public static final RegistryObject<Block> DELAYED_SPIDER_MINE = BLOCKS.register("delayed_spider_mine",
            () -> new DelayedSpiderMineBlock(delayedSpiderMineProperties()));
    public static final RegistryObject<Block> SPIDER_TRIGGER = BLOCKS.register("spider_trigger",
            () -> new SpiderTriggerBlock(spiderTriggerProperties()));
    public static final RegistryObject<Block> SOULFIRE_TEMPORARY_FIRE = BLOCKS.register("soulfire_temporary_fire",
            () -> new TemporarySoulFireBlock(temporarySoulFireProperties()));

    private HungryCraftBlocks() {
    }

    /**
     * Used only by the temporary soul fire. The lambda returns 10 for every state.
     * PushReaction.DESTROY makes a piston push break the block instead of moving it.
     */
    private static BlockBehaviour.Properties temporarySoulFireProperties() {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283869_)
                .m_280170_()
                .m_60910_()
                .m_60966_()
                .m_60953_(state -> 10)
                .m_60918_(SoundType.f_56745_)
                .m_222994_()
                .m_278166_(PushReaction.DESTROY);
    }

    private static BlockBehaviour.Properties territoryCoreProperties() {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283930_)
                .m_60918_(SoundType.f_56745_)
                .m_60913_(1.5F, 6.0F)
                .m_60955_();
    }

    /**
     * This shares its push reaction and both always-false predicates with
     * spiderTriggerProperties(). The egg uses m_60966_() where the trigger passes two values to
     * m_60913_.
     */
    private static BlockBehaviour.Properties spiderEggProperties() {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283889_)
                .m_60918_(SoundType.f_56745_)
                .m_60966_()
                .m_60955_()
                .m_278166_(PushReaction.DESTROY)
                .m_60924_((state, level, pos) -> false)
                .m_60922_((state, level, pos, type) -> false);
    }

    /**
     * Identical to delayedSpiderMineProperties() except that the second m_60913_ argument is
     * 1200.0F here and 0.0F there. Editing one helper does not change the other.
     */
    private static BlockBehaviour.Properties spiderMineProperties() {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283889_)
                .m_60918_(SoundType.f_56742_)
                .m_60913_(0.6F, 1200.0F)
                .m_60922_((state, level, pos, type) -> false);
    }

    /**
     * This is the same chain as spiderMineProperties(), but the second m_60913_ argument is 0.0F,
     * the only difference between the two mines.
     */
    private static BlockBehaviour.Properties delayedSpiderMineProperties() {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283889_)
                .m_60918_(SoundType.f_56742_)
                .m_60913_(0.6F, 0.0F)
                .m_60922_((state, level, pos, type) -> false);
    }

    private static BlockBehaviour.Properties spiderTriggerProperties() {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_60918_(SoundType.f_56742_)
                .m_60913_(0.5F, 3.0F)
                .m_60955_()
                .m_278166_(PushReaction.DESTROY)
                .m_60924_((state, level, pos) -> false)
                .m_60922_((state, level, pos, type) -> false);
    }

    /**
     * Three web suppliers call this. Each call builds a new chain, so any setting one caller adds
     * afterwards stays on that caller's builder.
     */
    private static BlockBehaviour.Properties webProperties() {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283930_)
                .m_280606_()
                .m_60910_()
                .m_60978_(4.0F)
                .m_278166_(PushReaction.DESTROY);
    }

    /**
     * Only the spider bed uses this. It is the only helper here that combines m_60910_() with a
     * sound type, and it passes 0.3F for both m_60913_ values.
     */
    private static BlockBehaviour.Properties spiderBedProperties() {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283930_)
                .m_60918_(SoundType.f_56745_)
                .m_60913_(0.3F, 0.3F)
                .m_60910_()
                .m_60955_();
    }

    /**
     * This must be called with the mod event bus during mod setup. If it is not, no supplier above
     * ever runs and calling get() on any field has no block to return.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
