/*
 * Forwards a contribution request naming a core, an action, an area and an index to
 * ContributionService.handle on the server; the handler itself only checks that a sender exists
 * and sends no reply.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.progression.ContributionService;

public class C2SContributionPacket {
    private final BlockPos corePos;
    private final ContributionService.Action action;
    private final ContributionService.Area area;
    private final int index;

    public C2SContributionPacket(BlockPos corePos, ContributionService.Action action,
            ContributionService.Area area, int index) {
        this.corePos = corePos;
        this.action = action;
        this.area = area;
        this.index = index;
    }

    public C2SContributionPacket(FriendlyByteBuf buf) {
        // Reads must mirror encode exactly: position, action enum, area enum, then the int index;
        // swapping the two enum reads would decode each value against the wrong enum class.
        this.corePos = buf.m_130135_();
        this.action = buf.m_130066_(ContributionService.Action.class);
        this.area = buf.m_130066_(ContributionService.Area.class);
        this.index = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(corePos);
        buf.m_130068_(action);
        buf.m_130068_(area);
        buf.m_130130_(index);
    }

    public static void handle(C2SContributionPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            ContributionService.handle(player, packet.corePos, packet.action, packet.area, packet.index);
        }
        // The packet is marked handled even when there is no sender.
        context.setPacketHandled(true);
    }
}
