/*
 * Sends a staff click to the server as a CLICK use packet carrying the hand and optional press
 * point, unless the brood wheel is open.
 */
package fensator.client;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import fensator.network.C2SQueenScepterUsePacket;
import fensator.network.HungryCraftNetwork;

public final class QueenStaffAbility {
    private QueenStaffAbility() {}

    public static void onClick(InteractionHand hand, @Nullable Vec3 pressPoint) {
        if (BroodWheelClient.isOpen()) {
            return;
        }

        // The press point may be null and is forwarded unchanged in the packet.
        HungryCraftNetwork.sendToServer(new C2SQueenScepterUsePacket(hand, false, C2SQueenScepterUsePacket.Action.CLICK, pressPoint));
    }

    public static void onHoldRelease(InteractionHand hand) {
    }
}
