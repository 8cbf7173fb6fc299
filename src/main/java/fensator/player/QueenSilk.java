/*
 * Server-side helpers for a player's silk amount kept in QueenData, plus a client-side cache of
 * the last received queen flag and amount. Changes that alter the stored value send an
 * S2CQueenSilkPacket to the player, but only when that player is a ServerPlayer. acceptClientState
 * stores incoming state on the client and clamps the amount to 0 through MAX_AMOUNT.
 */
package fensator.player;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import fensator.network.HungryCraftNetwork;
import fensator.network.S2CQueenSilkPacket;

public final class QueenSilk {
    public static final int MAX_AMOUNT = 20;
    public static final int AMOUNT_PER_ICON = 2;
    /**
     * 20 / 2 gives 10 icons.
     */
    public static final int ICON_COUNT = MAX_AMOUNT / AMOUNT_PER_ICON;
    public static final int WEB_SHOT_COST = 2;

    public static final int FAST_RESTORE_AMOUNT = 2;//восстанавливание сильное
    public static final int FAST_RESTORE_INTERVAL_TICKS = 20 * 1;//1с
    public static final int SLOW_RESTORE_AMOUNT = 1;//восстанавливание слабое
    public static final int SLOW_RESTORE_INTERVAL_TICKS = 20 * 2;//2с
    public static final int RESTORE_MIN_FOOD_LEVEL = 10;//минимальное сытость, при котором работает восстанавливание
    /**
     * Static fields, so every caller in the process shares one client-side copy of the last synced
     * state.
     */
    private static boolean clientQueen;
    private static int clientAmount;

    private QueenSilk() {
    }

    public static int getSilkAmount(Player player) {
        return QueenDataCapability.get(player)
                .map(QueenData::getSilkAmount)
                .orElse(0);
    }

    public static void setSilkAmount(Player player, int amount) {
        Optional<QueenData> data = QueenDataCapability.get(player);
        if (data.isEmpty()) {
            return;
        }

        QueenData queenData = data.get();
        int before = queenData.getSilkAmount();
        queenData.setSilkAmount(amount);
        // Compares the value actually stored after the set, so no packet is sent when nothing
        // changed, such as setting 20 when the amount is already 20.
        if (queenData.getSilkAmount() != before) {
            sync(player, queenData.getSilkAmount());
        }
    }

    public static boolean consumeSilk(Player player, int amount) {
        // A zero or negative cost counts as paid without reading or changing any data.
        if (amount <= 0) {
            return true;
        }

        Optional<QueenData> data = QueenDataCapability.get(player);
        // Fails when the player has no capability or when QueenData refuses the cost; a sync is
        // sent only on success.
        if (data.isEmpty() || !data.get().consumeSilk(amount)) {
            return false;
        }

        sync(player, data.get().getSilkAmount());
        return true;
    }

    public static void restoreSilk(Player player, int amount) {
        if (amount <= 0) {
            return;
        }

        // Goes through setSilkAmount, so 18 + 2 stores 20 and syncs only if the stored value
        // changed.
        setSilkAmount(player, getSilkAmount(player) + amount);
    }

    public static boolean hasSilk(Player player, int amount) {
        // A zero or negative amount returns true even for a player without the capability.
        return amount <= 0 || getSilkAmount(player) >= amount;
    }

    public static void syncTo(ServerPlayer player) {
        send(player, QueenDataCapability.isQueen(player), getSilkAmount(player));
    }

    public static void acceptClientState(boolean queen, int amount) {
        clientQueen = queen;
        // Clamps out-of-range input: 25 becomes 20 and -3 becomes 0.
        clientAmount = Mth.m_14045_(amount, 0, MAX_AMOUNT);
    }

    public static boolean clientIsQueen() {
        return clientQueen;
    }

    public static int clientAmount() {
        return clientAmount;
    }

    private static void sync(Player player, int amount) {
        // Client-side Player instances are skipped, since packets go only to a ServerPlayer.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        send(serverPlayer, QueenDataCapability.isQueen(player), amount);
    }

    private static void send(ServerPlayer player, boolean queen, int amount) {
        HungryCraftNetwork.sendToPlayer(new S2CQueenSilkPacket(queen, amount), player);
    }
}
