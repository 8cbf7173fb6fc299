/*
 * Rewrites texture coordinates for one side of a five-faced box into the chest layout of a
 * 128-by-64 texture, forwarding them to the wrapped consumer and counting each vertex.
 */
package fensator.client.appearance;

import com.mojang.blaze3d.vertex.VertexConsumer;

public final class PlayerAppearanceFgmUv extends AppearanceUvConsumer {
    private final boolean left;
    private final int appearance;
    /**
     * Maps this box's face index 0 to 4 onto the layout's face index.
     */
    private static final int[] BB_FACE = {4, 2, 0, 1, 3};

    public PlayerAppearanceFgmUv(VertexConsumer delegate, boolean left, int appearance) {
        super(delegate);
        this.left = left;
        this.appearance = appearance;
    }

    public @Override VertexConsumer m_7421_(float u, float v) {
        float[] value = map(appearance, left, (vertices / 4) % 5, u, v);
        delegate.m_7421_(value[0], value[1]);
        PlayerAppearanceRenderHooks.genderUvVertices++;
        return this;
    }

    public static float[] map(int appearance, boolean left, int face, float u, float v) {
        // Source strips are 4 pixels wide, starting at x 16 for left and 20 for right; face 2 is 4
        // high at y 17, face 3 is 2 high at y 25, the rest 5 high at y 21.
        int base = left ? 16 : 20;
        float originX = face == 0 ? base + 8 : (face == 1 ? base : base + 4);
        float originY = face == 2 ? 17 : (face == 3 ? 25 : 21);
        float w = 4;
        float h = face == 2 ? 4 : (face == 3 ? 2 : 5);
        float s = (u * 64f - originX) / w;
        float t = (v * 64f - originY) / h;
        s = Math.max(0.0F, Math.min(1.0F, s));
        t = Math.max(0.0F, Math.min(1.0F, t));
        // For faces 2 to 4, left fills s 0 to 0.5 and right 0.5 to 1 of one layout rectangle.
        if (face >= 2) s = (s + (left ? 0 : 1)) * 0.5F;
        if (face == 2 || face == 3) {
            s = 1.0F - s;
            t = 1.0F - t;
        }
        // Example: left, face 2, u = 22/64, v = 19/64 gives s = t = 0.5, halved to s = 0.25,
        // flipped to s = 0.75, t = 0.5; layout face 0 of the first table yields (98.5, 61),
        // returned as (98.5/128, 61/64).
        float[] p = PlayerAppearanceChestLayout.pixel(appearance, BB_FACE[face], s, t);
        return new float[]{p[0] / 128F, p[1] / 64F};
    }

}
