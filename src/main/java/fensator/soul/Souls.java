/*
 * Keeps each player's SOULS count in the QueenData reached through QueenDataCapability and mirrors
 * it to the client with S2CSoulsPacket. Every write goes through setSouls, and addSouls,
 * spendSouls and grantForExperience are built on it. setSouls sends a packet only when the stored
 * value changed and the player is a ServerPlayer. onXpChange feeds every experience change into
 * grantForExperience, which ignores losses. A player without the capability reads as zero and
 * ignores writes, while syncTo resends the current value whether or not it changed.
 */
package fensator.soul;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.network.HungryCraftNetwork;
import fensator.network.S2CSoulsPacket;
import fensator.player.QueenData;
import fensator.player.QueenDataCapability;

/**
 * Server-side accounting for the SOULS pool.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class Souls {
    /**
     * Multiplier from experience points to souls: a 7-point pickup yields 70 souls.
     */
    public static final long SOULS_PER_XP = 10L;

    private Souls() {
    }

    public static long getSouls(Player player) {
        return QueenDataCapability.get(player).map(QueenData::getSouls).orElse(0L);
    }

    public static void setSouls(Player player, long amount) {
        Optional<QueenData> optional = QueenDataCapability.get(player);
        if (optional.isEmpty()) {
            return;
        }
        QueenData data = optional.get();
        // Comparing the value read back after the write, not amount, means a packet goes out only
        // when the stored value moved; writing the current value again sends nothing.
        long before = data.getSouls();
        data.setSouls(amount);
        if (data.getSouls() != before) {
            sync(player, data.getSouls());
        }
    }

    public static void addSouls(Player player, long amount) {
        if (amount <= 0L) {
            return;
        }
        long current = getSouls(player);
        long max = Long.MAX_VALUE;
        // Saturating add: with current at Long.MAX_VALUE - 5 and amount 10 the result stays
        // Long.MAX_VALUE instead of wrapping negative.
        long next = current > max - amount ? max : current + amount;
        setSouls(player, next);
    }

    /** Ten SOULS per experience point; negative and zero experience grant nothing. */
    public static void grantForExperience(Player player, int experienceAmount) {
        if (experienceAmount <= 0) {
            return;
        }
        // The int is widened to long before multiplying, so even Integer.MAX_VALUE points gives a
        // positive product.
        addSouls(player, experienceAmount * SOULS_PER_XP);
    }

    /** Every experience gain pays its souls; a loss of experience takes none. */
    @SubscribeEvent
    public static void onXpChange(PlayerXpEvent.XpChange event) {
        grantForExperience(event.getEntity(), event.getAmount());
    }

    /** Deducts the amount if enough souls are held; returns whether the amount was paid. */
    public static boolean spendSouls(Player player, long amount) {
        if (amount <= 0L) {
            // A zero or negative cost counts as paid without touching the pool.
            return true;
        }
        Optional<QueenData> optional = QueenDataCapability.get(player);
        if (optional.isEmpty() || optional.get().getSouls() < amount) {
            return false;
        }
        setSouls(player, optional.get().getSouls() - amount);
        return true;
    }

    /* ---- Sync ---- */

    public static void syncTo(ServerPlayer player) {
        send(player, getSouls(player));
    }

    private static void sync(Player player, long soulsValue) {
        if (player instanceof ServerPlayer serverPlayer) {
            send(serverPlayer, soulsValue);
        }
    }

    private static void send(ServerPlayer player, long soulsValue) {
        HungryCraftNetwork.sendToPlayer(new S2CSoulsPacket(soulsValue), player);
    }
}
