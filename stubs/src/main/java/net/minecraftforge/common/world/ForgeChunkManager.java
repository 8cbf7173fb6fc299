// Stand-in for Forge 1.20.1's net.minecraftforge.common.world.ForgeChunkManager: chunk tickets held by entities (bookkeeping only).
package net.minecraftforge.common.world;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.server.level.ServerLevel;

public class ForgeChunkManager {
    private static final Map<String, LoadingValidationCallback> CALLBACKS = new HashMap<>();
    // level -> mod id -> owner -> (normal chunks, ticking chunks), chunk positions packed as in ChunkPos.
    private static final Map<ServerLevel, Map<String, Map<UUID, Pair<LongSet, LongSet>>>> TICKETS = new HashMap<>();

    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }

    public static class TicketHelper {
        private final Map<UUID, Pair<LongSet, LongSet>> entityTickets;

        TicketHelper(Map<UUID, Pair<LongSet, LongSet>> entityTickets) {
            this.entityTickets = entityTickets;
        }

        public Map<UUID, Pair<LongSet, LongSet>> getEntityTickets() {
            return entityTickets;
        }

        /**
         * Drops the owner's record only; Forge also releases the chunks forced for it.
         */
        public void removeAllTickets(UUID owner) {
            entityTickets.remove(owner);
        }
    }

    public static void setForcedChunkLoadingCallback(String modId, LoadingValidationCallback callback) {
        CALLBACKS.put(modId, callback);
    }

    /**
     * Only records the ticket: no chunk is loaded or kept ticking and nothing is saved, unlike
     * Forge, which adds a real ticket and stores it with the level.
     */
    public static synchronized boolean forceChunk(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ,
            boolean add, boolean ticking) {
        Map<UUID, Pair<LongSet, LongSet>> owners = TICKETS.computeIfAbsent(level, l -> new HashMap<>())
                .computeIfAbsent(modId, m -> new HashMap<>());
        Pair<LongSet, LongSet> sets = owners.computeIfAbsent(owner,
                o -> Pair.of(new LongOpenHashSet(), new LongOpenHashSet()));
        LongSet chunks = ticking ? sets.getSecond() : sets.getFirst();
        long packed = (long) chunkX & 0xFFFFFFFFL | ((long) chunkZ & 0xFFFFFFFFL) << 32;
        return add ? chunks.add(packed) : chunks.remove(packed);
    }

    // Run by the launcher when a level is loaded: each mod sees the tickets kept for it and may drop some.
    public static synchronized void validateTickets(ServerLevel level) {
        Map<String, Map<UUID, Pair<LongSet, LongSet>>> byMod = TICKETS.computeIfAbsent(level, l -> new HashMap<>());
        CALLBACKS.forEach((modId, callback) ->
                callback.validateTickets(level, new TicketHelper(byMod.computeIfAbsent(modId, m -> new HashMap<>()))));
    }
}
