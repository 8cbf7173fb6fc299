// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.IafConfig: the config values the mod reads, at their defaults.
package com.github.alexthe666.iceandfire;

public class IafConfig {
    public static double dragonFlightSpeedMod = 1.0D;

    private IafConfig() {
    }
}
