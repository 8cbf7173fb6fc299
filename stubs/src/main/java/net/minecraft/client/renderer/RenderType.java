// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderType: only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * Render types here keep only a name and an optional texture, shown by toString, with none of the
 * vertex format, shader or draw state that the game's render types carry.
 */
public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }

    /**
     * The u and v offsets are ignored, and only the texture is kept.
     */
    public static RenderType m_110436_(ResourceLocation texture, float u, float v) {
        return new RenderType("m_110436_", texture);
    }

    public static RenderType m_110446_(ResourceLocation texture) {
        return new RenderType("m_110446_", texture);
    }

    public static RenderType m_110452_(ResourceLocation texture) {
        return new RenderType("m_110452_", texture);
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType("m_110458_", texture);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("m_110473_", texture);
    }

    public static RenderType m_110488_(ResourceLocation texture) {
        return new RenderType("m_110488_", texture);
    }

    public static RenderType m_110491_(ResourceLocation texture) {
        return new RenderType("m_110491_", texture);
    }

    public static RenderType m_110500_(ResourceLocation texture) {
        return new RenderType("m_110500_", texture);
    }

    public static RenderType m_234338_(ResourceLocation texture) {
        return new RenderType("m_234338_", texture);
    }

    private static final RenderType CUTOUT = new RenderType("m_110463_", null);
    private static final RenderType LINES = new RenderType("m_110504_", null);
    private static final RenderType M_173247 = new RenderType("m_173247_", null);
    private static final RenderType M_285907 = new RenderType("m_285907_", null);
    private static final RenderType M_286086 = new RenderType("m_286086_", null);

    public static RenderType m_110463_() {
        return CUTOUT;
    }

    public static RenderType m_110504_() {
        return LINES;
    }

    public static RenderType m_173247_() {
        return M_173247;
    }

    public static RenderType m_285907_() {
        return M_285907;
    }

    public static RenderType m_286086_() {
        return M_286086;
    }
}
