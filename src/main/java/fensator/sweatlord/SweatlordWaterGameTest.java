/*
 * Runs Forge game tests on how the Sweatlord handles water. They check that the bucket placement
 * rule refuses unreachable or solid spots, that a fire is answered with a poured source that is
 * later taken back, and that a lethal fall is clutched with water while a harmless one is not.
 * Each test builds its own flat site with openSite at a distinct offset from the world spawn,
 * spawns the body and sometimes a zombie, and then registers a probe's tick method with the
 * helper. A probe counts its own ticks, records what it sees in the world and in the hand, and
 * stops once judged is set. The shown paths that end a test release the site's forced chunks
 * through releaseSite.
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.entity.SweatlordSteveEntity;
import fensator.human.spawn.HumanSpawnFactory;
import fensator.human.spawn.HumanSpawnOrigin;
import fensator.registry.HungryCraftEntities;

/**
 * Game tests for the Sweatlord's use of water: the placement rule of the bucket, putting out
 * a fire with his own water and taking the source back, and the water clutch on a lethal fall.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SweatlordWaterGameTest {

    /**
     * Top of every floor: openSite lays stone one block below this height and clears six layers
     * from it upward. Spawn heights and the fall probe's water height are measured from it.
     */
    private static final int SITE_FLOOR_Y = 70;
    /**
     * Each site spans 81 by 81 blocks, from -40 to +40 around its centre. The z offsets the tests
     * pass to openSite step by 120, so no two floors overlap.
     */
    private static final int SITE_HALF_WIDTH = 40;
    /**
     * Offset of every site centre from the world spawn on x; SITE_Z does the same on z.
     */
    private static final int SITE_X = 3072;
    private static final int SITE_Z = 512;
    /**
     * The zombie is placed this far along z from the centre, where the Sweatlord stands.
     */
    private static final double ENEMY_DISTANCE = 8.0;

    /** A drop that is lethal without the clutch. */
    private static final int LETHAL_FALL = 25;
    /**
     * Spawn height above the floor for the harmless case: the body starts at y 74 instead of the
     * lethal y 95.
     */
    private static final int HARMLESS_FALL = 4;

    /**
     * Only static tests and helpers live here, so no instance is made.
     */
    private SweatlordWaterGameTest() {
    }

    // --------------------------- the placement rule ---------------------------

    /**
     * The placement rule has to refuse what a player could not do: a spot out of reach or a
     * spot inside a solid block.
     */
    @GameTest(
            m_177046_ = "humanspawn_flat",
            m_177043_ = "sweatlord_water",
            m_177042_ = 80
    )
    public static void thePlacementRuleRefusesWhatAPlayerCouldNotDo(GameTestHelper helper) {
        // Each test opens its own site at a different z offset, so no two tests share blocks.
        Site site = openSite(helper, 0, 480);
        // A height of 0.0 puts the body on the floor at the centre. On failure spawnSweatlord has
        // already released the site and reported, so the test only returns.
        SweatlordSteveEntity sweatlord = spawnSweatlord(site, 0.0, helper);
        if (sweatlord == null) {
            return;
        }

        ServerLevel level = site.level();
        // The same eye position goes to all three checks below, so only the target block changes
        // between them.
        Vec3 eye = sweatlord.m_146892_();
        BlockPos here = sweatlord.m_20183_();

        // The positive case comes first: the block his own feet stand in must be accepted, or the
        // two refusals below would prove nothing.
        if (!PlayerLikeActions.canPlaceWater(level, here, eye)) {
            releaseSite(site);
            helper.m_177284_("a spot the body stands in was refused by the placement rule, "
                    + "so the rule is broken in the other direction: " + here);
            return;
        }

        // Twenty blocks along x at floor level is open, so this spot can only be refused for its
        // distance.
        if (PlayerLikeActions.canPlaceWater(level, here.m_7918_(20, 0, 0), eye)) {
            releaseSite(site);
            helper.m_177284_("a bucket was allowed twenty blocks away, which is far outside "
                    + "the reach of a player");
            return;
        }

        // The neighbouring block is made stone, so this check differs from the first one by the
        // solid block, not by distance.
        BlockPos stone = here.m_7918_(1, 0, 0);
        level.m_46597_(stone, Blocks.f_50069_.m_49966_());
        if (PlayerLikeActions.canPlaceWater(level, stone, eye)) {
            releaseSite(site);
            helper.m_177284_("a water source was allowed inside a stone block, which no "
                    + "bucket of the game could do");
            return;
        }

        FensaTor.LOGGER.info("[WaterTest] the placement rule holds: "
                + "reach and replaceable both asked");
        releaseSite(site);
        // All three checks run in one tick, so success is reported at once rather than near the 80
        // tick limit.
        helper.m_177412_();
    }

    // --------------------------- fire ---------------------------

    /**
     * A burning Sweatlord with an enemy in front of him puts the fire out with his own water,
     * shows the water bucket and the empty bucket in his hand, and takes the source back.
     */
    @GameTest(
            m_177046_ = "humanspawn_flat",
            m_177043_ = "sweatlord_water",
            m_177042_ = 300
    )
    public static void fireIsPutOutWithHisOwnWaterAndTheSourceIsTakenBack(GameTestHelper helper) {
        Site site = openSite(helper, 0, 0);
        SweatlordSteveEntity sweatlord = spawnSweatlord(site, 0.0, helper);
        // The zombie stands ENEMY_DISTANCE along z from the centre. If the Sweatlord failed to
        // spawn, the site was already released, and this call still runs before the shared return.
        Zombie enemy = spawnPassiveZombie(site, 0.0, ENEMY_DISTANCE, helper);
        if (sweatlord == null || enemy == null) {
            return;
        }
        // The target must be set before the probe is built, because FireProbe reads it once in its
        // constructor.
        sweatlord.m_6710_(enemy);

        FireProbe probe = new FireProbe(helper, site, sweatlord, false);
        // The probe judges itself at tick 250, inside the 300 tick limit.
        helper.m_177423_(probe::tick);
    }

    /**
     * Drives a burning Sweatlord with a target through a scripted fire and judges at JUDGE_TICK.
     * It lights him at IGNITE_TICK, counts water sources as they appear in his feet block, and
     * notes whether his main hand ever showed each bucket. With breakTheFirstRecovery it moves him
     * off his first source, lights him again at SECOND_IGNITE_TICK and holds him on a dry spot.
     * That way a second pour and its pickup are checked while the first source stays in the world.
     */
    private static final class FireProbe {

        private static final int IGNITE_TICK = 20;
        private static final int SECOND_IGNITE_TICK = 150;
        private static final int JUDGE_TICK = 250;
        /**
         * Blocks along x from the start position to knockedAwayTo.
         */
        private static final double KNOCKBACK = 9.0;

        /** Sideways offset from the knockback spot where the body is put for the second fire. */
        private static final double DRY_OFFSET = 10.0;

        private final GameTestHelper helper;
        private final Site site;
        private final SweatlordSteveEntity mob;
        private final boolean breakTheFirstRecovery;
        /**
         * Start position plus KNOCKBACK on x, fixed at construction. Both moves in the broken
         * scenario use it, the second one DRY_OFFSET further along z.
         */
        private final Vec3 knockedAwayTo;
        /**
         * Null when the caller set no target; the pinning in tick is then skipped.
         */
        private final @Nullable LivingEntity enemy;

        private int ticks;
        /**
         * Counts rising edges: ticks where the feet block is water and was not water on the tick
         * before. A source that stays under him counts once.
         */
        private int placements;
        private int firstWaterTick = -1;
        private boolean waterLastTick;
        private boolean waterBucketSeen;
        private boolean emptyBucketSeen;
        /**
         * Once set, fireWentOut stays true even if he is lit again later.
         */
        private boolean burned;
        private boolean fireWentOut;
        private boolean knockedAway;
        private @Nullable BlockPos firstSpot;
        private @Nullable BlockPos lastSpot;
        /**
         * Set by judge and fail, so ticks after the verdict return at once.
         */
        private boolean judged;

        FireProbe(GameTestHelper helper, Site site, SweatlordSteveEntity mob, boolean breakTheFirstRecovery) {
            this.helper = helper;
            this.site = site;
            this.mob = mob;
            this.breakTheFirstRecovery = breakTheFirstRecovery;
            this.knockedAwayTo = mob.m_20182_().m_82520_(KNOCKBACK, 0.0, 0.0);
            this.enemy = mob.m_5448_();
        }

        void tick() {
            if (judged) {
                return;
            }
            ticks++;

            // Puts the captured enemy back as target whenever the body's target differs, so an
            // enemy is present through the whole fire.
            if (enemy != null && mob.m_5448_() != enemy) {
                mob.m_6710_(enemy);
            }

            // In the normal scenario he is lit once at tick 20. The broken one lights him again at
            // tick 150.
            if (ticks == IGNITE_TICK || breakTheFirstRecovery && ticks == SECOND_IGNITE_TICK) {
                // With the broken recovery he is moved once more and set on fire a second
                // time, which he has to answer with a second source.
                if (breakTheFirstRecovery && ticks == SECOND_IGNITE_TICK) {
                    mob.m_7678_(knockedAwayTo.f_82479_, knockedAwayTo.f_82480_,
                            knockedAwayTo.f_82481_ + DRY_OFFSET, mob.m_146908_(), 0.0F);
                    mob.m_20256_(Vec3.f_82478_);
                }
                mob.m_7311_(200);
            }

            // Keep the body burning until the second source is poured.
            boolean fireIsWanted = breakTheFirstRecovery && placements == 1 && ticks >= SECOND_IGNITE_TICK;
            if (fireIsWanted && !mob.m_6060_()) {
                mob.m_7311_(200);
            }

            // From tick 151 the body is put back on the dry spot every tick, so a second pour
            // lands in that block, which becomes lastSpot.
            if (breakTheFirstRecovery && knockedAway && ticks > SECOND_IGNITE_TICK) {
                mob.m_7678_(knockedAwayTo.f_82479_, knockedAwayTo.f_82480_,
                        knockedAwayTo.f_82481_ + DRY_OFFSET, mob.m_146908_(), 0.0F);
                mob.m_20256_(Vec3.f_82478_);
            }

            // fireWentOut turns true on the first tick without fire after any tick with fire.
            if (mob.m_6060_()) {
                burned = true;
            } else if (burned) {
                fireWentOut = true;
            }

            // The |= keeps a flag true once its bucket has shown in the main hand on any single
            // tick.
            waterBucketSeen |= mob.m_21205_().m_150930_(VirtualLoadout.WATER_BUCKET);
            emptyBucketSeen |= mob.m_21205_().m_150930_(VirtualLoadout.EMPTY_BUCKET);

            BlockPos feet = mob.m_20183_();
            // Only the feet block is checked, so water poured beside him is never counted.
            boolean water = mob.m_9236_().m_8055_(feet).m_60713_(Blocks.f_49990_);
            if (water && !waterLastTick) {
                placements++;
                lastSpot = feet;
                // Only the first rising edge fills firstSpot; every later one moves lastSpot
                // alone.
                if (firstSpot == null) {
                    firstSpot = feet;
                    firstWaterTick = ticks;
                    if (breakTheFirstRecovery) {
                        // Knock the body away from its first source, so taking it back fails.
                        mob.m_7678_(knockedAwayTo.f_82479_, knockedAwayTo.f_82480_,
                                knockedAwayTo.f_82481_, mob.m_146908_(), 0.0F);
                        mob.m_20256_(Vec3.f_82478_);
                        // knockedAway enables the per-tick hold above, but that hold only acts
                        // after SECOND_IGNITE_TICK.
                        knockedAway = true;
                    }
                }
            }
            waterLastTick = water;

            // Judging happens once, at tick 250; judged stops every later tick.
            if (ticks >= JUDGE_TICK) {
                judge();
            }
        }

        private void judge() {
            judged = true;
            // Chunks are released before the checks, so fail below has nothing left to release.
            releaseSite(site);

            BlockPos first = firstSpot;
            BlockPos last = lastSpot;
            // Both blocks are read only at judging time, so a source counts as taken back only if
            // its block is no longer water at tick 250.
            boolean firstStillWater = first != null
                    && mob.m_9236_().m_8055_(first).m_60713_(Blocks.f_49990_);
            boolean lastStillWater = last != null
                    && mob.m_9236_().m_8055_(last).m_60713_(Blocks.f_49990_);

            // The checks run in order and report only the first failed condition.
            if (placements < 1) {
                fail("no water source was ever poured, so the fire was never answered "
                        + "with a bucket at all: " + mob.getDebugState());
                return;
            }

            if (!burned || !fireWentOut) {
                fail("the body was never really on fire, or the fire never went out: "
                        + "burned=" + burned + ", out=" + fireWentOut + " | " + mob.getDebugState());
                return;
            }

            if (!waterBucketSeen || !emptyBucketSeen) {
                fail("the hand never showed the water bucket and the empty bucket, "
                        + "so the bucket was equipped on paper only: waterBucketSeen="
                        + waterBucketSeen + ", emptyBucketSeen=" + emptyBucketSeen);
                return;
            }

            // debugSkill must not still name the extinguish skill once the scenario is over.
            if ("water_extinguish".equals(mob.debugSkill())) {
                fail("the extinguish action is still holding the body at the end, so it never ended");
                return;
            }

            if (breakTheFirstRecovery) {
                // The first source has to be still there, or the recovery never failed.
                if (!firstStillWater) {
                    fail("the first source is not in the world any more, so the recovery "
                            + "of this scenario did not really fail and the test proves nothing");
                    return;
                }
                if (placements < 2) {
                    fail("the second fire was not answered with a second source, so a failed "
                            + "recovery locked the bucket for ever: placements=" + placements
                            + " | " + mob.getDebugState());
                    return;
                }
                if (lastStillWater) {
                    fail("the second source was not taken back, so the machine only works "
                            + "while the first one fails");
                    return;
                }
            } else if (firstStillWater) {
                fail("the source he placed himself was never taken back: it is still water "
                        + "at " + first);
                return;
            }

            FensaTor.LOGGER.info("[WaterTest] the fire emergency held: placements={}, "
                            + "firstSource={}, lastSource={}, knockedAway={}",
                    placements, firstStillWater, lastStillWater, knockedAway);
            helper.m_177412_();
        }

        /**
         * Does not release the site, because judge, its only caller, already did.
         */
        private void fail(String message) {
            judged = true;
            helper.m_177284_(message);
        }
    }

    // --------------------------- fire with nobody around ---------------------------

    /**
     * With nobody around and the brain asleep, a burning body pours water into its own feet,
     * the fire goes out, the source is taken back and the body walks on.
     */
    @GameTest(
            m_177046_ = "humanspawn_flat",
            m_177043_ = "sweatlord_water",
            m_177042_ = 200
    )
    public static void aLoneBurningBodyWatersItsOwnFeetAndWalksOn(GameTestHelper helper) {
        Site site = openSite(helper, 0, 600);
        SweatlordSteveEntity sweatlord = spawnSweatlord(site, 0.0, helper);
        if (sweatlord == null) {
            return;
        }

        LoneFireProbe probe = new LoneFireProbe(helper, site, sweatlord);
        helper.m_177423_(probe::tick);
    }

    /**
     * Lights a Sweatlord with nobody to fight and holds his answer to tight tick windows. Nothing
     * is recorded until settleAndLight finds his brain no longer wanting control and lights him.
     * The probe then looks for water within three blocks above or below his feet, notes where and
     * when it appeared and when the fire stopped, and judges two ticks after the fire is out.
     */
    private static final class LoneFireProbe {

        /** Ticks after the fire is lit within which the source has to stand at his feet. */
        private static final int ANSWER_TICKS = 6;

        /** Ticks between the pour and the fire going out. */
        private static final int OUT_TICKS = 8;

        /** Ticks after the fire is out before the scenario is judged. */
        private static final int RELEASE_TICKS = 2;

        /** Tick by which the brain has to be asleep before the fire is lit. */
        private static final int SETTLE_DEADLINE = 60;

        /**
         * Passed when he is lit. That is far longer than the 20 tick window the probe allows after
         * lighting.
         */
        private static final int FIRE_TICKS = 200;
        /**
         * findPour scans from three below the feet to three above, seven blocks, lowest first.
         */
        private static final int WATER_SCAN = 3;

        private final GameTestHelper helper;
        private final Site site;
        private final ServerLevel level;
        private final SweatlordSteveEntity mob;

        private int ticks;
        /**
         * Stays -1 until the fire is lit; while negative, tick only settles.
         */
        private int litTick = -1;
        private boolean asleepBefore;
        private boolean burned;
        private int pourTick = -1;
        /**
         * Stays MAX_VALUE until a pour is found, so it never equals 0 by chance.
         */
        private int pourHeightAboveFeet = Integer.MAX_VALUE;
        private @Nullable BlockPos pourSpot;
        private int outTick = -1;
        private boolean judged;

        LoneFireProbe(GameTestHelper helper, Site site, SweatlordSteveEntity mob) {
            this.helper = helper;
            this.site = site;
            this.level = site.level();
            this.mob = mob;
        }

        void tick() {
            if (judged) {
                return;
            }
            ticks++;

            if (litTick < 0) {
                settleAndLight();
                return;
            }

            if (mob.m_6060_()) {
                burned = true;
            } else if (burned && outTick < 0) {
                outTick = ticks;
            }

            // Until water is found it is searched for each tick. For example, lit at tick 20 with
            // no water by tick 27 (more than 20 + 6) fails.
            if (pourTick < 0) {
                if (findPour()) {
                    return;
                }
                if (ticks > litTick + ANSWER_TICKS) {
                    fail("the body burned for " + (ticks - litTick) + " ticks with nobody "
                            + "around it and never poured a source at its own feet, "
                            + "so a lonely fire is not answered at all: asleepBeforeTheFire="
                            + asleepBefore + " | " + mob.getDebugState());
                }
                return;
            }

            // Once a source stood at his feet, give the fire time to go out and then judge.
            if (outTick > 0 && ticks > outTick + RELEASE_TICKS) {
                // For example, fire out at tick 30 is judged at tick 33. If the fire never goes
                // out, the branch below fails at litTick + 20, so tick 40 for a light at tick 20.
                judge();
            } else if (ticks > litTick + ANSWER_TICKS + OUT_TICKS + RELEASE_TICKS + 4) {
                fail("the fire was not put out by the source at his own feet: lit="
                        + litTick + ", poured=" + pourTick + ", out=" + outTick
                        + " | " + mob.getDebugState());
            }
        }

        private void settleAndLight() {
            // Nothing happens before tick 20, so the earliest light is at tick 20.
            if (ticks < 20) {
                return;
            }

            // From tick 20, every other living entity within 48 blocks that
            // CombatContext.isValidEnemy accepts for the body is passed to m_146870_ on each tick
            // until he is lit.
            for (LivingEntity stray : level.m_45976_(LivingEntity.class,
                    mob.m_20191_().m_82400_(48.0))) {
                if (stray != mob && CombatContext.isValidEnemy(mob, stray)) {
                    stray.m_146870_();
                }
            }

            // Lighting waits while the brain wants control; if it still does at tick 60, the
            // scenario fails. So the light falls between tick 20 and 59.
            if (mob.brain().wantsControl()) {
                if (ticks >= SETTLE_DEADLINE) {
                    fail("the brain of the body never went to sleep, so this scenario can not "
                            + "ask its question at all: " + mob.getDebugState());
                }
                return;
            }
            // asleepBefore is only set here, so it is always true once he is lit; the messages
            // carry it as a record.
            asleepBefore = true;
            litTick = ticks;
            mob.m_7311_(FIRE_TICKS);
        }

        /**
         * Takes the lowest water block in the scan. pourHeightAboveFeet is relative to the feet,
         * so water one block below them gives -1, which judge rejects.
         */
        private boolean findPour() {
            BlockPos feet = mob.m_20183_();
            for (int dy = -WATER_SCAN; dy <= WATER_SCAN; dy++) {
                BlockPos pos = feet.m_6630_(dy);
                if (level.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
                    pourTick = ticks;
                    pourSpot = pos.m_7949_();
                    pourHeightAboveFeet = pos.m_123342_() - feet.m_123342_();
                    return true;
                }
            }
            return false;
        }

        private void judge() {
            judged = true;
            BlockPos spot = pourSpot;
            if (!burned || spot == null) {
                fail("the body never really burned, so the scenario proves nothing: burned="
                        + burned + " | " + mob.getDebugState());
                return;
            }

            // Only exactly 0, the feet block itself, passes.
            if (pourHeightAboveFeet != 0) {
                fail("the water went " + pourHeightAboveFeet + " blocks away from his own feet, "
                        + "but a player pours the bucket into the block they are standing in: "
                        + spot);
                return;
            }

            // For example, a pour at tick 25 with the fire out at tick 34 gives 9, more than 8,
            // and fails.
            if (outTick - pourTick > OUT_TICKS) {
                fail("the fire burned for " + (outTick - pourTick) + " ticks after the water "
                        + "stood in his own feet, which is not the extinguish of a bucket at all");
                return;
            }

            // The poured block must no longer be water at judging.
            if (level.m_8055_(spot).m_60713_(Blocks.f_49990_)) {
                fail("the source at his own feet was never taken back, so a lonely fire leaves "
                        + "the bucket behind: " + spot + " | " + mob.getDebugState());
                return;
            }

            if ("water_extinguish".equals(mob.debugSkill())) {
                fail("the clutch is still holding the body after the fire is out, so the body "
                        + "is parked in its own water instead of walking on: " + mob.getDebugState());
                return;
            }

            FensaTor.LOGGER.info("[WaterTest] a lonely fire was answered: "
                            + "asleepBeforeTheFire={}, ticksToAnswer={}, ticksToOut={}, "
                            + "waterAtHisOwnFeet={}, sourceTakenBack={}, bodyReleased={}",
                    asleepBefore, pourTick - litTick, outTick - pourTick,
                    pourHeightAboveFeet == 0, level.m_8055_(spot).m_60795_(),
                    !"water_extinguish".equals(mob.debugSkill()));
            // Released only after every check passes; each failure releases through fail.
            releaseSite(site);
            helper.m_177412_();
        }

        private void fail(String message) {
            judged = true;
            releaseSite(site);
            helper.m_177284_(message);
        }
    }

    /**
     * The body is knocked away from its first source, so taking it back fails. A second fire
     * still has to be answered with a second source, and that one has to be taken back.
     */
    @GameTest(
            m_177046_ = "humanspawn_flat",
            m_177043_ = "sweatlord_water",
            m_177042_ = 400
    )
    public static void aFailedPickupDoesNotLockTheBucket(GameTestHelper helper) {
        // The probe still judges at tick 250, well inside this test's 400 tick limit.
        Site site = openSite(helper, 0, 120);
        SweatlordSteveEntity sweatlord = spawnSweatlord(site, 0.0, helper);
        Zombie enemy = spawnPassiveZombie(site, 0.0, ENEMY_DISTANCE, helper);
        if (sweatlord == null || enemy == null) {
            return;
        }
        sweatlord.m_6710_(enemy);

        // true selects the broken recovery path in FireProbe.
        FireProbe probe = new FireProbe(helper, site, sweatlord, true);
        helper.m_177423_(probe::tick);
    }

    // --------------------------- the MLG clutch ---------------------------

    /**
     * A lethal fall is survived by pouring water close above the floor; the clutch ends once
     * the body has landed.
     */
    @GameTest(
            m_177046_ = "humanspawn_flat",
            m_177043_ = "sweatlord_water",
            m_177042_ = 300
    )
    public static void mlgWaterClutchSurvivesALethalFall(GameTestHelper helper) {
        Site site = openSite(helper, 0, 240);
        // Spawns 25 blocks up, at y 95.
        SweatlordSteveEntity sweatlord = spawnSweatlord(site, LETHAL_FALL, helper);
        if (sweatlord == null) {
            return;
        }

        // true puts the probe in lethal mode, judged after landing.
        FallProbe probe = new FallProbe(helper, site, sweatlord, true);
        helper.m_177423_(probe::tick);
    }

    /**
     * A harmless fall does not spend a bucket.
     */
    @GameTest(
            m_177046_ = "humanspawn_flat",
            m_177043_ = "sweatlord_water",
            m_177042_ = 200
    )
    public static void aHarmlessFallDoesNotCostABucket(GameTestHelper helper) {
        Site site = openSite(helper, 0, 360);
        SweatlordSteveEntity sweatlord = spawnSweatlord(site, HARMLESS_FALL, helper);
        if (sweatlord == null) {
            return;
        }

        // false judges at tick 90, where any water found counts as a spent bucket.
        FallProbe probe = new FallProbe(helper, site, sweatlord, false);
        helper.m_177423_(probe::tick);
    }

    /**
     * Watches a falling Sweatlord. It records the first water found near him and its height above
     * the floor, the first tick he is on the ground, and his health loss since construction. A
     * lethal fall is judged 26 ticks after landing; a harmless one at DEADLINE.
     */
    private static final class FallProbe {

        /** Ticks to wait after the landing before a lethal fall is judged. */
        private static final int LANDING_TAIL = 25;
        /**
         * Tick at which a harmless fall is judged, inside its 200 tick limit.
         */
        private static final int DEADLINE = 90;

        /** How far above the floor the water may be poured. */
        private static final int MAX_EARLY_HEIGHT = 8;

        private final GameTestHelper helper;
        private final Site site;
        private final ServerLevel level;
        private final SweatlordSteveEntity mob;
        private final boolean lethal;
        private final int floorY;

        /**
         * Read at construction, right after the spawn, so the damage covers the whole fall.
         */
        private final float healthBefore;
        private int ticks;
        private boolean waterSeen;
        private int waterHeightAboveTheFloor = Integer.MAX_VALUE;
        private boolean landed;
        private int landingTick = -1;
        private boolean judged;

        FallProbe(GameTestHelper helper, Site site, SweatlordSteveEntity mob, boolean lethal) {
            this.helper = helper;
            this.site = site;
            this.level = site.level();
            this.mob = mob;
            this.lethal = lethal;
            this.floorY = SITE_FLOOR_Y;
            this.healthBefore = mob.m_21223_();
        }

        void tick() {
            if (judged) {
                return;
            }
            ticks++;

            // findWater stops being called after the first hit, so only the first source's height
            // is kept.
            if (!waterSeen && findWater()) {
                waterSeen = true;
            }

            // landingTick is the first tick m_20096_ reports true; the body starts in the air 4 or
            // 25 blocks up.
            if (!landed && mob.m_20096_()) {
                landed = true;
                landingTick = ticks;
            }

            // For example, landed at tick 30 means a lethal fall is judged at tick 56, the first
            // tick past 55.
            boolean done = lethal
                    ? landed && ticks > landingTick + LANDING_TAIL
                    : ticks >= DEADLINE;
            if (done) {
                judge();
            }
        }

        /**
         * Scans from three below the body's block position to three above, lowest first. The
         * height is taken from floorY, so water at y 72 gives 2.
         */
        private boolean findWater() {
            BlockPos base = mob.m_20183_();
            for (int dy = -3; dy <= 3; dy++) {
                BlockPos pos = base.m_6630_(dy);
                if (level.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
                    waterHeightAboveTheFloor = pos.m_123342_() - floorY;
                    return true;
                }
            }
            return false;
        }

        private void judge() {
            judged = true;
            releaseSite(site);
            // Positive when health has dropped since construction.
            float damage = healthBefore - mob.m_21223_();

            // Both modes need a landing before anything else is judged.
            if (!landed) {
                helper.m_177284_("the body never landed, so the scenario can not judge the clutch");
                return;
            }

            if (lethal) {
                if (!waterSeen) {
                    helper.m_177284_("a " + LETHAL_FALL + " block fall was survived without a "
                            + "single water source in the world, so either the clutch never ran "
                            + "or it cheated the fall: damage=" + damage + " | " + mob.getDebugState());
                    return;
                }
                if (damage > 0.0F) {
                    helper.m_177284_("the clutch did not prevent the fall damage of a "
                            + LETHAL_FALL + " block fall: health " + healthBefore
                            + " -> " + mob.m_21223_());
                    return;
                }
                if (waterHeightAboveTheFloor > MAX_EARLY_HEIGHT) {
                    helper.m_177284_("the water was poured " + waterHeightAboveTheFloor
                            + " blocks above the floor, which is neither the timing of a "
                            + "player nor inside the reach of one");
                    return;
                }
                if ("mlg_water_clutch".equals(mob.debugSkill())) {
                    helper.m_177284_("the clutch is still holding the body at the end, so it never ended");
                    return;
                }
            } else if (waterSeen) {
                helper.m_177284_("a harmless fall of " + HARMLESS_FALL + " blocks cost a bucket: "
                        + "water was poured " + waterHeightAboveTheFloor + " blocks above the floor");
                return;
            }

            FensaTor.LOGGER.info("[WaterTest] the fall was handled: lethal={}, "
                            + "waterSeen={}, heightAboveFloor={}, damage={}",
                    lethal, waterSeen, waterHeightAboveTheFloor, damage);
            helper.m_177412_();
        }
    }

    // --------------------------- scene building ---------------------------

    private record Site(ServerLevel level, BlockPos centre) {
    }

    /**
     * Builds a site: it computes the centre from the world spawn and the offsets, forces the 5 by
     * 5 chunks around it, and flattens a floor. With offsetZ 120 the centre lies 3072 blocks along
     * x and 632 along z from the spawn, at y 70.
     */
    private static Site openSite(GameTestHelper helper, int offsetX, int offsetZ) {
        ServerLevel level = helper.m_177100_();
        BlockPos spawn = level.m_220360_();
        BlockPos centre = new BlockPos(
                spawn.m_123341_() + SITE_X + offsetX,
                SITE_FLOOR_Y,
                spawn.m_123343_() + SITE_Z + offsetZ
        );

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The centre's chunk coordinates come from >> 4. releaseSite repeats the same arithmetic
        // with false, so it must get the same centre.
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                level.m_8602_((centre.m_123341_() >> 4) + cx, (centre.m_123343_() >> 4) + cz, true);
            }
        }
        // Over the whole 81 by 81 square, lays stone at y 69 and sets f_50016_ from y 70 to 75.
        for (int dx = -SITE_HALF_WIDTH; dx <= SITE_HALF_WIDTH; dx++) {
            for (int dz = -SITE_HALF_WIDTH; dz <= SITE_HALF_WIDTH; dz++) {
                level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y - 1,
                        centre.m_123343_() + dz), Blocks.f_50069_.m_49966_(), 2);
                for (int dy = 0; dy <= 5; dy++) {
                    level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y + dy,
                            centre.m_123343_() + dz), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        return new Site(level, centre);
    }

    /** Lets go of the 5 by 5 chunks that openSite forced around the centre. */
    private static void releaseSite(Site site) {
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                site.level().m_8602_((site.centre().m_123341_() >> 4) + cx, (site.centre().m_123343_() >> 4) + cz, false);
            }
        }
    }

    /**
     * The height is cast to int, so 25.0 gives y 95. On failure the site is released and the
     * failure reported before returning null, so callers only return.
     */
    private static @Nullable SweatlordSteveEntity spawnSweatlord(Site site, double height,
                                                                 GameTestHelper helper) {
        BlockPos at = new BlockPos(site.centre().m_123341_(),
                SITE_FLOOR_Y + (int) height, site.centre().m_123343_());
        Mob placed = HumanSpawnFactory.spawn(
                HungryCraftEntities.SWEATLORD_STEVE.get(), site.level(), at,
                MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
        // A null or any other Mob fails the instanceof check and ends in the failure branch.
        if (placed instanceof SweatlordSteveEntity sweatlord) {
            return sweatlord;
        }
        releaseSite(site);
        helper.m_177284_("the Sweatlord could not be placed: " + placed);
        return null;
    }

    private static @Nullable Zombie spawnPassiveZombie(Site site, double offsetX, double offsetZ,
                                                       GameTestHelper helper) {
        Zombie zombie = EntityType.f_20501_.m_20615_(site.level());
        if (zombie == null) {
            releaseSite(site);
            helper.m_177284_("the monster of the scenario could not be created");
            return null;
        }
        // The 0.5 added to each offset puts the zombie on a block centre; it is given yaw 180 and
        // pitch 0.
        zombie.m_7678_(site.centre().m_123341_() + offsetX + 0.5, SITE_FLOOR_Y,
                site.centre().m_123343_() + offsetZ + 0.5, 180.0F, 0.0F);
        zombie.m_21557_(true);
        zombie.m_21530_();
        // Added to the level only after its position and the two calls above.
        site.level().m_7967_(zombie);
        return zombie;
    }
}
