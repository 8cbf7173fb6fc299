/*
 * Puts a spawned Sweatlord through scripted ranged rounds and checks how its round tracker counts
 * misses and when its brain forces a pearl. Each test calls scene with its own Z offset. That
 * clears a flat site, spawns the mob and a zombie enemy, and wraps them in a Scene. The test then
 * reports rounds through Scene, reads the streak from the tracker it shares with the brain, and
 * asks the brain about the pearl. The tests release the site's chunks in a finally block around
 * their checks.
 */
package fensator.sweatlord;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.entity.SweatlordSteveEntity;
import fensator.human.spawn.HumanSpawnFactory;
import fensator.human.spawn.HumanSpawnOrigin;
import fensator.registry.HungryCraftEntities;
import fensator.sweatlord.skill.SupportSkills;

// the miss streak is counted per ranged round, not per projectile, and three missed rounds force a panic pearl
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SweatlordRangedAdaptationGameTest {
    /**
     * Height of the site's floor; the mob, every zombie and the miss position are all placed
     * relative to this Y.
     */
    private static final int SITE_FLOOR_Y = 70;
    private static final int SITE_HALF_WIDTH = 44;
    /**
     * The site is offset from the world spawn by SITE_X and by SITE_Z plus the test's own offset.
     * The offsets step by 200 while the site is 2 * 44 + 1 = 89 blocks wide, so the sites of
     * different tests do not overlap.
     */
    private static final int SITE_X = 4096;
    private static final int SITE_Z = 512;
    /**
     * The enemy stands 12 blocks along X from the centre, and spawnZombie adds 0.5, so it ends up
     * at centre.x + 12.5.
     */
    private static final double ENEMY_DISTANCE = 12.0;
    // how far from the centre a missed projectile is retired
    private static final double MISS_DISTANCE = 20.0;

    /**
     * Only static test methods and helpers, so no instances are made.
     */
    private SweatlordRangedAdaptationGameTest() {
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ranged_rounds", m_177042_ = 200)
    public static void oneMissedRoundDoesNotForceAPearl(GameTestHelper helper) {
        // A null scene means scene() has already released the site and reported the reason, so the
        // test just stops.
        Scene scene = scene(helper, 0);
        if (scene == null) {
            return;
        }

        try {
            // A single-arrow round against the current enemy, with no projectile reaching it.
            scene.missRound(RangedAttackRoundTracker.Kind.BOW, 1);

            if (scene.tracker.missStreak() != 1) {
                helper.m_177284_("one missed round produced a streak of " + scene.tracker.missStreak() + " instead of 1");
                return;
            }
            // brainWantsNoPearl reports its own message, so a false result only needs the test to
            // stop.
            if (!scene.brainWantsNoPearl(helper)) {
                return;
            }

            FensaTor.LOGGER.info("[RangedRounds] one miss is not a reason to panic: {}", scene.describe());
            helper.m_177412_();
        } finally {
            releaseSite(helper, scene.centre);
        }
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ranged_rounds", m_177042_ = 200)
    public static void twoMissedRoundsStillDoNotForceAPearl(GameTestHelper helper) {
        // The offset of 200 puts this site beside the first one, not on top of it.
        Scene scene = scene(helper, 200);
        if (scene == null) {
            return;
        }

        try {
            scene.missRound(RangedAttackRoundTracker.Kind.BOW, 1);
            scene.missRound(RangedAttackRoundTracker.Kind.TRIDENT, 1);

            if (scene.tracker.missStreak() != 2) {
                helper.m_177284_("two missed rounds produced a streak of " + scene.tracker.missStreak() + " instead of 2");
                return;
            }
            if (!scene.brainWantsNoPearl(helper)) {
                return;
            }

            FensaTor.LOGGER.info("[RangedRounds] two misses are still not a reason to panic: {}", scene.describe());
            helper.m_177412_();
        } finally {
            releaseSite(helper, scene.centre);
        }
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ranged_rounds", m_177042_ = 200)
    public static void threeMissedRoundsForceThePearl(GameTestHelper helper) {
        // The first two rounds use different kinds (bow, then trident). This shows the streak is
        // shared across kinds, not kept per kind.
        Scene scene = scene(helper, 400);
        if (scene == null) {
            return;
        }

        try {
            scene.missRound(RangedAttackRoundTracker.Kind.BOW, 1);
            scene.missRound(RangedAttackRoundTracker.Kind.TRIDENT, 1);
            // After two rounds the tracker must still not want the pearl, so that the third round
            // is what starts it.
            if (!scene.brainWantsNoPearl(helper)) {
                return;
            }

            // a burst of eggs is one round, it must add exactly one to the streak
            scene.missRound(RangedAttackRoundTracker.Kind.EGG_BURST, 5);

            if (scene.tracker.missStreak() != 3) {
                helper.m_177284_("three missed rounds produced a streak of " + scene.tracker.missStreak() + " instead of 3");
                return;
            }
            // forcePearlGapClose is given a fresh CombatContext captured from the mob and returns
            // whether the panic pearl was started.
            if (!scene.brain.forcePearlGapClose(scene.context())) {
                helper.m_177284_("the third missed round did not start the panic pearl, so the adaptation never happens at all: "
                        + scene.describe());
                return;
            }
            // The pearl has to come from the offensive_pearl skill in its forced mode; a pearl
            // started for another reason does not count.
            if (!scene.pearlIsForced()) {
                helper.m_177284_("the pearl was started for another reason than the adaptation of the brain");
                return;
            }
            // the forced pearl spends the streak, so it can start only once
            if (scene.tracker.missStreak() != 0) {
                helper.m_177284_("the streak of three misses was not spent by the panic pearl, so the next tick would throw another one: streak="
                        + scene.tracker.missStreak());
                return;
            }
            // With the streak back at 0, a second call on the same state must return false.
            if (scene.brain.forcePearlGapClose(scene.context())) {
                helper.m_177284_("a second panic pearl was started from the same streak, which is the pearl spam this round forbids");
                return;
            }

            FensaTor.LOGGER.info("[RangedRounds] three misses closed the gap with a pearl: {}", scene.describe());
            helper.m_177412_();
        } finally {
            releaseSite(helper, scene.centre);
        }
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ranged_rounds", m_177042_ = 200)
    public static void aHitResetsTheStreak(GameTestHelper helper) {
        Scene scene = scene(helper, 600);
        if (scene == null) {
            return;
        }

        try {
            scene.missRound(RangedAttackRoundTracker.Kind.BOW, 1);
            scene.missRound(RangedAttackRoundTracker.Kind.BOW, 1);
            // A hit after two misses must bring the streak down to 0, not just reduce it by one.
            scene.hitRound(RangedAttackRoundTracker.Kind.BOW);

            if (scene.tracker.missStreak() != 0) {
                helper.m_177284_("a round that reached the enemy did not clear the streak: it is still " + scene.tracker.missStreak());
                return;
            }
            if (!scene.brainWantsNoPearl(helper)) {
                return;
            }

            FensaTor.LOGGER.info("[RangedRounds] a hit cleared the streak: {}", scene.describe());
            helper.m_177412_();
        } finally {
            releaseSite(helper, scene.centre);
        }
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ranged_rounds", m_177042_ = 240)
    public static void oneEggOfARoundIsEnough(GameTestHelper helper) {
        Scene scene = scene(helper, 800);
        if (scene == null) {
            return;
        }

        try {
            // one egg of the burst reaches the enemy, the others miss, so the whole round counts as a hit
            scene.missRoundWithOneHit(RangedAttackRoundTracker.Kind.EGG_BURST, 7);

            // Six eggs miss and the seventh reaches the enemy, so with per-round counting the
            // streak stays at 0.
            if (scene.tracker.missStreak() != 0) {
                helper.m_177284_("a burst of eggs in which one egg really reached the enemy was counted as a miss (streak "
                        + scene.tracker.missStreak() + "), so the burst is counted per projectile and not per round");
                return;
            }
            if (!scene.brainWantsNoPearl(helper)) {
                return;
            }

            FensaTor.LOGGER.info("[RangedRounds] one egg of the burst was enough for the whole round: {}", scene.describe());
            helper.m_177412_();
        } finally {
            releaseSite(helper, scene.centre);
        }
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ranged_rounds", m_177042_ = 240)
    public static void threeFailedEggRoundsForceExactlyOnePearl(GameTestHelper helper) {
        Scene scene = scene(helper, 1000);
        if (scene == null) {
            return;
        }

        try {
            // Seven eggs per burst: counted one by one, two bursts would already give 14, not 2.
            scene.missRound(RangedAttackRoundTracker.Kind.EGG_BURST, 7);
            scene.missRound(RangedAttackRoundTracker.Kind.EGG_BURST, 7);

            // This check after the second burst separates counting per egg from counting per round
            // before the third burst is added.
            if (scene.tracker.missStreak() != 2) {
                helper.m_177284_("two bursts of seven eggs each produced a streak of " + scene.tracker.missStreak()
                        + " instead of 2, so the eggs are counted one by one");
                return;
            }

            scene.missRound(RangedAttackRoundTracker.Kind.EGG_BURST, 7);

            if (scene.tracker.missStreak() != 3) {
                helper.m_177284_("three bursts produced a streak of " + scene.tracker.missStreak() + " instead of 3");
                return;
            }
            if (!scene.brain.forcePearlGapClose(scene.context())) {
                helper.m_177284_("three missed egg bursts did not start the panic pearl: " + scene.describe());
                return;
            }

            FensaTor.LOGGER.info("[RangedRounds] three whole bursts were one pearl, not twenty one misses: {}", scene.describe());
            helper.m_177412_();
        } finally {
            releaseSite(helper, scene.centre);
        }
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ranged_rounds", m_177042_ = 240)
    public static void aWrongEntityIsNotAHit(GameTestHelper helper) {
        Scene scene = scene(helper, 1200);
        if (scene == null) {
            return;
        }

        try {
            // the shot ends inside another zombie, not the enemy of the round
            scene.hitRoundAgainstAStranger(RangedAttackRoundTracker.Kind.BOW);

            // If no stranger could be spawned, no round is reported and the streak stays 0, so
            // this check also fails in that case.
            if (scene.tracker.missStreak() != 1) {
                helper.m_177284_("a shot that ended inside a body that is not the enemy of the round counted as a hit (streak "
                        + scene.tracker.missStreak() + "), so the tracker never asks what was hit");
                return;
            }

            FensaTor.LOGGER.info("[RangedRounds] a hit on the wrong body is still a miss: {}", scene.describe());
            helper.m_177412_();
        } finally {
            releaseSite(helper, scene.centre);
        }
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ranged_rounds", m_177042_ = 240)
    public static void changingTheEnemyStartsItsOwnCount(GameTestHelper helper) {
        Scene scene = scene(helper, 1400);
        if (scene == null) {
            return;
        }

        try {
            scene.missRound(RangedAttackRoundTracker.Kind.BOW, 1);
            scene.missRound(RangedAttackRoundTracker.Kind.BOW, 1);
            if (scene.tracker.missStreak() != 2) {
                helper.m_177284_("two misses against the first enemy did not build a streak of 2");
                return;
            }

            // switchEnemy reports its own message when the second zombie cannot be placed.
            if (!scene.switchEnemy(helper)) {
                return;
            }
            // the misses against the first enemy must not be counted against the second one
            scene.missRound(RangedAttackRoundTracker.Kind.BOW, 1);

            if (scene.tracker.missStreak() != 1) {
                helper.m_177284_("the first missed round against a new enemy continued the streak of the old one (streak "
                        + scene.tracker.missStreak() + "), so a pearl would be thrown at somebody because of somebody else");
                return;
            }
            if (!scene.brainWantsNoPearl(helper)) {
                return;
            }

            FensaTor.LOGGER.info("[RangedRounds] a new enemy starts at zero: {}", scene.describe());
            helper.m_177412_();
        } finally {
            releaseSite(helper, scene.centre);
        }
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_ranged_rounds", m_177042_ = 300)
    public static void anUnsafeForcedPearlFailsCleanly(GameTestHelper helper) {
        Scene scene = scene(helper, 1600);
        // The enemy is lifted before any round, so every pearl attempt aims at a spot with no
        // floor nearby.
        if (scene == null || !scene.floatTheEnemy()) {
            return;
        }

        try {
            scene.missRound(RangedAttackRoundTracker.Kind.BOW, 1);
            scene.missRound(RangedAttackRoundTracker.Kind.BOW, 1);
            scene.missRound(RangedAttackRoundTracker.Kind.BOW, 1);

            // A true result here means only that the attempt was started; whether a pearl was
            // really thrown is checked next.
            if (!scene.brain.forcePearlGapClose(scene.context())) {
                helper.m_177284_("the third miss did not even try the panic pearl in a world with no safe landing spot");
                return;
            }
            // there is no safe landing spot near the floating enemy, so no pearl may have been thrown
            if (scene.pearlsInTheWorld() > 0) {
                helper.m_177284_("a pearl was thrown although there is no safe landing spot anywhere near the enemy: the safety planner of the pearl was bypassed");
                return;
            }
            // A refused pearl still has to reset the streak to 0, the same as a pearl that was
            // thrown.
            if (scene.tracker.missStreak() != 0) {
                helper.m_177284_("the failed panic pearl did not spend the streak, so it would be retried every tick");
                return;
            }
            // Sixty ticks of mob and tracker show that the refused pearl is not retried later.
            scene.waitTicks(60);
            if (scene.pearlsInTheWorld() > 0 || scene.tracker.missStreak() != 0) {
                helper.m_177284_("the body kept throwing pearls after the refused jump: pearls=" + scene.pearlsInTheWorld()
                        + ", streak=" + scene.tracker.missStreak());
                return;
            }

            FensaTor.LOGGER.info("[RangedRounds] the unsafe panic pearl failed cleanly: {}", scene.describe());
            helper.m_177412_();
        } finally {
            releaseSite(helper, scene.centre);
        }
    }

    /**
     * Holds one mob and its current enemy on a cleared site and reports rounds to the mob's own
     * tracker. Brain and tracker are taken from the mob once, so the reads in the tests see
     * exactly the state the brain uses.
     */
    private static final class Scene {
        /**
         * Upper bound of tracker ticks spent closing open rounds after a report; a round still
         * open after 40 ticks stays open.
         */
        private static final int SETTLE_TICKS = 40;

        private final SweatlordSteveEntity mob;
        private final SweatlordCombatBrain brain;
        private final RangedAttackRoundTracker tracker;
        private final BlockPos centre;
        @Nullable
        private Zombie enemy;

        Scene(SweatlordSteveEntity mob, Zombie enemy, BlockPos centre) {
            this.mob = mob;
            this.brain = mob.brain();
            this.tracker = brain.rangedRounds();
            this.enemy = enemy;
            this.centre = centre;
            // The mob is pointed at the enemy with the same call that scene() already made, so the
            // Scene is consistent even if it is built another way.
            this.mob.m_6710_(enemy);
        }

        /**
         * Report one round against the enemy with this kind of ammunition in which none of the projectiles reached.
         */
        void missRound(RangedAttackRoundTracker.Kind kind, int projectiles) {
            // The round id returned by beginRound ties every projectile that follows to this round
            // and its enemy.
            int round = tracker.beginRound(enemy, kind, projectiles, now());
            // Each projectile of a burst is registered as its own retired arrow at the miss
            // position, so a burst of 5 gives 5 registrations to one round.
            for (int index = 0; index < projectiles; index++) {
                tracker.registerProjectile(round, thrownAway());
            }
            // Ticking until the round closes is what turns the registered projectiles into a miss
            // or a hit on the streak.
            settle();
        }

        /**
         * Report one round with a single projectile that ended inside the enemy.
         */
        void hitRound(RangedAttackRoundTracker.Kind kind) {
            int round = tracker.beginRound(enemy, kind, 1, now());
            tracker.registerProjectile(round, endedInside(enemy));
            settle();
        }

        /**
         * Report a round in which all projectiles but the last one missed and the last one ended inside the enemy.
         */
        void missRoundWithOneHit(RangedAttackRoundTracker.Kind kind, int projectiles) {
            int round = tracker.beginRound(enemy, kind, projectiles, now());
            // The loop starts at 1, so it registers projectiles - 1 misses: with 7 that is six
            // misses before the one hit.
            for (int index = 1; index < projectiles; index++) {
                tracker.registerProjectile(round, thrownAway());
            }
            tracker.registerProjectile(round, endedInside(enemy));
            settle();
        }

        /**
         * A shot that ended inside an entity which is not what the round was shooting at.
         */
        void hitRoundAgainstAStranger(RangedAttackRoundTracker.Kind kind) {
            // The stranger stands at centre + 3.5 on both X and Z, away from the enemy at +12.5 X.
            Zombie stranger = spawnZombie(mob, centre.m_123341_() + 3.0, centre.m_123343_() + 3.0);
            if (stranger == null) {
                return;
            }
            // The round still names the real enemy; only the arrow ends inside the stranger, so
            // the tracker must compare the body that was hit with the round's enemy.
            int round = tracker.beginRound(enemy, kind, 1, now());
            tracker.registerProjectile(round, endedInside(stranger));
            settle();
        }

        boolean switchEnemy(GameTestHelper helper) {
            // The second zombie is placed at centre.x + 4.5, centre.z - 3.5, apart from the first
            // enemy.
            Zombie next = spawnZombie(mob, centre.m_123341_() + 4.0, centre.m_123343_() - 4.0);
            if (next == null) {
                helper.m_177284_("the second enemy of the scenario could not be placed");
                return false;
            }
            // Both the Scene field and the mob's target move to the new zombie, so later rounds
            // and the brain agree on who the enemy is.
            enemy = next;
            mob.m_6710_(next);
            return true;
        }

        /**
         * Lift the enemy into the air, returns false when there is no enemy.
         */
        boolean floatTheEnemy() {
            if (enemy == null) {
                return false;
            }
            enemy.m_20242_(true);
            // The enemy keeps its X and Z and rises 18 blocks: from floor 70 it goes to about 88,
            // well above the cleared layers that end at 74.
            enemy.m_7678_(enemy.m_20185_(), enemy.m_20186_() + 18.0, enemy.m_20189_(), 0.0f, 0.0f);
            return true;
        }

        boolean brainWantsNoPearl(GameTestHelper helper) {
            // Asks the tracker directly, without starting anything, so this check leaves the
            // streak unchanged.
            if (tracker.wantsForcedPearl(context())) {
                helper.m_177284_("the brain wants a panic pearl after only " + tracker.missStreak()
                        + " missed ranged rounds: " + describe());
                return false;
            }
            return true;
        }

        boolean pearlIsForced() {
            // False when there is no skill with that name, when it is another type, or when it is
            // not in forced mode.
            return brain.skillNamed("offensive_pearl") instanceof SupportSkills.OffensivePearlSkill pearl && pearl.isForced();
        }

        int pearlsInTheWorld() {
            // Counts thrown ender pearls in a box built from the mob's own box with a reach of
            // 64.0, which covers the whole 89-block site around the mob at the centre.
            return mob.m_9236_().m_45976_(ThrownEnderpearl.class, mob.m_20191_().m_82400_(64.0)).size();
        }

        CombatContext context() {
            return CombatContext.capture(mob);
        }

        /**
         * Ticks the mob and then its tracker once per tick, so the body can act while the loop runs.
         */
        void waitTicks(int ticks) {
            for (int tick = 0; tick < ticks; tick++) {
                mob.m_8119_();
                tracker.tick(mob);
            }
        }

        String describe() {
            return tracker.describe() + ", pearl=" + mob.debugPearlMode();
        }

        private long now() {
            // The level's time, passed to beginRound as the start time of the round.
            return mob.m_9236_().m_46467_();
        }

        private Arrow thrownAway() {
            // Same X offset for every miss; the half-block shifts put the arrow in the middle of
            // the block column.
            Vec3 at = new Vec3(centre.m_123341_() + MISS_DISTANCE + 0.5, SITE_FLOOR_Y + 4.0, centre.m_123343_() + 0.5);
            Arrow arrow = new Arrow(mob.m_9236_(), mob);
            arrow.m_146884_(at);
            mob.m_9236_().m_7967_(arrow);
            // The arrow is retired right after it is added, so the tracker sees a finished
            // projectile at the miss position.
            arrow.m_146870_();
            return arrow;
        }

        /**
         * A projectile retired inside the body of this entity, which is what a shot that reached it looks like.
         */
        private Arrow endedInside(@Nullable LivingEntity target) {
            Arrow arrow = new Arrow(mob.m_9236_(), mob);
            if (target != null) {
                // Placed at half the target's height above its feet, inside its body; with a null
                // target the arrow keeps its initial position.
                arrow.m_6034_(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_());
            }
            mob.m_9236_().m_7967_(arrow);
            arrow.m_146870_();
            return arrow;
        }

        private void settle() {
            // Stops as soon as no round is open, so a round that closes on the first tick costs
            // only one tracker tick.
            for (int tick = 0; tick < SETTLE_TICKS && tracker.openRounds() > 0; tick++) {
                tracker.tick(mob);
            }
        }
    }

    private static BlockPos openSite(GameTestHelper helper, int offsetZ) {
        // The site lies far from the world spawn, on the test's own offset, not inside the test
        // structure.
        ServerLevel level = helper.m_177100_();
        BlockPos spawn = level.m_220360_();
        BlockPos centre = new BlockPos(spawn.m_123341_() + SITE_X, SITE_FLOOR_Y, spawn.m_123343_() + SITE_Z + offsetZ);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Chunk coordinates come from shifting the block coordinates right by 4: a centre X of
        // 4096 gives chunk 256, and chunks 254 to 258 are forced.
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                level.m_8602_((centre.m_123341_() >> 4) + cx, (centre.m_123343_() >> 4) + cz, true);
            }
        }
        // Each column of the 89 by 89 square gets one block state just below the floor and another
        // one from the floor up to four blocks above it.
        for (int dx = -SITE_HALF_WIDTH; dx <= SITE_HALF_WIDTH; dx++) {
            for (int dz = -SITE_HALF_WIDTH; dz <= SITE_HALF_WIDTH; dz++) {
                // Flag 2 is passed to every placement, the same for the layer under the floor and
                // for the layers above it.
                level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y - 1, centre.m_123343_() + dz),
                        Blocks.f_50069_.m_49966_(), 2);
                for (int dy = 0; dy <= 4; dy++) {
                    level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y + dy, centre.m_123343_() + dz),
                            Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        // The centre is at floor height; releaseSite needs only this value to find the same chunks
        // again.
        return centre;
    }

    /** Lets go of the 5 by 5 chunks that openSite forced around the centre. */
    private static void releaseSite(GameTestHelper helper, BlockPos centre) {
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                helper.m_177100_().m_8602_((centre.m_123341_() >> 4) + cx, (centre.m_123343_() >> 4) + cz, false);
            }
        }
    }

    @Nullable
    private static Scene scene(GameTestHelper helper, int offsetZ) {
        BlockPos centre = openSite(helper, offsetZ);
        Mob placed = HumanSpawnFactory.spawn(HungryCraftEntities.SWEATLORD_STEVE.get(), helper.m_177100_(),
                new BlockPos(centre.m_123341_(), SITE_FLOOR_Y, centre.m_123343_()),
                MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
        // A null result from the factory also fails this pattern, and its message then shows null.
        if (!(placed instanceof SweatlordSteveEntity sweatlord)) {
            releaseSite(helper, centre);
            helper.m_177284_("the Sweatlord of the scenario could not be placed: " + placed);
            return null;
        }

        // The same two calls are made on each zombie in spawnZombie, so mob and enemies are set up
        // alike.
        sweatlord.m_21557_(true);
        sweatlord.m_21530_();
        // The enemy stands on the same Z line as the mob, 12.5 blocks away along X.
        Zombie enemy = spawnZombie(sweatlord, centre.m_123341_() + ENEMY_DISTANCE, centre.m_123343_());
        if (enemy == null) {
            releaseSite(helper, centre);
            helper.m_177284_("the enemy of the scenario could not be created");
            return null;
        }

        // The target is set here, and again in the Scene constructor.
        sweatlord.m_6710_(enemy);
        return new Scene(sweatlord, enemy, centre);
    }

    @Nullable
    private static Zombie spawnZombie(LivingEntity owner, double x, double z) {
        // A null from the entity type's factory is passed on to the caller as null.
        Zombie zombie = EntityType.f_20501_.m_20615_(owner.m_9236_());
        if (zombie == null) {
            return null;
        }
        // The +0.5 puts the zombie in the middle of the block, on the floor; yaw 180 and pitch 0
        // are the same for every zombie.
        zombie.m_7678_(x + 0.5, SITE_FLOOR_Y, z + 0.5, 180.0f, 0.0f);
        zombie.m_21557_(true);
        zombie.m_21530_();
        owner.m_9236_().m_7967_(zombie);
        return zombie;
    }
}
