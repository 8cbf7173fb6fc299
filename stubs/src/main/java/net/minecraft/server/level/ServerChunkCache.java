// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerChunkCache: only what the mod calls.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerChunkCache {
    private final ChunkGenerator generator;
    private final Map<Long, Integer> tickets = new HashMap<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.generator = generator;
    }

    public ChunkGenerator m_8481_() {
        return generator;
    }

    public boolean m_5563_(int x, int z) {
        return true;
    }

    public void m_8394_(Entity entity, Packet<?> packet) {
    }

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.merge(pos.m_45588_(), 1, Integer::sum);
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.computeIfPresent(pos.m_45588_(), (key, count) -> count > 1 ? count - 1 : null);
    }
}
