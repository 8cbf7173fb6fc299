package fensator.progression;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import fensator.registry.HungryCraftBlocks;

/**
 * Who is sitting at which Core.
 *
 * Each seating opens a session for one and only one Core, its dimension
 * and its position. Every request checks the world again: the player alive,
 * in the same dimension, the Core block still there and within reach.
 */
public final class ProgressionSessions {

    /** The maximum distance from the Core's center for a valid request. */
    public static final double MAX_DISTANCE = 8.0D;

    /**
     * One entry per player: a second open replaces the first, so a player holds at most one Core.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private ProgressionSessions() {
    }

    private record Session(ResourceKey<Level> dimension, BlockPos corePos) {
    }

    public static void open(ServerPlayer player, BlockPos corePos) {
        SESSIONS.put(player.m_20148_(), new Session(player.m_9236_().m_46472_(), corePos.m_7949_()));
    }

    public static void close(@Nullable UUID player) {
        if (player != null) {
            SESSIONS.remove(player);
        }
    }

    /** The Core held by the player, if the whole chain still holds. */
    @Nullable
    public static BlockPos openCoreOf(ServerPlayer player) {
        Session session = SESSIONS.get(player.m_20148_());
        // A stale session is left in the map; only close removes entries.
        if (session == null || !isValid(player, session.corePos())) {
            return null;
        }

        return session.corePos();
    }

    /**
     * Does this player still hold this Core, in this world and right there?
     */
    public static boolean isValid(ServerPlayer player, @Nullable BlockPos corePos) {
        if (corePos == null || !player.m_6084_() || player.m_213877_()) {
            return false;
        }

        Session session = SESSIONS.get(player.m_20148_());
        // The Core must be the exact position stored at open. A request for another Core nearby is
        // refused.
        if (session == null || !session.corePos().equals(corePos)) {
            return false;
        }

        // A session opened in another dimension does not count, even at the same coordinates.
        if (!session.dimension().equals(player.m_9236_().m_46472_())) {
            return false;
        }

        ServerLevel level = player.m_284548_();

        // Rechecked on every request, so a Core broken or replaced after opening can no longer be
        // used.
        if (!level.m_8055_(corePos).m_60713_((Block) HungryCraftBlocks.TERRITORY_CORE.get())) {
            return false;
        }

        // Compared squared to avoid a square root: 8 blocks gives 64.
        return player.m_20238_(Vec3.m_82512_(corePos)) <= MAX_DISTANCE * MAX_DISTANCE;
    }
}
