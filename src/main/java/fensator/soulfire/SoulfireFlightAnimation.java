package fensator.soulfire;

/** Time-based Dragon Soul flight state; frame rendering must never advance these clocks. */
public final class SoulfireFlightAnimation {
    private float previousFly;
    private float fly;
    private float previousHover;
    private float hover;

    /** Advances fly and hover progress by one tick. */
    public void tick(boolean flightStance, boolean hoverStance) {
        previousFly = fly;
        previousHover = hover;
        fly = advance(fly, flightStance);
        hover = advance(hover, hoverStance);
    }

    private static float advance(float value, boolean active) {
        // Entry rises 0.5 per tick and exit falls 2 per tick, both held within 0 to 20. A full
        // entry takes 40 ticks and a full exit 10.
        return active ? Math.min(20f, value + .5f) : Math.max(0f, value - 2f);
    }

    public float fly(float partialTick) { return interpolate(previousFly, fly, partialTick); }

    public float hover(float partialTick) { return interpolate(previousHover, hover, partialTick); }

    private static float interpolate(float previous, float current, float partialTick) {
        // partialTick is clamped to 0..1, so a read never goes outside the previous and current
        // values.
        float t = Math.max(0f, Math.min(1f, partialTick));
        return previous + (current - previous) * t;
    }
}
