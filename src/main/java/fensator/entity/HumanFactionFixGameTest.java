/*
 * Runs three game tests on faction rules, all on the same structure template, batch and tick
 * limit. The first spawns a prepared human and a fake survival player, checks the player is not
 * attackable, records a threat and sets the target, then checks that the player is attackable and
 * that a fresh target goal keeps him. The second spawns a Sweatlord and a contract skeleton and
 * asks two separate enemy rules about the skeleton. The third only looks up a type's faction.
 */
package fensator.entity;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.contract.ContractRegistry;
import fensator.contract.ContractSkeletonEntity;
import fensator.faction.FactionId;
import fensator.faction.FactionResolver;
import fensator.faction.FactionTargeting;
import fensator.hostility.HumanThreatMemory;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftEntities;
import fensator.sweatlord.CombatContext;

/**
 * Prüft die Fraktionsregeln der Menschenkämpfer: ein provozierter normaler Spieler
 * bleibt ein legales Ziel, der Sweatlord erkennt die Seite der Königin als Feind,
 * und der Seelenfeuerdrache gehört zur Seite der Königin.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class HumanFactionFixGameTest {
    /**
     * Not instantiable; the test framework finds the static methods through the holder annotation.
     */
    private HumanFactionFixGameTest() {}

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "human_faction_fix", m_177042_ = 100)
    public static void aprovokedhumankeepsfightinganormalplayer(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        HumanCombatantEntity human = human(helper, new BlockPos(1, 1, 1));
        // The player stands one block east of the human, in survival and flagged as not the queen,
        // so the first check sees a normal, unprovoked player.
        ServerPlayer player = player(helper, new BlockPos(2, 1, 1));

        // Erst unprovoziert: ein normaler Spieler ist kein Ziel.
        expect(helper,
                "an unprovoked normal player is not a target "
                        + "[queen=" + HumanCombatantTargeting.isHostileQueen(player)
                        + " monster=" + HumanCombatantTargeting.isHostileMonster(human, player)
                        + " provoked=" + HumanCombatantTargeting.isProvoked(human, player)
                        + " faction=" + FactionResolver.getFaction(player)
                        + " target=" + (human.m_5448_() == null
                        ? "none" : human.m_5448_().m_7755_().getString()) + "]",
                !HumanCombatantTargeting.isAttackableTarget(human, player));

        // Jetzt die Provokation: der Mensch merkt sich eine Bedrohung durch den Spieler.
        HumanThreatMemory.remember(human, player, 50.0, level.m_46467_());

        // Mit gesetztem Ziel muss der Spieler als legales Ziel gelten.
        human.m_6710_(player);
        // The threat is recorded before the target is set, so this check sees a player who is both
        // provoked and the current target.
        expect(helper, "a provoked player becomes a legal target",
                HumanCombatantTargeting.isAttackableTarget(human, player));

        // Und das echte Goal hält das Ziel, statt es im nächsten Tick fallen zu lassen.
        HumanCombatantMonsterTargetGoal goal = new HumanCombatantMonsterTargetGoal(human);
        // A new goal on the same human is asked whether it may continue, which tests that the
        // just-set target survives the goal's own keep rules.
        expect(helper, "and the goal keeps him instead of dropping him on the next tick",
                goal.m_8045_());

        // Only the human was added to the level; the fake player was only positioned, so just the
        // human is discarded before succeeding.
        human.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "human_faction_fix", m_177042_ = 100)
    public static void thesweatlordfightsaspider(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        SweatlordSteveEntity sweatlord =
                (SweatlordSteveEntity) HungryCraftEntities.SWEATLORD_STEVE.get().m_20615_(level);
        BlockPos at = helper.m_177449_(new BlockPos(1, 1, 1));
        // Absolute position of the relative (1,1,1), centered on the block by +0.5 on x and z.
        sweatlord.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7967_(sweatlord);

        // Spawns a summoned contract skeleton two blocks east of the Sweatlord with a no-op
        // configurer; the spawn call can return null, hence the check below.
        ContractSkeletonEntity contract = ContractRegistry.CONTRACT_SKELETON.get()
                .m_262455_(level, null, skeleton -> {}, helper.m_177449_(new BlockPos(3, 1, 1)),
                        MobSpawnType.MOB_SUMMONED, false, false);
        expect(helper, "the contract of the queen side appeared", contract != null);
        if (contract == null) {
            sweatlord.m_146870_();
            helper.m_177412_();
            return;
        }

        // Beide Sichtweisen müssen übereinstimmen: die Fraktionsmatrix und die
        // eigene Feindregel des Sweatlords.
        expect(helper, "the faction matrix calls the queen side an enemy",
                FactionTargeting.shouldFactionGoalAttack(sweatlord, contract));
        expect(helper, "and the Sweatlord's own brain agrees",
                CombatContext.isValidEnemy(sweatlord, contract));

        contract.m_146870_();
        sweatlord.m_146870_();
        helper.m_177412_();
    }

    /**
     * Needs no entities: the faction comes from the entity type alone, so the test succeeds at
     * once when the lookup matches.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "human_faction_fix", m_177042_ = 100)
    public static void thedragonisqueenside(GameTestHelper helper) {
        // Der Drache muss nach Typ der Fraktion der Königin zugeordnet sein.
        expect(helper, "the soulfire dragon is filed on the queen side",
                FactionResolver.factionOfType(HungryCraftEntities.SOULFIRE_DRAGON.get())
                        == FactionId.QUEEN);
        helper.m_177412_();
    }

    private static HumanCombatantEntity human(GameTestHelper helper, BlockPos where) {
        ServerLevel level = helper.m_177100_();
        // Creates the high-prepared human type, moves it to the block center of the absolute
        // position and adds it to the level.
        HumanCombatantEntity human =
                (HumanCombatantEntity) HungryCraftEntities.HIGH_PREPARED_HUMAN.get().m_20615_(level);
        BlockPos at = helper.m_177449_(where);
        human.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7967_(human);
        return human;
    }

    private static ServerPlayer player(GameTestHelper helper, BlockPos where) {
        ServerLevel level = helper.m_177100_();
        BlockPos at = helper.m_177449_(where);
        // A random UUID gives each call a fresh profile; the fake player is positioned but never
        // added to the level.
        ServerPlayer player = FakePlayerFactory.get(level,
                new GameProfile(UUID.randomUUID(), "pack_aggro_player"));
        player.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
        player.m_143403_(GameType.SURVIVAL);
        // Survival mode and a cleared queen flag make this a normal player for the targeting
        // checks.
        QueenDataCapability.setQueen(player, false);
        return player;
    }

    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            // Fails with a HUMAN-FACTION prefix; the helper's fail throws, so the rest of the test
            // does not run.
            helper.m_177284_("HUMAN-FACTION: " + what);
        }
    }
}
