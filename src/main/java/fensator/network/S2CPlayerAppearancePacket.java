/*
 * Sends one player's appearance number, keyed by UUID, to the client; handle passes it to
 * PlayerAppearanceClientState.accept on the client dist only.
 */
package fensator.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import fensator.client.appearance.PlayerAppearanceClientState;

public record S2CPlayerAppearancePacket(UUID playerId, int appearance) {
    /**
     * Java evaluates constructor arguments left to right, so the UUID is read before the int,
     * which is the order encode writes them.
     */
    public S2CPlayerAppearancePacket(FriendlyByteBuf buffer) { this(buffer.m_130259_(), buffer.m_130242_()); }
    public void encode(FriendlyByteBuf buffer) { buffer.m_130077_(playerId); buffer.m_130130_(appearance); }
    public static void handle(S2CPlayerAppearancePacket packet, Supplier<NetworkEvent.Context> supplier) {
        if (FMLEnvironment.dist == Dist.CLIENT) PlayerAppearanceClientState.accept(packet.playerId, packet.appearance);
        supplier.get().setPacketHandled(true);
    }
}
