/*
 * Game tests for the soulfire steed skill node. The first checks the loaded node data: level 50, a
 * cost of 500 souls, no parents, its icon and key hint, and that all four necromancy stages share
 * the skull icon. The second places a territory core, opens a progression session for a fake queen
 * player and steps through level and soul thresholds. It checks that a refused unlock spends
 * nothing and a cast stays inert, that a real unlock costs exactly 500 souls once, and that the
 * cast then mounts the steed with its hunger and cooldown cost.
 */
package fensator.progression;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftBlocks;
import fensator.soul.Souls;
import fensator.soulfire.skill.SoulfireSkillHandler;
import fensator.soulfire.skill.SoulfireSteed;

@GameTestHolder("steed_skill_tree")
@PrefixGameTestTemplate(false)
public final class SteedSkillTreeGameTest {
    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 80)
    public static void loadedSteedNodeHasPurchaseBindingAndSeriesIcons(GameTestHelper h) {
        // orElseThrow fails the test if the steed node is missing from the loaded skill data.
        var node = SkillNodes.find(QueenSkills.SOULFIRE_STEED).orElseThrow();
        h.m_246336_(node.enabled() && node.requiredLevel() == 50 && node.soulCost() == 500L,
                "real loaded steed node requires level 50 and 500 souls");
        h.m_246336_(node.parents().isEmpty()
                && node.icon().equals(new ResourceLocation(
                "minecraft:iron_horse_armor")), "independent iron-horse-armor node");
        h.m_246336_(node.inputHint()
                == SkillNodeDefinition.InputHint.SOULFIRE_STEED,
                "active skill exposes its actual key binding hint");
        for (var id : List.of(QueenSkills.NECROMANCY_I, QueenSkills.NECROMANCY_II,
                QueenSkills.NECROMANCY_III, QueenSkills.NECROMANCY_IV)) {
            h.m_246336_(SkillNodes.find(id).orElseThrow().icon().equals(
                    new ResourceLocation("minecraft:skeleton_skull")),
                    "all four necromancy stages share skull icon: " + id);
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "soulfire_arena", m_177042_ = 100)
    public static void purchaseRequiresLevelAndSoulsThenEnablesServerCastExactlyOnce(
            GameTestHelper h) {
        BlockPos relative = new BlockPos(2, 1, 2);
        h.m_177245_(relative, HungryCraftBlocks.TERRITORY_CORE.get());
        BlockPos core = h.m_177449_(relative);
        // A random UUID gives each run a fresh fake player, so no earlier unlocks or souls carry
        // over.
        ServerPlayer p = FakePlayerFactory.get(h.m_177100_(),
                new GameProfile(UUID.randomUUID(), "steed_purchase"));
        p.m_143403_(GameType.SURVIVAL);
        QueenDataCapability.setQueen(p, true);
        // Stands the player at the block centre one block above the core: x+0.5, y+1, z+0.5.
        p.m_7678_(core.m_123341_() + 0.5D, core.m_123342_() + 1.0D, core.m_123343_() + 0.5D,
                0.0F, 0.0F);
        // Food starts at 20 so the later check can see the cast's six-hunger cost as 20 - 6 = 14.
        p.m_36324_().m_38705_(20);
        // unlockSkill needs a valid session at this core; the finally block closes it even when an
        // assertion fails.
        ProgressionSessions.open(p, core);
        try {
            // One level below the required 50 must give SKILL_LOCKED with all 500 souls kept.
            QueenLevels.setLevel(p, 49);
            Souls.setSouls(p, 500L);
            h.m_246336_(ProgressionService.unlockSkill(p, core, QueenSkills.SOULFIRE_STEED)
                    == ProgressionFeedback.SKILL_LOCKED && Souls.getSouls(p) == 500L,
                    "49 levels cannot buy and loses no souls");

            // The level requirement is met, but 499 is one soul short of 500, so
            // INSUFFICIENT_SOULS is expected with souls unchanged.
            QueenLevels.setLevel(p, 50);
            Souls.setSouls(p, 499L);
            h.m_246336_(ProgressionService.unlockSkill(p, core, QueenSkills.SOULFIRE_STEED)
                    == ProgressionFeedback.INSUFFICIENT_SOULS && Souls.getSouls(p) == 499L,
                    "499 souls cannot buy");
            // Casting before the unlock must not mount anything, use food or start a cooldown.
            SoulfireSkillHandler.castSteed(p);
            h.m_246336_(!p.m_20159_() && p.m_36324_().m_38702_() == 20
                    && SoulfireSkillHandler.steedCooldownRemaining(p,
                    h.m_177100_().m_46467_()) == 0L,
                    "level alone cannot bypass server unlock gate or spend cast resources");

            // Exactly 500 souls buys the node and leaves 500 - 500 = 0.
            Souls.setSouls(p, 500L);
            h.m_246336_(ProgressionService.unlockSkill(p, core, QueenSkills.SOULFIRE_STEED)
                    == ProgressionFeedback.SKILL_OK && Souls.getSouls(p) == 0L,
                    "real purchase costs exactly 500 souls");
            // Souls are refilled so the check can prove a second unlock spends nothing.
            Souls.setSouls(p, 500L);
            h.m_246336_(ProgressionService.unlockSkill(p, core, QueenSkills.SOULFIRE_STEED)
                    == ProgressionFeedback.ALREADY_UNLOCKED && Souls.getSouls(p) == 500L,
                    "duplicate purchase costs nothing");

            // After the purchase the regular cast must summon and mount the steed.
            SoulfireSkillHandler.castSteed(p);
            h.m_246336_(p.m_20159_()
                    && p.m_20202_() instanceof SoulfireSteed,
                    "purchased skill really summons and mounts steed");
            // 400 ticks is the twenty-second cooldown at 20 ticks per second.
            h.m_246336_(p.m_36324_().m_38702_() == 14
                    && SoulfireSkillHandler.steedCooldownRemaining(p,
                    h.m_177100_().m_46467_()) == 400L,
                    "original six hunger and twenty second cooldown preserved");
            // Dismounts the player and removes the summoned steed, so it does not stay in the test
            // world.
            Entity mount = p.m_20202_();
            p.m_8127_();
            mount.m_146870_();
            h.m_177412_();
        } finally {
            // Closes the session by the fake player's UUID, whether the test passed or failed.
            ProgressionSessions.close(p.m_20148_());
        }
    }
}
