/*
 * Checks that the four ordinary human types and Chad Steve keep their archetype, faction and
 * targeting rules. The test first checks type-level facts for the ordinary types through
 * assertOrdinaryHuman and for Chad's type directly. It then spawns Chad, a human combatant and a
 * zombie in a row near a site offset from the level's spawn position, and checks Chad's faction
 * goal count and the pairwise targeting decisions between them. Each broken rule is reported
 * through the helper's failure call with its own message, success is signalled at the end of the
 * try block, and the finally block discards every entity that was created.
 */
package fensator.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.faction.FactionId;
import fensator.faction.FactionResolver;
import fensator.faction.FactionTargetGoal;
import fensator.faction.FactionTargeting;
import fensator.faction.OwnFactionTargeting;
import fensator.human.HumanArchetype;
import fensator.human.HumanEntityTypes;
import fensator.human.spawn.HumanSpawnFactory;
import fensator.human.spawn.HumanSpawnOrigin;
import fensator.registry.HungryCraftEntities;

@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class HumanPolicyGameTest {
    /**
     * Offset of the site from the level's spawn position. site() adds a further x offset on top of
     * it, so the calls with 0, 8 and 16 put Chad, the human and the zombie 8 blocks apart along x.
     */
    private static final int SITE_OFFSET_X = 512;
    private static final int SITE_OFFSET_Z = 512;

    /**
     * Never instantiated; the test method is static.
     */
    private HumanPolicyGameTest() {
    }

    /**
     * Locks the separation of the human identities:
     * ordinary humans (all three prepared tiers and the combatant core) bear
     * {@code HumanArchetype.STANDARD} and stay in the human faction, Chad Steve
     * remains a transcendent human with his own targeting policy, and the
     * targeting decisions of the policies are consistent against each other.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "human_policy", m_177042_ = 100)
    public static void humanIdentity_policiesStayAsTheyWere(GameTestHelper helper) {
        // The type-level checks need no entity, so they run before anything is spawned.
        assertOrdinaryHuman(helper, HungryCraftEntities.LOW_PREPARED_HUMAN.get(), "low_prepared_human");
        assertOrdinaryHuman(helper, HungryCraftEntities.MID_PREPARED_HUMAN.get(), "mid_prepared_human");
        assertOrdinaryHuman(helper, HungryCraftEntities.HIGH_PREPARED_HUMAN.get(), "high_prepared_human");
        assertOrdinaryHuman(helper, HungryCraftEntities.HUMAN_COMBATANT.get(), "human_combatant");

        EntityType<?> chadType = HungryCraftEntities.CHAD_STEVE.get();
        // Chad must answer TRANSCENDENT from the type lookup and, at 520, must not count as an
        // ordinary type, so he stays out of the set the ordinary checks cover.
        if (HumanEntityTypes.archetypeOfType(chadType) != HumanArchetype.TRANSCENDENT) {
            helper.m_177284_("chad_steve is not a transcendent human: "
                    + HumanEntityTypes.archetypeOfType(chadType));
        }
        if (HumanEntityTypes.isOrdinaryHumanType(chadType)) {
            helper.m_177284_("chad_steve counts as an ordinary human, the surface spawner would place him");
        }

        // Chad Steve remains in the human faction.
        if (FactionResolver.factionOfType(chadType) != FactionId.HUMAN) {
            helper.m_177284_("chad_steve left the human faction: "
                    + FactionResolver.factionOfType(chadType));
        }

        ServerLevel level = helper.m_177100_();
        // The cast assumes the factory returns a ChadSteveEntity for this type; a result of
        // another class would throw ClassCastException here, while null is handled below.
        ChadSteveEntity chad = (ChadSteveEntity) HumanSpawnFactory.spawn(
                chadType, level, site(level, 0), MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
        if (chad == null) {
            helper.m_177284_("chad steve could not be placed");
            return;
        }

        // Declared outside the try so the finally block can discard whichever of them was created;
        // they stay null if placement stops early.
        HumanCombatantEntity human = null;
        Zombie monster = null;
        try {
            // Own targeting policy: the faction system may not inject a second
            // targeting goal on him.
            if (!(chad instanceof OwnFactionTargeting)) {
                helper.m_177284_("chad_steve does not own its faction targeting, the faction system"
                        + " would inject a second goal");
            }
            if (!FactionTargeting.needsFactionGoal(chad)) {
                helper.m_177284_("chad_steve is no longer part of the faction war");
            }
            // Exactly one FactionTargetGoal must be present. A count of zero and a count of two or
            // more are reported by the same message, which gives the count.
            int factionGoals = 0;
            // Only the goal wrapped inside each entry is tested, so a FactionTargetGoal subclass
            // counts too.
            for (WrappedGoal wrapped : chad.f_21346_.m_148105_()) {
                if (wrapped.m_26015_() instanceof FactionTargetGoal) {
                    factionGoals++;
                }
            }
            if (factionGoals != 1) {
                helper.m_177284_("chad_steve holds " + factionGoals
                        + " faction target goals instead of exactly one");
            }

            // He is recognized as a human mob and, as his own archetype,
            // as a transcendent.
            if (!HumanEntityTypes.isHumanMob(chad)) {
                helper.m_177284_("chad_steve is no longer a human unit,"
                        + " the population counter would ignore him");
            }
            if (!HumanEntityTypes.isTranscendent(chad)) {
                helper.m_177284_("chad_steve does not answer as a transcendent human");
            }

            // Targeting matrix across the policies: the ordinary human hunts
            // monsters, but not his fellow humans; the human faction goal
            // excludes fellow humans.
            human = (HumanCombatantEntity) HumanSpawnFactory.spawn(
                    HungryCraftEntities.HUMAN_COMBATANT.get(), level,
                    site(level, 8), MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
            if (human == null) {
                helper.m_177284_("the human combatant could not be placed");
                return;
            }
            // The zombie is created directly rather than through HumanSpawnFactory and is added to
            // the level at 589 only after it has been moved to offset 16.
            monster = EntityType.f_20501_.m_20615_(level);
            if (monster == null) {
                helper.m_177284_("the zombie of this test could not be created");
                return;
            }
            BlockPos monsterPos = site(level, 16);
            monster.m_7678_(monsterPos.m_123341_() + 0.5, monsterPos.m_123342_(),
                    monsterPos.m_123343_() + 0.5, 0.0F, 0.0F);
            level.m_7967_(monster);

            // Ordinary human policy: fellow humans are no hostile monster.
            if (HumanCombatantTargeting.isHostileMonster(human, chad)) {
                helper.m_177284_("a normal human still treats chad_steve as a monster");
            }
            if (HumanCombatantTargeting.isAttackableTarget(human, chad)) {
                helper.m_177284_("a normal human may still attack chad_steve");
            }
            if (!HumanCombatantTargeting.isHostileMonster(human, monster)) {
                helper.m_177284_("a normal human no longer hunts a monster,"
                        + " the monster rule of the targeting class broke");
            }
            if (!HumanCombatantTargeting.isAttackableTarget(human, monster)) {
                helper.m_177284_("a normal human no longer considers a monster an attackable target");
            }

            // Faction policy: the human faction attacks no fellow humans.
            if (FactionTargeting.shouldFactionGoalAttack(human, chad)) {
                helper.m_177284_("the human faction goal attacks a fellow human");
            }
            if (FactionTargeting.shouldFactionGoalAttack(chad, human)) {
                helper.m_177284_("chad_steve's faction goal attacks a fellow human");
            }

            // The logged values are recomputed by calling the queries again rather than taken from
            // the checks above.
            FensaTor.LOGGER.info(
                    "[PolicyTest] policy check passed: ordinary tiers={}/{}/{}, chad={} with {} faction goal,"
                            + " human hunts monster={}, human attacks chad={}",
                    HumanEntityTypes.isOrdinaryHumanType(HungryCraftEntities.LOW_PREPARED_HUMAN.get()),
                    HumanEntityTypes.isOrdinaryHumanType(HungryCraftEntities.MID_PREPARED_HUMAN.get()),
                    HumanEntityTypes.isOrdinaryHumanType(HungryCraftEntities.HIGH_PREPARED_HUMAN.get()),
                    HumanEntityTypes.archetypeOf(chad).id(),
                    factionGoals,
                    HumanCombatantTargeting.isHostileMonster(human, monster),
                    HumanCombatantTargeting.isAttackableTarget(human, chad));
            // Success is signalled inside the try, before the finally block discards the entities.
            helper.m_177412_();
        } finally {
            // chad cannot be null here, because the null case returns before the try. The finally
            // also runs on the early returns at 579 and 584, so a partly built setup is still
            // discarded.
            chad.m_146870_();
            if (human != null) {
                human.m_146870_();
            }
            if (monster != null) {
                monster.m_146870_();
            }
        }
    }

    /**
     * The three checks are independent, so one type can produce up to three failure messages, each
     * prefixed with the given name.
     */
    private static void assertOrdinaryHuman(GameTestHelper helper, EntityType<?> type, String name) {
        if (HumanEntityTypes.archetypeOfType(type) != HumanArchetype.STANDARD) {
            helper.m_177284_(name + " is no longer an ordinary human: "
                    + HumanEntityTypes.archetypeOfType(type));
        }
        if (!HumanEntityTypes.isOrdinaryHumanType(type)) {
            helper.m_177284_(name + " lost its natural surface spawn eligibility");
        }
        if (FactionResolver.factionOfType(type) != FactionId.HUMAN) {
            helper.m_177284_(name + " left the human faction: "
                    + FactionResolver.factionOfType(type));
        }
    }

    /**
     * Only x and z are shifted; y is the spawn position's own y. For example, a spawn position of
     * (0, 64, 0) and offset 8 give (520, 64, 512).
     */
    private static BlockPos site(ServerLevel level, int offset) {
        BlockPos spawn = level.m_220360_();
        return new BlockPos(spawn.m_123341_() + SITE_OFFSET_X + offset,
                spawn.m_123342_(),
                spawn.m_123343_() + SITE_OFFSET_Z);
    }
}
