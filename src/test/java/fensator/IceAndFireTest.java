/*
 * Runs Ice and Fire scenarios on a game started with that mod. The debug probe spawns and revives
 * a bone dragon, and the fourth covenant key raises a soulfire dragon. Named game tests cover the
 * orb, the sigil, riding and dragon orders. Each test gets a fresh game from the before-each hook,
 * and the after-each hook stops it.
 */
package fensator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import fensator.progression.QueenSkills;
import fensator.soulfire.SoulfireDragonEntity;

/** Ice and Fire present (in a JVM of its own): the bone dragon, Necromancy IV and the soulfire dragon. */
class IceAndFireTest {
    private Game game;

    @BeforeEach
    void start() {
        // The extra arguments load Ice and Fire next to this mod, and every test below relies on
        // it being there.
        game = Game.start("--with", "iceandfire");
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    @Test
    void theProbeSpawnsABoneDragonAndRevivesIt() {
        String spawned = game.command("/hungrycraft debug iaf spawn_bone_dragon fire");
        assertTrue(spawned.contains("spawned iceandfire:fire_dragon"), spawned);
        String revived = game.command("/hungrycraft debug iaf revive");
        assertTrue(revived.contains("revived=true"), revived);
    }

    @Test
    void theFourthCovenantKeyRaisesTheBoneDragonAheadAsASoulfireDragon() {
        // A bone dragon must already lie in the world for the key to have something to raise, and
        // exactly one soulfire dragon is expected afterwards.
        game.command("/hungrycraft debug iaf spawn_bone_dragon fire");
        game.unlock(QueenSkills.NECROMANCY_IV);
        String out = game.press("necromancy_iv", 1);
        assertEquals(1, game.entities(SoulfireDragonEntity.class).size(), out);
    }

    @Test
    void theOrbTakesInTheOwnersDragon() {
        // Hands the scenario to a game test picked by its lowercase name, so this test passes or
        // fails with that scenario.
        game.gameTest("soulfireorbgametest.theownertakesherowndragonin");
    }

    @Test
    void theSigilKeepsTheOwnersDragonForGood() {
        game.gameTest("soulfirepermanentcontractgametest.theownerkeepsherowndragonforgood");
    }

    @Test
    void onlyTheRiderSteersTheDragon() {
        game.gameTest("soulfireridingflightgametest.onlyactualdrivercontrols");
    }

    @Test
    void aNewOrderReplacesTheDragonsOldOne() {
        game.gameTest("soulfiredragongametest.anewcommanddropstheonebeforeit");
    }
}
