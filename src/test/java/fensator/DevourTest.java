/*
 * Tests swallowing mobs into the queen's stomach, giving them back, and what the stomach world
 * enforces. Before each test the queen unlocks the beast and giant devour skills. Most tests turn
 * her into the beast with BeastTest.transform, put a zombie in front of her and press the devour
 * key. They then count what sits in her stomach cell through StomachCellManager. Other tests send
 * her into a cell with visit, send packets or post Forge events there, and some hand over to named
 * GameTests.
 */
package fensator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.level.BlockEvent;

import fensator.network.C2SStomachWallAttackPacket;
import fensator.network.HungryCraftNetwork;
import fensator.progression.QueenSkills;
import fensator.stomach.StomachCell;
import fensator.stomach.StomachCellManager;
import fensator.stomach.StomachCoreEntity;
import fensator.stomach.StomachSavedData;
import fensator.stomach.StomachTeleport;

/** Devour into the stomach, regurgitate, and what happens inside the stomach. */
class DevourTest {
    private Game game;
    private ServerPlayer queen;

    @BeforeEach
    void start() {
        game = Game.start();
        queen = game.player();
        // Both skills are unlocked for every test; the test that needs giant devour missing
        // revokes it after this.
        game.unlock(QueenSkills.QUEEN_BEAST, QueenSkills.GIANT_DEVOUR);
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    private Zombie zombie() {
        Zombie zombie = EntityType.f_20501_.m_20615_(game.level());
        // 2.5 blocks along z from the queen, close enough that the devour key catches the zombie
        // in these tests.
        zombie.m_7678_(queen.m_20185_(), queen.m_20186_(), queen.m_20189_() + 2.5, 0.0F, 0.0F);
        game.level().m_7967_(zombie);
        return zombie;
    }

    /**
     * Counts the entities in the queen's own cell, looked up by her UUID inside the server's
     * stomach level; 0 means nothing of hers is swallowed.
     */
    private int inStomach() {
        ServerLevel stomach = StomachCellManager.stomachLevel(game.launcher.server());
        StomachCell cell = StomachCellManager.cellFor(game.launcher.server(), queen.m_20148_());
        return StomachCellManager.occupants(stomach, cell).size();
    }

    @Test
    void aTapOfTheDevourKeySwallowsTheMobInFrontAndAPressInHumanFormGivesItBack() {
        BeastTest.transform(game);
        zombie();
        // A 2-tick press is a tap and swallows; after transforming back to human form, the same
        // press gives the zombie back into the overworld.
        game.press("devour_regurgitate", 2);
        assertEquals(1, inStomach());
        game.press("beast_transform", 2);
        game.press("devour_regurgitate", 2);
        assertEquals(0, inStomach());
        assertEquals(1, game.entities(Zombie.class).size());
        assertSame(game.level(), game.entities(Zombie.class).get(0).m_9236_());
    }

    @Test
    void holdingTheDevourKeyInBeastFormGivesBackInsteadOfSwallowing() {
        BeastTest.transform(game);
        Zombie first = zombie();
        game.press("devour_regurgitate", 2);
        assertEquals(1, inStomach());
        Zombie second = zombie();
        // Twelve one-tick presses in a row keep the key held, which in beast form gives back the
        // first zombie instead of swallowing the second; the extra tick lets the release finish,
        // leaving both zombies in the overworld.
        for (int held = 0; held < 12; held++) {
            game.press("devour_regurgitate", 1);
        }
        game.tick(1);
        assertEquals(0, inStomach());
        assertSame(game.level(), second.m_9236_());
        assertEquals(2, game.entities(Zombie.class).size());
    }

    @Test
    void withoutGiantDevourTheBeastSwallowsNothing() {
        QueenSkills.revoke(queen, QueenSkills.GIANT_DEVOUR);
        BeastTest.transform(game);
        zombie();
        game.press("devour_regurgitate", 2);
        assertEquals(0, inStomach());
    }

    @Test
    void whenTheQueenLogsOutHerStomachIsEmptied() {
        BeastTest.transform(game);
        zombie();
        game.press("devour_regurgitate", 2);
        assertEquals(1, inStomach());
        // Removing the queen from the player list acts as a logout, and her swallowed zombie must
        // come back out.
        game.launcher.server().m_6846_().remove(queen);
        assertEquals(0, inStomach());
        assertEquals(1, game.entities(Zombie.class).size());
    }

    @Test
    void insideTheStomachAnAttackStrikesTheCellsCore() {
        // visit puts the queen inside the cell of the given owner, here herself, and returns true
        // when it succeeds.
        assertTrue(StomachCellManager.visit(queen, queen.m_20148_()));
        ServerLevel stomach = StomachCellManager.stomachLevel(game.launcher.server());
        StomachCell cell = StomachCellManager.cellFor(game.launcher.server(), queen.m_20148_());
        StomachCoreEntity core = StomachCellManager.coreOf(stomach, cell).orElseThrow();
        float health = core.m_21223_();
        // The wall-attack packet names no target; the server must aim it at the cell's core, so
        // the core's health must drop.
        HungryCraftNetwork.sendToServer(new C2SStomachWallAttackPacket());
        assertTrue(core.m_21223_() < health, "core health " + core.m_21223_());
    }

    @Test
    void noBlockOfTheStomachCanBeBroken() {
        StomachCellManager.visit(queen, queen.m_20148_());
        BlockPos below = queen.m_20183_().m_7495_();
        // Forge's post returns true when a listener cancels the event: the block under her in the
        // stomach must be protected, while the same position in the overworld must not be.
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(queen.m_9236_(), below, queen.m_9236_().m_8055_(below), queen);
        assertTrue(MinecraftForge.EVENT_BUS.post(event));
        BlockEvent.BreakEvent outside = new BlockEvent.BreakEvent(game.level(), below, game.level().m_8055_(below), queen);
        assertFalse(MinecraftForge.EVENT_BUS.post(outside));
    }

    @Test
    void theQueensOwnArmyIsPardonedInHerStomachAndAForeignOneIsDigested() {
        game.gameTest("stomachpardongametest.swallowedownarmyispardonedandcannothurtowncore");
        game.gameTest("stomachpardongametest.foreignarmydigeststargetscoreandhurtsitsowner");
    }

    @Test
    void aSwallowedHumanFightsTheStomachWall() {
        game.gameTest("stomachcontentscombatgametest.ordinaryswordhumanhurtscoreowner");
    }

    @Test
    void anEmptiedStomachReleasesItsCell() {
        game.gameTest("stomachloadinggametest.readycellkeepslootbutreleasesticketandcorewhentrulyempty");
    }

    @Test
    void aPlayerWhoDiesInAnotherPlayersStomachReallyDiesEvenInIronArmour() {
        ServerPlayer eater = FakePlayerFactory.get(game.level(), new GameProfile(UUID.randomUUID(), "eater"));
        // A fake player joins as a second player, and the queen is sent into that player's
        // stomach, not her own.
        game.launcher.server().m_6846_().placeNewPlayer(eater);
        assertTrue(StomachCellManager.visit(queen, eater.m_20148_()));
        // Armour goes into all four armour slots and one tick passes before the Float.MAX_VALUE
        // hit, so the death must get through it.
        queen.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
        queen.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42469_));
        queen.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42470_));
        queen.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42471_));
        game.tick(1);
        queen.m_6469_(queen.m_269291_().m_287172_(), Float.MAX_VALUE);
        // The death is replaced by one credited to the eater, and that one must go through.
        assertEquals(Pose.DYING, queen.m_20089_(), "health " + queen.m_21223_());
    }

    @Test
    void whenTheQueenLogsOutInAnotherWorldHerStomachEmptiesBesideHer() {
        BeastTest.transform(game);
        Zombie zombie = zombie();
        game.press("devour_regurgitate", 2);
        assertEquals(1, inStomach());
        // The saved anchor is set to her current position in the overworld; she is then moved to
        // the nether and logged out, and the zombie must come out in the nether beside her, not at
        // the anchor.
        StomachSavedData.get(game.launcher.server()).updateAnchor(queen.m_20148_(), Level.f_46428_,
                queen.m_20185_(), queen.m_20186_(), queen.m_20189_(), 0.0F, 0.0F);
        ServerLevel nether = game.launcher.server().m_129880_(Level.f_46429_);
        StomachTeleport.movePlayer(queen, nether, 0.5, 70.0, 0.5, 0.0F, 0.0F);
        game.launcher.server().m_6846_().remove(queen);
        assertSame(nether, zombie.m_9236_());
    }
}
