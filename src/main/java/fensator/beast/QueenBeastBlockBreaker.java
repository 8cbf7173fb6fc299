/*
 * Breaks blocks on the queen's behalf. canClaim rejects a block the rules forbid, or one whose
 * Forge block-break event returns -1. claim removes the block and can drop its loot first.
 * breakBlock joins the two steps using the profile's dropBlocks setting. breakBlocks walks a list
 * in order and stops once the budget of successful breaks is spent.
 */
package fensator.beast;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;

public final class QueenBeastBlockBreaker {

    /**
     * Passed as the update-recursion limit to the removal call.
     */
    private static final int BLOCK_UPDATE_RECURSION = 512;

    private QueenBeastBlockBreaker() {
    }

    public static boolean canClaim(ServerLevel level, ServerPlayer player, BlockPos pos,
                                   QueenBeastTuning.RuleProfile profile) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || !QueenBeastBlockRules.canBreak(level, pos, state, profile)) {
            return false;
        }
        // Forge returns -1 when a listener cancels the break event; any other value lets the block
        // be claimed.
        return ForgeHooks.onBlockBreakEvent(level, gameMode(player), player, pos) != -1;
    }

    public static void claim(ServerLevel level, ServerPlayer player, BlockPos pos, boolean dropLoot) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return;
        }
        // The block entity is fetched only when the state has one, so drops can include its
        // contents.
        BlockEntity entity = state.m_155947_() ? level.m_7702_(pos) : null;
        if (dropLoot) {
            // Loot is computed with a fixed stack rather than the player's held item.
            Block.m_49881_(state, level, pos, entity, player, ItemStack.f_41583_);
        }
        // Removal happens whether or not loot dropped.
        level.m_7740_(pos, false, player, BLOCK_UPDATE_RECURSION);
    }

    public static boolean breakBlock(ServerLevel level, ServerPlayer player, BlockPos pos,
                                     QueenBeastTuning.RuleProfile profile) {
        if (!canClaim(level, player, pos, profile)) {
            return false;
        }
        claim(level, player, pos, QueenBeastTuning.rule(profile).dropBlocks());
        return true;
    }

    /**
     * Only successful breaks use budget, so rejected positions cost nothing; a budget of 0 breaks
     * nothing. With a budget of 2 and positions that pass, fail, pass and pass, the first, third
     * and fourth are tried, and the last is never reached.
     */
    public static int breakBlocks(ServerLevel level, ServerPlayer player, List<BlockPos> positions,
                                  QueenBeastTuning.RuleProfile profile, int budget) {
        int broken = 0;
        for (BlockPos pos : positions) {
            if (broken >= budget) {
                break;
            }
            if (breakBlock(level, player, pos, profile)) {
                broken++;
            }
        }
        return broken;
    }

    private static GameType gameMode(ServerPlayer player) {
        return player.f_8941_.m_9290_();
    }
}
