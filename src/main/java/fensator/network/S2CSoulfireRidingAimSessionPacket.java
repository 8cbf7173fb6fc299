/*
 * Tells the client about a Soulfire riding aim session: an entity id plus dragon and session
 * UUIDs, written and read in that order. handle passes the whole record to
 * SoulfireRidingCombatClient.session only on the client dist, and the double supplier keeps that
 * client class out of the server's path.
 */
package fensator.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import fensator.client.SoulfireRidingCombatClient;

public record S2CSoulfireRidingAimSessionPacket(int entityId, UUID dragon, UUID session) {
    /**
     * Arguments are evaluated left to right, so the first UUID read is dragon and the second is
     * session, matching encode.
     */
    public S2CSoulfireRidingAimSessionPacket(FriendlyByteBuf b){this(b.m_130242_(),b.m_130259_(),b.m_130259_());}
    public void encode(FriendlyByteBuf b){b.m_130130_(entityId);b.m_130077_(dragon);b.m_130077_(session);}
    public static void handle(S2CSoulfireRidingAimSessionPacket m,Supplier<NetworkEvent.Context> supplier){
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->SoulfireRidingCombatClient.session(m));
        supplier.get().setPacketHandled(true);
    }
}
