package fensator.brood;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import fensator.registry.HungryCraftBlockEntities;

/**
 * Thin alarm plate that detects intruders nearby and emits redstone pulses. Using a block
 * item on it disguises it as that block.
 */
public class SpiderTriggerBlock extends BaseEntityBlock {
    /** Whether this trigger is currently sending a redstone pulse. */
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");

    /** Whether a disguise block has been applied to this trigger. */
    public static final BooleanProperty DISGUISED = BooleanProperty.m_61465_("disguised");

    /** Distance around the trigger that is scanned for intruders, in blocks. */
    public static final double DETECTION_RANGE = 3.0D;

    /** How often the block entity scans for intruders, in ticks. */
    public static final int SCAN_INTERVAL_TICKS = 5;

    /** How long each redstone pulse stays on, in ticks. */
    public static final int PULSE_ON_TICKS = 2;

    /** Gap between buffered pulses, in ticks. */
    public static final int PULSE_GAP_TICKS = 2;

    /** Maximum number of buffered pulses. */
    public static final int MAX_PENDING_PULSES = 32;

    /** How long a reported intruder glows, in ticks. */
    public static final int GLOW_TICKS = 100;

    /**
     * A plate 14 by 14 pixels and one pixel tall, inset one pixel from each side.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 1.0D, 15.0D);

    public SpiderTriggerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New triggers start unpowered and undisguised.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(POWERED, false)
                .m_61124_(DISGUISED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(POWERED, DISGUISED);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SpiderTriggerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                 BlockEntityType<T> type) {
        // Only the server gets a ticker, and only for the trigger's own block entity type. Clients
        // never scan.
        return level.f_46443_ ? null
                : m_152132_(type, HungryCraftBlockEntities.SPIDER_TRIGGER.get(),
                (tickLevel, pos, tickState, blockEntity) ->
                        SpiderTriggerBlockEntity.serverTick(tickLevel, pos, tickState, blockEntity));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // The owner is set only on the server and only when a player places the block. Otherwise
        // it stays null and every living entity counts as an intruder.
        if (!level.f_46443_ && placer instanceof Player player
                && level.m_7702_(pos) instanceof SpiderTriggerBlockEntity trigger) {
            trigger.setOwner(player.m_20148_());
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Scheduled ticks end the current pulse or start the next buffered one.
        if (level.m_7702_(pos) instanceof SpiderTriggerBlockEntity trigger) {
            trigger.onScheduledTick(level);
        }
    }

    @Override
    public boolean m_7899_(BlockState state) {
        // Reporting as a signal source lets adjacent redstone connect to the plate.
        return true;
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Full strength 15 while a pulse is on, 0 otherwise, in every direction.
        return state.m_61143_(POWERED) ? 15 : 0;
    }

    @Override
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The strong signal equals the weak one, so blocks next to the plate are powered through
        // as well.
        return m_6378_(state, level, pos, direction);
    }

    /**
     * Using a solid block item on the trigger (without sneaking) disguises it as that block.
     * Sneaking or any other interaction passes.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Sneak-use passes, so the held item acts as it normally would.
        if (player.m_6144_()) return InteractionResult.PASS;
        ItemStack held = player.m_21120_(hand);
        if (!(held.m_41720_() instanceof BlockItem blockItem)) return InteractionResult.PASS;

        // The disguise is the block's default state, not its placement state.
        BlockState camouflage = blockItem.m_40614_().m_49966_();
        // Only blocks that render as full solid blocks can serve as a disguise.
        if (!camouflage.m_60838_(level, pos)) return InteractionResult.PASS;

        // Without the trigger block entity there is nothing to store the disguise in, so the use
        // passes.
        if (level.m_7702_(pos) instanceof SpiderTriggerBlockEntity trigger) {
            if (!level.f_46443_) {
                trigger.setDisguise(level, pos, state, camouflage);
                level.m_5594_(null, pos, SoundEvents.f_12447_, SoundSource.BLOCKS, 0.7F, 1.1F);
            }
            // The held block item is never consumed. The client returns success and the server
            // returns consume.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }
}
