/*
 * Carries an entity's necromancy state from server to client: the entity id, the revived flag, the
 * mine flag, stance, order and canBreathe. The server builds it with one of the two value
 * constructors and calls encode. The receiving side rebuilds it through the buffer constructor,
 * and handle hands all six values to ClientNecromancyState.set. encode and the buffer constructor
 * must keep the same field order, because the stream carries no field tags.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import fensator.compat.iceandfire.ClientNecromancyState;

public class S2CNecromancyStatePacket {

    private final int entityId;
    private final boolean revived;
    private final boolean mine;
    private final int stance;
    private final int order;
    private final boolean canBreathe;

    /** Sends only the revived flag; the remaining state uses defaults. */
    public S2CNecromancyStatePacket(int entityId, boolean revived) {
        this(entityId, revived, false, 0, 0, false);
    }

    public S2CNecromancyStatePacket(int entityId, boolean revived, boolean mine,
                                    int stance, int order, boolean canBreathe) {
        this.entityId = entityId;
        this.revived = revived;
        this.mine = mine;
        this.stance = stance;
        this.order = order;
        this.canBreathe = canBreathe;
    }

    public S2CNecromancyStatePacket(FriendlyByteBuf buffer) {
        // Reads in exactly the order encode writes; reordering any field here without the same
        // change in encode shifts every later field.
        this.entityId = buffer.m_130242_();
        this.revived = buffer.readBoolean();
        this.mine = buffer.readBoolean();
        this.stance = buffer.m_130242_();
        this.order = buffer.m_130242_();
        this.canBreathe = buffer.readBoolean();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(entityId);
        buffer.writeBoolean(revived);
        buffer.writeBoolean(mine);
        buffer.m_130130_(stance);
        buffer.m_130130_(order);
        buffer.writeBoolean(canBreathe);
    }

    public int entityId()      { return entityId; }
    public boolean revived()   { return revived; }
    public boolean mine()      { return mine; }
    public int stance()        { return stance; }
    public int order()         { return order; }
    public boolean canBreathe() { return canBreathe; }

    public static void handle(S2CNecromancyStatePacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Only the client dist touches ClientNecromancyState; on a dedicated server nothing is
        // applied.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientNecromancyState.set(packet.entityId(), packet.revived(), packet.mine(),
                    packet.stance(), packet.order(), packet.canBreathe());
        }
        // The packet is marked handled on either dist, whether or not the state was applied.
        context.setPacketHandled(true);
    }
}
