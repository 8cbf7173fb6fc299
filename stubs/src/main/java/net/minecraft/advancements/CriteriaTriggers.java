// Stand-in for Minecraft 1.20.1's net.minecraft.advancements.CriteriaTriggers: only what the mod calls.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.PlayerTrigger;

public final class CriteriaTriggers {
    public static final PlayerTrigger f_10583_ = new PlayerTrigger();

    private CriteriaTriggers() {
    }
}
