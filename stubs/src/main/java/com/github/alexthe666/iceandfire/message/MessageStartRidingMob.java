// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.message.MessageStartRidingMob: tells clients a rider mounts or leaves a dragon.
package com.github.alexthe666.iceandfire.message;

public class MessageStartRidingMob {
    public int dragonId;
    public boolean ride;
    public boolean baby;

    public MessageStartRidingMob(int dragonId, boolean ride, boolean baby) {
        this.dragonId = dragonId;
        this.ride = ride;
        this.baby = baby;
    }

    /** The client's part: the riding itself is already done on the integrated server, so nothing is left here. */
    public static void handle(MessageStartRidingMob message) {
    }
}
