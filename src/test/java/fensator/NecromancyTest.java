/*
 * Exercises the necromancy keys and the contract items on a game without Ice and Fire. Counts come
 * from the contract skeletons the queen owns and from the rider entities in the world. The first
 * key summons only after a delay, and the second and third keys share a cooldown. The fourth key
 * and the bone dragon probes only answer that Ice and Fire is missing. The after-each hook forgets
 * the queen's contracts before the game stops.
 */
package fensator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import fensator.ability.NecromancyContractSkill;
import fensator.contract.ContractRegistry;
import fensator.contract.ContractRiderEntity;
import fensator.contract.ContractSkeletonEntity;
import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftItems;

/** Necromancy: the four covenant keys, the contract eggs, the bone dragon items (Ice and Fire absent). */
class NecromancyTest {
    private Game game;
    private ServerPlayer queen;

    @BeforeEach
    void start() {
        game = Game.start();
        queen = game.player();
    }

    @AfterEach
    void stop() {
        // Called while the game is still up, since it takes the live queen.
        NecromancyContractSkill.forget(queen);
        game.stop();
    }

    private int contracts() {
        // Only skeletons owned by this queen count, so contracts with any other owner do not
        // change the numbers.
        return (int) game.entities(ContractSkeletonEntity.class).stream().filter(c -> c.isOwnedBy(queen)).count();
    }

    @Test
    void theFirstCovenantKeyCallsFourContractsAfterItsCast() {
        game.unlock(QueenSkills.NECROMANCY_I);
        String out = game.press("necromancy_i", 1);
        // The count is zero straight after the press because the cast takes time; after 45 ticks
        // all four contracts have appeared.
        assertEquals(0, contracts(), out);
        game.tick(45);
        assertEquals(4, contracts());
    }

    @Test
    void theSecondCovenantKeyStrikesFourContractsAndTheThirdIsOnTheSameCooldown() {
        game.unlock(QueenSkills.NECROMANCY_II, QueenSkills.NECROMANCY_III);
        game.press("necromancy_ii", 1);
        assertEquals(4, contracts());
        // Necromancy II has just run, so the shared cooldown refuses the third key and no rider
        // appears.
        String out = game.press("necromancy_iii", 1);
        assertTrue(game.entities(ContractRiderEntity.class).isEmpty(), out);
    }

    @Test
    void theThirdCovenantKeyCallsFourRiders() {
        game.unlock(QueenSkills.NECROMANCY_III);
        game.press("necromancy_iii", 1);
        assertEquals(4, game.entities(ContractRiderEntity.class).size());
    }

    @Test
    void theFourthCovenantAndTheDragonProbesNeedIceAndFire() {
        game.unlock(QueenSkills.NECROMANCY_IV);
        String out = game.press("necromancy_iv", 1);
        assertTrue(out.contains("This needs Ice and Fire."), out);
        assertTrue(game.command("/hungrycraft debug iaf inspect").contains("This needs Ice and Fire."));
    }

    @Test
    void aContractEggGivesTheQueenAContract() {
        // The egg is used on the upper face of the block below the surface cell, so the contract
        // hatches on the surface.
        game.useOn(new ItemStack(ContractRegistry.CONTRACT_SKELETON_SPAWN_EGG.get()), game.surface(2, 0).m_7495_(), Direction.UP);
        assertEquals(1, contracts());
    }

    @Test
    void theBoneDragonItemRaisesNothingWithoutIceAndFire() {
        game.use(new ItemStack(HungryCraftItems.DORMANT_BONE_DRAGON.get()));
        // Using the dormant item first shows that it has no effect without the other mod; the game
        // test then checks that nothing was raised and nothing was lost.
        game.gameTest("soulfiredragongametest.withouttheothermodnothingisraisedandnothingislost");
    }

    @Test
    void thePurgatoryFlameNeedsItsSkill() {
        game.gameTest("purgatoryflamegametest.theblasthappensonlywiththeskill");
    }

    @Test
    void aContractEggIsUsedUpWhenItHatches() {
        ItemStack eggs = new ItemStack(ContractRegistry.CONTRACT_SKELETON_SPAWN_EGG.get(), 2);
        game.useOn(eggs, game.surface(2, 0).m_7495_(), Direction.UP);
        assertEquals(1, contracts());
        // A stack of two drops to one, so each hatch takes exactly one egg.
        assertEquals(1, eggs.m_41613_());
    }

    @Test
    void aRiderEggIsUsedUpWhenThePairSpawns() {
        ItemStack eggs = new ItemStack(ContractRegistry.CONTRACT_RIDER_SPAWN_EGG.get(), 2);
        game.useOn(eggs, game.surface(2, 0).m_7495_(), Direction.UP);
        // The rider spawns as a pair, yet it counts as one rider, and again one of the two eggs is
        // gone.
        assertEquals(1, game.entities(ContractRiderEntity.class).size());
        assertEquals(1, eggs.m_41613_());
    }
}
