package fensator.attack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

import fensator.config.HungryCraftConfig;
import fensator.player.QueenDataCapability;
import fensator.progression.QueenSkills;

/**
 * One-shot ARM state for the Queen Stance empowered attack. Arming spends a
 * small amount of hunger and lasts for a configured window; there is no
 * cooldown. {@linkplain #consumeArmed(Player) Consuming} the arm uses it up.
 */
public final class EmpoweredAttackHandler {
    /**
     * Arming needs food above MIN_FOOD_LEVEL and then costs HUNGER_COST. For example, food 3 arms
     * and leaves 1, while food 2 is refused.
     */
    private static final int HUNGER_COST = 2;
    private static final int MIN_FOOD_LEVEL = 2;
    private static final int STARVING_MESSAGE_COOLDOWN_TICKS = 20;

    /**
     * Arm deadlines are absolute game-time ticks. Both maps hold players weakly, so a player
     * object dropped elsewhere takes its entries with it.
     */
    private static final Map<Player, Long> ARMED_UNTIL = new WeakHashMap<>();
    private static final Map<Player, Long> LAST_STARVING_MESSAGE = new WeakHashMap<>();

    private EmpoweredAttackHandler() {
    }

    /** Arms the empowered attack if the player is a living queen with Queen Stance and enough food. */
    public static void tryArm(ServerPlayer player) {
        if (!HungryCraftConfig.empoweredAttackEnabled()) {
            return;
        }
        // consumeArmed repeats these presence checks, because they can change while the arm is
        // live.
        if (!player.m_6084_() || player.m_5833_()) {
            return;
        }
        if (!QueenDataCapability.isQueen(player)) {
            return;
        }
        if (!QueenSkills.has(player, QueenSkills.QUEEN_STANCE)) {
            return;
        }
        // An existing arm is neither extended nor charged again. Only the ready message is
        // repeated.
        if (isArmed(player)) {
            sendReadyMessage(player); // re-arming while ready is a no-op beyond restating state
            return;
        }
        FoodData food = player.m_36324_();
        boolean creative = player.m_7500_();
        // In creative the food check and the hunger cost are both skipped, so a creative arm is
        // always free.
        if (!creative && food.m_38702_() <= MIN_FOOD_LEVEL) {
            sendStarvingMessage(player);
            return;
        }

        // The deadline is inclusive because isArmed compares with >=. For example, an arm at tick
        // 100 with a 40-tick window is live through tick 140.
        ARMED_UNTIL.put(player, player.m_9236_().m_46467_() + HungryCraftConfig.empoweredAttackWindowTicks());
        if (!creative) {
            // Because MIN_FOOD_LEVEL equals HUNGER_COST, the result here is at least 1. The clamp
            // only matters if the constants diverge.
            food.m_38705_(Math.max(food.m_38702_() - HUNGER_COST, 0));
        }
        sendReadyMessage(player);
    }

    /**
     * Whether the attack is currently ARMED for this player.
     *
     * <p><b>Query only — never consumes.</b>
     */
    public static boolean isArmed(Player player) {
        // The skill is checked before the map, so a revoked skill hides an arm without deleting
        // its entry.
        if (!QueenSkills.has(player, QueenSkills.QUEEN_STANCE)) {
            return false; // a stale arm from before a revoke does nothing
        }
        Long until = ARMED_UNTIL.get(player);
        return until != null && until >= player.m_9236_().m_46467_();
    }

    /**
     * Consumes the arm. Returns {@code true} if there was a live arm and the player
     * may still use it.
     */
    public static boolean consumeArmed(Player player) {
        boolean wasArmed = isArmed(player);
        // The entry is removed even when the arm was expired or hidden, so stale deadlines do not
        // linger.
        ARMED_UNTIL.remove(player);
        if (!wasArmed) {
            return false;
        }
        // An arm left over while the player is dead or spectating, or after queen
        // status or the Queen Stance skill was removed, does not count.
        return player.m_6084_() && !player.m_5833_()
                && QueenDataCapability.isQueen(player)
                && QueenSkills.has(player, QueenSkills.QUEEN_STANCE);
    }

    public static void clearArmed(Player player) {
        ARMED_UNTIL.remove(player);
    }

    private static void sendReadyMessage(ServerPlayer player) {
        player.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.empowered_ready"), true);
    }

    private static void sendStarvingMessage(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        Long last = LAST_STARVING_MESSAGE.get(player);
        // The too-hungry message is shown at most once per 20 ticks. For example, a message at
        // tick 100 silences repeats until tick 120.
        if (last != null && now - last < STARVING_MESSAGE_COOLDOWN_TICKS) {
            return;
        }
        // The timestamp moves only when a message is actually sent, so repeated attempts cannot
        // keep pushing the silence window forward.
        LAST_STARVING_MESSAGE.put(player, now);
        player.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.too_hungry"), true);
    }
}
