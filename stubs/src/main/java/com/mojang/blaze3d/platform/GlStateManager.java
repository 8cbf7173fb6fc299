// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.GlStateManager: only what the mod calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor {
        ONE,
        ONE_MINUS_DST_COLOR
    }

    public enum DestFactor {
        ZERO,
        ONE_MINUS_SRC_COLOR
    }
}
