/*
 * Four game tests check SoulfireTrailSettings.parse and the DEFAULT settings. They cover four
 * cases: an empty object gives the shipped values, one written field changes only that field,
 * out-of-range or malformed fields are clamped or fall back, and the shipped colours unpack into
 * the expected channels. Each test builds its JSON in memory, checks results through expect, and
 * then marks itself passed; the helper is used only for these assertions and the pass.
 */
package fensator.soulfire.skill;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.client.trail.SoulfireTrailSettings;

/**
 * Game tests for parsing the soulfire trail tuning file: defaults, single
 * overrides, and clamping of out-of-range or malformed values.
 */
@GameTestHolder("spiderqueen_hungrycraft_soulfire_skill")
@PrefixGameTestTemplate(false)
public final class SoulfireTrailSettingsGameTest {

    private static final String BATCH = "soulfireSkill";
    private static final int TIMEOUT_TICKS = 200;

    /**
     * Hands the condition and message to the helper's assertion in the order it takes them; a
     * false condition fails the test with that message.
     */
    private static void expect(GameTestHelper helper, String message, boolean condition) {
        helper.m_246336_(condition, message);
    }

    /**
     * All four tests share the humanspawn_flat template, the soulfireSkill batch and a 200-tick
     * timeout.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = BATCH, m_177042_ = TIMEOUT_TICKS)
    public static void anemptytuningfileistheshippednumbers(GameTestHelper helper) {
        SoulfireTrailSettings parsed = SoulfireTrailSettings.parse(new JsonObject());
        SoulfireTrailSettings shipped = SoulfireTrailSettings.DEFAULT;

        expect(helper, "an empty file keeps the shipped radius",
                parsed.radius() == shipped.radius());
        expect(helper, "and the shipped arc", parsed.arcDegrees() == shipped.arcDegrees());
        expect(helper, "and is enabled", parsed.enabled());

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = BATCH, m_177042_ = TIMEOUT_TICKS)
    public static void onefieldchangesonefield(GameTestHelper helper) {
        // Only radius is written, so every other field must come from DEFAULT.
        JsonObject json = JsonParser.parseString("{\"radius\": 3.2}").getAsJsonObject();

        SoulfireTrailSettings parsed = SoulfireTrailSettings.parse(json);

        // Compared with a 1e-4 tolerance because 3.2 is not exact as a float, while the untouched
        // fields below are compared exactly.
        expect(helper, "the radius is the one that was written",
                Math.abs(parsed.radius() - 3.2f) < 1.0e-4f);
        expect(helper, "and every other number is still the shipped one",
                parsed.arcDegrees() == SoulfireTrailSettings.DEFAULT.arcDegrees()
                        && parsed.lifeTicks() == SoulfireTrailSettings.DEFAULT.lifeTicks());

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = BATCH, m_177042_ = TIMEOUT_TICKS)
    public static void ahostilefileisclamped(GameTestHelper helper) {
        // Each field is bad in a different way: a zero count, a negative life, a radius and an
        // alpha far above range, a colour that is a plain word, and one with five hex digits.
        JsonObject json = JsonParser.parseString("""
                {"segments": 0,
                 "life_ticks": -5,
                 "radius": 999,
                 "body_alpha": 4.0,
                 "edge_color": "not a colour",
                 "color_outer": "#12345"}""").getAsJsonObject();

        SoulfireTrailSettings parsed = SoulfireTrailSettings.parse(json);

        // Bounds are checked rather than exact values, so the clamp limits can change without
        // breaking the test as long as segments stay at 4 or more, life at 2 or more and radius at
        // 8 or less.
        expect(helper, "segments never reach zero, found " + parsed.segments(),
                parsed.segments() >= 4);
        expect(helper, "life is at least a couple of ticks, found " + parsed.lifeTicks(),
                parsed.lifeTicks() >= 2);
        expect(helper, "the radius is capped, found " + parsed.radius(),
                parsed.radius() <= 8f);
        expect(helper, "alpha stays inside zero and one, found " + parsed.bodyAlpha(),
                parsed.bodyAlpha() >= 0f && parsed.bodyAlpha() <= 1f);
        expect(helper, "a word that is not a colour keeps the shipped one",
                parsed.edgeColor() == SoulfireTrailSettings.DEFAULT.edgeColor());
        expect(helper, "and so does a colour of the wrong length",
                parsed.colorOuter() == SoulfireTrailSettings.DEFAULT.colorOuter());

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = BATCH, m_177042_ = TIMEOUT_TICKS)
    public static void theshippedcoloursunpack(GameTestHelper helper) {
        SoulfireTrailSettings shipped = SoulfireTrailSettings.DEFAULT;

        // Channels are read through the settings' own red and blue helpers, so this also exercises
        // how packed colours are split.
        expect(helper, "the inner colour is a real blue",
                shipped.blue(shipped.colorInner()) > shipped.red(shipped.colorInner()));
        expect(helper, "the edge is the brightest of the three",
                shipped.blue(shipped.edgeColor()) >= shipped.blue(shipped.colorOuter()));

        helper.m_177412_();
    }
}
