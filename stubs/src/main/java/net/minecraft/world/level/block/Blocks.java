// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;

public class Blocks {
    public static final Block f_50016_ = register("air",
            new AirBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_222994_().m_280170_()));
    public static final Block f_50069_ = register("stone",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50493_ = register("dirt",
            new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50440_ = register("grass_block",
            new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.6F)));
    public static final Block f_50705_ = register("oak_planks",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 3.0F)));
    public static final Block f_49999_ = register("oak_log",
            new Block(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50050_ = register("oak_leaves",
            new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60955_()));
    public static final Block f_49990_ = register("water",
            new LiquidBlock(Fluids.f_76193_, BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(100.0F)
                    .m_222994_().m_280170_()));
    public static final Block f_49991_ = register("lava",
            new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(100.0F)
                    .m_60953_(state -> 15).m_222994_().m_280170_()));
    public static final Block f_50752_ = register("bedrock",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_50375_ = register("barrier",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.8F).m_222994_()));
    public static final Block f_50033_ = register("cobweb",
            new WebBlock(BlockBehaviour.Properties.m_284310_().m_280606_().m_60910_().m_60978_(4.0F)
                    .m_278166_(PushReaction.DESTROY)));
    public static final Block f_50083_ = register("fire",
            new FireBlock(BlockBehaviour.Properties.m_284310_().m_280170_().m_60910_().m_60966_().m_60953_(state -> 15)
                    .m_222994_().m_278166_(PushReaction.DESTROY)));
    public static final Block f_50084_ = register("soul_fire",
            new SoulFireBlock(BlockBehaviour.Properties.m_284310_().m_280170_().m_60910_().m_60966_()
                    .m_60953_(state -> 10).m_222994_().m_278166_(PushReaction.DESTROY)));
    public static final Block f_50087_ = register("chest",
            new ChestBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F)));
    /**
     * A plain Block with no layers property, unlike the game's layered snow.
     */
    public static final Block f_50125_ = register("snow",
            new Block(BlockBehaviour.Properties.m_284310_().m_280170_().m_60978_(0.1F)));
    /**
     * Cactus, magma block, both campfires, sweet berry bush and powder snow are plain Blocks here:
     * they hurt, slow or freeze nothing, and campfires have no lit state or light, unlike their
     * game classes.
     */
    public static final Block f_50128_ = register("cactus",
            new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.4F)));
    public static final Block f_50134_ = register("netherrack",
            new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.4F)));
    public static final Block f_50135_ = register("soul_sand",
            new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50136_ = register("soul_soil",
            new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50080_ = register("obsidian",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(50.0F, 1200.0F)));
    public static final Block f_50070_ = register("wither_rose",
            new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_()));
    public static final Block f_50450_ = register("magma_block",
            new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50683_ = register("campfire",
            new Block(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F).m_60955_()));
    public static final Block f_50684_ = register("soul_campfire",
            new Block(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F).m_60955_()));
    public static final Block f_50685_ = register("sweet_berry_bush",
            new Block(BlockBehaviour.Properties.m_284310_().m_60910_()));
    public static final Block f_152499_ = register("powder_snow",
            new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.25F).m_60910_()));
    public static final Block f_50404_ = register("smooth_stone_slab",
            new SlabBlock(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 6.0F)));
    public static final Block f_50635_ = register("stone_stairs",
            new StairBlock(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50272_ = register("command_block",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_222994_()));
    public static final Block f_50448_ = register("repeating_command_block",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_222994_()));
    public static final Block f_50447_ = register("chain_command_block",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_222994_()));
    public static final Block f_50677_ = register("structure_block",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_222994_()));
    public static final Block f_50678_ = register("jigsaw",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_222994_()));
    /**
     * End portal, end gateway and nether portal are plain Blocks here and send no entity anywhere,
     * unlike the game's portal blocks.
     */
    public static final Block f_50257_ = register("end_portal",
            new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(-1.0F, 3600000.0F).m_222994_()));
    public static final Block f_50258_ = register("end_portal_frame",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_50446_ = register("end_gateway",
            new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(-1.0F, 3600000.0F).m_222994_()));
    public static final Block f_50142_ = register("nether_portal",
            new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(-1.0F, 0.0F).m_222994_()));
    public static final Block f_152480_ = register("light",
            new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(-1.0F, 3600000.8F).m_222994_()
                    .m_280170_()));
    public static final Block f_152491_ = register("moving_piston",
            new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(-1.0F, 0.0F).m_222994_()));
    public static final Block f_220863_ = register("reinforced_deepslate",
            new Block(BlockBehaviour.Properties.m_284310_().m_60913_(55.0F, 1200.0F)));

    private static Block register(String name, Block block) {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation(name), block);
    }
}
