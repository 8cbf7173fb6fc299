/*
 * Forge event handlers that change block breaking while the player is transformed. The break speed
 * is replaced with BEAST_CLAW_DIG_SPEED, and a refused harvest is turned into an allowed one, in
 * both cases only for blocks whose m_60800_ value is zero or more.
 */
package fensator.beast;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class QueenBeastClawMining {
    private QueenBeastClawMining() {
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();

        if (!QueenBeastState.isTransformed(player)) return;

        // If the event carries no position, the value is read at the player's own position.
        if (!isClawMineable(player, event.getState(), event.getPosition().orElse(null))) return;

        event.setNewSpeed(QueenBeastConstants.BEAST_CLAW_DIG_SPEED);
    }

    @SubscribeEvent
    public static void onHarvestCheck(PlayerEvent.HarvestCheck event) {
        Player player = event.getEntity();

        if (!QueenBeastState.isTransformed(player)) return;

        // An already allowed harvest is left as it is.
        if (event.canHarvest()) return;

        BlockState state = event.getTargetBlock();

        // Here the block value is always read at the player's position.
        if (state.m_60800_(player.m_9236_(), player.m_20183_()) < 0.0F) return;

        event.setCanHarvest(true);
    }

    private static boolean isClawMineable(Player player, BlockState state, BlockPos position) {
        BlockPos at = position != null ? position : player.m_20183_();

        return state.m_60800_(player.m_9236_(), at) >= 0.0F;
    }
}
