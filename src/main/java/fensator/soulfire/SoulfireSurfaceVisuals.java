package fensator.soulfire;

/** Tuning constants for the soul fire contact visual. */
public final class SoulfireSurfaceVisuals {

    public static final int SAMPLES_PER_CONTACT = 5;
    public static final int LIFETIME = 24;
    public static final double RADIUS = 3.5D;
    public static final double INITIAL_RADIUS = 1.5D;
    /**
     * With SPEED_EXTRA added, speeds run from 0.22 up to about 0.30.
     */
    public static final double SPEED_MIN = 0.22D;
    /** Random extra on top of {@link #SPEED_MIN}. */
    public static final double SPEED_EXTRA = 0.08D;

    private SoulfireSurfaceVisuals() {}
}
