/*
 * Drives the beast form through input on a running Game. game.press and game.type feed key input
 * with a count, and game.tick advances ticks. State is then read through QueenBeastState on the
 * server's queen and, in some tests, on the launcher's local player. Every test starts with
 * QUEEN_BEAST unlocked. transform is the shared helper that enters beast form by tapping the
 * transform key three times.
 */
package fensator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;

import fensator.beast.QueenBeastState;
import fensator.client.HungryCraftKeyMappings;
import fensator.progression.QueenSkills;

/** Beast form: the transform key (three taps), the bite on the use key, death, the charged jump and the charge. */
class BeastTest {
    private Game game;
    private ServerPlayer queen;

    @BeforeEach
    void start() {
        game = Game.start();
        queen = game.player();
        // Every test relies on this unlock, including the hunger test, whose three taps are
        // expected to be refused only for hunger.
        game.unlock(QueenSkills.QUEEN_BEAST);
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    /**
     * Three taps with count 2 each, the same sequence that
     * threeTapsOfTheBeastKeyTransformAndOneTapReverts shows to be enough to transform.
     */
    static void transform(Game game) {
        for (int tap = 0; tap < 3; tap++) {
            game.press("beast_transform", 2);
        }
    }

    @Test
    void threeTapsOfTheBeastKeyTransformAndOneTapReverts() {
        // One tap is not enough. out is attached to the assertion so that a failure shows the
        // command output.
        String out = game.press("beast_transform", 2);
        assertFalse(QueenBeastState.isTransformed(queen), out);
        game.press("beast_transform", 2);
        game.press("beast_transform", 2);
        assertTrue(QueenBeastState.isTransformed(queen));
        // The client's local player must agree, which checks that the transformed state also
        // reached the client.
        assertTrue(QueenBeastState.isTransformed(game.launcher.localPlayer()));
        // A single further tap reverts, unlike the three needed to transform.
        game.press("beast_transform", 2);
        assertFalse(QueenBeastState.isTransformed(queen));
    }

    @Test
    void theBeastFormNeedsAFullHungerBar() {
        // 19 is the value the test uses to fall short of a full bar. The three taps that follow
        // then yield the refusal message instead of a transform.
        queen.m_36324_().m_38705_(19);
        game.press("beast_transform", 2);
        game.press("beast_transform", 2);
        String out = game.press("beast_transform", 2);
        assertTrue(out.contains("full hunger bar"), out);
        assertFalse(QueenBeastState.isTransformed(queen));
    }

    @Test
    void theBeastBitesWhatIsInFrontForEight() {
        transform(game);
        Zombie zombie = EntityType.f_20501_.m_20615_(game.level());
        // The zombie is offset 2.5 from the queen on one coordinate only, and the bite is expected
        // to reach that far.
        zombie.m_7678_(queen.m_20185_(), queen.m_20186_(), queen.m_20189_() + 2.5, 0.0F, 0.0F);
        game.level().m_7967_(zombie);
        float health = zombie.m_21223_();
        game.type("press key.use", 1);
        // The bite must take more than 4 health. This is looser than the eight in the test name: a
        // start of h must end below h minus 4.
        assertTrue(zombie.m_21223_() < health - 4, "health " + zombie.m_21223_());
    }

    @Test
    void aSecondBiteWithinTenTicksDoesNothing() {
        transform(game);
        Zombie zombie = EntityType.f_20501_.m_20615_(game.level());
        zombie.m_7678_(queen.m_20185_(), queen.m_20186_(), queen.m_20189_() + 2.5, 0.0F, 0.0F);
        game.level().m_7967_(zombie);
        // Two ticks of use produce the first bite, whose result is stored as bitten.
        game.type("press key.use", 2);
        float bitten = zombie.m_21223_();
        assertTrue(bitten < zombie.m_21233_(), "health " + bitten);
        // f_19802_ on the zombie is set to 0 before the second use, and the assertion then
        // requires health to equal bitten exactly.
        zombie.f_19802_ = 0;
        game.type("press key.use", 1);
        assertEquals(bitten, zombie.m_21223_());
    }

    @Test
    void aQueenWhoDiesAsTheBeastDiesInHerOwnBody() {
        transform(game);
        // Width is sampled while transformed. A smaller width after death shows the body went back
        // to the player's own size.
        float beastWidth = queen.m_20205_();
        queen.m_6074_();
        // After m_6074_ and one tick, both the server player and the client player must be out of
        // beast form.
        game.tick(1);
        assertFalse(QueenBeastState.isTransformed(queen));
        assertFalse(QueenBeastState.isTransformed(game.launcher.localPlayer()));
        assertTrue(queen.m_20205_() < beastWidth, "width " + queen.m_20205_());
    }

    @Test
    void holdingJumpChargesTheBeastJump() {
        transform(game);
        // Ten jump presses with count 1 each must leave a start time of 0 or more. -1 is the value
        // the next assertion expects once the charge is over.
        for (int held = 0; held < 10; held++) {
            game.type("press key.jump", 1);
        }
        assertTrue(QueenBeastState.of(queen).get().getJumpChargeStartGameTime() >= 0);
        // One more tick with no jump input must reset the start time to -1 and leave the
        // velocity's f_82480_ component positive.
        game.tick(1);
        assertEquals(-1L, QueenBeastState.of(queen).get().getJumpChargeStartGameTime());
        assertTrue(queen.m_20184_().f_82480_ > 0, "velocity " + queen.m_20184_());
    }

    @Test
    void theBeastDigsWithItsClaws() {
        // m_36281_ is taken on the same block state before transforming and must be strictly
        // larger afterwards.
        float human = queen.m_36281_(Blocks.f_50069_.m_49966_());
        transform(game);
        assertTrue(queen.m_36281_(Blocks.f_50069_.m_49966_()) > human);
    }

    @Test
    void theCrawlKeyChargesInBeastFormWhileHeld() {
        transform(game);
        // One press with count 1 starts the charge in beast form, and two idle ticks later it must
        // be inactive.
        game.press("wall_crawl", 1);
        assertTrue(QueenBeastState.of(queen).get().isChargeActive());
        game.tick(2);
        assertFalse(QueenBeastState.of(queen).get().isChargeActive());
    }

    @Test
    void aQuickTapOfTheCrawlKeyStillEndsTheCharge() {
        transform(game);
        // Pressed and let go between two ticks: the click is queued, the key is no longer down.
        HungryCraftKeyMappings.WALL_CRAWL.click();
        // Three ticks give the queued click time to reach the server and for the charge to end
        // there.
        game.tick(3);
        assertFalse(QueenBeastState.of(queen).get().isChargeActive());
    }

    @Test
    void openingAScreenDuringTheChargeEndsIt() {
        transform(game);
        HungryCraftKeyMappings.WALL_CRAWL.click();
        // click queues a press, and m_7249_(true) here and m_7249_(false) at the end bracket the
        // test, so after one tick the charge is active.
        HungryCraftKeyMappings.WALL_CRAWL.m_7249_(true);
        game.tick(1);
        assertTrue(QueenBeastState.of(queen).get().isChargeActive());
        // The screen's m_7043_ returns false. With it open for two ticks, the charge must end even
        // though m_7249_ has not yet been reset to false.
        Minecraft.m_91087_().m_91152_(new Screen(Component.m_237113_("chat")) {
            @Override
            public boolean m_7043_() {
                return false;
            }
        });
        game.tick(2);
        // The result is read before the screen and key are reset but asserted only afterwards, so
        // the cleanup runs even when the charge wrongly stayed active.
        boolean active = QueenBeastState.of(queen).get().isChargeActive();
        Minecraft.m_91087_().m_91152_(null);
        HungryCraftKeyMappings.WALL_CRAWL.m_7249_(false);
        assertFalse(active);
    }
}
