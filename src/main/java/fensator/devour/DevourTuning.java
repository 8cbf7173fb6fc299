package fensator.devour;

/**
 * Single source of truth for devour/regurgitation feel: timing, sounds,
 * camera shake, particle budgets and relay limits.
 */
public final class DevourTuning {

    /**
     * Constants holder only; the private constructor keeps it from being instantiated.
     */
    private DevourTuning() {
    }

    // ── Hold timing ──────────────────────────────────────────────────────────
    /** Ticks crouch must be held before the devour trigger fires. */
    public static final int HOLD_THRESHOLD_TICKS = 10;

    // ── Swallow (devour) sound ──────────────────────────────────────────────
    public static final float DEVOUR_SOUND_VOLUME = 4.8F;
    /** Deep pitch: makes it feel like swallowing, not a cartoon chomp. */
    public static final float DEVOUR_SOUND_PITCH = 0.65F;

    // ── Cell drop ────────────────────────────────────────────────────────────
    public static final double CELL_DROP_RING_RADIUS = 2.5;
    public static final double CELL_DROP_HEIGHT = 0.5;
    public static final int CELL_DROP_TRIES = 24;

    // ── Spider Queen lunge ───────────────────────────────────────────────────
    public static final float DEVOUR_LUNGE_SCALE = 1.25F;

    // ── Regurgitation: release origin + launch speed ─────────────────────────
    public static final double RELEASE_DISTANCE = 2.0;
    public static final double RELEASE_FORWARD_ADJUST = 0.5;
    public static final double RELEASE_HEIGHT_ADJUST = 1.5;
    public static final double RELEASE_SIDE_SPREAD = 0.8;
    public static final double FORWARD_SPEED = 2.4;
    public static final double UP_SPEED = 0.45;
    public static final double SIDE_JITTER = 0.18;

    // ── Regurgitate (spit) sound ────────────────────────────────────────────
    public static final float REGURGITATE_SOUND_VOLUME = 1.6F;
    public static final float REGURGITATE_SOUND_PITCH = 0.75F;
    public static final float REGURGITATE_LUNGE_SCALE = 1.2F;

    // ── Camera shake: Devour side ────────────────────────────────────────────
    public static final int DEVOUR_SHAKE_TICKS = 11;
    /**
     * The devour shake is stronger than the regurgitate shake (pitch 4.8 vs 3.8, FOV 4.0 vs 3.6),
     * but both last the same 11 ticks.
     */
    public static final float DEVOUR_SHAKE_PITCH = 4.8F;
    public static final float DEVOUR_SHAKE_YAW = 1.7F;
    public static final float DEVOUR_SHAKE_ROLL = 0.7F;
    public static final double DEVOUR_SHAKE_FOV = 4.0D;

    // ── Camera shake: Regurgitate side ───────────────────────────────────────
    public static final int REGURGITATE_SHAKE_TICKS = 11;
    public static final float REGURGITATE_SHAKE_PITCH = 3.8F;
    public static final float REGURGITATE_SHAKE_YAW = 1.4F;
    public static final float REGURGITATE_SHAKE_ROLL = 0.6F;
    public static final double REGURGITATE_SHAKE_FOV = 3.6D;

    // ── Queen kick camera shake ──────────────────────────────────────────────
    public static final int QUEEN_KICK_TICKS = 6;
    /**
     * The kick shake is about half as long as the other two (6 vs 11 ticks) and much weaker, at
     * 2.0 pitch.
     */
    public static final float QUEEN_KICK_PITCH = 2.0F;
    public static final float QUEEN_KICK_YAW = 0.6F;
    public static final float QUEEN_KICK_ROLL = 0.3F;
    public static final double QUEEN_KICK_FOV = 1.4D;

