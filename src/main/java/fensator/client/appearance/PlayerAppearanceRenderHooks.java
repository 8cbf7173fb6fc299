/*
 * Counters and depth bounds that appearance renderers update directly as public statics. For
 * example, silkDraws rises by one for each silk line drawn, and the chest model adds one to two
 * counters for each vertex.
 */
package fensator.client.appearance;

/** Render statistics shared by the appearance renderers. */
public final class PlayerAppearanceRenderHooks {
	public static long baseHidden;
	public static long equipmentHidden;
	public static long genderHidden;
	public static long genderAdapted;
	public static long customFgmVertices;
	/**
	 * The min and max depth fields start at 0.0F, like any unset float field.
	 */
	public static float customFgmMinDepth;
	public static float customFgmMaxDepth;
	public static long genderUvVertices;
	public static long silkDraws;
	public static long fixedChestDraws;
	public static long baseCustomChestVertices;
	public static long fixedChestUvVertices;

	private PlayerAppearanceRenderHooks() {
	}
}
