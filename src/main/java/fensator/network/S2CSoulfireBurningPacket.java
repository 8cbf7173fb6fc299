/*
 * Sends an entity id and a remaining tick count. The client uses the count only to decide burning
 * or not burning, passing remainingTicks > 0 to SoulfireBurningClientState.set.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import fensator.soulfire.client.SoulfireBurningClientState;

// Syncs an entity's Soulfire burning state to the client.
public class S2CSoulfireBurningPacket {
    private final int entityId;
    private final int remainingTicks;
    public S2CSoulfireBurningPacket(int entityId, int remainingTicks) {
        // Negative counts are clamped to zero, so a sender passing -5 writes 0 and the client
        // records not burning.
        this.entityId=entityId; this.remainingTicks=Math.max(0,remainingTicks);
    }
    public S2CSoulfireBurningPacket(FriendlyByteBuf buffer) {
        // The count read here is not clamped; handle still maps any value that is not positive to
        // not burning.
        this.entityId=buffer.m_130242_(); this.remainingTicks=buffer.m_130242_();
    }
    public void encode(FriendlyByteBuf buffer){buffer.m_130130_(entityId);buffer.m_130130_(remainingTicks);}
    public int entityId(){return entityId;} public int remainingTicks(){return remainingTicks;}
    public static void handle(S2CSoulfireBurningPacket packet,Supplier<NetworkEvent.Context> ctx){
        NetworkEvent.Context c=ctx.get();
        if(FMLEnvironment.dist==Dist.CLIENT)SoulfireBurningClientState.set(packet.entityId(),packet.remainingTicks()>0);
        c.setPacketHandled(true);
    }
}
