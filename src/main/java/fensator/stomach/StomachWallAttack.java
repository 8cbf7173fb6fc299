/*
 * Turns a wall-attack request from a player into an attack on the core of the cell the player
 * stands in. It checks the player's state, the cell's load state and the core's liveness and
 * ownership. It then enforces a per-player gap computed from
 * StomachConstants.WALL_ATTACK_MIN_CHARGE and returns true only when the attack is made.
 */
package fensator.stomach;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;

/**
 * Lets players inside a stomach cell attack the cell's core as if striking the wall.
 */
public final class StomachWallAttack {
    private static final Map<UUID, Long> LAST_WALL_ATTACK = new HashMap<>();

    private StomachWallAttack() {
    }

    /** Attacks the core of the cell the player stands in, rate-limited by the attack cooldown. */
    public static boolean handle(ServerPlayer player) {
        if (player == null
                || player.m_213877_()
                || !player.m_6084_()
                || player.m_5833_()
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        Optional<StomachCell> resolved = StomachCellManager.resolveCellAt(level, player.m_20182_());
        if (resolved.isEmpty()) {
            return false;
        }
        var cell = resolved.get();
        if (!StomachCellManager.isLoaded(cell)) {
            return false;
        }

        StomachCoreEntity core = StomachCellManager.coreOf(level, cell).orElse(null);
        if (core == null || !core.m_6084_() || !core.belongsTo(cell)) {
            return false;
        }

        long now = level.m_46467_();
        Long last = LAST_WALL_ATTACK.get(player.m_20148_());
        // The gap is at least 1. With a gap of 3 and a last attack at time 100, calls at 101 and
        // 102 are refused and a call at 103 is allowed.
        int minimumGap = Math.max(1, Mth.m_14167_(player.m_36333_() * StomachConstants.WALL_ATTACK_MIN_CHARGE));
        if (last != null && now - last < minimumGap) {
            return false;
        }
        // The time is recorded only after every check passes, so refused calls do not extend the
        // cooldown.
        LAST_WALL_ATTACK.put(player.m_20148_(), now);

        player.m_5706_(core);
        return true;
    }
}
