/*
 * Carries a snapshot of the queen beast tuning from the server to the client: armor bonus, bite
 * box size, bite and stomp camera shake, the jump charge limit and the charge FOV widening.
 * ofCurrent builds the snapshot from QueenBeastTuning.get(), encode writes the sixteen fields to
 * the buffer, the buffer constructor reads them back in the same order, and handle passes them to
 * QueenBeastClientTuning.apply on the client. Both constructors must keep the fields in the same
 * sequence, because nothing on the wire marks where one value ends and the next begins.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import fensator.beast.QueenBeastTuning;

/** Synchronizes the current beast tuning values to the client. */
public class S2CBeastTuningPacket {
    /**
     * Kept as a double end to end: it is written with writeDouble and read with readDouble, unlike
     * the float fields.
     */
    private final double armorBonus;
    private final float biteWidth;
    private final float biteHeight;
    private final float biteDepth;
    /**
     * Tick counts go through the paired m_130130_ write and m_130242_ read calls instead of a
     * fixed-width float.
     */
    private final int shakeTicks;
    private final float shakePitch;
    private final float shakeYaw;
    private final float shakeRoll;
    private final float shakeFov;
    private final int jumpMaxChargeTicks;
    private final int stompShakeTicks;
    private final float stompShakePitch;
    private final float stompShakeYaw;
    private final float stompShakeRoll;
    private final float stompShakeFov;
    private final float chargeFovWidening;

    public S2CBeastTuningPacket(
        double armorBonus,
        float biteWidth,
        float biteHeight,
        float biteDepth,
        int shakeTicks,
        float shakePitch,
        float shakeYaw,
        float shakeRoll,
        float shakeFov,
        int jumpMaxChargeTicks,
        int stompShakeTicks,
        float stompShakePitch,
        float stompShakeYaw,
        float stompShakeRoll,
        float stompShakeFov,
        float chargeFovWidening
    ) {
        this.armorBonus = armorBonus;
        this.biteWidth = biteWidth;
        this.biteHeight = biteHeight;
        this.biteDepth = biteDepth;
        this.shakeTicks = shakeTicks;
        this.shakePitch = shakePitch;
        this.shakeYaw = shakeYaw;
        this.shakeRoll = shakeRoll;
        this.shakeFov = shakeFov;
        this.jumpMaxChargeTicks = jumpMaxChargeTicks;
        this.stompShakeTicks = stompShakeTicks;
        this.stompShakePitch = stompShakePitch;
        this.stompShakeYaw = stompShakeYaw;
        this.stompShakeRoll = stompShakeRoll;
        this.stompShakeFov = stompShakeFov;
        this.chargeFovWidening = chargeFovWidening;
    }

    /** Decodes the tuning values in the order written by {@link #encode}. */
    public S2CBeastTuningPacket(FriendlyByteBuf buffer) {
        // Each read takes bytes from the current buffer position, so reordering any line shifts
        // every later field. For example, reading biteHeight before biteWidth would silently swap
        // the two box sizes, and moving an int read among the floats would misread every value
        // after it.
        armorBonus = buffer.readDouble();
        biteWidth = buffer.readFloat();
        biteHeight = buffer.readFloat();
        biteDepth = buffer.readFloat();
        shakeTicks = buffer.m_130242_();
        shakePitch = buffer.readFloat();
        shakeYaw = buffer.readFloat();
        shakeRoll = buffer.readFloat();
        shakeFov = buffer.readFloat();
        jumpMaxChargeTicks = buffer.m_130242_();
        stompShakeTicks = buffer.m_130242_();
        stompShakePitch = buffer.readFloat();
        stompShakeYaw = buffer.readFloat();
        stompShakeRoll = buffer.readFloat();
        stompShakeFov = buffer.readFloat();
        chargeFovWidening = buffer.readFloat();
    }

    /**
     * Builds a packet from the live server tuning. The bite sizes and both FOV values are cast to
     * float to fit the fields, so they are sent at float precision. chargeFovWidening is not taken
     * from the tuning and is always 2.5.
     */
    public static S2CBeastTuningPacket ofCurrent() {
        QueenBeastTuning.Values v = QueenBeastTuning.get();
        // The stomp shake values come from the nested Stomp group, while the jump limit comes from
        // v.jump().
        QueenBeastTuning.Stomp s = v.stomp();
        return new S2CBeastTuningPacket(
            v.armorBonus(),
            (float) v.biteWidth(), (float) v.biteHeight(), (float) v.biteDepth(),
            v.shakeTicks(), v.shakePitch(), v.shakeYaw(), v.shakeRoll(), (float) v.shakeFov(),
            v.jump().maxChargeTicks(),
            s.shakeTicks(), s.shakePitch(), s.shakeYaw(), s.shakeRoll(), (float) s.shakeFov(),
            2.5f
        );
    }

    /**
     * The write order here is the read order of the buffer constructor: one double, three floats,
     * an int, four floats, two ints, then five floats.
     */
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeDouble(armorBonus);
        buffer.writeFloat(biteWidth);
        buffer.writeFloat(biteHeight);
        buffer.writeFloat(biteDepth);
        buffer.m_130130_(shakeTicks);
        buffer.writeFloat(shakePitch);
        buffer.writeFloat(shakeYaw);
        buffer.writeFloat(shakeRoll);
        buffer.writeFloat(shakeFov);
        buffer.m_130130_(jumpMaxChargeTicks);
        buffer.m_130130_(stompShakeTicks);
        buffer.writeFloat(stompShakePitch);
        buffer.writeFloat(stompShakeYaw);
        buffer.writeFloat(stompShakeRoll);
        buffer.writeFloat(stompShakeFov);
        buffer.writeFloat(chargeFovWidening);
    }

    public static void handle(S2CBeastTuningPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        var context = ctx.get();
        // The client tuning class is called only on the client distribution; on a dedicated server
        // the values are dropped.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            fensator.client.QueenBeastClientTuning.apply(
                pkt.armorBonus, pkt.biteWidth, pkt.biteHeight, pkt.biteDepth,
                pkt.shakeTicks, pkt.shakePitch, pkt.shakeYaw, pkt.shakeRoll, pkt.shakeFov,
                pkt.jumpMaxChargeTicks,
                pkt.stompShakeTicks, pkt.stompShakePitch, pkt.stompShakeYaw, pkt.stompShakeRoll, pkt.stompShakeFov,
                pkt.chargeFovWidening
            );
        }
        // The packet is marked handled on both sides, so it is consumed even when nothing was
        // applied.
        context.setPacketHandled(true);
    }
}
