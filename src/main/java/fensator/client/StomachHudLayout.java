package fensator.client;

/** Layout values for the stomach HUD. */
public final class StomachHudLayout {
	/**
	 * The only anchor: the offsets below are measured from the bottom-right corner.
	 */
	public static final Anchor ANCHOR = Anchor.BOTTOM_RIGHT;
	/** Horizontal distance from the screen's right edge, in GUI pixels. */
	public static final int OFFSET_X = 8;
	/** Distance above the screen bottom, in GUI pixels. */
	public static final int OFFSET_Y = 6;

	public static final float SCALE = 1.0F;
	/**
	 * Occupants past this count are collapsed into a single "more" line.
	 */
	public static final int MAX_VISIBLE_ENTRIES = 8;
	/** 0 is invisible, 1 is fully opaque. */
	public static final float OPACITY = 0.65F;

	public static final int PANEL_WIDTH = 112;
	public static final int TITLE_HEIGHT = 13;
	public static final int ENTRY_HEIGHT = 20;
	public static final int PADDING = 4;
	public static final int BAR_HEIGHT = 4;
	/**
	 * BAR_WIDTH = PANEL_WIDTH - 2 * PADDING (112 - 8), so the bar spans the padded inside of the
	 * panel.
	 */
	public static final int BAR_WIDTH = 104;

	public static final int COLOR_TITLE = 0xFFFF9FB4;
	public static final int COLOR_TEXT = 0xFFE8E8E8;
	public static final int COLOR_BAR_BACK = 0xFF3A1010;
	public static final int COLOR_BAR_FILL = 0xFFC0303A;
	public static final int COLOR_MORE = 0xFFB0B0B0;

	private StomachHudLayout() {
	}

	public static int background() {
		// Opacity is clamped to 0..1 and scaled to an alpha on black. 0.65 gives round(165.75) =
		// 166.
		int alpha = Math.round(255.0F * Math.min(1.0F, Math.max(0.0F, OPACITY)));
		return alpha << 24;
	}

	public enum Anchor {
		BOTTOM_RIGHT
	}
}
