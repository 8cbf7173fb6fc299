/*
 * Checks what loading the mod sets up. Its reload listeners have read the level ladder, the soul
 * shop and the skill tree, and a new world begins at midnight. The queen's silk reaches her client
 * at login, and a bad command argument returns the dispatcher's error text.
 */
package fensator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;

import fensator.player.QueenSilk;
import fensator.progression.ProgressionDefinitions;
import fensator.progression.SkillNodes;
import fensator.progression.SoulShop;

/** The mod loaded by the launcher: its data read by its reload listeners, the queen synced at login, the command errors. */
class StartTest {
    private Game game;

    @BeforeEach
    void start() {
        game = Game.start();
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    @Test
    void theReloadListenersReadTheLadderTheSoulShopAndTheWholeSkillTree() {
        assertEquals(200, ProgressionDefinitions.current().maxLevel());
        assertTrue(SoulShop.find(new ResourceLocation("spiderqueen_hungrycraft", "spider_egg")).isPresent());
        // 22 skill node definitions are expected, and the named game test then checks the tree in
        // full.
        assertEquals(22, SkillNodes.definitions().size());
        game.gameTest("skillprogressiongametest.thetreeholdsthenofficialnodes");
    }

    @Test
    void aNewWorldStartsAtMidnight() {
        long time = game.level().m_46468_();
        // 18000 is midnight, and the 20 tick window allows for ticks run during start-up.
        assertTrue(time >= 18000 && time < 18020, "day time " + time);
    }

    @Test
    void theQueenIsSyncedToHerClientAtLogin() {
        assertTrue(QueenSilk.clientIsQueen());
        assertEquals(QueenSilk.getSilkAmount(game.player()), QueenSilk.clientAmount());
    }

    @Test
    void aMistypedCommandAnswersWithTheDispatchersError() {
        String out = game.command("/hungrycraft soulfire ball_explodes maybe");
        // The marker points at where the argument failed to parse.
        assertTrue(out.contains("<--[HERE]"), out);
    }
}
