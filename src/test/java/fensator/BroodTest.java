/*
 * Drives the brood features through a running game, with the player as the queen. Each test
 * hatches or spawns her spiders by using items on the ground beside her. Then it commands them by
 * holding the scepter and sending the packets or key presses the client would send. Selection
 * boxes and scepter clicks go through HungryCraftNetwork and keys through Game.press. Several
 * checks are handed to named GameTests run with /test run. The only state the tests share is the
 * game and queen fields, which are rebuilt before every test.
 */
package fensator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import fensator.brood.BroodSpiderEntity;
import fensator.brood.DrownedSpiderEntity;
import fensator.brood.ImpSpiderEntity;
import fensator.brood.InfestedSteveEntity;
import fensator.brood.SpiderEggBlockEntity;
import fensator.brood.SpiderMatriarchEntity;
import fensator.brood.SpiderOrderMode;
import fensator.network.C2SQueenScepterUsePacket;
import fensator.network.C2SSelectionBoxPacket;
import fensator.network.HungryCraftNetwork;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;

/** Brood: spawn eggs, the spider egg, selecting and ordering with the scepter, and the brood's GameTests. */
class BroodTest {
    /**
     * Started before every test and stopped after it, so no spider, egg, selection or order mode
     * carries over from one test to the next.
     */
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
     * Derived from the surface at the queen's own column; every egg and item below is used on the
     * UP face of a block offset from this one.
     */
    private BlockPos ground() {
        return game.surface(0, 0).m_7495_();
    }

    /**
     * Takes the first brood spider listed, which relies on the fresh world holding no other brood
     * spider when the spawn egg is used two blocks along x.
     */
    private BroodSpiderEntity spawnSpider() {
        game.useOn(new ItemStack(HungryCraftItems.BROOD_SPIDER_SPAWN_EGG.get()), ground().m_7918_(2, 0, 0), Direction.UP);
        return game.entities(BroodSpiderEntity.class).get(0);
    }

    /**
     * Both the server player and the launcher's local client player get a scepter, the local one a
     * separate stack, so the side where key presses start and the side where the packets land both
     * find it in the main hand.
     */
    private void holdScepter() {
        ItemStack scepter = new ItemStack(HungryCraftItems.QUEEN_SCEPTER.get());
        queen.m_21008_(InteractionHand.MAIN_HAND, scepter);
        game.launcher.localPlayer().m_21008_(InteractionHand.MAIN_HAND, scepter.m_41777_());
    }

    @Test
    void aSpawnEggGivesTheQueenAFollowingSpider() {
        BroodSpiderEntity spider = spawnSpider();
        assertTrue(spider.isOwnedBy(queen));
        // A freshly spawned spider starts in FOLLOW, the mode the order tests below use as their
        // starting point.
        assertEquals(SpiderOrderMode.FOLLOW, spider.getOrderMode());
    }

    @Test
    void aPlacedSpiderEggHatchesAnImpSpiderOfTheQueen() {
        game.useOn(new ItemStack(HungryCraftItems.SPIDER_EGG.get()), ground().m_7918_(2, 0, 0), Direction.UP);
        // 201 ticks are run in one go, so the egg has to hatch within that span, and exactly one
        // imp spider may result.
        game.tick(201);
        assertEquals(1, game.entities(ImpSpiderEntity.class).size());
        assertTrue(game.entities(ImpSpiderEntity.class).get(0).isOwnedBy(queen));
    }

    @Test
    void theScepterBoxSelectsAndTheOrderKeysCommandTheSelection() {
        BroodSpiderEntity spider = spawnSpider();
        holdScepter();
        Vec3 at = spider.m_20182_();
        // The box reaches 3 blocks out from the spider on every axis: a spider at (2.5, 64, 0.5)
        // is covered by the box from (-0.5, 61, -2.5) to (5.5, 67, 3.5).
        HungryCraftNetwork.sendToServer(new C2SSelectionBoxPacket(at.m_82520_(-3, -3, -3), at.m_82520_(3, 3, 3)));
        String out = game.press("cycle_order", 1);
        // The printed output is the failure message, so a wrong mode shows what the key press
        // reported.
        assertEquals(SpiderOrderMode.HOLD, spider.getOrderMode(), out);
        // Cycling from FOLLOW gives HOLD; free_attack and follow_selected then set their modes
        // directly on the same selection.
        game.press("free_attack", 1);
        assertEquals(SpiderOrderMode.FREE_ATTACK, spider.getOrderMode());
        game.press("follow_selected", 1);
        assertEquals(SpiderOrderMode.FOLLOW, spider.getOrderMode());
    }

