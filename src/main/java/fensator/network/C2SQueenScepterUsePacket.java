/*
 * Reports a scepter use from client to server as a hand, a sneaking flag, a click-or-hold action
 * and an optional press point, which handle passes to QueenScepterCommands.use for the sending
 * player. The wire order is hand, sneaking, action, a presence flag, and then three doubles only
 * when that flag is true. The encode method and the buffer constructor must keep this order.
 */
package fensator.network;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

import fensator.brood.QueenScepterCommands;

/** Client-to-server: the queen used the Queen's Scepter held in the given hand.
 * {@code pressPoint} is optional and is only written to the buffer when present. */
public class C2SQueenScepterUsePacket {

    public enum Action { CLICK, HOLD }

    /**
     * Kept as an int so it can be written as a number, and turned back into an InteractionHand
     * only in handle.
     */
    private final int hand;           // InteractionHand ordinal
    private final boolean sneaking;    // whether the queen is sneaking
    private final Action action;
    @Nullable
    private final Vec3 pressPoint;

    public C2SQueenScepterUsePacket(InteractionHand hand, boolean sneaking, Action action, @Nullable Vec3 pressPoint) {
        this.hand = hand.ordinal();
        this.sneaking = sneaking;
        this.action = action;
        this.pressPoint = pressPoint;
    }

    public C2SQueenScepterUsePacket(FriendlyByteBuf buf) {
        this.hand = buf.m_130242_();
        this.sneaking = buf.readBoolean();
        // Same bounding as elsewhere: with two actions, a read value of 5 gives index 1, HOLD.
        this.action = Action.values()[Math.abs(buf.m_130242_()) % Action.values().length];
        // The presence flag lets a null point travel as a single false boolean, and the three
        // doubles are read in the order encode writes them.
        this.pressPoint = buf.readBoolean()
                ? new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()) : null;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(this.hand);
        buf.writeBoolean(this.sneaking);
        buf.m_130130_(this.action.ordinal());
        buf.writeBoolean(this.pressPoint != null);
        if (this.pressPoint != null) {
            buf.writeDouble(this.pressPoint.f_82479_);
            buf.writeDouble(this.pressPoint.f_82480_);
            buf.writeDouble(this.pressPoint.f_82481_);
        }
    }

    public Action action() { return this.action; }
    @Nullable
    public Vec3 pressPoint() { return this.pressPoint; }

    public static void handle(C2SQueenScepterUsePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        if (sender != null) {
            // Math.floorMod keeps the index in range for any int, including negatives, e.g. -1
            // with two hands gives 1.
            QueenScepterCommands.use(
                    sender,
                    InteractionHand.values()[Math.floorMod(message.hand, InteractionHand.values().length)],
                    message.sneaking,
                    message.action,
                    message.pressPoint
            );
        }
        ctx.setPacketHandled(true);
    }
}