    // ── Fluid spit color ─────────────────────────────────────────────────────
    /**
     * Deep forest-green slime. Dust colors are in the 0..1 range.
     */
    public static final float FLUID_RED = 0.16F;
    public static final float FLUID_GREEN = 0.44F;
    public static final float FLUID_BLUE = 0.12F;
    /**
     * The three color components above must stay in 0..1; the scale is separate and not bound to
     * that range.
     */
    public static final float FLUID_SCALE = 2.5F;

    // ── Regurgitate fluid: spray budgets ─────────────────────────────────────
    public static final int FLUID_PARTICLES_MAIN = 180;
    public static final int FLUID_SPIT_PARTICLES = 24;
    public static final int FLUID_SPLASH_PARTICLES = 24;
    public static final int FLUID_POOF_PARTICLES = 12;
    public static final int FLUID_BATCHES = 4;

    // ── Wide forward cone ────────────────────────────────────────────────────
    public static final double FLUID_CONE_HALF_ANGLE = 32.0;
    /**
     * Each MIN/MAX pair below bounds a range, so every MIN must stay at or below its matching MAX.
     */
    public static final double FLUID_FORWARD_MIN = 0.25;
    public static final double FLUID_FORWARD_MAX = 0.8;
    /**
     * A negative lower bound lets some spray start slightly downward.
     */
    public static final double FLUID_UP_MIN = -0.05;
    public static final double FLUID_UP_MAX = 0.3;
    public static final double FLUID_SIDE_JITTER = 0.1;
    public static final double FLUID_SPRAY_SPEED = 0.35;

    // ── Fluid origin ─────────────────────────────────────────────────────────
    public static final double MOUTH_HEIGHT = 1.35;
    /**
     * The spray starts 0.8 to 1.6 ahead, while saliva starts 0.8 to 1.5 ahead.
     */
    public static final double FLUID_START_MIN = 0.8;
    public static final double FLUID_START_MAX = 1.6;
    public static final double FLUID_BIRTH_SPREAD = 0.45;
    public static final double FLUID_BIRTH_HEIGHT = 0.3;

    // ── Saliva: small, tight forward stream ──────────────────────────────────
    public static final int SALIVA_COUNT = 70;
    /**
     * The saliva cone (18°) is just over half as wide as the fluid cone (32°), and it has fewer
     * particles (70 vs 180).
     */
    public static final double SALIVA_CONE_HALF_ANGLE = 18.0;
    public static final double SALIVA_FORWARD_MIN = 0.15;
    public static final double SALIVA_FORWARD_MAX = 0.4;
    public static final double SALIVA_UP_MIN = 0.05;
    public static final double SALIVA_UP_MAX = 0.2;
    public static final double SALIVA_START_MIN = 0.8;
    public static final double SALIVA_START_MAX = 1.5;
    public static final double SALIVA_SPREAD = 0.25;

    // ── Digestion droplet ─────────────────────────────────────────────────────
    public static final int DIGESTION_DROPLETS = 14;
    public static final float DIGESTION_SOUND_VOLUME = 0.9F;
    /**
     * Pitch varies only between 0.85 and 1.05, so the digestion sound stays close to normal pitch.
     */
    public static final float DIGESTION_SOUND_PITCH_MIN = 0.85F;
    public static final float DIGESTION_SOUND_PITCH_MAX = 1.05F;
    public static final double DIGESTION_SPEED_MIN = 0.02;
    public static final double DIGESTION_SPEED_MAX = 0.12;
    public static final double DIGESTION_UP_MIN = 0.0;
    public static final double DIGESTION_UP_MAX = 0.08;

    // ── Relay sound ──────────────────────────────────────────────────────────
    /** Volume multiplier for relayed copies of a cell's sound. */
    public static final float RELAY_VOLUME_FACTOR = 0.5F;
    /**
     * This cap applies per cell per tick, separately from the duplicate window below.
     */
    public static final int RELAY_MAX_PER_CELL_TICK = 8;
    /** Minimum tick window between duplicate relayed sounds. */
    public static final int RELAY_DUPLICATE_TICKS = 2;
}
