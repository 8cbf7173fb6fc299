// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.DragonType: the kind of a dragon (fire, ice, lightning).
package com.github.alexthe666.iceandfire.entity;

public class DragonType {
    public static final DragonType FIRE = new DragonType("fire", false);
    public static final DragonType ICE = new DragonType("ice", true);
    public static final DragonType LIGHTNING = new DragonType("lightning", false);

    private final String name;
    private final boolean piscivore;

    public DragonType(String name, boolean piscivore) {
        this.name = name;
        this.piscivore = piscivore;
    }

    public String getName() {
        return name;
    }

    public boolean isPiscivore() {
        return piscivore;
    }
}
