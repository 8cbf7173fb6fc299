/*
 * Runs three shield scenarios in isolated walled-off areas far from world spawn, each pitting a
 * spawned human guard against a zombie attacker. run opens a site, spawns both bodies and
 * registers a ShieldProbe whose tick method the helper calls every tick. The probe holds both
 * bodies in place facing each other, keeps the guard's off-hand item in use, and at a fixed tick
 * either deals a melee hit or fires a web shot. It then compares health and the counters kept by
 * ShieldBlockFeedback against the mode's expectation. Every outcome, pass or fail, removes the
 * entities and unforces the site's chunks.
 */
package fensator.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.attack.ShieldBlockFeedback;
import fensator.human.spawn.HumanSpawnFactory;
import fensator.human.spawn.HumanSpawnOrigin;
import fensator.registry.HungryCraftEntities;
import fensator.web.WebShotProjectile;

/**
 * Game tests for the shield block feedback of a human, guarded from both ends:
 *
 * <ul>
 *     <li>a hit against a shield that has been up through the wind up is blocked through the
 *         vanilla path: health is kept, at least one vanilla block is counted by
 *         {@link ShieldBlockFeedback}, and exactly one feedback follows;</li>
 *     <li>a hit inside the wind up of a shield is taken: health drops and neither a vanilla block
 *         nor a feedback may appear.</li>
 * </ul>
 *
 * A web shot fired at a raised shield is the third scenario: it has to produce exactly one
 * feedback and no vanilla block, since it deals no damage.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class HumanShieldFeedbackGameTest {

    /**
     * The floor layer sits one below this height, and the five layers from here upward are cleared
     * to air.
     */
    private static final int SITE_FLOOR_Y = 70;
    /**
     * Gives an 81 by 81 floor, because the loops run from -40 to +40 inclusive.
     */
    private static final int SITE_HALF_WIDTH = 40;
    /**
     * Added to the world spawn so the sites lie well away from it; each test adds its own Z offset
     * on top.
     */
    private static final int SITE_X = 3840;
    private static final int SITE_Z = 512;
    /**
     * Z distance between the guard's block and the zombie, which also gets a half-block offset on
     * each horizontal axis.
     */
    private static final double ATTACKER_DISTANCE = 2.0;
    /**
     * Used for the melee modes only; the web scenario deals no damage of its own.
     */
    private static final float HIT_DAMAGE = 6.0F;

    /**
     * Picks which branch of ShieldProbe runs and which checks decide pass or fail.
     */
    private enum Mode { BLOCK_AFTER_WINDUP, NO_WINDUP, WEB_SHOT }

    private HumanShieldFeedbackGameTest() {
    }

    /**
     * A body that really raised its shield blocks through the complete vanilla path, and exactly
     * one feedback follows for it.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "human_shield", m_177042_ = 120)
    public static void aHumanBlockIsTheVanillaPathWithOneFeedback(GameTestHelper helper) {
        // Offset 0, while the other tests use 120 and 240, keeps the 81-block-wide sites from
        // overlapping.
        run(helper, 0, Mode.BLOCK_AFTER_WINDUP);
    }

    /**
     * An attack inside the wind up of a shield must not be answered by this system.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "human_shield", m_177042_ = 120)
    public static void anOrdinaryBodyKeepsTheVanillaWindUp(GameTestHelper helper) {
        run(helper, 120, Mode.NO_WINDUP);
    }

    /**
     * A real web shot into a raised shield must be answered with a feedback too, once and not twice.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "human_shield", m_177042_ = 160)
    public static void aWebShotIsBlockedWithExactlyOneFeedback(GameTestHelper helper) {
        run(helper, 240, Mode.WEB_SHOT);
    }

    /**
     * Builds the scenario and hands control to the probe, which ends the test later from inside
     * its tick.
     */
    private static void run(GameTestHelper helper, int offsetZ, Mode mode) {
        Site site = openSite(helper, 0, offsetZ);
        LivingEntity guard = spawnGuard(site, helper);
        Zombie attacker = spawnAttacker(site, helper);
        // The spawn helpers have already reported the failure by this point, so only the forced
        // chunks are released here.
        if (guard == null || attacker == null) {
            releaseSite(site);
            return;
        }
        final ShieldProbe probe = new ShieldProbe(helper, site, guard, attacker, mode);
        // Registers the probe's tick as a per-tick callback rather than calling it once, so the
        // probe can count ticks until its scenario is judged.
        helper.m_177423_(probe::tick);
    }

    /**
     * Per-scenario state machine driven once per game tick; the judged flag is what ends its work.
     */
    private static final class ShieldProbe {

        /** Melee: the tick at which the hit lands. */
        private static final int HIT_TICK = 12;
        /** Projectile: the tick at which the web shot is fired at the raised shield. */
        private static final int WEB_TICK = 12;
        /**
         * Grace period after the shot: with WEB_TICK 12 the probe fails once ticks exceeds 52
         * without the shot being gone.
         */
        private static final int WEB_TAIL_TICKS = 40;
        /**
         * Distance in blocks in front of the guard, along its horizontal view, at which the shot
         * starts.
         */
        private static final double WEB_DISTANCE = 2.5;
        /**
         * Speed per tick, applied back toward the guard so the shot flies into the shield it
         * faces.
         */
        private static final double WEB_SPEED = 1.6;

        private final GameTestHelper helper;
        private final Site site;
        private final LivingEntity guard;
        private final Zombie attacker;
        private final Mode mode;
        /**
         * Spawn position captured at construction, used by keepPost as the fixed anchor.
         */
        private final Vec3 post;

        @Nullable private WebShotProjectile web;
        private int ticks;
        /**
         * Negative sentinel meaning not yet sampled; the first tick replaces it with the guard's
         * real health.
         */
        private float healthBefore = -1.0F;
        /**
         * Once true, tick returns at once, so no later tick can judge twice or report a second
         * outcome.
         */
        private boolean judged;

        ShieldProbe(GameTestHelper helper, Site site, LivingEntity guard, Zombie attacker, Mode mode) {
            this.helper = helper;
            this.site = site;
            this.guard = guard;
            this.attacker = attacker;
            this.mode = mode;
            this.post = guard.m_20182_();
        }

        void tick() {
            if (judged) {
                return;
            }
            // Counting starts at 1 on the first call, so HIT_TICK 12 lands on the twelfth
            // callback.
            ticks++;
            keepPost();
            faceEachOther(guard, attacker);
            // Sampled after keepPost and facing but before any hit, so every mode compares against
            // a health value from before the hit.
            if (healthBefore < 0.0F) {
                healthBefore = guard.m_21223_();
            }
            // The web branch manages the shield itself and never reaches the melee code below.
            if (mode == Mode.WEB_SHOT) {
                tickWebShot();
                return;
            }

            keepTheShieldUp();
            // One tick before the hit the use is stopped and restarted, so at tick 12 the shield
            // has been up for a single tick.
            if (mode == Mode.NO_WINDUP && ticks == HIT_TICK - 1) {
                guard.m_5810_();
                guard.m_6672_(InteractionHand.OFF_HAND);
            }
            if (ticks == HIT_TICK) {
                // The blocking state is read before judgeMeleeHit applies damage, so it reflects
                // the shield as the hit arrives.
                judgeMeleeHit(guard.m_21254_());
            }
        }

        /**
         * Deals one melee hit of the attacker to the guard and judges health, vanilla blocks and
         * feedbacks against the scenario's mode.
         */
        private void judgeMeleeHit(boolean blockingBefore) {
            // The damage source is built from the guard's own damage sources with the zombie as
            // attacker.
            guard.m_6469_(guard.m_269291_().m_269333_(attacker), HIT_DAMAGE);
            // Set before any check so that a return from any branch below leaves the probe
            // finished.
            judged = true;
            float after = guard.m_21223_();
            int blocks = ShieldBlockFeedback.vanillaBlocks(guard);
            int feedbacks = ShieldBlockFeedback.feedbacks(guard);

            if (mode == Mode.BLOCK_AFTER_WINDUP) {
                if (!blockingBefore) {
                    fail("the guard was not blocking although its shield had been up for "
                            + HIT_TICK + " ticks, so this scenario can not say anything about a block");
                    return;
                }
                if (after < healthBefore) {
                    fail("a shield that was really up did not block the hit of an ordinary body:"
                            + " health " + healthBefore + " -> " + after);
                    return;
                }
                if (blocks < 1) {
                    fail("the hit was stopped without a ShieldBlockEvent, so the body does not use"
                            + " the shield path of the game at all - and the client is never told"
                            + " to play the block sound");
                    return;
                }
                if (feedbacks != 1) {
                    fail("one real block produced " + feedbacks + " block feedbacks instead of"
                            + " exactly one, so the shield sound of this body is either missing or"
                            + " doubled");
                    return;
                }
                FensaTor.LOGGER.info("[HumanShield] the vanilla block path ran and"
                        + " played once: health kept at {}, vanillaBlocks={}, feedbacks={}",
                        healthBefore, blocks, feedbacks);
                cleanUp();
                helper.m_177412_();
                return;
            }

            // Only NO_WINDUP reaches this point, and it expects the exact opposite of the block
            // case on all three measures.
            if (blockingBefore) {
                fail("the shield was already blocking after a single tick of use, which the wind up"
                        + " of the game makes impossible");
                return;
            }
            if (after >= healthBefore) {
                fail("a shield that had been up for one tick blocked a hit: an ordinary body of"
                        + " this mod is cheating the wind up of the game, which only the Sweatlord"
                        + " may do and only for projectiles");
                return;
            }
            if (blocks != 0 || feedbacks != 0) {
                fail("a hit inside the wind up of a shield still produced a block event or a"
                        + " feedback: vanillaBlocks=" + blocks + ", feedbacks=" + feedbacks);
                return;
            }
            FensaTor.LOGGER.info("[HumanShield] the vanilla wind up was respected:"
                    + " health {} -> {}, vanillaBlocks=0, feedbacks=0", healthBefore, after);
            cleanUp();
            helper.m_177412_();
        }

        /**
         * Before tick 12 and after the launch the shield is held up; at tick 12 the shot is
         * spawned, and afterwards the probe waits until the shot is gone.
         */
        private void tickWebShot() {
            if (ticks == WEB_TICK) {
                keepTheShieldUp();
                if (!guard.m_21254_()) {
                    fail("the shield of the web scenario was not up before the web shot left, so"
                            + " the scenario can not measure a block at all");
                    return;
                }
                // Example: a view of (0.3, -0.5, 0.9) gives a flat direction of about (0.32, 0,
                // 0.95), so pitch cannot aim the shot into the floor.
                Vec3 view = guard.m_20252_(1.0F);
                Vec3 flat = new Vec3(view.f_82479_, 0.0, view.f_82481_).m_82541_();
                // Half the guard's height above its feet, so the shot travels at body level toward
                // the shield.
                Vec3 origin = guard.m_20182_()
                        .m_82549_(flat.m_82490_(WEB_DISTANCE))
                        .m_82520_(0.0, guard.m_20206_() * 0.5, 0.0);
                WebShotProjectile shot = new WebShotProjectile(site.level, attacker);
                shot.m_146884_(origin);
                // Negated direction: the shot moves from its spawn point back toward the guard.
                shot.m_20256_(flat.m_82490_(-WEB_SPEED));
                site.level.m_7967_(shot);
                this.web = shot;
                return;
            }
            // Only reached before tick 12, because the branch above always sets web at that tick
            // or fails.
            if (web == null) {
                keepTheShieldUp();
                return;
            }
            // The shot's disappearance is the signal to judge, whether or not it hit anything.
            if (web.m_213877_()) {
                judgeWebShot();
                return;
            }
            if (ticks > WEB_TICK + WEB_TAIL_TICKS) {
                fail("the web shot never reached the raised shield of this scenario");
            }
        }

        /**
         * No health check is made here, since the shot deals no damage; the two counters decide
         * alone.
         */
        private void judgeWebShot() {
            judged = true;
            int feedbacks = ShieldBlockFeedback.feedbacks(guard);
            int blocks = ShieldBlockFeedback.vanillaBlocks(guard);
            if (feedbacks != 1) {
                fail("a web shot that a raised shield stopped produced " + feedbacks
                        + " block feedbacks instead of exactly one (0 is a silent shield, 2 is a"
                        + " doubled sound)");
                return;
            }
            if (blocks != 0) {
                fail("the web shot was answered by the damage pipeline, which can not block an"
                        + " impact that deals no damage at all");
                return;
            }
            FensaTor.LOGGER.info("[HumanShield] the web shot was blocked with exactly"
                    + " one feedback: feedbacks={}, vanillaBlocks={}", feedbacks, blocks);
            cleanUp();
            helper.m_177412_();
        }

        /**
         * Shared by success and failure, so every scenario leaves no entities or forced chunks
         * behind.
         */
        private void cleanUp() {
            guard.m_146870_();
            attacker.m_146870_();
            if (web != null) {
                web.m_146870_();
            }
            releaseSite(site);
        }

        /**
         * Restarts use only when the off-hand item is not already in use, so the use time keeps
         * growing and the wind up can finish.
         */
        private void keepTheShieldUp() {
            if (!guard.m_6117_()) {
                guard.m_6672_(InteractionHand.OFF_HAND);
            }
        }

        /** Pins the guard to the spot it stood on when the probe started. */
        private void keepPost() {
            // The distance here is squared, so a drift of more than 0.01 blocks triggers a reset
            // that keeps the yaw, sets pitch to 0 and clears velocity.
            if (guard.m_20182_().m_82557_(post) > 1.0E-4) {
                guard.m_7678_(post.f_82479_, post.f_82480_, post.f_82481_, guard.m_146908_(), 0.0F);
                guard.m_20256_(Vec3.f_82478_);
            }
        }

        /**
         * Marks the probe judged and cleans up before reporting, so no further tick runs after a
         * failure.
         */
        private void fail(String message) {
            judged = true;
            cleanUp();
            helper.m_177284_(message);
        }
    }

    private record Site(ServerLevel level, BlockPos centre) {
    }

    /**
     * Mirrors the loop in openSite with false, unforcing the same 5 by 5 chunks around the centre.
     */
    private static void releaseSite(Site site) {
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                site.level.m_8602_((site.centre.m_123341_() >> 4) + cx, (site.centre.m_123343_() >> 4) + cz, false);
            }
        }
    }

    private static Site openSite(GameTestHelper helper, int offsetX, int offsetZ) {
        ServerLevel level = helper.m_177100_();
        BlockPos spawn = level.m_220360_();
        // Example: with spawn at (0, y, 0) and offset 120, the centre is (3840, 70, 632).
        BlockPos centre = new BlockPos(spawn.m_123341_() + SITE_X + offsetX, SITE_FLOOR_Y,
                spawn.m_123343_() + SITE_Z + offsetZ);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Forces a 5 by 5 chunk block around the centre's chunk, found with a shift by 4, so the
        // site stays loaded during the test.
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                level.m_8602_((centre.m_123341_() >> 4) + cx, (centre.m_123343_() >> 4) + cz, true);
            }
        }
        // Lays a floor at height 69 and clears heights 70 to 74 for every column of the 81 by 81
        // square, with update flag 2.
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
        return new Site(level, centre);
    }

    @Nullable
    private static LivingEntity spawnGuard(Site site, GameTestHelper helper) {
        BlockPos at = new BlockPos(site.centre().m_123341_(), SITE_FLOOR_Y, site.centre().m_123343_());
        // Spawned at the centre block through the mod's spawn factory with command spawn type and
        // origin.
        Mob placed = HumanSpawnFactory.spawn(HungryCraftEntities.HUMAN_COMBATANT.get(), site.level,
                at, MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
        // A null result fails the test at once, and run then releases the site.
        if (placed == null) {
            helper.m_177284_("the human of the scenario could not be placed at all");
            return null;
        }
        LivingEntity guard = placed;
        placed.m_21557_(true);
        placed.m_21530_();
        // The shield goes into the off-hand slot and its use starts right away, so by tick 12 the
        // wind up is long over.
        guard.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42740_));
        guard.m_6672_(InteractionHand.OFF_HAND);
        return guard;
    }

    @Nullable
    private static Zombie spawnAttacker(Site site, GameTestHelper helper) {
        // Creation can return null, which is reported as a failure rather than thrown.
        Zombie zombie = EntityType.f_20501_.m_20615_(site.level);
        if (zombie == null) {
            helper.m_177284_("the attacker of the scenario could not be created");
            return null;
        }
        // Placed at the block centre, 2 blocks along +Z from the guard, with zero yaw and pitch.
        zombie.m_7678_(site.centre.m_123341_() + 0.5, SITE_FLOOR_Y,
                site.centre.m_123343_() + ATTACKER_DISTANCE + 0.5, 0.0F, 0.0F);
        zombie.m_21557_(true);
        zombie.m_21530_();
        site.level.m_7967_(zombie);
        return zombie;
    }

    /**
     * Only the guard is turned; the zombie keeps the yaw it was placed with.
     */
    private static void faceEachOther(LivingEntity guard, LivingEntity attacker) {
        Vec3 toAttacker = attacker.m_20182_().m_82546_(guard.m_20182_());
        // Converts the direction from guard to attacker into the game's yaw; for an attacker
        // straight along +Z, atan2(dz, dx) is 90 degrees, giving a yaw of 0.
        float yaw = (float) Math.toDegrees(Math.atan2(toAttacker.f_82481_, toAttacker.f_82479_)) - 90.0F;
        guard.m_146922_(yaw);
        guard.m_5618_(yaw);
        guard.m_5616_(yaw);
    }
}
