/*
 * Tells the client to play a sound tied to one stomach cell of a given owner, carrying the sound
 * id, SoundSource category, volume and pitch. The whole packet is handed to
 * StomachSoundClient.accept, which reads it through the accessors at the end of the class. Encode
 * and decode walk the six fields in the same order, so any added field must go into both at the
 * same position.
 */
package fensator.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

public class S2CStomachSoundPacket {
    /**
     * The owner is identified by UUID rather than by entity id, written and read with the paired
     * m_130077_ and m_130259_ calls.
     */
    private final UUID owner;
    /**
     * Together with owner, this selects a single stomach cell; the packet itself places no range
     * on it.
     */
    private final int cellIndex;
    private final ResourceLocation sound;
    /**
     * Sent as an enum constant through m_130068_ and read back with m_130066_, given
     * SoundSource.class.
     */
    private final SoundSource source;
    private final float volume;
    private final float pitch;

    public S2CStomachSoundPacket(UUID owner, int cellIndex, ResourceLocation sound, SoundSource source, float volume, float pitch) {
        this.owner = owner;
        this.cellIndex = cellIndex;
        this.sound = sound;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
    }

    public S2CStomachSoundPacket(FriendlyByteBuf buffer) {
        this.owner = buffer.m_130259_();
        this.cellIndex = buffer.m_130242_();
        this.sound = buffer.m_130281_();
        this.source = buffer.m_130066_(SoundSource.class);
        this.volume = buffer.readFloat();
        this.pitch = buffer.readFloat();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130077_(owner);
        buffer.m_130130_(cellIndex);
        buffer.m_130085_(sound);
        buffer.m_130068_(source);
        buffer.writeFloat(volume);
        buffer.writeFloat(pitch);
    }

    public static void handle(S2CStomachSoundPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            fensator.client.StomachSoundClient.accept(pkt);
        }
        context.setPacketHandled(true);
    }

    public UUID owner() { return owner; }
    public int cellIndex() { return cellIndex; }
    public ResourceLocation sound() { return sound; }
    public SoundSource source() { return source; }
    public float volume() { return volume; }
    public float pitch() { return pitch; }
}
