/*
 * Sends a list of skill ids to the client, where handle hands it to SkillClientState.accept on the
 * client dist. On the wire the list is a size followed by that many resource locations, and the
 * reader caps the size at MAX_SKILLS.
 */
package fensator.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import fensator.client.SkillClientState;

public class S2CSkillStatePacket {
    private static final int MAX_SKILLS = 256;
    private final List<ResourceLocation> skills;

    public S2CSkillStatePacket(Collection<ResourceLocation> skills) {
        // List.copyOf takes an unmodifiable copy, so later changes to the caller's collection do
        // not alter what encode writes; a null element throws here.
        this.skills = List.copyOf(skills);
    }

    public S2CSkillStatePacket(FriendlyByteBuf buffer) {
        // The size is clamped into 0..256: a sent size of 300 yields 256 ids, and a negative size
        // yields an empty list.
        int count = Math.max(0, Math.min(buffer.m_130242_(), MAX_SKILLS));
        List<ResourceLocation> read = new ArrayList<>(count);
        for (int index = 0; index < count; index++) read.add(buffer.m_130281_());
        this.skills = List.copyOf(read);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(skills.size());
        for (ResourceLocation skill : skills) buffer.m_130085_(skill);
    }

    public List<ResourceLocation> skills() { return skills; }

    public static void handle(S2CSkillStatePacket packet,
                              Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            SkillClientState.accept(packet.skills);
        }
        context.setPacketHandled(true);
    }
}
