/*
 * Sends one control code for a soulfire dragon, named by entity id and UUID, to
 * SoulfireRiderController.acceptControl on the server.
 */
package fensator.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireRiderController;

public record C2SSoulfireRidingControlPacket(int entityId, UUID uuid, int control) {
    public C2SSoulfireRidingControlPacket(FriendlyByteBuf buf) {
        this(buf.m_130242_(), buf.m_130259_(), buf.readUnsignedByte());
    }

    public void encode(FriendlyByteBuf buf) {
        // control travels as one byte: writeByte keeps the low 8 bits and readUnsignedByte returns
        // them as 0 to 255, so a value of 256 arrives as 0.
        buf.m_130130_(entityId); buf.m_130077_(uuid); buf.writeByte(control);
    }

    public static void handle(C2SSoulfireRidingControlPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context supplied = context.get(); ServerPlayer player = supplied.getSender();
        // The control is applied only when the id lookup finds a SoulfireDragonEntity whose UUID
        // matches.
        if (player != null && player.m_284548_().m_6815_(packet.entityId()) instanceof SoulfireDragonEntity dragon
                && dragon.m_20148_().equals(packet.uuid())) {
            SoulfireRiderController.acceptControl(dragon, player, packet.control());
        }
        supplied.setPacketHandled(true);
    }
}
