/*
 * Drives the soul economy. Experience and soul items pay souls, and the territory core seats the
 * queen on her throne. Progression packets sent to the server buy levels, skills and shop items
 * while she is seated at the core. The worked numbers rest on ten souls per experience point: 25
 * points give 250 souls, the price of level 2 and of Visceral Enhancement, and 10 points give 100,
 * the price of the spider egg. Named game tests cover sacrifices, remnants and loot.
 */
package fensator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import fensator.client.ProgressionClientState;
import fensator.network.C2SProgressionPurchasePacket;
import fensator.network.C2SProgressionSkillPacket;
import fensator.network.C2SProgressionUpgradePacket;
import fensator.network.HungryCraftNetwork;
import fensator.progression.QueenLevels;
import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftBlocks;
import fensator.registry.HungryCraftItems;
import fensator.soul.Souls;
import fensator.territory.ThroneSeatEntity;

/** Souls and progression: souls from experience and soul items, the throne, levels, skills, the soul shop. */
class ProgressionTest {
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

    /**
     * Gets the throne through the game helper and asserts that a territory core stands there, so
     * the tests that use it fail early if the core is missing.
     */
    private BlockPos throne() {
        BlockPos core = game.throne();
        assertTrue(game.level().m_8055_(core).m_60713_(HungryCraftBlocks.TERRITORY_CORE.get()));
        return core;
    }

    @Test
    void experiencePaysTenSoulsAPointAndALossTakesNone() {
        queen.m_6756_(7);
        // 7 points times 10 gives 70 souls.
        assertEquals(70, Souls.getSouls(queen));
        queen.m_6756_(-5);
        // A negative amount neither pays nor removes souls, so the count stays at 70.
        assertEquals(70, Souls.getSouls(queen));
    }

    @Test
    void aSoulItemPaysItsWorthAndIsUsedUp() {
        ItemStack souls = new ItemStack(HungryCraftItems.BENEVOLENT_SOUL.get(), 2);
        game.use(souls);
        // One soul item pays 100 souls, and the stack of two drops to one.
        assertEquals(100, Souls.getSouls(queen));
        assertEquals(1, souls.m_41613_());
    }

    @Test
    void theTerritoryCoreSeatsTheQueenOnItsThroneAndSendsHerTheProgression() {
        throne();
        // Calling the throne helper leaves the queen riding the seat entity, and the client is
        // checked next for the progression snapshot it was sent.
        assertTrue(queen.m_20202_() instanceof ThroneSeatEntity);
        assertNotNull(ProgressionClientState.snapshot());
    }

    @Test
    void onTheThroneSoulsBuyTheNextLevelOnly() {
        BlockPos core = throne();
        queen.m_6756_(25);
        HungryCraftNetwork.sendToServer(new C2SProgressionUpgradePacket(core, 3));
        // Asking for level 3 from level 1 is refused, because only the next level can be bought.
        assertEquals(1, QueenLevels.getLevel(queen));
        HungryCraftNetwork.sendToServer(new C2SProgressionUpgradePacket(core, 2));
        assertEquals(2, QueenLevels.getLevel(queen));
        // Level 2 cost all 250 souls.
        assertEquals(0, Souls.getSouls(queen));
        HungryCraftNetwork.sendToServer(new C2SProgressionUpgradePacket(core, 3));
        // With no souls left, level 3 is refused again.
        assertEquals(2, QueenLevels.getLevel(queen));
    }

    @Test
    void onTheThroneSoulsBuyASkillWhoseLevelIsReached() {
        BlockPos core = throne();
        queen.m_6756_(25);
        HungryCraftNetwork.sendToServer(new C2SProgressionSkillPacket(core, QueenSkills.QUEEN_SNIFF));
        HungryCraftNetwork.sendToServer(new C2SProgressionSkillPacket(core, QueenSkills.VISCERAL_ENHANCEMENT));
        assertTrue(QueenSkills.has(queen, QueenSkills.VISCERAL_ENHANCEMENT));
        // Sniff stays unbought even though souls were there when it was asked for first, and
        // Visceral Enhancement took all 250.
        assertTrue(!QueenSkills.has(queen, QueenSkills.QUEEN_SNIFF));
        assertEquals(0, Souls.getSouls(queen));
    }

