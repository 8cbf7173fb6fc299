/*
 * Defines the throne core block, which keeps a horizontal facing through placement, rotation and
 * mirroring. On the server it registers its position with TerritoryCoreIndex when first placed and
 * unregisters it when replaced by another block. A server-side right click either shows the
 * territory range or seats the player through ThroneSeatEntity. Its collision box is low while its
 * outline spans the full throne, and breaking it takes the same long time for every player.
 */
package fensator.territory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import fensator.network.HungryCraftNetwork;
import fensator.network.S2CTerritoryRangePacket;

/** The queen state core: throne seat, range gesture, passive altar particles. */
public class TerritoryCoreBlock extends Block {
    /** Outline height covering the full throne. */
    public static final double THRONE_HEIGHT = 4.1;
    /** Collision height of the core. */
    public static final double THRONE_COLLISION_HEIGHT = 0.84;
    /**
     * Returned as break progress every tick, so reaching 1 takes about 1 / 0.00083333335 ≈ 1200
     * ticks whatever the player holds.
     */
    public static final float DESTROY_PROGRESS_PER_TICK = 0.00083333335F;
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * A random int below 6 must come out 0, so about one animation tick in six emits a particle.
     */
    private static final int PARTICLE_CHANCE = 6;

    public TerritoryCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default facing is SOUTH, the same fallback ThroneSeatEntity.seat uses when the property
        // is missing.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.SOUTH));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces opposite the placer's horizontal direction, so the throne looks back at whoever
        // placed it.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be added here or every state call on it above fails.
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The mirror is turned into the rotation it applies to the current facing, and that
        // rotation is applied to the state.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        // Registers only on the server and only when the old state was a different block, so a
        // facing change on an existing core does not register it again.
        if (!level.f_46443_
                && !oldState.m_60713_(this)
                && level instanceof ServerLevel serverLevel) {
            TerritoryCoreIndex.register(serverLevel, pos);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Unregisters only when the new state belongs to another block, so a core that merely
        // changes state stays indexed; the index is updated before the superclass handling runs.
        if (!level.f_46443_
                && !state.m_60713_(newState.m_60734_())
                && level instanceof ServerLevel serverLevel) {
            TerritoryCoreIndex.unregister(serverLevel, pos);
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (random.m_188503_(PARTICLE_CHANCE) != 0) {
            return;
        }
        // Each coordinate falls in the middle half of the block: base + 0.25 + [0,1) × 0.5, so x =
        // 10 yields 10.25 to 10.75.
        double x = pos.m_123341_() + 0.25 + random.m_188500_() * 0.5;
        double y = pos.m_123342_() + 0.25 + random.m_188500_() * 0.5;
        double z = pos.m_123343_() + 0.25 + random.m_188500_() * 0.5;
        level.m_7106_(ParticleTypes.f_123760_, x, y, z, 0.0, 0.0, 0.0);
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        return DESTROY_PROGRESS_PER_TICK;
    }

    @Override
    public InteractionResult m_6227_(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit) {
        // The client answers SUCCESS at once; the packet, message and seating happen only on the
        // server.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // Range is shown only when sneaking with both hands empty; every other click,
            // including a sneaking click with an item that TerritoryCoreInteractionEvents routes
            // here, tries to seat the player.
            if (isRangeGesture(player)) {
                HungryCraftNetwork.sendToPlayer(new S2CTerritoryRangePacket(pos), serverPlayer);
                serverPlayer.m_5661_(
                        Component.m_237115_("message.spiderqueen_hungrycraft.territory_range_shown"), true);
                return InteractionResult.CONSUME;
            }
            // The result of seat is ignored, so a player already riding gets no seat but the click
            // is still consumed.
            ThroneSeatEntity.seat(serverPlayer, pos);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.CONSUME;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision stops at 0.84, leaving a low block to stand or sit on while the outline covers
        // the whole throne.
        return Shapes.m_83048_(0.0, 0.0, 0.0, 1.0, THRONE_COLLISION_HEIGHT, 1.0);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // At 4.1 tall the outline reaches 3.1 blocks above the core's own block space.
        return Shapes.m_83048_(0.0, 0.0, 0.0, 1.0, THRONE_HEIGHT, 1.0);
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    /**
     * True only when sneaking with nothing in either the main hand or the off hand.
     */
    private static boolean isRangeGesture(Player player) {
        return player.m_36341_()
                && player.m_21205_().m_41619_()
                && player.m_21206_().m_41619_();
    }
}
