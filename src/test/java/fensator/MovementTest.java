/*
 * Checks wall crawling and the spider hook on a plain game. The wall crawl key is a toggle whose
 * state must agree on the server player and on the client's local player. A respawn leaves it off,
 * and riding keeps it from turning on. The hook rod is used twice to check that a second use works
 * the hook already out rather than throwing another.
 */
package fensator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import fensator.hook.SpiderHookEntity;
import fensator.movement.SimpleWallClimbController;
import fensator.registry.HungryCraftItems;

/** Wall crawl and the spider hook. */
class MovementTest {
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
    void theWallCrawlKeyTurnsCrawlingOnAndOff() {
        String on = game.press("wall_crawl", 1);
        assertTrue(on.contains("Wall crawl on."), on);
        assertTrue(SimpleWallClimbController.isEnabled(game.player()));
        // The press reaches the client side too, so the local player's flag is checked alongside
        // the server's.
        assertTrue(SimpleWallClimbController.isEnabled(game.launcher.localPlayer()));
        String off = game.press("wall_crawl", 1);
        assertTrue(off.contains("Wall crawl off."), off);
        assertFalse(SimpleWallClimbController.isEnabled(game.player()));
    }

    @Test
    void aRespawnLeavesCrawlingOffOnBothSides() {
        game.press("wall_crawl", 1);
        // The queen dies here, and respawn returns a new server player, so the later check reads
        // that new object rather than the old one.
        game.player().m_6074_();
        ServerPlayer respawned = game.launcher.server().m_6846_().respawn(game.player(), false);
        // One tick lets the respawn reach the client before its flag is read.
        game.tick(1);
        assertFalse(SimpleWallClimbController.isEnabled(respawned));
        assertFalse(SimpleWallClimbController.isEnabled(game.launcher.localPlayer()));
    }

    @Test
    void aRidingQueenCannotCrawl() {
        Mob pig = EntityType.f_20510_.m_20615_(game.level());
        pig.m_7678_(game.player().m_20185_(), game.player().m_20186_(), game.player().m_20189_(), 0.0F, 0.0F);
        game.level().m_7967_(pig);
        // Mounting must succeed first, or the crawl refusal below would prove nothing.
        assertTrue(game.player().m_7998_(pig, true));
        String out = game.press("wall_crawl", 1);
        assertFalse(SimpleWallClimbController.isEnabled(game.player()), out);
    }

    @Test
    void theSpiderHookIsThrownAndASecondClickWorksTheHookThatIsOut() {
        ItemStack rod = new ItemStack(HungryCraftItems.SPIDER_HOOK.get());
        game.use(rod);
        assertEquals(1, game.entities(SpiderHookEntity.class).size());
        game.use(rod);
        game.tick(1);
        // The check is at most one rather than exactly one: the second use may reel the hook in
        // and remove it, but it must not add another.
        assertTrue(game.entities(SpiderHookEntity.class).size() <= 1);
    }
}
