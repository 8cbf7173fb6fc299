package fensator.client.appearance;

/**
 * Maps a chest face's unit coordinates into a per-appearance pixel rectangle.
 */
public final class PlayerAppearanceChestLayout {
    // Per appearance, one target pixel rectangle {u0, v0, u1, v1} per chest face.
    private static final float[][][] FACES = {
            {
                    {106, 64, 96, 58}, {116, 58, 106, 64}, {116, 52, 122, 58},
                    {96, 52, 106, 58}, {116, 58, 122, 64}, {106, 52, 115, 58}
            },
            {
                    {106, 64, 96, 58}, {115, 58, 106, 64}, {116, 52, 122, 57},
                    {96, 52, 106, 58}, {116, 58, 120, 64}, {106, 52, 115, 58}
            }
    };

    private PlayerAppearanceChestLayout() {
    }

    /**
     * Appearance 3 uses the second table, all others the first; s and t run linearly from (u0, v0)
     * to (u1, v1), so u1 < u0 flips the axis, e.g. face 0 of the first table at s = t = 0.5 gives
     * (101, 61).
     */
    public static float[] pixel(int appearance, int face, float s, float t) {
        float[] r = FACES[appearance == 3 ? 1 : 0][face];
        return new float[]{r[0] + (r[2] - r[0]) * s, r[1] + (r[3] - r[1]) * t};
    }
}
