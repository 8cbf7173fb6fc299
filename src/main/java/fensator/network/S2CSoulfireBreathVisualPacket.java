/*
 * Carries one batch of Soulfire breath samples and contact points for a dragon, tagged with a
 * dimension and a tick, to the client. Sample and contact positions travel as float offsets from
 * the double-precision origin and are turned back into world positions while reading, so
 * readPacket must read the origin before it calls readBatch. handle passes the whole record to
 * SoulfireBreathClient.receive only on the client dist.
 */
package fensator.network;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import fensator.client.SoulfireBreathClient;
import fensator.soulfire.SoulfireBreathVisual;

/** Client-render-only Soulfire breath visuals; positions are sent relative to the origin. */
public record S2CSoulfireBreathVisualPacket(ResourceLocation dimension, UUID dragon, long tick,
                                            Vec3 origin, SoulfireBreathVisual.Batch batch) {

    /**
     * A record's extra constructor must begin by delegating to another constructor, so the
     * instance decoded by readPacket goes to the private copy constructor, which unpacks its
     * components.
     */
    public S2CSoulfireBreathVisualPacket(FriendlyByteBuf b) { this(readPacket(b)); }

    private S2CSoulfireBreathVisualPacket(S2CSoulfireBreathVisualPacket p) {
        this(p.dimension,p.dragon,p.tick,p.origin,p.batch);
    }

    private static Vec3 readVector(FriendlyByteBuf b){
        // Reads three floats in x, y, z order, matching what vector writes.
        return new Vec3(b.readFloat(),b.readFloat(),b.readFloat());
    }
    private static void vector(FriendlyByteBuf b,Vec3 v){
        b.writeFloat((float)v.f_82479_);b.writeFloat((float)v.f_82480_);b.writeFloat((float)v.f_82481_);
    }
    private static S2CSoulfireBreathVisualPacket readPacket(FriendlyByteBuf b){
        var dimension=b.m_130281_();
        var dragon=b.m_130259_();
        long tick=b.readLong();
        var origin=new Vec3(b.readDouble(),b.readDouble(),b.readDouble());
        return new S2CSoulfireBreathVisualPacket(dimension,dragon,tick,origin,readBatch(b,origin));
    }
    private static SoulfireBreathVisual.Batch readBatch(FriendlyByteBuf b,Vec3 o){
        // Counts arrive as single unsigned bytes in 0..255; a sample count above 32, for example
        // 40, throws before any sample is read.
        var sampleCount=b.readUnsignedByte();
        if(sampleCount>32)throw new IllegalArgumentException("Breath sample limit");
        var s=new ArrayList<SoulfireBreathVisual.Sample>();
        // Each sample reads an offset, then a velocity, then a kind byte; only the position is
        // combined with the origin, and the velocity is kept as sent.
        for(int i=0;i<sampleCount;i++)s.add(new SoulfireBreathVisual.Sample(readVector(b).m_82549_(o),readVector(b),b.readUnsignedByte()));
        var contactCount=b.readUnsignedByte();
        // At most three contacts are accepted; a count of 4 throws.
        if(contactCount>3)throw new IllegalArgumentException("Breath contact limit");
        var contacts=new ArrayList<SoulfireBreathVisual.Contact>();
        // The face arrives as the one byte that encode wrote from m_122411_ and is turned back
        // through Direction.m_122376_.
        for(int i=0;i<contactCount;i++)contacts.add(new SoulfireBreathVisual.Contact(readVector(b).m_82549_(o),Direction.m_122376_(b.readUnsignedByte())));
        return new SoulfireBreathVisual.Batch(s,contacts);
    }
    public void encode(FriendlyByteBuf b){
        b.m_130085_(dimension);
        b.m_130077_(dragon);b.writeLong(tick);b.writeDouble(origin.f_82479_);b.writeDouble(origin.f_82480_);b.writeDouble(origin.f_82481_);
        // The sizes are written as single bytes, the form that readBatch reads and checks against
        // its limits of 32 and 3.
        b.writeByte(batch.samples().size());
        for(var s:batch.samples()){vector(b,s.position().m_82546_(origin));vector(b,s.velocity());b.writeByte(s.kind());}
        b.writeByte(batch.contacts().size());
        for(var c:batch.contacts()){vector(b,c.position().m_82546_(origin));b.writeByte(c.face().m_122411_());}
    }
    /**
     * The double supplier keeps SoulfireBreathClient from being referenced unless the code runs on
     * the client dist; the packet is marked handled either way.
     */
    public void handle(Supplier<NetworkEvent.Context> supplier){NetworkEvent.Context c=supplier.get();DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->SoulfireBreathClient.receive(this));c.setPacketHandled(true);}
}
