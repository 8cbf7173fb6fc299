/*
 * Drives QueenLightSensitivity by hand on one fake survival player: it calls update with a fixed
 * light level instead of waiting for game ticks, then checks which effects sit on the player and
 * what countdown it reports. The single test method runs its phases in a fixed order on the same
 * player, and each phase starts from the state the previous one leaves. The ladder continues the
 * grace period's countdown, and the quiet-effects check needs the full ladder still applied. The
 * later phases reset before they build again. Every check goes through expect, which fails with a
 * dump of the countdown and the five effects.
 */
package fensator.ability;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.registry.HungryCraftEffects;

/**
 * Game test of the queen's light sensitivity: the ladder of debuffs (weakness I at two minutes in
 * the light, weakness II at four, slowness I at five, nausea at seven and blindness at ten), every
 * way out of the light, creative mode and effects from other sources. The countdown is driven by
 * calling the update directly instead of waiting in real time.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class QueenLightSensitivityGameTest {
    /**
     * The highest light level, used wherever the test wants the queen in the light.
     */
    private static final int BRIGHT_LIGHT = 15;
    /**
     * A mid-range level the test expects to count as out of the light; it ends the countdown
     * without any potion.
     */
    private static final int DIM_LIGHT = 9;
    private static final int TIMEOUT_TICKS = 40;

    /**
     * Only the presence of this potion matters here; it is removed explicitly before the light is
     * meant to return.
     */
    private static final int DAY_VISION_TICKS = 600;
    /**
     * Strength and length of a weakness from another source; amplifier 3 is above the 1 the ladder
     * reaches, so a lowering by the light would show.
     */
    private static final int FOREIGN_DURATION_TICKS = 12000;
    private static final int FOREIGN_AMPLIFIER = 3;
    /**
     * Returned by amplifier for an absent effect; it differs from each level the checks compare
     * against (0, 1 and 3).
     */
    private static final int NO_EFFECT = -1;

    private QueenLightSensitivityGameTest() {
    }

    /**
     * All phases run synchronously inside this one call, so the 40-tick timeout does not limit the
     * in-light minutes being simulated.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "light_sensitivity", m_177042_ = TIMEOUT_TICKS)
    public static void lightSensitivity_walksItsLadderAndEndsOnEveryWayOut(GameTestHelper helper) {
        // The player is fetched from the helper's level and reset by placeQueen before any phase
        // runs.
        ServerPlayer queen = placeQueen(helper.m_177100_());
        // The thresholds are logged as ticks: at 20 ticks a second, 2400 is two minutes and 12000
        // is ten.
        FensaTor.LOGGER.info("[LightTest] weaknessI={}t weaknessII={}t slowness={}t nausea={}t blindness={}t, {} ticks per check",
                2400, 4800,
                6000, 8400,
                12000, 20);

        // The phase order matters. The ladder starts from the 2380 ticks the grace period left,
        // and verifyQuietEffects inspects the effects the ladder put on. verifyWaysOut then
        // removes everything.
        verifyGracePeriod(helper, queen);
        verifyLadder(helper, queen);
        verifyQuietEffects(helper, queen);
        verifyWaysOut(helper, queen);
        verifyCreative(helper, queen);
        verifyForeignEffects(helper, queen);

        FensaTor.LOGGER.info("[LightTest] RESULT every stage of the ladder, every way out of the light and every signature of it checked | {}",
                state(queen));
        // Reached only when no expect has failed, since a failed expect ends the test first.
        helper.m_177412_();
    }

    /** One check before two minutes in the light only the marker and the countdown are present. */
    private static void verifyGracePeriod(GameTestHelper helper, ServerPlayer queen) {
        // 2380 is exactly one 20-tick check short of the two-minute threshold of 2400.
        holdInLight(queen, 2380);

        expect(helper, queen, "the marker appears right away", hasOwnMarker(queen));
        expect(helper, queen, "the countdown runs", QueenLightSensitivity.countdownTicks(queen) > 0);
        expect(helper, queen, "weakness is still absent one check before two minutes",
                !queen.m_21023_(MobEffects.f_19613_));
        expect(helper, queen, "slowness is still absent one check before two minutes",
                !queen.m_21023_(MobEffects.f_19597_));
    }

    /** The whole dangerous ladder: every stage appears exactly on time and stays afterwards. */
    private static void verifyLadder(GameTestHelper helper, ServerPlayer queen) {
        holdInLight(queen, 2400);
        expect(helper, queen, "weakness I at two minutes",
                amplifier(queen, MobEffects.f_19613_) == 0);

        // Each holdInLight continues from the current countdown rather than from zero, so the
        // ladder is walked once in steps of 20.
        holdInLight(queen, 4780);
        expect(helper, queen, "still weakness I one check before four minutes",
                amplifier(queen, MobEffects.f_19613_) == 0);

        holdInLight(queen, 4800);
        expect(helper, queen, "weakness II at four minutes",
                amplifier(queen, MobEffects.f_19613_) == 1);
        expect(helper, queen, "no slowness yet at four minutes",
                !queen.m_21023_(MobEffects.f_19597_));

        holdInLight(queen, 6000);
        expect(helper, queen, "slowness I at five minutes",
                amplifier(queen, MobEffects.f_19597_) == 0);
        expect(helper, queen, "no nausea yet at five minutes",
                !queen.m_21023_(MobEffects.f_19604_));

        holdInLight(queen, 8400);
        expect(helper, queen, "nausea at seven minutes", queen.m_21023_(MobEffects.f_19604_));
        expect(helper, queen, "no blindness yet at seven minutes", !queen.m_21023_(MobEffects.f_19610_));

        holdInLight(queen, 12000);
        expect(helper, queen, "blindness at ten minutes",
                amplifier(queen, MobEffects.f_19610_) == 0);
        expect(helper, queen, "the weakness is still the second level at ten minutes",
                amplifier(queen, MobEffects.f_19613_) == 1);
        expect(helper, queen, "the slowness and the nausea survive to ten minutes",
                queen.m_21023_(MobEffects.f_19597_) && queen.m_21023_(MobEffects.f_19604_));
        // holdInLight stops as soon as the countdown reaches its target; with 20-tick steps from
        // zero it lands on 12000 exactly.
        expect(helper, queen, "the countdown reached the end of the ladder",
                QueenLightSensitivity.countdownTicks(queen) == 12000);
    }

    /** The signatures of the light show no particles but keep their icons. */
    private static void verifyQuietEffects(GameTestHelper helper, ServerPlayer queen) {
        // Relies on verifyLadder having left the marker and all four debuffs on the player.
        expectQuiet(helper, queen, "the marker", marker());
        expectQuiet(helper, queen, "the weakness", MobEffects.f_19613_);
        expectQuiet(helper, queen, "the slowness", MobEffects.f_19597_);
        expectQuiet(helper, queen, "the nausea", MobEffects.f_19604_);
        expectQuiet(helper, queen, "the blindness", MobEffects.f_19610_);
    }

    /**
     * The dim band and a potion of day vision both end the light; once the potion is gone the
     * ladder starts over from zero on the next step into the light.
     */
    private static void verifyWaysOut(GameTestHelper helper, ServerPlayer queen) {
        // A single dim check must remove everything at once, with no gradual fade.
        QueenLightSensitivity.update(queen, DIM_LIGHT);
        expect(helper, queen, "the dim band takes the marker away", !queen.m_21023_(marker()));
        expect(helper, queen, "the dim band takes every debuff away",
                !queen.m_21023_(MobEffects.f_19613_) && !queen.m_21023_(MobEffects.f_19597_)
                        && !queen.m_21023_(MobEffects.f_19604_) && !queen.m_21023_(MobEffects.f_19610_));
        expect(helper, queen, "the dim band resets the countdown",
                QueenLightSensitivity.countdownTicks(queen) == 0);

        // Starting from zero after the reset, 240 checks of 20 ticks bring the countdown back to
        // 4800.
        holdInLight(queen, 4800);
        expect(helper, queen, "the countdown runs again after the reset",
                QueenLightSensitivity.countdownTicks(queen) == 4800);

        // The potion is applied while the queen still carries weakness II, so the next bright
        // check must wipe an active ladder.
        queen.m_7292_(new MobEffectInstance(HungryCraftEffects.DAY_VISION.get(), DAY_VISION_TICKS));
        QueenLightSensitivity.update(queen, BRIGHT_LIGHT);
        expect(helper, queen, "a drunk potion of day vision wipes the marker", !queen.m_21023_(marker()));
        expect(helper, queen, "a drunk potion of day vision wipes the weakness",
                !queen.m_21023_(MobEffects.f_19613_));
        expect(helper, queen, "a drunk potion of day vision resets the countdown",
                QueenLightSensitivity.countdownTicks(queen) == 0);

        // 600 calls of update in a row; the potion is never removed in between, so each call sees
        // it present.
        check(queen, BRIGHT_LIGHT, DAY_VISION_TICKS);
        expect(helper, queen, "no marker while the potion of day vision lasts", !queen.m_21023_(marker()));
        expect(helper, queen, "no countdown while the potion of day vision lasts",
                QueenLightSensitivity.countdownTicks(queen) == 0);
        expect(helper, queen, "no debuff while the potion of day vision lasts",
                !queen.m_21023_(MobEffects.f_19613_));

        // The potion is removed by hand here, without waiting for it to run out.
        queen.m_21195_(HungryCraftEffects.DAY_VISION.get());
        QueenLightSensitivity.update(queen, BRIGHT_LIGHT);
        expect(helper, queen, "the marker is back the moment the potion is gone", hasOwnMarker(queen));
        // Exactly one check after the potion is gone: 20 means the old 4800 was not resumed.
        expect(helper, queen, "the countdown starts over from zero",
                QueenLightSensitivity.countdownTicks(queen) == 20);
        expect(helper, queen, "the light starts over without a debuff", !queen.m_21023_(MobEffects.f_19613_));

        // Leaves the player clean for verifyCreative.
        QueenLightSensitivity.clear(queen);
    }

    /** A creative player is never affected, and switching to creative clears everything. */
    private static void verifyCreative(GameTestHelper helper, ServerPlayer queen) {
        // Ten bright checks in creative must not start a countdown at all.
        queen.m_143403_(GameType.CREATIVE);
        check(queen, BRIGHT_LIGHT, 10);
        expect(helper, queen, "a creative player never gains the marker", !queen.m_21023_(marker()));
        expect(helper, queen, "a creative player never gains a countdown",
                QueenLightSensitivity.countdownTicks(queen) == 0);
        expect(helper, queen, "a creative player gains no debuff of the light", !queen.m_21023_(MobEffects.f_19613_));

        queen.m_143403_(GameType.SURVIVAL);
        // The countdown starts from zero here, since the creative checks never raised it.
        holdInLight(queen, 12000);
        expect(helper, queen, "the ladder runs for a survival player", queen.m_21023_(MobEffects.f_19610_));

        queen.m_143403_(GameType.CREATIVE);
        // One check in creative, with the full ladder applied, must remove it all and reset the
        // countdown.
        QueenLightSensitivity.update(queen, BRIGHT_LIGHT);
        expect(helper, queen, "switching to creative wipes the marker and every debuff",
                !queen.m_21023_(marker()) && !queen.m_21023_(MobEffects.f_19613_)
                        && !queen.m_21023_(MobEffects.f_19597_)
                        && !queen.m_21023_(MobEffects.f_19604_) && !queen.m_21023_(MobEffects.f_19610_));
        expect(helper, queen, "switching to creative resets the countdown",
                QueenLightSensitivity.countdownTicks(queen) == 0);

        queen.m_143403_(GameType.SURVIVAL);
    }

    /**
     * Effects from other sources are left alone: neither the clear nor the ladder of the light
     * lowers, hides or removes the weakness of a potion.
     */
    private static void verifyForeignEffects(GameTestHelper helper, ServerPlayer queen) {
        // The instance is not ambient and shows particles and an icon, which sets it apart from
        // the ladder's own quiet instances.
        queen.m_7292_(new MobEffectInstance(MobEffects.f_19613_, FOREIGN_DURATION_TICKS, FOREIGN_AMPLIFIER, false, true, true));
        QueenLightSensitivity.clear(queen);

        expect(helper, queen, "a weakness of a potion survives the clear of the light",
                amplifier(queen, MobEffects.f_19613_) == FOREIGN_AMPLIFIER);
        // Ten minutes in the light over a stronger weakness of a potion: the own weaker level must not replace it.
        holdInLight(queen, 12000);
        expect(helper, queen, "a weakness of a potion is never pushed down to the level of the light",
                amplifier(queen, MobEffects.f_19613_) == FOREIGN_AMPLIFIER);
        expect(helper, queen, "the particles of a weakness of a potion are left alone",
                isVisible(queen, MobEffects.f_19613_));

        // Blindness is the ladder's last stage, so the countdown reached ten minutes despite the
        // foreign weakness.
        expect(helper, queen, "the light still reaches a player who carries a foreign effect",
                queen.m_21023_(MobEffects.f_19610_));

        QueenLightSensitivity.clear(queen);
        expect(helper, queen, "the clear of the light leaves the potion effect alone",
                amplifier(queen, MobEffects.f_19613_) == FOREIGN_AMPLIFIER);

        // Removes the potion weakness so that a later run of placeQueen starts clean.
        queen.m_21195_(MobEffects.f_19613_);
    }

    private static ServerPlayer placeQueen(ServerLevel level) {
        // An id derived from the name gives every run the same fake player profile.
        ServerPlayer spawned = FakePlayerFactory.get(level,
                new GameProfile(UUID.nameUUIDFromBytes("light_test_queen".getBytes(StandardCharsets.UTF_8)),
                        "light_test_queen"));
        // The same player is reused across runs, so drop whatever an earlier run left on it.
        QueenLightSensitivity.clear(spawned);
        // Weakness and day vision are removed by hand, on top of QueenLightSensitivity.clear, in
        // case a failed earlier run left a foreign weakness or the potion on the player.
        spawned.m_21195_(MobEffects.f_19613_);
        spawned.m_21195_(HungryCraftEffects.DAY_VISION.get());
        // Creative would block the ladder, so every run starts in survival.
        spawned.m_143403_(GameType.SURVIVAL);
        // The fake player is added to the level only when it is not already among the level's
        // players, so a reused player is not added twice.
        if (!level.m_6907_().contains(spawned)) {
            level.m_8834_(spawned);
        }
        return spawned;
    }

    /**
     * Holds the fake queen in the light until {@code ticks} are counted, giving up after
     * {@code ticks / 20 + 1} checks.
     */
    private static void holdInLight(ServerPlayer player, int ticks) {
        // One spare iteration over the expected count, so the loop always ends even if the
        // countdown stops rising. For 2380 the guard is 120 against the 119 checks needed from
        // zero.
        int guard = ticks / 20 + 1;
        // The countdown is tested before the guard, so a target already met costs no update.
        while (QueenLightSensitivity.countdownTicks(player) < ticks && guard-- > 0) {
            QueenLightSensitivity.update(player, BRIGHT_LIGHT);
        }
    }

    /**
     * Unlike holdInLight, this counts calls, not countdown ticks, and ignores the countdown
     * entirely.
     */
    private static void check(ServerPlayer player, int lightLevel, int times) {
        for (int i = 0; i < times; i++) {
            QueenLightSensitivity.update(player, lightLevel);
        }
    }

    private static void expect(GameTestHelper helper, ServerPlayer player, String what, boolean condition) {
        // A failing condition fails the test with the message and the whole state, so the log
        // shows every effect at the moment of failure.
        if (!condition) {
            helper.m_177284_("LIGHT-SENSITIVITY: " + what + " | state: " + state(player));
        }
    }

    /** A signature of the light shows no particles but keeps its icon. */
    private static void expectQuiet(GameTestHelper helper, ServerPlayer player, String what, MobEffect effect) {
        // A missing effect fails before its flags are read, which avoids dereferencing null.
        MobEffectInstance instance = player.m_21124_(effect);
        expect(helper, player, what + " of the light is on the player", instance != null);
        if (instance != null) {
            expect(helper, player, what + " of the light shows no particles", !instance.m_19572_());
            expect(helper, player, what + " of the light still shows its icon", instance.m_19575_());
        }
    }

    /** The own marker is not ambient, shows no particles and keeps its icon. */
    private static boolean hasOwnMarker(ServerPlayer player) {
        MobEffectInstance instance = player.m_21124_(marker());
        // Not ambient, no particles and an icon: the flags tell the light's own marker apart from
        // an instance with other settings.
        return instance != null && !instance.m_19571_()
                && !instance.m_19572_() && instance.m_19575_();
    }

    private static MobEffect marker() {
        return HungryCraftEffects.LIGHT_SENSITIVITY.get();
    }

    private static int amplifier(ServerPlayer player, MobEffect effect) {
        MobEffectInstance instance = player.m_21124_(effect);
        // Only the level is compared, so an absent effect yields NO_EFFECT and can never match 0
        // or 1.
        return instance == null ? NO_EFFECT : instance.m_19564_();
    }

    private static boolean isVisible(ServerPlayer player, MobEffect effect) {
        MobEffectInstance instance = player.m_21124_(effect);
        // True only when the effect is present and shows particles.
        return instance != null && instance.m_19572_();
    }

    private static String state(ServerPlayer player) {
        // Gathers the countdown and five effects into one line for failure messages and the final
        // log.
        return "countdown=" + QueenLightSensitivity.countdownTicks(player)
                + " marker=" + describe(player, marker())
                + " weakness=" + describe(player, MobEffects.f_19613_)
                + " slowness=" + describe(player, MobEffects.f_19597_)
                + " nausea=" + describe(player, MobEffects.f_19604_)
                + " blindness=" + describe(player, MobEffects.f_19610_);
    }

    private static String describe(ServerPlayer player, MobEffect effect) {
        MobEffectInstance instance = player.m_21124_(effect);
        if (instance == null) {
            return "none";
        }
        // Duration is included, unlike in the checks, to help read a failure.
        return "amplifier=" + instance.m_19564_() + " duration=" + instance.m_19557_()
                + " particles=" + instance.m_19572_() + " icon=" + instance.m_19575_();
    }
}
