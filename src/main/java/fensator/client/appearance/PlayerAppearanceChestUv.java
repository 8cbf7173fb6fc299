/*
 * Rewrites texture coordinates of a six-faced chest box from source skin rectangles to the layout
 * rectangles of PlayerAppearanceChestLayout, forwarding them to the wrapped consumer and counting
 * each rewrite.
 */
package fensator.client.appearance;

import com.mojang.blaze3d.vertex.VertexConsumer;

public final class PlayerAppearanceChestUv extends AppearanceUvConsumer {
    private final int appearance;
    /**
     * Source rectangles {x, y, width, height} in pixels of a 64-pixel-wide texture, in face order.
     */
    private static final float[][] ORIGINAL = {
            {4, 54, 7.3F, 4}, {11.3F, 54, 7.3F, 4}, {0, 58, 4, 3.2F},
            {4, 58, 7.3F, 3.2F}, {11.3F, 58, 4, 3.2F}, {15.3F, 58, 7.3F, 3.2F}
    };

    public PlayerAppearanceChestUv(com.mojang.blaze3d.vertex.VertexConsumer delegate, int appearance) {
        super(delegate);
        this.appearance = appearance;
    }

    public static float[] map(int appearance, int face, float u, float v) {
        float[] original = ORIGINAL[face];
        // Example: face 2 with u = 2/64 and v = 59.6/64 gives s = 2/4 = 0.5 and t = 1.6/3.2 = 0.5;
        // for appearance 1 the layout gives pixel (119, 55), returned as (55/64, 55/64) = 0.859375
        // each.
        float s = (u * 64f - original[0]) / original[2];
        float t = (v * 64f - original[1]) / original[3];
        s = Math.max(0.0F, Math.min(1.0F, s));
        t = Math.max(0.0F, Math.min(1.0F, t));

        // Face 0 is mirrored on both axes and face 1 on s only before lookup.
        if (face == 0) {
            s = 1.0F - s;
            t = 1.0F - t;
        } else if (face == 1) {
            s = 1.0F - s;
        }

        float[] p = PlayerAppearanceChestLayout.pixel(appearance, face, s, t);
        return new float[]{(p[0] - 64f) / 64f, p[1] / 64f};
    }

    @Override
    public com.mojang.blaze3d.vertex.VertexConsumer m_7421_(float u, float v) {
        // The inherited vertices count picks the face: every four vertices advance one face,
        // cycling through six, so vertices must arrive as quads in face order.
        float[] value = map(appearance, (vertices / 4) % 6, u, v);
        delegate.m_7421_(value[0], value[1]);
        PlayerAppearanceRenderHooks.fixedChestUvVertices++;
        return this;
    }
}
