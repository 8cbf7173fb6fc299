package fensator.soulfire;

/** Decides whether breath uses the walking or the standing pose. */
public final class SoulfireGroundAnimation {
    public static final float WALK_THRESHOLD = .035f;

    private SoulfireGroundAnimation() {}

    /** GROUND_WALK always walks; GROUND_STILL walks only while ridden with visible limb movement. */
    public static boolean walkingBreath(SoulfireDragonEntity.BreathStance stance, boolean ridden,
        float limbAmount) {
        // && binds tighter than ||. GROUND_WALK alone is enough, while GROUND_STILL also needs a
        // rider and limbAmount above 0.035.
        return stance == SoulfireDragonEntity.BreathStance.GROUND_WALK
            || stance == SoulfireDragonEntity.BreathStance.GROUND_STILL
            && ridden && limbAmount > WALK_THRESHOLD;
    }
}
