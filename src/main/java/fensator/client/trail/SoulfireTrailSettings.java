/*
 * Builds the immutable trail tuning from one JSON object. parse starts from DEFAULT and reads each
 * key through number, bool or color, so an absent key or one of the wrong JSON type keeps the
 * default for that field. Numeric results are clamped into fixed ranges before they reach the
 * record. The red, green and blue methods then unpack the stored 0xRRGGBB ints into 0..1 floats
 * for vertex colours.
 */
package fensator.client.trail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.util.Mth;

/**
 * Tuning for the swing trail drawn on the client.
 *
 * <p>Values are read from JSON by {@link SoulfireTrailLoader}; each number is
 * clamped to a fixed range, and missing or malformed entries fall back to
 * {@link #DEFAULT}. Colours are written as {@code #RRGGBB}.
 */
public record SoulfireTrailSettings(
        boolean enabled,
        float arcDegrees,
        float radius,
        float innerRadius,
        float height,
        float tiltDegrees,
        int segments,
        int lifeTicks,
        float growExponent,
        float leadingEdgeBias,
        float bodyAlpha,
        float edgeAlpha,
        float edgeWidth,
        int colorInner,
        int colorOuter,
        int edgeColor,
        boolean sweepGrow,
        boolean mirror) {

    /**
     * Supplies the fallback for every key parse cannot read, and is used whole when no tuning file
     * is loaded.
     */
    public static final SoulfireTrailSettings DEFAULT = new SoulfireTrailSettings(
            true,
            180.0f, 2.6f, 0.55f, 1.2f, -12.0f, 24, 7,
            2.2f, 0.7f, 0.55f, 0.95f, 0.08f,
            0x3FA8FF, 0xBFE9FF, 0xEAF9FF,
            true, true);

    private static final List<String> REQUIRED = List.of("enabled", "arc_degrees", "radius");

    public static SoulfireTrailSettings parse(JsonObject json) {
        SoulfireTrailSettings d = DEFAULT;
        // Integer fields are clamped as doubles and then truncated by the cast: segments 12.9
        // becomes 12, 2.9 clamps up to 4, and life_ticks 100 clamps down to 40.
        return new SoulfireTrailSettings(
                bool(json, "enabled", d.enabled),
                (float) Mth.m_14008_(number(json, "arc_degrees", d.arcDegrees), 15.0, 360.0),
                (float) Mth.m_14008_(number(json, "radius", d.radius), 0.4, 8.0),
                (float) Mth.m_14008_(number(json, "inner_radius", d.innerRadius), 0.0, 6.0),
                (float) Mth.m_14008_(number(json, "height", d.height), -1.0, 3.0),
                (float) Mth.m_14008_(number(json, "tilt_degrees", d.tiltDegrees), -60.0, 60.0),
                (int) Mth.m_14008_(number(json, "segments", d.segments), 4.0, 96.0),
                (int) Mth.m_14008_(number(json, "life_ticks", d.lifeTicks), 2.0, 40.0),
                (float) Mth.m_14008_(number(json, "grow_exponent", d.growExponent), 0.4, 6.0),
                (float) Mth.m_14008_(number(json, "leading_edge_bias", d.leadingEdgeBias), 0.0, 3.0),
                (float) Mth.m_14008_(number(json, "body_alpha", d.bodyAlpha), 0.0, 1.0),
                (float) Mth.m_14008_(number(json, "edge_alpha", d.edgeAlpha), 0.0, 1.0),
                (float) Mth.m_14008_(number(json, "edge_width", d.edgeWidth), 0.0, 0.6),
                color(json, "color_inner", d.colorInner),
                color(json, "color_outer", d.colorOuter),
                color(json, "edge_color", d.edgeColor),
                bool(json, "sweep_grow", d.sweepGrow),
                bool(json, "mirror", d.mirror));
    }

    private static double number(JsonObject json, String key, double fallback) {
        JsonElement element = json.get(key);
        // Only a real JSON number is accepted, so a quoted "3" falls back to the default.
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()
                ? element.getAsDouble() : fallback;
    }

    private static boolean bool(JsonObject json, String key, boolean fallback) {
        JsonElement element = json.get(key);
        // As with numbers, a quoted "true" is not a boolean and keeps the default.
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()
                ? element.getAsBoolean() : fallback;
    }

    private static int color(JsonObject json, String key, int fallback) {
        JsonElement element = json.get(key);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            return fallback;
        }
        String text = element.getAsString().trim();
        // Exactly a hash plus six digits is accepted, so the short form "#FFF" keeps the default.
        if (!text.startsWith("#") || text.length() != 7) {
            return fallback;
        }
        try {
            // The digits are read as base 16, so "#3FA8FF" yields 0x3FA8FF.
            return Integer.parseInt(text.substring(1), 16);
        } catch (NumberFormatException notAColour) {
            // Reached for non-hex digits such as "#GGGGGG".
            return fallback;
        }
    }

    /**
     * Shifts the top byte down and masks it: 0x3FA8FF gives 0x3F = 63, and 63 / 255 ≈ 0.247.
     */
    public float red(int color) {
        return ((color >> 16) & 0xFF) / 255.0f;
    }

    public float green(int color) {
        return ((color >> 8) & 0xFF) / 255.0f;
    }

    /**
     * The low byte needs no shift: 0x3FA8FF gives 0xFF = 255, so 1.0.
     */
    public float blue(int color) {
        return (color & 0xFF) / 255.0f;
    }
}
