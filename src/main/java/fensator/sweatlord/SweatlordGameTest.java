package fensator.sweatlord;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.entity.ChadSteveEntity;
import fensator.entity.HumanCombatantEntity;
import fensator.entity.SweatlordSteveEntity;
import fensator.faction.FactionId;
import fensator.faction.FactionResolver;
import fensator.faction.FactionTargetGoal;
import fensator.faction.FactionTargeting;
import fensator.faction.OwnFactionTargeting;
import fensator.hostility.HumanBandState;
import fensator.hostility.HumanThreatMemory;
import fensator.human.HumanArchetype;
import fensator.human.HumanEntityTypes;
import fensator.human.spawn.HumanPopulationCounter;
import fensator.human.spawn.HumanSpawnFactory;
import fensator.human.spawn.HumanSpawnOrigin;
import fensator.registry.HungryCraftEntities;

/**
 * Game tests for the Sweatlord:
 * <ul>
 *   <li>it carries the human identity (faction, archetype, human mob, its own faction targeting)
 *       without being an ordinary human type;</li>
 *   <li>it counts as a human unit around itself while the surface human population ignores it;</li>
 *   <li>it fights together with ordinary humans and Chad: a hit on one of them becomes a grudge of
 *       the others, and none of them targets another.</li>
 * </ul>
 * Each test builds its own flat site at its own offset from the world spawn.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SweatlordGameTest {
    /** Y of the floor the site's mobs stand on. */
    private static final int SITE_FLOOR_Y = 70;

    /** Half width of the flat square built around the site centre. */
    private static final int SITE_HALF_WIDTH = 12;

    /** X offsets from the world spawn of the two test sites. */
    private static final int SITE_A_X = 512;
    /**
     * The two site centres are 256 blocks apart in X, and each floor spans only 12 blocks either
     * side, so the two tests never share ground or mobs.
     */
    private static final int SITE_B_X = 768;

    /** Z offset from the world spawn shared by both sites. */
    private static final int SITE_Z = 512;

    /**
     * Only holds static test methods and is never instantiated.
     */
    private SweatlordGameTest() {}

    @GameTest(
            m_177046_ = "humanspawn_flat",
            m_177043_ = "sweatlord_identity",
            m_177042_ = 100)
    public static void identityAndPopulation(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos site = buildSite(level, SITE_A_X);

        try {
            SweatlordSteveEntity sweatlord = spawnSweatlord(level, site, helper);
            // spawnSweatlord has already reported the failure message, so this return only stops the
            // test body.
            if (sweatlord == null) {
                return;
            }
            // Clear every other non-player living thing around the Sweatlord.
            for (LivingEntity leftover : level.m_45976_(LivingEntity.class,
                    sweatlord.m_20191_().m_82400_(SITE_HALF_WIDTH))) {
                // The Sweatlord and players are kept. Everything else goes so that the box counts in
                // the probe see only the humans this test places.
                if (leftover != sweatlord && !(leftover instanceof Player)) {
                    leftover.m_146870_();
                }
            }

            assertEquals(helper, "entity type",
                    EntityType.m_20613_(HungryCraftEntities.SWEATLORD_STEVE.get()).toString(),
                    EntityType.m_20613_(sweatlord.m_6095_()).toString());
            assertEquals(helper, "faction", FactionId.HUMAN, FactionResolver.getFaction(sweatlord));
            assertEquals(helper, "archetype", HumanArchetype.TRANSCENDENT,
                    HumanEntityTypes.archetypeOf(sweatlord));
            // A boolean literal has no double overload, so it is boxed and compared through equals.
            assertEquals(helper, "isHumanMob", true, HumanEntityTypes.isHumanMob(sweatlord));
            assertEquals(helper, "owns its targeting", true, sweatlord instanceof OwnFactionTargeting);
            // A human mob, but not an ordinary human type.
            assertEquals(helper, "isOrdinaryHumanType", false,
                    HumanEntityTypes.isOrdinaryHumanType(HungryCraftEntities.SWEATLORD_STEVE.get()));
            // Surface human population never sees it …
            assertEquals(helper, "countsTowardSurfacePopulation", false,
                    HumanEntityTypes.countsTowardSurfacePopulation(sweatlord));
            // … and it never despawns, however far away the players are.
            assertEquals(helper, "never despawns", false, sweatlord.m_6785_(1000.0));
            // Its targeting is its own: no injected faction target goal.
            int injectedGoals = 0;
            // Counts every registered goal whose wrapped goal is a FactionTargetGoal; the expected
            // count is zero.
            for (WrappedGoal wrapped : sweatlord.f_21346_.m_148105_()) {
                if (wrapped.m_26015_() instanceof FactionTargetGoal) {
                    injectedGoals++;
                }
            }
            // The int count widens to double and is compared within the 1e-6 tolerance.
            assertEquals(helper, "injected faction target goals", 0.0, injectedGoals);
            FensaTor.LOGGER.info("[SweatlordTest] identity assertions passed: {}",
                    sweatlord.getDebugState());

            // The population checks need a second, ordinary human and wait until both humans are
            // found by box queries instead of relying on a fixed tick count.
            PopulationProbe probe = new PopulationProbe(helper, level, sweatlord, site);
            // The probe keeps its counters between calls, so one instance is created and its method is
            // handed over.
            helper.m_177423_(probe::tick);
        } catch (RuntimeException failure) {
            releaseSite(level, SITE_A_X);
            throw failure;
        }
    }

    /**
     * Places an ordinary human, waits until both humans are queryable, then checks that the
     * Sweatlord counts as a human unit but not toward the surface population, while the ordinary
     * human counts toward both.
     */
    private static final class PopulationProbe {
        /**
         * Counted in probe calls. From call 81 on, every waiting call reports the failure message
         * again.
         */
        private static final int DEADLINE = 80;

        private final GameTestHelper helper;
        private final ServerLevel level;
        private final SweatlordSteveEntity sweatlord;
        private final BlockPos site;
        private int ticks;
        private boolean ordinaryPlaced;

        PopulationProbe(GameTestHelper helper, ServerLevel level, SweatlordSteveEntity sweatlord, BlockPos site) {
            this.helper = helper;
            this.level = level;
            this.sweatlord = sweatlord;
            this.site = site;
        }

        void tick() {
            try {
                ticks++;
                // A failed placement leaves the flag false and the next call tries again. The deadline
                // check below is only reached once placement has succeeded.
                if (!ordinaryPlaced) {
                    // The ordinary human is placed on the probe's first tick.
                    ordinaryPlaced = spawnOrdinary(level, site.m_7918_(6, 0, 0), helper) != null;
                    return;
                }
                // Waits for two units, the Sweatlord and the ordinary human 6 blocks east, both inside
                // the 16-block box.
                if (HumanPopulationCounter.countHumanUnitsInBox(level, sweatlord.m_20191_().m_82400_(16.0))
                        < 2) {
                    if (ticks > DEADLINE) {
                        helper.m_177284_("the test humans never became queryable: " + sweatlord.getDebugState());
                    }
                    return;
                }
                // A 4-block margin keeps the ordinary human, 6 blocks east of the site, outside this
                // box, so only the Sweatlord can count here.
                AABB nearby = sweatlord.m_20191_().m_82400_(4.0);
                int humanUnits = HumanPopulationCounter.countHumanUnitsInBox(level, nearby);
                // Returns early with the entity list, so a wrong count can be seen without the later
                // checks running.
                if (humanUnits != 1) {
                    helper.m_177284_("human units around him: expected 1 but found " + humanUnits
                            + ": " + level.m_45976_(LivingEntity.class, nearby));
                    return;
                }
                // Next to him: counted as a human unit, not counted toward the surface population.
                assertEquals(helper, "human units around him", 1.0,
                        HumanPopulationCounter.countHumanUnitsInBox(level, nearby));
                assertEquals(helper, "surface population around him", 0.0,
                        HumanPopulationCounter.countInBox(level, nearby));
                // Including the ordinary human: only it counts toward the surface population, both
                // count as human units.
                AABB wider = sweatlord.m_20191_().m_82400_(16.0);
                assertEquals(helper, "surface population with one ordinary human", 1.0,
                        HumanPopulationCounter.countInBox(level, wider));
                assertEquals(helper, "human units with one ordinary human", 2.0,
                        HumanPopulationCounter.countHumanUnitsInBox(level, wider));
                FensaTor.LOGGER.info("[SweatlordTest] identityAndPopulation passed: {}",
                        sweatlord.getDebugState());
                releaseSite(level, SITE_A_X);
                helper.m_177412_();
            } catch (RuntimeException failure) {
                releaseSite(level, SITE_A_X);
                throw failure;
            }
        }
    }

    @GameTest(
            m_177046_ = "humanspawn_flat",
            m_177043_ = "sweatlord_faction",
            m_177042_ = 120)
    public static void packAggroBothWaysAndNoFriendlyFire(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos site = buildSite(level, SITE_B_X);

        try {
            SweatlordSteveEntity sweatlord = spawnSweatlord(level, site, helper);
            HumanCombatantEntity ordinary = spawnOrdinary(level, site.m_7918_(2, 0, 0), helper);
            ChadSteveEntity chad = spawnChad(level, site.m_7918_(0, 0, 2), helper);
            // Every packmate stands within 2 blocks of the site centre and the zombie stands
            // diagonally 4 blocks out, so all of them fit the small query boxes.
            Zombie attacker = spawnZombie(level, site.m_7918_(4, 0, 4), helper);
            // Each spawn helper has already reported its own failure, so a null here only ends the
            // test body.
            if (sweatlord == null || ordinary == null || chad == null || attacker == null) {
                return;
            }
            // The attack lines run once the whole pack is found by box queries.
            helper.m_177423_(new PackProbe(helper, level, sweatlord, ordinary, chad, attacker)::tick);
        } catch (RuntimeException failure) {
            releaseSite(level, SITE_B_X);
            throw failure;
        }
    }

    /**
     * Waits for the pack to become queryable, then lets the zombie hit the ordinary human and, with
     * all targets cleared, the Sweatlord: each hit must turn the rest of the pack against the
     * zombie, and no member of the pack may target another.
     */
    private static final class PackProbe {
        private static final int DEADLINE = 80;

        private final GameTestHelper helper;
        private final ServerLevel level;
        private final SweatlordSteveEntity sweatlord;
        private final HumanCombatantEntity ordinary;
        private final ChadSteveEntity chad;
        private final Zombie attacker;
        private int ticks;

        PackProbe(GameTestHelper helper, ServerLevel level, SweatlordSteveEntity sweatlord,
                HumanCombatantEntity ordinary, ChadSteveEntity chad, Zombie attacker) {
            this.helper = helper;
            this.level = level;
            this.sweatlord = sweatlord;
            this.ordinary = ordinary;
            this.chad = chad;
            this.attacker = attacker;
        }

        void tick() {
            try {
                ticks++;
                // Only the three humans are checked. The zombie's presence is not waited for.
                if (!queryable(sweatlord) || !queryable(ordinary) || !queryable(chad)) {
                    if (ticks > DEADLINE) {
                        helper.m_177284_("the pack of the scenario never became queryable: "
                                + sweatlord.getDebugState());
                    }
                    return;
                }
                // One timestamp serves both lines, so every grudge score below is read at the same
                // moment.
                long now = level.m_46467_();
                // Line 1: the ordinary human is hit by the attacker.
                ordinary.m_6469_(ordinary.m_269291_().m_269333_(attacker), 1.0F);
                // The Sweatlord learns of the attacker from the hit on its packmate.
                double sweatlordGrudge = HumanThreatMemory.scoreOf(sweatlord, attacker, now);
                // A score above zero counts as knowing the attacker. The booleans are boxed so the
                // Object overload compares them.
                assertEquals(helper, "ordinary human hit -> Sweatlord knows the attacker",
                        Boolean.valueOf(true), Boolean.valueOf(sweatlordGrudge > 0.0));
                assertEquals(helper, "ordinary human hit -> Sweatlord targets the attacker",
                        attacker, sweatlord.m_5448_());

                // Clear every target so the second hit starts from scratch.
                sweatlord.m_6710_(null);
                ordinary.m_6710_(null);
                chad.m_6710_(null);

                // Line 2: the Sweatlord himself is hit by the attacker.
                sweatlord.m_6469_(sweatlord.m_269291_().m_269333_(attacker), 1.0F);
                double humanGrudge = HumanThreatMemory.scoreOf(ordinary, attacker, now);
                double chadGrudge = HumanThreatMemory.scoreOf(chad, attacker, now);
                // Both packmates know and remember the attacker, and the ordinary human commits to it.
                assertEquals(helper, "Sweatlord hit -> ordinary human knows the attacker", Boolean.valueOf(true),
                        Boolean.valueOf(humanGrudge > 0.0));
                assertEquals(helper, "Sweatlord hit -> Chad knows the attacker", Boolean.valueOf(true),
                        Boolean.valueOf(chadGrudge > 0.0));
                assertEquals(helper, "Sweatlord hit -> ordinary human remembers the attacker",
                        attacker, ordinary.m_21188_());
                assertEquals(helper, "Sweatlord hit -> Chad remembers the attacker",
                        attacker, chad.m_21188_());
                // Commitment is accepted in either form: as the current target, or as the band's
                // locked target matching the attacker's UUID at the same timestamp.
                assertEquals(helper, "Sweatlord hit -> ordinary human is committed to the attacker",
                        Boolean.valueOf(true), Boolean.valueOf(ordinary.m_5448_() == attacker
                                || attacker.m_20148_().equals(HumanBandState.lockedTarget(ordinary, now))));

                // No member of the pack targets another, in either direction.
                line2FriendlyFire();

                FensaTor.LOGGER.info(
                        "[SweatlordTest] packAggro: sweatlordGrudge={} humanGrudge={} chadGrudge={} sweatlordState={}",
                        sweatlordGrudge, humanGrudge, chadGrudge, sweatlord.getDebugState());
                releaseSite(level, SITE_B_X);
                helper.m_177412_();
            } catch (RuntimeException failure) {
                releaseSite(level, SITE_B_X);
                throw failure;
            }
        }

        /** Checks every pairing of the pack, both ways, for friendliness. */
        private void line2FriendlyFire() {
            // Three members give six ordered pairs, and each direction is checked separately
            // because targeting need not be symmetric.
            assertFriendly(helper, "Sweatlord -> ordinary human", sweatlord, ordinary);
            assertFriendly(helper, "Sweatlord -> Chad", sweatlord, chad);
            assertFriendly(helper, "ordinary human -> Sweatlord", ordinary, sweatlord);
            assertFriendly(helper, "Chad -> Sweatlord", chad, sweatlord);
            assertFriendly(helper, "ordinary human -> Chad", ordinary, chad);
            assertFriendly(helper, "Chad -> ordinary human", chad, ordinary);
        }

        private boolean queryable(Mob mob) {
            // A mob is queryable once a box query around it finds it.
            return !level.m_45976_(mob.getClass(), mob.m_20191_().m_82400_(2.0)).isEmpty();
        }
    }

    /**
     * Asserts that {@code first} would not attack {@code second} through the faction target goal
     * and does not currently target it.
     */
    private static void assertFriendly(GameTestHelper helper, String label, Mob first, Mob second) {
        // Both conditions must hold: the faction goal refuses the pair, and the first mob's
        // current target is not the second.
        assertEquals(helper, label + " (faction goal)", Boolean.valueOf(false),
                Boolean.valueOf(FactionTargeting.shouldFactionGoalAttack(first, second)));
        assertEquals(helper, label + " (current target)", Boolean.valueOf(true),
                Boolean.valueOf(first.m_5448_() != second));
    }

    /**
     * Forces the chunks around the site, lays a stone floor with air above it and returns the site
     * centre.
     */
    private static BlockPos buildSite(ServerLevel level, int x) {
        // Y is fixed at the floor height regardless of spawn height, and only X and Z follow the
        // world spawn.
        BlockPos spawn = level.m_220360_();
        BlockPos centre = new BlockPos(spawn.m_123341_() + x, SITE_FLOOR_Y, spawn.m_123343_() + SITE_Z);
        for (int cx = -1; cx <= 1; cx++) {
            for (int cz = -1; cz <= 1; cz++) {
                // Shifting right by 4 gives chunk coordinates. With spawn at 0, centre X 512 is
                // chunk 32, so chunks 31 to 33 (blocks 496 to 543) are covered. That always
                // contains the floor's 500 to 524, because the half width of 12 is less than a
                // chunk.
                level.m_8602_((centre.m_123341_() >> 4) + cx, (centre.m_123343_() >> 4) + cz, true);
            }
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Builds a 25 by 25 square: one stone layer at Y 69 below the floor, and five air layers
        // from Y 70 to 74 for standing room.
        for (int dx = -SITE_HALF_WIDTH; dx <= SITE_HALF_WIDTH; dx++) {
            for (int dz = -SITE_HALF_WIDTH; dz <= SITE_HALF_WIDTH; dz++) {
                level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y - 1, centre.m_123343_() + dz),
                        Blocks.f_50069_.m_49966_(), 2);
                for (int dy = 0; dy <= 4; dy++) {
                    level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y + dy, centre.m_123343_() + dz),
                            Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        return centre;
    }

    /** Lets go of the chunks that buildSite forced around the site at x. */
    private static void releaseSite(ServerLevel level, int x) {
        BlockPos spawn = level.m_220360_();
        for (int cx = -1; cx <= 1; cx++) {
            for (int cz = -1; cz <= 1; cz++) {
                level.m_8602_(((spawn.m_123341_() + x) >> 4) + cx, ((spawn.m_123343_() + SITE_Z) >> 4) + cz, false);
            }
        }
    }

    /** Spawns the Sweatlord through the human spawn factory. */
    private static SweatlordSteveEntity spawnSweatlord(ServerLevel level, BlockPos pos, GameTestHelper helper) {
        Mob placed = HumanSpawnFactory.spawn(HungryCraftEntities.SWEATLORD_STEVE.get(), level, pos,
                MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
        // A null result fails the instanceof check too, so the message then ends in "null".
        if (placed instanceof SweatlordSteveEntity sweatlord) {
            return sweatlord;
        }
        helper.m_177284_("the Sweatlord could not be placed: " + placed);
        return null;
    }

    private static HumanCombatantEntity spawnOrdinary(ServerLevel level, BlockPos pos, GameTestHelper helper) {
        Mob placed = HumanSpawnFactory.spawn(HungryCraftEntities.LOW_PREPARED_HUMAN.get(), level, pos,
                MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
        if (placed instanceof HumanCombatantEntity human) {
            return human;
        }
        helper.m_177284_("the ordinary human could not be placed: " + placed);
        return null;
    }

    private static ChadSteveEntity spawnChad(ServerLevel level, BlockPos pos, GameTestHelper helper) {
        Mob placed = HumanSpawnFactory.spawn(HungryCraftEntities.CHAD_STEVE.get(), level, pos,
                MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
        if (placed instanceof ChadSteveEntity chad) {
            return chad;
        }
        helper.m_177284_("Chad Steve could not be placed: " + placed);
        return null;
    }

    /** A persistent zombie that attacks the pack. */
    private static Zombie spawnZombie(ServerLevel level, BlockPos pos, GameTestHelper helper) {
        // Creation can return null, and that case is reported instead of spawning.
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        if (zombie == null) {
            helper.m_177284_("the attacking zombie could not be created");
            return null;
        }
        // The 0.5 offsets centre the zombie on the block.
        zombie.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        zombie.m_21530_();
        level.m_7967_(zombie);
        return zombie;
    }

    /** A spectator fake player standing at the site. */
    private static ServerPlayer placeAnchor(ServerLevel level, BlockPos site) {
        ServerPlayer anchor = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "sweatlord_anchor"));
        anchor.m_143403_(GameType.SPECTATOR);
        anchor.m_7678_(site.m_123341_() + 0.5, site.m_123342_(), site.m_123343_() + 0.5, 0.0F, 0.0F);
        if (!level.m_6907_().contains(anchor)) {
            level.m_8834_(anchor);
        }
        return anchor;
    }

    /**
     * Callers pass a non-null expected value, because it is the receiver of equals. Entities
     * compare through their own equals.
     */
    private static void assertEquals(GameTestHelper helper, String what, Object expected, Object actual) {
        if (!expected.equals(actual)) {
            helper.m_177284_(what + ": expected " + expected + " but found " + actual);
        }
    }

    private static void assertEquals(GameTestHelper helper, String what, double expected, double actual) {
        // Integer counts widen to double; the tolerance absorbs only rounding, not an off-by-one
        // count.
        if (Math.abs(expected - actual) > 1.0E-6) {
            helper.m_177284_(what + ": expected " + expected + " but found " + actual);
        }
    }
}
