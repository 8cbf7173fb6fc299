/*
 * Carries five values of appearance state as a record, written and read in one fixed field order.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import fensator.client.AppearanceScreen;

/**
 * Server → client: appearance state for the core block at the given position, handed to
 * {@link AppearanceScreen} on the client.
 */
public record S2CAppearancePacket(BlockPos core, int selected, int unlockedMask, long souls,
                                  int playerSelected) {

    /**
     * The four-argument form sets playerSelected to 1.
     */
    public S2CAppearancePacket(BlockPos core, int selected, int unlockedMask, long souls) {
        this(core, selected, unlockedMask, souls, 1);
    }

    public S2CAppearancePacket(FriendlyByteBuf buffer) {
        // Fields are read in the order encode writes them; reordering either side misaligns every
        // later field.
        this(buffer.m_130135_(), buffer.m_130242_(), buffer.m_130242_(),
                buffer.m_130258_(), buffer.m_130242_());
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130064_(core);
        buffer.m_130130_(selected);
        buffer.m_130130_(unlockedMask);
        buffer.m_130103_(souls);
        buffer.m_130130_(playerSelected);
    }

    public static void handle(S2CAppearancePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        // Only the client distribution touches the screen class; elsewhere the packet is just
        // marked handled.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            AppearanceScreen.accept(packet);
        }
        contextSupplier.get().setPacketHandled(true);
    }
}
