package fensator.ability;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.player.QueenDataCapability;
import fensator.player.QueenSilk;

/**
 * Restores the queen's silk from her food: two points every second while her food is full, one
 * point every two seconds while it is above ten, and nothing otherwise.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class QueenSilkRegeneration {
    /** At or above this much food the reserve returns to the body quickly. */
    private static final int FULL_FOOD_LEVEL = 20;

    private QueenSilkRegeneration() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }

        Player player = event.player;
        if (!QueenDataCapability.isQueen(player) || player.m_7500_() || player.m_5833_() || !player.m_6084_()) {
            return;
        }
        // Nothing is restored once the silk is at 20 or more.
        if (QueenSilk.getSilkAmount(player) >= QueenSilk.MAX_AMOUNT) {
            return;
        }

        int tick = player.f_19797_;
        // Tick 0 would pass both modulo checks.
        if (tick <= 0) {
            return;
        }

        int foodLevel = player.m_36324_().m_38702_();
        // Every multiple of 40 is also a multiple of 20, so at full food only this branch
        // restores, 2 points a second. Food from 11 to 19 gives 1 point every two seconds.
        if (foodLevel >= FULL_FOOD_LEVEL && tick % QueenSilk.FAST_RESTORE_INTERVAL_TICKS == 0) {
            QueenSilk.restoreSilk(player, QueenSilk.FAST_RESTORE_AMOUNT);
        } else if (foodLevel > QueenSilk.RESTORE_MIN_FOOD_LEVEL && tick % QueenSilk.SLOW_RESTORE_INTERVAL_TICKS == 0) {
            QueenSilk.restoreSilk(player, QueenSilk.SLOW_RESTORE_AMOUNT);
        }
    }
}
