/*
 * Constants and small size formulas for the soul HUD, given in unscaled panel units that SCALE
 * later shrinks on screen.
 */
package fensator.client;

/** Explicit autoritative HUD-values: Up to change here instead of magic numbers in the rendering. */
public final class SoulHudLayout {
    public static final Anchor ANCHOR = Anchor.BOTTOM_LEFT;
    public static final int OFFSET_X = 6;
    public static final int OFFSET_Y = 5;

    public static final int ICON_SIZE = 16;
    public static final int PADDING = 2;
    public static final int ICON_GAP = 2;
    public static final int BASE_WIDTH = 100;
    public static final int FONT_LINE_HEIGHT = 9;
    public static final int FRAME = 1;
    public static final float SCALE = 0.5F;

    /**
     * ARGB colours; an alpha of 0x8C leaves the background partly see-through.
     */
    public static final int COLOR_BACKGROUND = 0x8C000000;
    public static final int COLOR_FRAME_LIGHT = 0xFF5A5A5A;
    public static final int COLOR_FRAME_DARK = 0xFF1E1E1E;
    public static final int COLOR_TEXT = 0xFFFFFACD;

    public enum Anchor { BOTTOM_LEFT }

    private SoulHudLayout() {}

    public static int panelHeight() {
        // 2·2 + 16 = 20 units.
        return PADDING * 2 + ICON_SIZE;
    }

    public static int screenHeight() {
        // Scaled height used to place the panel from the screen bottom: round(20 · 0.5) = 10.
        return Math.round(panelHeight() * SCALE);
    }

    public static int panelWidthFor(int numberWidth) {
        // Example: a 30-wide number needs 4 + 16 + 2 + 30 = 52, so 100 is returned; a 90-wide
        // number gives 112. A negative width counts as zero.
        int needed =
                PADDING * 2 + ICON_SIZE + ICON_GAP + Math.max(0, numberWidth);
        return Math.max(BASE_WIDTH, needed);
    }
}
