/*
 * Handles using the soulfire lighter on a block: the target is the cell in front of the clicked
 * face, and each check in turn returns FAIL: a replaceable cell, then (on the client) only a
 * prediction from fireStateFor, then player permissions, the Forge placement event and finally
 * ignite. Only after a successful ignite does it play the ignite sound, emit a game event and
 * return CONSUME.
 */
package fensator.soulfire.fire;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * 灵魂火打火石:在被点击面前方的格子里点火。灵魂火基座上放原版灵魂火,其余合法点放本模组的临时灵魂火。
 *
 * 只替换可替换的格子,并尊重玩家的建造权限与 Forge 的方块放置事件。
 */
public class SoulfireFlintAndSteelItem extends Item {

    public SoulfireFlintAndSteelItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // Example: clicking the top face of a block at (x, 0, z) targets (x, 1, z).
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        Player player = context.m_43723_();

        if (!SoulfireFireRules.isReplaceable(level, pos)) {
            return InteractionResult.FAIL;
        }
        // The client side only predicts success from fireStateFor and never changes the world;
        // placement happens on the server.
        if (level.m_5776_()) {
            return SoulfireFireRules.fireStateFor(level, pos) == null
                    ? InteractionResult.FAIL : InteractionResult.SUCCESS;
        }
        // A null player skips both permission checks.
        if (player != null && (!level.m_7966_(player, pos)
                || !player.m_36204_(pos, context.m_43719_(), context.m_43722_()))) {
            return InteractionResult.FAIL;
        }
        // A true result means the placement event was cancelled; the world is untouched because
        // ignite has not run yet.
        if (ForgeEventFactory.onBlockPlace(player,
                BlockSnapshot.create(level.m_46472_(), level, pos), context.m_43719_())) {
            return InteractionResult.FAIL;
        }
        if (!SoulfireFireRules.ignite(level, pos)) {
            return InteractionResult.FAIL;
        }
        // Pitch is random in the range 0.8 to 1.2.
        level.m_5594_(null, pos, SoundEvents.f_11942_, SoundSource.BLOCKS,
                1.0F, level.m_213780_().m_188501_() * 0.4F + 0.8F);
        level.m_142346_(player, GameEvent.f_157797_, pos);
        return InteractionResult.CONSUME;
    }
}