    @Test
    void ordersWithoutAScepterOrWithoutASelectionReachNobody() {
        BroodSpiderEntity spider = spawnSpider();
        // No scepter is held yet, so this press must leave the spider in FOLLOW.
        game.press("cycle_order", 1);
        assertEquals(SpiderOrderMode.FOLLOW, spider.getOrderMode());
        holdScepter();
        // Now the scepter is held but nothing was boxed: the mode must still not change, and the
        // press must print some feedback.
        String out = game.press("cycle_order", 1);
        assertEquals(SpiderOrderMode.FOLLOW, spider.getOrderMode());
        assertFalse(out.isBlank());
    }

    @Test
    void aScepterClickOnHerSpiderSelectsItAndOnAZombieSendsItToAttack() {
        BroodSpiderEntity spider = spawnSpider();
        holdScepter();
        // The spider is put 3 blocks along +z; at yaw 0 the queen faces +z and pitch 20 tilts her
        // view down toward it, so this first click lands on the spider and selects it.
        spider.m_7678_(queen.m_20185_(), queen.m_20186_(), queen.m_20189_() + 3, 0.0F, 0.0F);
        queen.m_146922_(0.0F);
        queen.m_146926_(20.0F);
        HungryCraftNetwork.sendToServer(new C2SQueenScepterUsePacket(InteractionHand.MAIN_HAND, false,
                C2SQueenScepterUsePacket.Action.CLICK, null));
        // The zombie stands 3 blocks along -x; turning the queen to yaw 90 faces her that way, so
        // the second click hits the zombie and the selected spider takes it as its forced target.
        Zombie zombie = EntityType.f_20501_.m_20615_(game.level());
        zombie.m_7678_(queen.m_20185_() - 3, queen.m_20186_(), queen.m_20189_(), 0.0F, 0.0F);
        game.level().m_7967_(zombie);
        queen.m_146922_(90.0F);
        HungryCraftNetwork.sendToServer(new C2SQueenScepterUsePacket(InteractionHand.MAIN_HAND, false,
                C2SQueenScepterUsePacket.Action.CLICK, null));
        assertEquals(zombie, spider.getForcedTarget());
    }

    @Test
    void theScepterClickAimsAtBodiesBeforeTheGround() {
        game.gameTest("commandaimgametest.nearmissselectsbodyandskillcontextinsteadofground");
    }

    @Test
    void theBroodAbilityKeyMakesTheSelectedMatriarchUseHerAbility() {
        game.useOn(new ItemStack(HungryCraftItems.SPIDER_MATRIARCH_SPAWN_EGG.get()), ground().m_7918_(2, 0, 0), Direction.UP);
        SpiderMatriarchEntity matriarch = game.entities(SpiderMatriarchEntity.class).get(0);
        holdScepter();
        Vec3 at = matriarch.m_20182_();
        HungryCraftNetwork.sendToServer(new C2SSelectionBoxPacket(at.m_82520_(-3, -3, -3), at.m_82520_(3, 3, 3)));
        // The ability key reports how many selected units acted; the box holds only the matriarch,
        // so the count must be 1.
        String out = game.press("brood_ability", 1);
        assertTrue(out.contains("1 units used their ability."), out);
        game.gameTest("reinforcementsgametest.matriarchstatsandrealabilitycooldown");
    }

    @Test
    void anEmptyHandPicksHerSpiderUpAndTheCarrierSetsItDownAgain() {
        BroodSpiderEntity spider = spawnSpider();
        // The main hand is emptied first, so that interacting with the spider picks it up instead
        // of using an item on it.
        queen.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        queen.m_36157_(spider, InteractionHand.MAIN_HAND);
        assertTrue(game.entities(BroodSpiderEntity.class).isEmpty());
        ItemStack carrier = ItemStack.f_41583_;
        // Scans every inventory slot for the carrier the pickup produced; if several slots match,
        // the last one wins, and if none matches the empty stack fails the next assertion.
        for (int slot = 0; slot < queen.m_150109_().m_6643_(); slot++) {
            if (queen.m_150109_().m_8020_(slot).m_150930_(HungryCraftItems.SPIDER_CARRIER.get())) {
                carrier = queen.m_150109_().m_8020_(slot);
            }
        }
        assertFalse(carrier.m_41619_());
        // Using the carrier on the ground 3 blocks along z sets the spider back down, and it must
        // still belong to the queen.
        game.useOn(carrier, ground().m_7918_(0, 0, 3), Direction.UP);
        assertEquals(1, game.entities(BroodSpiderEntity.class).size());
        assertTrue(game.entities(BroodSpiderEntity.class).get(0).isOwnedBy(queen));
        game.gameTest("reinforcementsgametest.golemcarrierkeepswoundsrankandcommandinterface");
    }

