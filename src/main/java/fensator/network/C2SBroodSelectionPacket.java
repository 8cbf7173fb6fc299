/*
 * Carries one brood selection action and a list of entity ids from client to server, where handle
 * passes the whole packet to BroodSelection.perform for the sending player. The encode method
 * writes the action ordinal, then the id count, then each id. The buffer constructor reads them
 * back in that same order, so the two must change together. Decoding keeps the action index in
 * range and caps how many ids are read.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.brood.BroodSelection;

/** Client asks the server to apply a brood selection action. The candidate list is the
 * entity ids the client sent; {@link BroodSelection} handles them on the server. */
public class C2SBroodSelectionPacket {
    /**
     * Upper bound on ids taken from the buffer, so a decoded packet holds at most 512 candidates
     * whatever count was sent.
     */
    private static final int MAX_CANDIDATES = 512;

    public enum Action {
        SELECT_VISIBLE,
        SELECT_SAME_TYPES,
        HOLD_SELECTED,
        FOLLOW_SELECTED,
        RALLY,
        CYCLE_ORDER,
        FREE_ATTACK,
        DESELECT
    }

    private final Action action;
    private final int[] candidates;

    public C2SBroodSelectionPacket(Action action, int[] candidates) {
        this.action = action;
        this.candidates = candidates;
    }

    public C2SBroodSelectionPacket(FriendlyByteBuf buf) {
        // Taking abs and then modulo the enum size turns a read int into an index, e.g. 10 with
        // eight actions gives 2 (SELECT_SAME_TYPES) and -3 gives 3 (HOLD_SELECTED).
        this.action = Action.values()[Math.abs(buf.m_130242_()) % Action.values().length];
        // A sent count of 600 becomes 512, so the array and the loop below only cover the first
        // 512 ids.
        int count = Math.min(buf.m_130242_(), MAX_CANDIDATES);
        this.candidates = new int[count];
        for (int i = 0; i < count; i++) {
            this.candidates[i] = buf.m_130242_();
        }
    }

    public void encode(FriendlyByteBuf buf) {
        // Only the ordinal is sent, so adding or reordering Action constants shifts the meaning of
        // values on the wire.
        buf.m_130130_(this.action.ordinal());
        buf.m_130130_(this.candidates.length);
        for (int id : this.candidates) {
            buf.m_130130_(id);
        }
    }

    public Action action() {
        return this.action;
    }

    /**
     * Returns the stored array itself, so changes a caller makes are seen by this packet.
     */
    public int[] candidates() {
        return this.candidates;
    }

    public static void handle(C2SBroodSelectionPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // With no sender, nothing is performed, but the packet is still marked handled.
        if (sender != null) {
            BroodSelection.perform(sender, message);
        }
        ctx.setPacketHandled(true);
    }
}
