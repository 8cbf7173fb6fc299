/*
 * Fixed numbers for the beast form, covering transform input, body size, attribute bonuses, bite,
 * stomp, jump and charge, plus the margins for clearance and movement corridors. Tick counts
 * assume the standard 20 server ticks per second.
 */
package fensator.beast;

public final class QueenBeastConstants {
    public static final int TRANSFORM_TAPS_REQUIRED = 3;
    /**
     * 30 ticks is 1.5 seconds.
     */
    public static final int TRANSFORM_TAP_WINDOW_TICKS = 30;

    /**
     * 20 matches the highest food level in vanilla Minecraft.
     */
    public static final int FULL_FOOD_LEVEL = 20;

    /**
     * Sizes are in blocks, and BEAST_EYE_HEIGHT sits below BEAST_HEIGHT.
     */
    public static final float BEAST_WIDTH = 3.0F;
    public static final float BEAST_HEIGHT = 2.1F;
    public static final float BEAST_EYE_HEIGHT = 1.87F;
    public static final float BEAST_RENDER_SCALE = 4.0F;

    public static final double BEAST_CAMERA_DISTANCE_MULTIPLIER = 1.9D;

    public static final float TRANSFORM_CLEAR_HARDNESS = 3.0F;
    /**
     * QueenBeastClearance.obstructions() applies this to its box before the overlap test.
     */
    public static final double CLEARANCE_EPSILON = 0.001D;
    public static final int COMPRESSED_EXPAND_CHECK_INTERVAL_TICKS = 5;

    public static final double BEAST_ARMOR_BONUS = 30.0D;
    public static final double BEAST_BLOCK_REACH_BONUS = 2.0D;
    public static final double BEAST_ENTITY_REACH_BONUS = 1.5D;

    public static final double BEAST_MOVEMENT_SPEED_MULTIPLIER = 1.0D;
    public static final double BEAST_KNOCKBACK_RESISTANCE_BONUS = 1.0D;

    /**
     * A 0 to 1 ramp takes 8 steps at 0.125, and a 1 to 0 ramp takes 6 steps at 0.17, since 5.88
     * rounds up.
     */
    public static final float BEAST_INPUT_ACCEL_PER_TICK = 0.125F;
    public static final float BEAST_INPUT_DECEL_PER_TICK = 0.17F;

    public static final float BEAST_SMALL_HIT_THRESHOLD = 1.0F;
    public static final int BEAST_SMALL_HIT_SUPPRESSION_TICKS = 12;
    public static final float BEAST_HURT_SOUND_VOLUME = 0.9F;
    public static final float BEAST_HURT_SOUND_PITCH = 0.82F;

    /**
     * QueenBeastClawMining sets this as the break speed outright, replacing the computed speed
     * rather than scaling it.
     */
    public static final float BEAST_CLAW_DIG_SPEED = 20.0F;

    public static final int BEAST_WEB_PROJECTILES = 5;
    public static final float BEAST_WEB_SPREAD_DEGREES = 7.0F;
    public static final double BEAST_WEB_MUZZLE_OFFSET = 0.35D;

    public static final int BEAST_BITE_COOLDOWN_TICKS = 10;
    public static final float BEAST_BITE_DAMAGE = 8.0F;
    public static final float BEAST_BITE_VENOM_MULTIPLIER = 2.0F;
    public static final float BEAST_BITE_WIDTH = 3.0F;
    public static final float BEAST_BITE_HEIGHT = 2.0F;
    public static final float BEAST_BITE_DEPTH = 2.0F;
    public static final int BEAST_BITE_ANIMATION_TICKS = 8;
    public static final float BEAST_BITE_HEAD_LUNGE = 3.0F;
    public static final float BEAST_BITE_HEAD_PITCH_DEGREES = 22.0F;
    public static final float BEAST_BITE_BODY_LUNGE = 1.2F;
    public static final float BEAST_BITE_BODY_DROP = 0.8F;
    public static final float BEAST_BITE_BODY_PITCH_DEGREES = 8.0F;
    public static final float BEAST_BITE_ABDOMEN_FOLLOW = 0.55F;
    public static final float BEAST_BITE_LEG_BRACE_DEGREES = 9.0F;
    public static final float BEAST_BITE_BODY_DIP = 0.07F;
    /**
     * Eight entries, the same count as BEAST_BITE_ANIMATION_TICKS. The values start just below
     * zero and peak at 1.00 on the fourth entry.
     */
    public static final float[] BEAST_BITE_LUNGE_PROFILE = {
            -0.12F, -0.05F, 0.55F, 1.00F, 0.80F, 0.48F, 0.20F, 0.04F
    };
    public static final int BEAST_BITE_IMPACT_COLUMNS = 5;
    public static final int BEAST_BITE_IMPACT_ROWS = 3;
    public static final int BEAST_BITE_DEBRIS_PARTICLES = 4;
    public static final int BEAST_BITE_DUST_PUFFS = 16;
    public static final int BEAST_BITE_IMPACT_FLASHES = 3;
    public static final int BEAST_BITE_GROUND_SEARCH_DEPTH = 3;

    public static final int NORMAL_METABOLISM_FOOD = 2;
    public static final int BEAST_METABOLISM_FOOD = 3;