    @Test
    void spiderMinesAreLitAndFiredByTheScepter() {
        game.gameTest("spidermineignitiongametest.flintandsteellightsafuse");
        game.gameTest("spiderminecommandgametest.scepterclickonaminefiresitandcommandsnothing");
    }

    @Test
    void theQueenFeedsHerOwnSpiders() {
        game.gameTest("broodfeedinggametest.thequeenfeedsherownspiderwithmeat");
        game.gameTest("broodfeedinggametest.onlytherealownermayfeed");
    }

    @Test
    void aKillCountsForTheSpidersRank() {
        BroodSpiderEntity spider = spawnSpider();
        Zombie zombie = EntityType.f_20501_.m_20615_(game.level());
        zombie.m_7678_(spider.m_20185_() + 1, spider.m_20186_(), spider.m_20189_(), 0.0F, 0.0F);
        game.level().m_7967_(zombie);
        // The 1000 damage is credited to the spider as attacker and far exceeds a zombie's health,
        // so the kill is the spider's and its kill experience must rise above 0.
        zombie.m_6469_(game.level().m_269111_().m_269333_(spider), 1000.0F);
        assertTrue(zombie.m_21224_());
        assertTrue(spider.getKillExperience() > 0);
    }

    @Test
    void aSpiderEggKeepsItsHatchTimeThroughASave() {
        game.useOn(new ItemStack(HungryCraftItems.SPIDER_EGG.get()), ground().m_7918_(2, 0, 0), Direction.UP);
        BlockPos at = ground().m_7918_(2, 1, 0);
        // The egg sits one block above the block it was used on, hence the offset (2, 1, 0) here
        // against (2, 0, 0) at placement.
        SpiderEggBlockEntity egg = (SpiderEggBlockEntity) game.level().m_7702_(at);
        // A second block entity is built at the same spot and loaded from the first one's saved
        // data, as a world load would do.
        SpiderEggBlockEntity loaded = new SpiderEggBlockEntity(at, egg.m_58900_());
        loaded.m_142466_(egg.m_187480_());
        // Requiring a hatch time above 0 keeps the equality below from passing on two unset times.
        assertTrue(egg.getHatchAt() > 0);
        assertEquals(egg.getHatchAt(), loaded.getHatchAt());
    }

    @Test
    void anInfestedSteveLeavesTheApplesItCannotCarry() {
        BlockPos at = game.surface(3, 0);
        InfestedSteveEntity steve = HungryCraftEntities.INFESTED_STEVE.get().m_20615_(game.level());
        steve.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
        game.level().m_7967_(steve);
        // With 60 in stock and a stack of 10 beside it, the stock stops at 64, so 4 apples are
        // taken and 6 stay on the ground.
        steve.setGoldenAppleStock(60);
        ItemEntity apples = new ItemEntity(game.level(), steve.m_20185_(), steve.m_20186_(), steve.m_20189_(),
                new ItemStack(Items.f_42436_, 10));
        game.level().m_7967_(apples);
        game.tick(2);
        assertEquals(64, steve.getGoldenAppleStock());
        assertEquals(6, apples.m_32055_().m_41613_());
    }

    @Test
    void aDrownedSpidersGiantTridentDealsItsOwnDamage() {
        game.useOn(new ItemStack(HungryCraftItems.DROWNED_SPIDER_SPAWN_EGG.get()), ground().m_7918_(2, 0, 0), Direction.UP);
        DrownedSpiderEntity drowned = game.entities(DrownedSpiderEntity.class).get(0);
        IronGolem golem = EntityType.f_20460_.m_20615_(game.level());
        // The golem stands 10 blocks along z, the direction the queen faces at yaw 0.
        BlockPos at = game.surface(0, 10);
        golem.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
        golem.m_21557_(true);
        game.level().m_7967_(golem);
        queen.m_146922_(0.0F);
        queen.m_146926_(0.0F);
        holdScepter();
        Vec3 spider = drowned.m_20182_();
        // A 1-block margin around the drowned spider selects only it.
        HungryCraftNetwork.sendToServer(new C2SSelectionBoxPacket(spider.m_82520_(-1, -1, -1), spider.m_82520_(1, 1, 1)));
        // 30 ticks give the trident attack time to land; the golem must then be exactly 20 below
        // its maximum health, within 0.001.
        String out = game.press("brood_ability", 30);
        assertTrue(out.contains("1 units used their ability."), out);
        assertEquals(golem.m_21233_() - 20.0F, golem.m_21223_(), 0.001F);
    }
}
