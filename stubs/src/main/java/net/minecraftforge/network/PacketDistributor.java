// Stand-in for Forge 1.20.1's net.minecraftforge.network.PacketDistributor: which connected client a message reaches.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>((player, client) -> player == client);
    // Every player in the entity's level counts as tracking it (no view distance here).
    public static final PacketDistributor<Entity> TRACKING_ENTITY =
            new PacketDistributor<>((entity, client) -> entity != client && entity.m_9236_() == client.m_9236_());
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>((entity, client) -> entity == client || entity.m_9236_() == client.m_9236_());

    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) {
        this.reaches = reaches;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(client -> reaches.test(input.get(), client));
    }

    public static class PacketTarget {
        private final java.util.function.Predicate<ServerPlayer> reaches;

        PacketTarget(java.util.function.Predicate<ServerPlayer> reaches) {
            this.reaches = reaches;
        }

        // Whether the client connected as this player receives the message.
        public boolean reaches(ServerPlayer client) {
            return reaches.test(client);
        }
    }
}
