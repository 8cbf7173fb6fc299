/*
 * Builds the Forge config spec for the soulfire third-person camera and exposes each setting as a
 * static value handle. Every value sits under the soulfireThirdPerson section.
 */
package fensator.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Settings for the soulfire third-person camera.
 */
public final class SoulfireCameraConfig {
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.BooleanValue SCALE_WITH_DRAGON;
    public static final ForgeConfigSpec.DoubleValue HEIGHT_OFFSET;
    public static final ForgeConfigSpec.DoubleValue BACK_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue SHOULDER_OFFSET;
    public static final ForgeConfigSpec SPEC;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // All five values are defined between push and pop, so each key is nested under
        // soulfireThirdPerson. The spec is built only after pop closes the section.
        b.push("soulfireThirdPerson");
        ENABLED = b.define("enabled", true);

        HEIGHT_OFFSET = b.defineInRange("heightOffset", 3.0, 0.0, 12.0);
        BACK_DISTANCE = b.defineInRange("backDistance", 8.0, 0.0, 16.0);
        // Shoulder offset is the only range that accepts negatives, from -12.0 to 12.0, with a
        // default of -4.0.
        SHOULDER_OFFSET = b.defineInRange("shoulderOffset", -4.0, -12.0, 12.0);

        SCALE_WITH_DRAGON = b.define("scaleWithDragon", true);
        b.pop();
        SPEC = b.build();
    }

    private SoulfireCameraConfig() {}
}
