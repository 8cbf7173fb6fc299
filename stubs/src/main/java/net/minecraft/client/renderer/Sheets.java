// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.Sheets: only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlas;

public class Sheets {
    private static final RenderType TRANSLUCENT_CULL_BLOCK = RenderType.m_110473_(TextureAtlas.f_118259_);

    public static RenderType m_110790_() {
        return TRANSLUCENT_CULL_BLOCK;
    }
}
