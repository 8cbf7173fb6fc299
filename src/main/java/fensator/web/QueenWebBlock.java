package fensator.web;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.WebBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import fensator.bed.SpiderBedRitual;

/**
 * The web a spider leaves behind.
 * <ul>
 *   <li>{@link #m_7892_} — plain vanilla cobweb behavior.</li>
 *   <li>{@link #m_6807_} — on the server, schedules the web's removal after
 *       {@link #LIFETIME_TICKS} and lets the bed ritual check the position.</li>
 *   <li>{@link #m_213897_} — removes the web when the scheduled tick arrives.</li>
 * </ul>
 */
public class QueenWebBlock extends WebBlock {

    /** 5 * 60 * 20 = 6000 ticks. */
    public static final int LIFETIME_TICKS = 6000;

    public QueenWebBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // A pure pass-through: unlike the elemental web, web-native entities are not exempted
        // here.
        super.m_7892_(state, level, pos, entity);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        if (level instanceof ServerLevel serverLevel) {
            // Every placement schedules the removal tick, including placements that replace an
            // existing web. Nothing here inspects the old state.
            serverLevel.m_186460_(pos, this, LIFETIME_TICKS);
            // The ritual check runs for every new web, whatever placed it.
            SpiderBedRitual.tryFormAround(serverLevel, pos);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.m_7471_(pos, false); // 5 minutes is up — the queen's weave unravels
    }
}
