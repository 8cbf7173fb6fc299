/*
 * Covers the soulfire skill keys, the soulfire commands and the soulfire items on a game without
 * Ice and Fire. Each key test unlocks its skill, presses the key and counts the entities or items
 * it produced, and without the skill no key produces anything. The commands are sent through the
 * game helper and judged by the text they answer. The items that need Ice and Fire must fail when
 * used.
 */
package fensator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ItemStack;

import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftEffects;
import fensator.registry.HungryCraftItems;
import fensator.soulfire.skill.SoulfireBallExplosion;
import fensator.soulfire.skill.SoulfireBallProjectile;
import fensator.soulfire.skill.SoulfireBladeProjectile;
import fensator.soulfire.skill.SoulfireSkillHandler;
import fensator.soulfire.skill.SoulfireSteed;

/** Soulfire: the four skill keys, the soulfire commands, the soulfire items. */
class SoulfireTest {
    private Game game;
    private ServerPlayer queen;

    @BeforeEach
    void start() {
        game = Game.start();
        queen = game.player();
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    @Test
    void theBallKeyThrowsASoulfireBallForHunger() {
        game.unlock(QueenSkills.SOULFIRE_BALL);
        // Food is read before the press so that the hunger cost shows as a drop.
        int food = queen.m_36324_().m_38702_();
        game.press("soulfire_ball", 1);
        assertEquals(1, game.entities(SoulfireBallProjectile.class).size());
        assertTrue(queen.m_36324_().m_38702_() < food);
    }

    @Test
    void theBladeKeyThrowsASoulfireBlade() {
        game.unlock(QueenSkills.SOULFIRE_BLADE);
        game.press("soulfire_blade", 1);
        assertEquals(1, game.entities(SoulfireBladeProjectile.class).size());
    }

    @Test
    void theSteedKeyCallsASteedUnderTheQueenOnceInTwentySeconds() {
        game.unlock(QueenSkills.SOULFIRE_STEED);
        game.press("soulfire_steed", 1);
        assertEquals(1, game.entities(SoulfireSteed.class).size());
        // The steed is spawned and the queen is put straight on it.
        assertTrue(queen.m_20202_() instanceof SoulfireSteed);
        queen.m_8127_();
        // After she dismounts and two ticks pass, a second press within the twenty seconds must
        // not seat her again.
        game.tick(2);
        String out = game.press("soulfire_steed", 1);
        assertTrue(queen.m_20202_() == null, out);
    }

    @Test
    void theLongswordKeyPutsOneLongswordInAnEmptyHand() {
        game.unlock(QueenSkills.SOULFIRE_LONGSWORD);
        game.press("soulfire_longsword", 1);
        // The first press puts the longsword in the main hand.
        assertTrue(queen.m_21205_().m_150930_(HungryCraftItems.SOULFIRE_LONGSWORD.get()));
        game.press("soulfire_longsword", 1);
        // A second press must not fill the off hand, so she holds only one longsword at a time.
        assertTrue(queen.m_21206_().m_41619_());
    }

    @Test
    void theLongswordNeedsAnEmptyHand() {
        game.unlock(QueenSkills.SOULFIRE_LONGSWORD);
        queen.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42398_));
        // Both hands are filled so that no hand is empty.
        queen.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42398_));
        int food = queen.m_36324_().m_38702_();
        game.press("soulfire_longsword", 1);
        assertFalse(SoulfireSkillHandler.holdsLongsword(queen));
        // The refused cast costs no hunger.
        assertEquals(food, queen.m_36324_().m_38702_());
    }

    @Test
    void withoutTheSkillTheSoulfireKeysCastNothing() {
        game.press("soulfire_ball", 1);
        game.press("soulfire_blade", 1);
        game.press("soulfire_steed", 1);
        game.press("soulfire_longsword", 1);
        assertTrue(game.entities(SoulfireBallProjectile.class).isEmpty());
        assertTrue(game.entities(SoulfireBladeProjectile.class).isEmpty());
        assertTrue(game.entities(SoulfireSteed.class).isEmpty());
        // An empty main hand shows that no longsword was handed out either.
        assertTrue(queen.m_21205_().m_41619_());
    }

    @Test
    void theBallExplodesCommandReadsAndSetsTheWorldSetting() {
        game.command("/hungrycraft soulfire ball_explodes false");
        // The setting is read from the server-wide object after the first command stored false.
        assertFalse(SoulfireBallExplosion.get(game.launcher.server()).ballExplodes());
        String off = game.command("/hungrycraft soulfire ball_explodes");
        game.command("/hungrycraft soulfire ball_explodes true");
        assertTrue(SoulfireBallExplosion.get(game.launcher.server()).ballExplodes());
        String on = game.command("/hungrycraft soulfire ball_explodes");
        // The query answer must name the setting and differ between the false and the true state,
        // which is all the test asks of its text.
        assertTrue(off.contains("Soulfire balls explode") && !on.equals(off), off + on);
    }

    @Test
    void theOrbPreviewCommandPutsTheCastPoseOnAndOff() {
        // Start answers with a 60 second cast pose and applies its effect.
        assertTrue(game.command("/orbpreview start").contains("cast pose on (60s)"));
        assertTrue(queen.m_21023_(HungryCraftEffects.CAST_POSE.get()));
        game.command("/orbpreview orbit");
        assertTrue(queen.m_21023_(HungryCraftEffects.CAST_ORBIT.get()));
        // The orbit subcommand toggles, so a second call removes the effect.
        game.command("/orbpreview orbit");
        assertFalse(queen.m_21023_(HungryCraftEffects.CAST_ORBIT.get()));
        game.command("/orbpreview stop");
        assertFalse(queen.m_21023_(HungryCraftEffects.CAST_POSE.get()));
        // An unknown subcommand gets the dispatcher's argument error.
        assertTrue(game.command("/orbpreview bogus").contains("Incorrect argument"));
    }

    @Test
    void theContractCommandsNeedIceAndFire() {
        // A random id matches no contract, yet the answer is still the Ice and Fire message.
        String id = UUID.randomUUID().toString();
        assertTrue(game.command("/hungrycraft contract recover " + id).contains("This needs Ice and Fire."));
        assertTrue(game.command("/hungrycraft contract terminate " + id).contains("This needs Ice and Fire."));
    }

    @Test
    void theContractSigilAndTheOrbRefuseWithoutIceAndFire() {
        assertEquals(InteractionResult.FAIL, game.use(new ItemStack(HungryCraftItems.CONTRACT_SIGIL.get())));
        // Both items return FAIL when used without Ice and Fire.
        assertEquals(InteractionResult.FAIL, game.use(new ItemStack(HungryCraftItems.SOULFIRE_ORB.get())));
    }

    @Test
    void theSoulfireFlintAndSteelLightsATemporarySoulfire() {
        game.gameTest("soulfireflintandsteelgametest.theflintandsteelworksinarealplayerhand");
        // The two game tests run in turn: the first checks the lighting and the second that the
        // fire goes out.
        game.gameTest("temporarysoulfiregametest.goesoutafteritslifetime");
    }

    @Test
    void soulfireBurnsAndWaterEndsIt() {
        game.gameTest("soulfireburninggametest.azombieburnswithsoulfire");
        game.gameTest("soulfireburninggametest.waterendsit");
    }

    @Test
    void theSoulfireDiagnosticCapturesAroundAConflict() {
        game.gameTest("soulfirediagnosticgametest.capturekeepstwosecondsbeforeandthreeafter");
    }
}
