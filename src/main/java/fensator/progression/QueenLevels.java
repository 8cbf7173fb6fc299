package fensator.progression;

import net.minecraft.world.entity.player.Player;

import fensator.player.QueenData;
import fensator.player.QueenDataCapability;

/**
 * Reading and writing the Queen's level, nothing else.
 *
 * It does not decide whether a level is bought or what it costs,
 * {@link ProgressionService} does that, on the server side.
 * Here we only talk to the capability.
 */
public final class QueenLevels {

    private QueenLevels() {
    }

    /** A Queen without the capability reads as level 1. */
    public static int getLevel(Player player) {
        // So hasReached(player, 1) is true even without the capability.
        return QueenDataCapability.get(player)
                .map(QueenData::getQueenLevel)
                .orElse(1);
    }

    /**
     * Writing the level, only for the code that checked first
     * that it had the right to.
     */
    public static void setLevel(Player player, int level) {
        // Without the capability the write is dropped silently, with no error to the caller.
        QueenDataCapability.get(player).ifPresent(data -> data.setQueenLevel(level));
    }

    /** Whether the Queen has reached the given level. */
    public static boolean hasReached(Player player, int level) {
        return getLevel(player) >= level;
    }
}
