/*
 * Sends the status of one stomach cell, named by owner UUID and cell index, to the client. It
 * carries a sequence number, a loaded flag and the list of occupants, each with an id, entity type
 * string, name and health values. The buffer form puts the fixed header first, then an occupant
 * count, then each occupant's five fields in record order. handle passes the packet to
 * StomachClientState.accept, which reads it through the accessors.
 */
package fensator.network;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class S2CStomachStatusPacket {
    /**
     * type holds the entity type as a string; entityType turns it into a ResourceLocation with
     * ResourceLocation.m_135820_ and looks it up in ForgeRegistries.ENTITY_TYPES.
     */
    public record Occupant(UUID id, String type, String name, float health, float maxHealth) {
        public EntityType<?> entityType() {
            return ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(type));
        }
    }

    private final UUID owner;
    private final int cellIndex;
    private final int sequence;
    private final boolean loaded;
    /**
     * Held as given, so the accessor returns the same list; decoded packets get an ArrayList sized
     * to the count that was read.
     */
    private final List<Occupant> occupants;

    public S2CStomachStatusPacket(UUID owner, int cellIndex, int sequence, boolean loaded, List<Occupant> occupants) {
        this.owner = owner;
        this.cellIndex = cellIndex;
        this.sequence = sequence;
        this.loaded = loaded;
        this.occupants = occupants;
    }

    public S2CStomachStatusPacket(FriendlyByteBuf buffer) {
        this.owner = buffer.m_130259_();
        this.cellIndex = buffer.m_130242_();
        this.sequence = buffer.m_130242_();
        this.loaded = buffer.readBoolean();
        int count = buffer.m_130242_();
        this.occupants = new java.util.ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates constructor arguments left to right, so the reads happen in record
            // order (id, type, name, health, maxHealth), matching the writes in encode.
            this.occupants.add(new Occupant(buffer.m_130259_(), buffer.m_130277_(), buffer.m_130277_(), buffer.readFloat(), buffer.readFloat()));
        }
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130077_(owner);
        buffer.m_130130_(cellIndex);
        buffer.m_130130_(sequence);
        buffer.writeBoolean(loaded);
        // The count written here tells the decoder how many occupants to read; an empty list sends
        // 0 and decodes to an empty list.
        buffer.m_130130_(occupants.size());
        for (Occupant occupant : occupants) {
            buffer.m_130077_(occupant.id);
            buffer.m_130070_(occupant.type);
            buffer.m_130070_(occupant.name);
            buffer.writeFloat(occupant.health);
            buffer.writeFloat(occupant.maxHealth);
        }
    }

    public static void handle(S2CStomachStatusPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        fensator.client.StomachClientState.accept(pkt);
        context.setPacketHandled(true);
    }

    public UUID owner() { return owner; }
    public int cellIndex() { return cellIndex; }
    public int sequence() { return sequence; }
    public boolean loaded() { return loaded; }
    public List<Occupant> occupants() { return occupants; }
}
