/*
 * Carries a core position, an action code and a skin index from client to server. The server
 * dispatches the action to AppearanceService and replies with feedback and a fresh appearance
 * state.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.appearance.PlayerAppearance;
import fensator.beast.AppearanceService;
import fensator.beast.QueenBeastState;
import fensator.progression.ProgressionFeedback;
import fensator.soul.Souls;

/** Appearance request: read (0), purchase (1), select beast skin (2) or select player skin (3). */
public record C2SAppearancePacket(BlockPos core, int action, int skin) {
    public C2SAppearancePacket(FriendlyByteBuf buf) { this(buf.m_130135_(), buf.m_130242_(), buf.m_130242_()); }
    public void encode(FriendlyByteBuf buf) { buf.m_130064_(core); buf.m_130130_(action); buf.m_130130_(skin); }

    public static void handle(C2SAppearancePacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context c = context.get();
        ServerPlayer player = c.getSender();
        if (player != null) {
            ProgressionFeedback result = ProgressionFeedback.DENIED;
            // Result starts as DENIED, so an unknown action, or a read (0) of an invalid core,
            // reports DENIED; a valid read sets it to null, which sends no feedback.
            if (packet.action == 0 && AppearanceService.valid(player, packet.core)) result = null;
            else if (packet.action == 1) result = AppearanceService.purchase(player, packet.core, packet.skin);
            else if (packet.action == 2) result = AppearanceService.select(player, packet.core, packet.skin);
            else if (packet.action == 3) result = AppearanceService.selectPlayer(player, packet.core, packet.skin);
            // Feedback is held back for ALREADY_UNLOCKED and for a PURCHASE_OK returned by a
            // select action; for example, action 2 returning PURCHASE_OK sends nothing here but
            // still gets the state sync below.
            if (result != null && result != ProgressionFeedback.ALREADY_UNLOCKED
                    && !((packet.action == 2 || packet.action == 3)
                    && result == ProgressionFeedback.PURCHASE_OK)) {
                HungryCraftNetwork.sendToPlayer(new S2CProgressionFeedbackPacket(result), player);
            }
            // The state sync goes out whenever QueenBeastState exists for the player, whatever the
            // result, including DENIED.
            QueenBeastState.of(player).ifPresent(state -> HungryCraftNetwork.sendToPlayer(
                    new S2CAppearancePacket(packet.core, state.getBeastSkin(), state.skinMask(),
                            Souls.getSouls(player), PlayerAppearance.selected(player)), player));
        }
        c.setPacketHandled(true);
    }
}
