package fensator.soulfire;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import fensator.compat.iceandfire.IceAndFireSupport;

/**
 * Gate for the soulfire mechanic.
 *
 * Presence of the support mod is the only condition checked.
 */
public final class SoulfireAvailability {

    public static final String MESSAGE = "message.spiderqueen_hungrycraft.necromancy.no_support";

    /**
     * @param actor whoever is attempting the act; used only to show the reason.
     * @return true when the mechanic may proceed.
     */
    public static boolean allow(Player actor) {
        // With support present nothing is shown; the reason appears only when the act is refused.
        if (IceAndFireSupport.present()) {
            return true;
        }
        // A null actor is refused without a message, and the message is sent only when the level
        // flag is false.
        if (actor != null && !actor.m_9236_().f_46443_) {
            actor.m_5661_(Component.m_237115_(MESSAGE), true);
        }
        return false;
    }
}
