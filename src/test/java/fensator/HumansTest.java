/*
 * Tests how the world turns against the queen: natural human spawning, villager fear and
 * experience, a brewing recipe, and the threat memory of human combatants. Some tests build each
 * case directly in the overworld. Others run named GameTests through Game.gameTest, which must
 * report PASS.
 */
package fensator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.brewing.IBrewingRecipe;

import fensator.hostility.HumanThreatMemory;
import fensator.human.TranscendentHuman;
import fensator.entity.HumanCombatantEntity;
import fensator.knight.KnightRegistry;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftPotions;

/** The world against the queen: humans spawning and fighting, sweatlords, villagers, knights; brewing. */
class HumansTest {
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
    void humansSpawnOnTheSurfaceAroundTheQueen() {
        // 1200 ticks give the natural spawner time to act; any live human combatant or
        // transcendent human counts.
        game.tick(1200);
        long humans = game.entities(PathfinderMob.class).stream()
                .filter(mob -> mob instanceof HumanCombatantEntity || mob instanceof TranscendentHuman).count();
        assertTrue(humans > 0);
    }

    @Test
    void aTerritoryCoreKeepsTheHumansAway() {
        game.gameTest("humansurfacespawngametest.territorycore_stopsthenaturalsurfacespawner");
    }

    @Test
    void humansReallyFightAndTheSweatlordHuntsTheQueen() {
        game.gameTest("humanmeleedamagegametest.theordinaryhumanreallyremoveshealthinarealfight");
        game.gameTest("sweatlordtargetinggametest.sweatlord_huntsaspiderqueenonitsown");
    }

    @Test
    void theSweatlordRaisesHisShieldAndBreaksShieldsWithAnAxe() {
        game.gameTest("sweatlordshieldgametest.shieldreaction_stopsanarrowonacollisioncourse");
        game.gameTest("sweatlordshieldgametest.axeshieldbreak_switchestotheaxeandbreakstheshield");
        game.gameTest("humanshieldfeedbackgametest.awebshotisblockedwithexactlyonefeedback");
    }

    @Test
    void aVillagerNearTheQueenFearsHerAndAKilledOneGivesExperience() {
        Villager villager = EntityType.f_20492_.m_20615_(game.level());
        villager.m_7678_(queen.m_20185_() + 3, queen.m_20186_(), queen.m_20189_(), 0.0F, 0.0F);
        game.level().m_7967_(villager);
        // After 21 ticks the villager's brain must hold the queen in the memory read here, which
        // the test name ties to fear of her.
        game.tick(21);
        assertEquals(queen, villager.m_6274_().m_21952_(MemoryModuleType.f_26323_).orElse(null));
        // The 1000 damage credited to the queen kills the villager, and the experience orbs it
        // drops must add up to exactly 7.
        villager.m_6469_(game.level().m_269111_().m_269075_(queen), 1000.0F);
        int experience = game.entities(ExperienceOrb.class).stream().mapToInt(ExperienceOrb::m_20801_).sum();
        assertEquals(7, experience);
    }

    @Test
    void theHeadlessKnightSoulNeedsAlexsCaves() {
        // Using the soul item on the ground must print a message mentioning Alex; capturing the
        // output is how the test sees that message.
        String out = game.capture(() -> game.useOn(new ItemStack(KnightRegistry.SOUL.get()),
                game.surface(2, 0).m_7495_(), Direction.UP));
        assertTrue(out.contains("Alex"), out);
    }

    @Test
    void anAmethystShardBrewsAnAwkwardPotionIntoDayVision() {
        ItemStack awkward = PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43602_);
        ItemStack shard = new ItemStack(Items.f_151056_);
        ItemStack output = ItemStack.f_41583_;
        // Every registered recipe is tried; the last one accepting an awkward potion with an
        // amethyst shard decides the output, and if none does, the empty stack fails the
        // assertion.
        for (IBrewingRecipe recipe : BrewingRecipeRegistry.getRecipes()) {
            if (recipe.isInput(awkward) && recipe.isIngredient(shard)) {
                output = recipe.getOutput(awkward, shard);
            }
        }
        assertEquals(HungryCraftPotions.DAY_VISION.get(), PotionUtils.m_43579_(output));
    }

    @Test
    void aLiveThreatIsNotPushedOutOfTheMemoryByExpiredOnes() {
        HumanCombatantEntity human = HungryCraftEntities.HUMAN_COMBATANT.get().m_20615_(game.level());
        human.m_146884_(Vec3.m_82512_(game.surface(3, 0)));
        game.level().m_7967_(human);
        // Fills the memory to its capacity with zombies, each remembered at tick 0 with the high
        // score of 100.
        for (int i = 0; i < HumanThreatMemory.MAX_ENTRIES; i++) {
            Zombie old = EntityType.f_20501_.m_20615_(game.level());
            old.m_146884_(Vec3.m_82512_(game.surface(6 + i, 0)));
            game.level().m_7967_(old);
            HumanThreatMemory.remember(human, old, 100.0, 0L);
        }
        // At MEMORY_TICKS + 100 every old entry has expired, so the queen's entry, with the much
        // lower score of 10, must still be kept and score above 0 instead of being pushed out of a
        // full memory.
        long later = HumanThreatMemory.MEMORY_TICKS + 100L;
        HumanThreatMemory.remember(human, queen, 10.0, later);
        assertTrue(HumanThreatMemory.scoreOf(human, queen, later) > 0.0);
    }
}