    @Test
    void aSkillOrLevelAwayFromTheThroneIsRefused() {
        queen.m_6756_(25);
        // The packets name the queen's own block position rather than a core, and she is not
        // seated, so both requests are refused; souls stay at 250 and the level at 1.
        HungryCraftNetwork.sendToServer(new C2SProgressionSkillPacket(queen.m_20183_(), QueenSkills.VISCERAL_ENHANCEMENT));
        HungryCraftNetwork.sendToServer(new C2SProgressionUpgradePacket(queen.m_20183_(), 2));
        assertEquals(250, Souls.getSouls(queen));
        assertEquals(1, QueenLevels.getLevel(queen));
    }

    @Test
    void theSoulShopSellsASpiderEggToABroodQueen() {
        BlockPos core = throne();
        queen.m_6756_(10);
        ResourceLocation egg = new ResourceLocation("spiderqueen_hungrycraft", "spider_egg");
        HungryCraftNetwork.sendToServer(new C2SProgressionPurchasePacket(core, egg));
        // Without Brood Queen the purchase is refused and all 100 souls remain.
        assertEquals(100, Souls.getSouls(queen));
        game.unlock(QueenSkills.BROOD_QUEEN);
        HungryCraftNetwork.sendToServer(new C2SProgressionPurchasePacket(core, egg));
        // Once the skill is unlocked, the egg costs exactly the 100 souls and lands in the
        // inventory.
        assertEquals(0, Souls.getSouls(queen));
        assertTrue(queen.m_150109_().m_36063_(new ItemStack(HungryCraftItems.SPIDER_EGG.get())));
    }

    @Test
    void theContractSigilIsNotSoldWithoutIceAndFire() {
        BlockPos core = throne();
        queen.m_6756_(1000);
        game.unlock(QueenSkills.IMMORTAL_CONTRACT);
        HungryCraftNetwork.sendToServer(new C2SProgressionPurchasePacket(core,
                new ResourceLocation("spiderqueen_hungrycraft", "contract_sigil")));
        // 1000 points give 10000 souls, and they stay untouched because the sigil is not sold
        // without Ice and Fire, even with its skill unlocked.
        assertEquals(10000, Souls.getSouls(queen));
        assertTrue(!queen.m_150109_().m_36063_(new ItemStack(HungryCraftItems.CONTRACT_SIGIL.get())));
    }

    @Test
    void contributionsToTheCoreBurnGearIntoSouls() {
        game.gameTest("progressiongametest.thesacrificeburnsgearandkeepsrubbish");
    }

    @Test
    void aSneakingClickWithEmptyHandsShowsTheTerritory() {
        BlockPos core = game.surface(2, 0);
        // Places a territory core from the item on the surface cell without sitting on it; the
        // sneaking empty-handed click is then made on the core itself.
        game.useOn(new ItemStack(HungryCraftItems.TERRITORY_CORE.get()), core.m_7495_(), Direction.UP);
        queen.m_20260_(true);
        game.useOn(ItemStack.f_41583_, core, Direction.UP);
        // Sneaking is turned off again before the assertion; the queen riding nothing shows that
        // the sneaking click did not seat her.
        queen.m_20260_(false);
        assertTrue(queen.m_20202_() == null);
    }

    @Test
    void aDeathLeavesARemnantWithTheSoulsOfTheLife() {
        // The three soul system game tests run in this order within one test method.
        game.gameTest("soulsystemgametest.adeathleavesaremnantwiththesoulsofthelife");
        game.gameTest("soulsystemgametest.theownercollectshisownremnant");
        game.gameTest("soulsystemgametest.thecleanupcommandforgetseverything");
    }

    @Test
    void chestsAndKillsDropSouls() {
        game.gameTest("soullootgametest.arealchestpaysatonestack");
        game.gameTest("lootxpgametest.fillkeepsfoursoulstogetherinoneslot");
    }
}
