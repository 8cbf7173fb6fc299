// Stand-in for Minecraft 1.20.1's net.minecraft.advancements.critereon.PlayerTrigger: only what the mod calls. The
// stand-in has no advancements: a trigger counts how often it fired.
package net.minecraft.advancements.critereon;

import net.minecraft.server.level.ServerPlayer;

public class PlayerTrigger {
    private int fired;

    public void m_222618_(ServerPlayer player) {
        fired++;
    }

    public int fired() {
        return fired;
    }
}
