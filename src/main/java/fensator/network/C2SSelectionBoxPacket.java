/*
 * Sends a drag-select box from client to server as six doubles, first the from corner and then the
 * to corner. handle passes both corners, along with the sender, to BroodSelection.selectBox.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

import fensator.brood.BroodSelection;

/** Client sends the two corners of a drag box; the server selects the queen's troops inside it. */
public class C2SSelectionBoxPacket {
    /**
     * Both corners are final and only passed through to BroodSelection.selectBox; nothing here
     * checks or orders them.
     */
    private final Vec3 from;
    private final Vec3 to;

    public C2SSelectionBoxPacket(Vec3 from, Vec3 to) {
        this.from = from;
        this.to = to;
    }

    /**
     * Reads the doubles in the order encode writes them. Java evaluates constructor arguments left
     * to right, so each group of three lands in new Vec3 in x, y, z order.
     */
    public C2SSelectionBoxPacket(FriendlyByteBuf buf) {
        this.from = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        this.to = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /**
     * Writes each corner's three components in the order the buffer constructor reads them, which
     * comes to 6 doubles times 8 bytes, or 48 bytes in all; reordering one side without the other
     * scrambles the corners.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(this.from.f_82479_);
        buf.writeDouble(this.from.f_82480_);
        buf.writeDouble(this.from.f_82481_);
        buf.writeDouble(this.to.f_82479_);
        buf.writeDouble(this.to.f_82480_);
        buf.writeDouble(this.to.f_82481_);
    }

    public static void handle(C2SSelectionBoxPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        if (sender != null) {
            BroodSelection.selectBox(sender, message.from, message.to);
        }
        ctx.setPacketHandled(true);
    }
}
