/*
 * A thin wrapper that records, checks and clears a mob's anger at players by handing every call to
 * the faction aggro memory.
 */
package fensator.world;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import fensator.faction.FactionAggroMemory;

/** Retaliation memory of mobs against players, backed by the faction aggro memory. */
public final class QueenRetaliationTracker {
    public static final int RETALIATION_DURATION_TICKS = 400;

    private QueenRetaliationTracker() {
    }

    public static void startRetaliation(Mob mob, Player player) {
        FactionAggroMemory.remember(mob, player);
    }

    public static boolean isRetaliating(Mob mob, Player player) {
        return FactionAggroMemory.isAngryAt(mob, player);
    }

    /**
     * Forgets all of the mob's remembered anger at once, since no player is passed.
     */
    public static void clear(Mob mob) {
        FactionAggroMemory.forget(mob);
    }
}
