// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.Lighting: only what the mod calls.
package com.mojang.blaze3d.platform;

/** Light directions for drawing; nothing is drawn. */
public class Lighting {
    public static void m_166384_() {
    }

    public static void m_84931_() {
    }
}
