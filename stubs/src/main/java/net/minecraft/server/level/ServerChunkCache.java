// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerChunkCache: only what the mod calls. Every chunk
// of the stand-in exists; a chunk held by a ticket counts as loaded for entities from the tick after the ticket came.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final List<Ticket> tickets = new ArrayList<>();

    private record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value, long readyAt) {
    }

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    public ChunkGenerator m_8481_() {
        return generator;
    }

    public boolean m_5563_(int x, int z) {
        return true;
    }

    /**
     * Sends nothing here, while the game sends the packet to the players tracking the entity.
     */
    public void m_8394_(Entity entity, Packet<?> packet) {
    }

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(new Ticket(type, pos, distance, value, level.m_46467_() + 1));
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        for (int i = 0; i < tickets.size(); i++) {
            Ticket ticket = tickets.get(i);
            if (ticket.type() == type && ticket.pos().equals(pos) && ticket.distance() == distance
                    && java.util.Objects.equals(ticket.value(), value)) {
                tickets.remove(i);
                return;
            }
        }
    }

    boolean isEntityTicking(int chunkX, int chunkZ) {
        for (Ticket ticket : tickets) {
            int radius = Math.max(0, ticket.distance() - 2);
            if (Math.abs(ticket.pos().f_45578_ - chunkX) <= radius && Math.abs(ticket.pos().f_45579_ - chunkZ) <= radius
                    && level.m_46467_() >= ticket.readyAt()) {
                return true;
            }
        }
        return false;
    }
}
