// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.worldselection.WorldOpenFlows: only what the mod calls.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;

/** The stand-in runs one world that the launcher opens; saved worlds are not loaded from here. */
public class WorldOpenFlows {
    public void m_233133_(Screen lastScreen, String levelName) {
    }
}