    /**
     * 20 ticks is one second.
     */
    public static final int BEAST_REGEN_INTERVAL_TICKS = 20;
    public static final float BEAST_REGEN_AMOUNT = 1.0F;
    public static final float BEAST_REGEN_HEAL_PER_FOOD = 4.0F;

    public static final int BEAST_BITE_SHAKE_TICKS = 8;
    public static final float BEAST_BITE_SHAKE_PITCH = 3.5F;
    public static final float BEAST_BITE_SHAKE_YAW = 1.2F;
    public static final float BEAST_BITE_SHAKE_ROLL = 0.55F;
    public static final double BEAST_BITE_SHAKE_FOV = 3.0D;

    // Per-tick shake amplitudes, decaying with a slight overshoot at the end.
    public static final float[] BEAST_BITE_SHAKE_PROFILE = {
            1.00F, 0.90F, 0.72F, 0.52F, 0.34F, 0.18F, 0.04F, -0.07F
    };

    /**
     * Ten entries, the same count as BEAST_STOMP_SHAKE_TICKS, ending in two small negative values.
     */
    public static final float[] BEAST_STOMP_SHAKE_PROFILE = {
            1.00F, 0.92F, 0.78F, 0.62F, 0.46F, 0.31F, 0.18F, 0.08F, -0.04F, -0.08F
    };

    /**
     * 20 ticks is one second, and the vertical velocity range spans 0.5, from 0.55 to 1.05.
     */
    public static final int BEAST_JUMP_MAX_CHARGE_TICKS = 20;
    public static final float BEAST_JUMP_MIN_STOMP_CHARGE = 0.35F;
    public static final double BEAST_JUMP_MIN_VERTICAL_VELOCITY = 0.55D;
    public static final double BEAST_JUMP_MAX_VERTICAL_VELOCITY = 1.05D;
    public static final double BEAST_JUMP_FORWARD_VELOCITY = 0.22D;

    public static final float BEAST_STOMP_DAMAGE = 15.0F;
    public static final double BEAST_STOMP_RADIUS = 4.0D;
    public static final double BEAST_STOMP_VERTICAL_RANGE = 2.5D;
    public static final double BEAST_STOMP_KNOCK_UP = 0.9D;
    public static final double BEAST_STOMP_KNOCK_OUTWARD = 0.35D;
    public static final int BEAST_STOMP_SHAKE_TICKS = 10;
    public static final float BEAST_STOMP_SHAKE_PITCH = 5.0F;
    public static final float BEAST_STOMP_SHAKE_YAW = 1.5F;
    public static final float BEAST_STOMP_SHAKE_ROLL = 0.7F;
    public static final double BEAST_STOMP_SHAKE_FOV = 4.0D;
    public static final int BEAST_STOMP_DEBRIS_PARTICLES = 3;
    public static final int BEAST_STOMP_DEBRIS_SPOTS = 26;
    public static final int BEAST_STOMP_DUST_PUFFS = 30;
    public static final int BEAST_STOMP_IMPACT_FLASHES = 6;
    public static final int BEAST_STOMP_GROUND_SEARCH_DEPTH = 3;
    public static final int BEAST_STOMP_MAX_BLOCKS = 128;

    /**
     * Used as the charge speed, 0.85 per tick comes to 17 blocks per second, because
     * QueenBeastCharge multiplies the speed into one tick's step.
     */
    public static final double BEAST_CHARGE_SPEED = 0.85D;
    /**
     * Together these give one point every 20 moving ticks, so a full level of 20 lasts 400 ticks,
     * or 20 seconds.
     */
    public static final int BEAST_CHARGE_FOOD_INTERVAL_TICKS = 20;
    public static final int BEAST_CHARGE_FOOD_PER_INTERVAL = 1;
    public static final float BEAST_CHARGE_DAMAGE = 20.0F;
    public static final double BEAST_CHARGE_KNOCK_UP = 0.8D;
    public static final double BEAST_CHARGE_KNOCK_FORWARD = 1.0D;
    /**
     * Degrees per call, matching steer(), where a 90° turn at 3.0 takes 30 calls.
     */
    public static final double BEAST_CHARGE_MAX_TURN_PER_TICK = 3.0D;
    public static final double BEAST_CHARGE_HARD_IMPACT_EXPLOSION_POWER = 4.0D;
    /**
     * QueenBeastCharge.tick() passes this as the block cap for each
     * QueenBeastMovementCorridor.destroy() call.
     */
    public static final int BEAST_CHARGE_MAX_BLOCKS_PER_TICK = 128;
    public static final int BEAST_BODY_CRUSH_MAX_BLOCKS_PER_TICK = 64;

    public static final double BEAST_FLOOR_EPSILON = 0.02D;
    /**
     * QueenBeastCharge.tick() passes both margins to the corridor scan around the body box.
     */
    public static final double BEAST_CORRIDOR_MARGIN_HORIZONTAL = 0.12D;
    public static final double BEAST_CORRIDOR_MARGIN_TOP = 0.08D;
    public static final double BEAST_BODY_CRUSH_LOOKAHEAD = 0.35D;

    public static final float BEAST_CHARGE_RUMBLE_PITCH = 0.6F;
    public static final float BEAST_CHARGE_RUMBLE_YAW = 0.35F;
    public static final double BEAST_CHARGE_FOV_WIDENING = 2.5D;

    private QueenBeastConstants() {
    }
}
