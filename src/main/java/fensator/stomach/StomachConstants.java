package fensator.stomach;

/**
 * At 20 ticks per second, an interval of 20 is one second and 40 is two.
 */
public final class StomachConstants {
    public static final float CORE_MAX_HEALTH = 9999.0F;
    public static final int CORE_REGEN_INTERVAL_TICKS = 20;
    public static final int CORE_ENSURE_INTERVAL_TICKS = 20;

    /** Interval and damage of the digestive pulse. */
    public static final int DIGESTIVE_PULSE_INTERVAL_TICKS = 40;
    public static final float DIGESTIVE_PULSE_DAMAGE = 4.0F;

    public static final int CORE_TAUNT_INTERVAL_TICKS = 10;

    public static final float CORE_WIDTH = 10.0F;
    public static final float CORE_HEIGHT = 10.0F;
    /**
     * 1.0 is full knockback resistance.
     */
    public static final double CORE_KNOCKBACK_RESISTANCE = 1.0;

    /** Volume and pitch of the core's hit sounds. */
    public static final float CORE_HIT_SOUND_VOLUME = 1.1F;
    public static final float CORE_HIT_SOUND_PITCH  = 0.85F;

    /** Minimum attack charge (1.0 is a full swing) needed to damage the cell wall. */
    public static final float WALL_ATTACK_MIN_CHARGE = 0.9F;

    private StomachConstants() {
    }
}
