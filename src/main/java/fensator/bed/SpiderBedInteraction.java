/*
 * Handles using a spider bed, doing nothing on the client. Where BedBlock's check fails, it
 * removes the block and explodes. Otherwise a queen who is not transformed gets her respawn point
 * set to the bed. She then starts hibernation in daytime or sees only a night message at night.
 * nextNightTime gives the time that SpiderBedHibernation sets when a hibernation completes.
 */
package fensator.bed;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.phys.Vec3;

import fensator.beast.QueenBeastState;
import fensator.player.QueenDataCapability;

public final class SpiderBedInteraction {
    private static final String BEAST_MESSAGE =
            "message.spiderqueen_hungrycraft.spider_bed.too_large";
    private static final String NIGHT_MESSAGE =
            "message.spiderqueen_hungrycraft.spider_bed.night";
    private static final String HIBERNATION_MESSAGE =
            "message.spiderqueen_hungrycraft.spider_bed.hibernate";

    public static final long NIGHT_TIME = 13_000L;
    public static final long DAY_LENGTH = 24_000L;

    private SpiderBedInteraction() {
    }

    public static InteractionResult use(Level level, BlockPos pos, Player player) {
        // Every path returns SUCCESS; the client returns immediately and all effects happen on the
        // server.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!BedBlock.m_49488_(level)) {
            explode(level, pos);
            return InteractionResult.SUCCESS;
        }
        // Non-queens get SUCCESS with no effect, so the click is consumed without setting a
        // respawn.
        if (!QueenDataCapability.isQueen(player)) {
            return InteractionResult.SUCCESS;
        }
        if (QueenBeastState.isTransformed(player)) {
            player.m_5661_(Component.m_237115_(BEAST_MESSAGE), true);
            return InteractionResult.SUCCESS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // The respawn point is set before the day or night branch, so both branches keep it.
            serverPlayer.m_9158_(level.m_46472_(), pos, serverPlayer.m_146908_(), false, true);
        }

        // Hibernation passes the day; at night the bed only sets the respawn point
        if (level.m_46461_()) {
            player.m_5661_(Component.m_237115_(HIBERNATION_MESSAGE), true);
            if (player instanceof ServerPlayer serverPlayer) {
                SpiderBedHibernation.start(serverPlayer, pos);
            }
        } else {
            player.m_5661_(Component.m_237115_(NIGHT_MESSAGE), true);
        }
        return InteractionResult.SUCCESS;
    }

    private static void explode(Level level, BlockPos pos) {
        // The bed block is removed first, then an explosion of power 5.0 is created at the block's
        // centre.
        level.m_7471_(pos, false);
        Vec3 center = pos.m_252807_();
        level.m_254951_(
                null,
                level.m_269111_().m_269488_(center),
                null,
                center,
                5.0F,
                true,
                Level.ExplosionInteraction.BLOCK
        );
    }

    /**
     * Returns the first time strictly after dayTime whose phase is NIGHT_TIME. Example: 30000 has
     * phase 6000, delta 7000, result 37000. At 14000 the delta is -1000 + 24000, giving 37000. At
     * exactly 13000 the delta of 0 also wraps, so the result is the next day's night. floorMod
     * keeps the phase in 0..23999 even for negative times.
     */
    public static long nextNightTime(long dayTime) {
        long phase = Math.floorMod(dayTime, DAY_LENGTH);
        long delta = NIGHT_TIME - phase;
        if (delta <= 0L) {
            delta += DAY_LENGTH;
        }
        return dayTime + delta;
    }
}
