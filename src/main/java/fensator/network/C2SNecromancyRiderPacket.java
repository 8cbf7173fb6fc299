/*
 * Follows the same flow as the foot-squad strike packet but passes
 * NecromancyContracts.SquadKind.MOUNTED to NecromancyStrikeSkill.tryStrike. The squad kind is
 * therefore fixed by which packet class is sent and is never read from the buffer.
 */
package fensator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import fensator.ability.NecromancyContracts;
import fensator.ability.NecromancyStrikeSkill;

/** Client asks the server for a necromancy strike with a mounted squad. The packet carries no data. */
public class C2SNecromancyRiderPacket {

    public C2SNecromancyRiderPacket() {
    }

    public C2SNecromancyRiderPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public static void handle(C2SNecromancyRiderPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ServerPlayer sender = ctx.getSender();
        // With no sender, no strike is attempted, and the packet is still handled.
        if (sender != null) {
            NecromancyStrikeSkill.tryStrike(sender, NecromancyContracts.SquadKind.MOUNTED);
        }
        ctx.setPacketHandled(true);
    }
}
