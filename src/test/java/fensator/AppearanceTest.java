/*
 * Tests appearance choice through a running Game. Commands are typed as strings and their output
 * text is checked, and a C2SAppearancePacket is sent through HungryCraftNetwork to buy a beast
 * skin at the throne. Each test gets its own Game from Game.start in start and ends it in stop,
 * and reads the results from PlayerAppearance, QueenBeastState and Souls on the ServerPlayer.
 */
package fensator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import fensator.appearance.PlayerAppearance;
import fensator.beast.QueenBeastState;
import fensator.network.C2SAppearancePacket;
import fensator.network.HungryCraftNetwork;
import fensator.soul.Souls;

/** Appearance: the player skin and beast skin commands, buying and choosing a beast skin on the throne. */
class AppearanceTest {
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
    void thePlayerSkinCommandChoosesAmongTheThreeAppearances() {
        // Skin 3 is accepted and gives NEWBIE. Skin 4 is rejected, and either message form counts,
        // so the test does not depend on the exact wording of the range error.
        game.command("/hungrycraft queen playerskin 3");
        assertEquals(PlayerAppearance.NEWBIE, PlayerAppearance.selected(queen));
        String out = game.command("/hungrycraft queen playerskin 4");
        assertTrue(out.contains("Incorrect argument") || out.contains("must not be more"), out);
        // The rejected command leaves the earlier choice in place.
        assertEquals(PlayerAppearance.NEWBIE, PlayerAppearance.selected(queen));
    }

    @Test
    void aBeastSkinIsBoughtOnTheThroneThenChosenByTheCommand() {
        // Before any purchase the command refuses skin 2, so the command on its own cannot unlock
        // a skin.
        String refused = game.command("/hungrycraft queen beastskin 2");
        assertTrue(refused.contains("Unknown or locked beast skin"), refused);
        BlockPos core = game.throne();
        // The third test shows 1000 souls left after this same m_6756_(100) followed by failed
        // purchases. Here, after the purchase the count is 0, so buying skin 2 spent all 1000.
        queen.m_6756_(100);
        HungryCraftNetwork.sendToServer(new C2SAppearancePacket(core, 1, 2));
        assertEquals(0, Souls.getSouls(queen));
        // The selected skin is still 1 after the purchase and becomes 2 only through the command,
        // so buying unlocks a skin without selecting it.
        assertEquals(1, QueenBeastState.skinOf(queen));
        game.command("/hungrycraft queen beastskin 2");
        assertEquals(2, QueenBeastState.skinOf(queen));
    }

    @Test
    void aSkinCannotBeBoughtWithoutTheSoulsOrAwayFromTheThrone() {
        queen.m_6756_(100);
        // The first attempt uses the player's own position instead of the throne, and the second
        // asks for skin 3 at the throne. Souls staying at 1000 and skin 3 staying locked show that
        // both attempts were refused.
        HungryCraftNetwork.sendToServer(new C2SAppearancePacket(queen.m_20183_(), 1, 2));
        BlockPos core = game.throne();
        HungryCraftNetwork.sendToServer(new C2SAppearancePacket(core, 1, 3));
        assertEquals(1000, Souls.getSouls(queen));
        assertTrue(game.command("/hungrycraft queen beastskin 3").contains("Unknown or locked beast skin"));
    }
}
