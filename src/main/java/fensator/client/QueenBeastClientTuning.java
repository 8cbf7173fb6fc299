/*
 * Holds the client's copy of the queen beast tuning values, starting from the QueenBeastConstants
 * defaults until apply replaces them. Readers such as the charge FOV handler fetch values through
 * the static getters. Each field is volatile, and each shake is swapped in as a whole record, so a
 * reader sees either the old values or the new ones for that field.
 */
package fensator.client;

import fensator.beast.QueenBeastConstants;

public final class QueenBeastClientTuning {

    /**
     * Groups the duration, the three rotation amounts and the FOV change of one camera shake.
     */
    public record Shake(int shakeTicks, float shakePitch, float shakeYaw, float shakeRoll, double shakeFov) {

        /**
         * These are the bite shake values. The stomp shake has its own defaults below.
         */
        public static Shake defaults() {
            return new Shake(QueenBeastConstants.BEAST_BITE_SHAKE_TICKS, QueenBeastConstants.BEAST_BITE_SHAKE_PITCH,
                    QueenBeastConstants.BEAST_BITE_SHAKE_YAW, QueenBeastConstants.BEAST_BITE_SHAKE_ROLL, QueenBeastConstants.BEAST_BITE_SHAKE_FOV);
        }
    }

    private static volatile Shake shake = Shake.defaults();
    private static volatile Shake stompShake = new Shake(QueenBeastConstants.BEAST_STOMP_SHAKE_TICKS,
            QueenBeastConstants.BEAST_STOMP_SHAKE_PITCH, QueenBeastConstants.BEAST_STOMP_SHAKE_YAW, QueenBeastConstants.BEAST_STOMP_SHAKE_ROLL,
            QueenBeastConstants.BEAST_STOMP_SHAKE_FOV);
    private static volatile int jumpMaxChargeTicks = QueenBeastConstants.BEAST_JUMP_MAX_CHARGE_TICKS;
    private static volatile double chargeFovWidening = QueenBeastConstants.BEAST_CHARGE_FOV_WIDENING;
    private static volatile double armorBonus = QueenBeastConstants.BEAST_ARMOR_BONUS;
    private static volatile double biteWidth = QueenBeastConstants.BEAST_BITE_WIDTH;
    private static volatile double biteHeight = QueenBeastConstants.BEAST_BITE_HEIGHT;
    private static volatile double biteDepth = QueenBeastConstants.BEAST_BITE_DEPTH;

    private QueenBeastClientTuning() {
    }

    public static Shake shake() {
        return shake;
    }

    public static Shake stompShake() {
        return stompShake;
    }

    public static int jumpMaxChargeTicks() {
        return jumpMaxChargeTicks;
    }

    public static double chargeFovWidening() {
        return chargeFovWidening;
    }

    public static double armorBonus() {
        return armorBonus;
    }

    public static double biteWidth() {
        return biteWidth;
    }

    public static double biteHeight() {
        return biteHeight;
    }

    public static double biteDepth() {
        return biteDepth;
    }

    /**
     * The float bite sizes and the FOV values are widened to double on storage. Every value is
     * replaced on each call, and no other value is validated.
     */
    public static void apply(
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
            float chargeFovWidening) {
        QueenBeastClientTuning.armorBonus = armorBonus;
        QueenBeastClientTuning.biteWidth = biteWidth;
        QueenBeastClientTuning.biteHeight = biteHeight;
        QueenBeastClientTuning.biteDepth = biteDepth;
        // Durations below one tick are raised to one, so passing 0 or −5 stores 1 and a shake
        // always lasts at least a tick.
        shake = new Shake(Math.max(shakeTicks, 1), shakePitch, shakeYaw, shakeRoll, shakeFov);
        stompShake = new Shake(Math.max(stompShakeTicks, 1), stompShakePitch, stompShakeYaw, stompShakeRoll,
                stompShakeFov);
        // This gets the same floor of one, so for example 0 becomes 1.
        QueenBeastClientTuning.jumpMaxChargeTicks = Math.max(jumpMaxChargeTicks, 1);
        QueenBeastClientTuning.chargeFovWidening = chargeFovWidening;
    }
}
