/*
 * Handles appearance-shop requests on the server. Every request first passes valid, which needs
 * queen status and an open progression session that ProgressionSessions accepts for the given
 * core; if that fails it returns DENIED and changes nothing. A purchase checks the skin, the
 * player's beast state and current ownership before it spends souls and unlocks. A selection is
 * handed to PlayerAppearance or QueenBeastController, and a successful one also reports
 * PURCHASE_OK.
 */
package fensator.beast;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import fensator.appearance.PlayerAppearance;
import fensator.player.QueenDataCapability;
import fensator.progression.ProgressionFeedback;
import fensator.progression.ProgressionSessions;
import fensator.soul.Souls;

public final class AppearanceService {
    private AppearanceService() {}

    public static boolean valid(ServerPlayer player, BlockPos core) {
        return QueenDataCapability.isQueen(player) && ProgressionSessions.isValid(player,core);
    }

    public static ProgressionFeedback selectPlayer(ServerPlayer player, BlockPos core, int selection) {
        if (!valid(player,core)) return ProgressionFeedback.DENIED;
        return PlayerAppearance.select(player,selection)
                ? ProgressionFeedback.PURCHASE_OK : ProgressionFeedback.DENIED;
    }

    public static ProgressionFeedback purchase(ServerPlayer player, BlockPos core, int id) {
        if (!valid(player,core)) return ProgressionFeedback.DENIED;

        // An id that byId doesn't know, or a skin marked unavailable, becomes null here. It is
        // refused below, as is a player with no beast state.
        BeastSkin skin = BeastSkin.byId(id).filter(BeastSkin::isAvailable).orElse(null);
        QueenBeastState state = QueenBeastState.of(player).orElse(null);
        if (skin == null || state == null) return ProgressionFeedback.DENIED;
        // Ownership is checked before spendSouls. A repeat request, such as buying skin 3 twice,
        // returns ALREADY_UNLOCKED and charges nothing.
        if (state.hasSkin(id)) return ProgressionFeedback.ALREADY_UNLOCKED;

        // Money is deducted before the ownership set changes. Any rejected request
        // leaves both the soul balance and the persistent ownership data untouched.
        if (!Souls.spendSouls(player,skin.price())) return ProgressionFeedback.INSUFFICIENT_SOULS;
        state.unlockSkin(id);
        return ProgressionFeedback.PURCHASE_OK;
    }

    public static ProgressionFeedback select(ServerPlayer player, BlockPos core, int id) {
        if (!valid(player,core)) return ProgressionFeedback.DENIED;
        // The controller performs the ownership check.
        return QueenBeastController.setSkin(player,id)
                ? ProgressionFeedback.PURCHASE_OK : ProgressionFeedback.DENIED;
    }
}
