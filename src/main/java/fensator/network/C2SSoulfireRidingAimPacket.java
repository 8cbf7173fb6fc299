/*
 * Carries the rider's breath aim for a soulfire dragon: the entity, a session id, a sequence
 * number, whether the input is pressed, and an origin and a direction vector. The server applies
 * it through SoulfireRidingBreath.accept only after the dimension, entity id and UUID all match.
 */
package fensator.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireRidingBreath;

public record C2SSoulfireRidingAimPacket(int entityId, UUID dragon, UUID session,
        ResourceLocation dimension, long sequence, boolean pressed,
        Vec3 origin, Vec3 direction) {
    public C2SSoulfireRidingAimPacket(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the six doubles are read as
        // origin x, y, z then direction x, y, z, the order encode writes them.
        this(buf.m_130242_(), buf.m_130259_(), buf.m_130259_(),
                buf.m_130281_(), buf.m_130258_(), buf.readBoolean(),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId); buf.m_130077_(dragon); buf.m_130077_(session);
        buf.m_130085_(dimension); buf.m_130103_(sequence); buf.writeBoolean(pressed);
        buf.writeDouble(origin.f_82479_); buf.writeDouble(origin.f_82480_); buf.writeDouble(origin.f_82481_);
        buf.writeDouble(direction.f_82479_); buf.writeDouble(direction.f_82480_);
        buf.writeDouble(direction.f_82481_);
    }

    public static void handle(C2SSoulfireRidingAimPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context supplied = context.get(); ServerPlayer player = supplied.getSender();
        // A mismatched dimension drops the packet before any lookup; after the id lookup, the
        // entity's UUID must equal packet.dragon, so an id that now belongs to another entity is
        // ignored.
        if (player != null && player.m_9236_().m_46472_().m_135782_().equals(packet.dimension)
                && player.m_284548_().m_6815_(packet.entityId) instanceof SoulfireDragonEntity dragon
                && dragon.m_20148_().equals(packet.dragon)) {
            SoulfireRidingBreath.accept(dragon, player, packet.session, packet.sequence, packet.pressed,
                    packet.origin, packet.direction);
        }
        supplied.setPacketHandled(true);
    }
}
