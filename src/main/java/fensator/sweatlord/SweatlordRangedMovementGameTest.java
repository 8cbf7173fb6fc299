/*
 * Sets up a Sweatlord and a passive zombie on a cleared floor offset from the world spawn, then
 * watches whether his body moves while each ranged action runs. Every tick the probe holds the
 * zombie RANGE blocks from him, keeps him targeting it and reads the active skill from debugSkill.
 * For each of the bow, egg and trident skills it adds up the ticks watched and the farthest
 * distance from where that run started. openSite forces the site's chunks before anything spawns,
 * and every path that ends the test releases them again.
 */
package fensator.sweatlord;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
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
 * Checks that the Sweatlord keeps walking while his ranged actions run.
 *
 * {@link SweatlordRangedAimGameTest} measures whether a projectile reaches the body of a motionless target. This test instead
 * keeps the target at a fixed distance from the Sweatlord and records how far his body moves during each ranged action.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SweatlordRangedMovementGameTest {
    private SweatlordRangedMovementGameTest() {
    }

    /** Distance at which the target is held from the Sweatlord. */
    private static final double RANGE = 10.0D;

    /**
     * Offsets added to the level's spawn position to find the site centre; the floor layer lies
     * one block below SITE_FLOOR_Y.
     */
    private static final int SITE_X = 2560;
    private static final int SITE_Z = 256;
    private static final int SITE_FLOOR_Y = 70;
    /** Half width of the cleared floor. */
    private static final int SITE_HALF_WIDTH = 40;

    /** How far the Sweatlord may drift from his post before he is put back. */
    private static final double MAX_DRIFT = 14.0D;

    /** Distance a ranged action has to move the body to count as walking. */
    private static final double MIN_MOVEMENT = 0.5D;

    /** Ticks a ranged action has to be watched before it is judged. */
    private static final int MIN_OBSERVED_TICKS = 6;

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_movement", m_177042_ = 760)
    public static void rangedAttacksAreThrownWhileHeWalks(GameTestHelper helper) {
        // openSite must run first: the spawn helpers place entities inside the chunks it forces.
        Site site = openSite(helper);
        SweatlordSteveEntity sweatlord;
        Zombie target;
        // If spawning throws, the forced chunks are released before the exception propagates, so a
        // crash cannot leave them loaded.
        try {
            sweatlord = spawnSweatlord(site, helper);
            target = spawnPassiveZombie(site, RANGE, 0.0D, helper);
        } catch (RuntimeException e) {
            releaseSite(site);
            throw e;
        }
        // Both spawn helpers already fail the test on null but leave the chunks forced, so they
        // are released here.
        if (sweatlord == null || target == null) {
            releaseSite(site);
            return;
        }
        // Only sets the first target; tick sets it again whenever the Sweatlord has lost it.
        sweatlord.m_6710_(target);
        MovementProbe probe = new MovementProbe(helper, site, sweatlord, target);
        helper.m_177423_(probe::tick);
    }

    private record Site(ServerLevel level, BlockPos centre) {
    }

    /**
     * Records how far the body has walked during each ranged action, and holds the target at range at the same time.
     */
    private static final class MovementProbe {
        /**
         * Ticks after which the probe judges with whatever it has seen, even if satisfied never
         * became true.
         */
        private static final int DEADLINE = 700;

        /**
         * Skill names as reported by debugSkill; only these three count as ranged actions.
         */
        private static final String BOW = "bow_attack";
        private static final String EGG = "egg_burst";
        private static final String TRIDENT = "trident_attack";

        private final GameTestHelper helper;
        private final Site site;
        private final SweatlordSteveEntity mob;
        private final Zombie target;
        private final Vec3 post;
        /** Ticks a ranged action was active. */
        private final Map<String, Integer> watched = new HashMap<>();
        /** Farthest distance from where a ranged action started. */
        private final Map<String, Double> moved = new HashMap<>();
        private int ticks;
        /**
         * Starts as "none", so the first tick that reports any other skill records a fresh anchor.
         */
        private String active = "none";
        /**
         * Position where the current skill began, or the post after a snap-back; moved is measured
         * from here.
         */
        private Vec3 anchor = Vec3.f_82478_;
        private boolean judged;

        MovementProbe(GameTestHelper helper, Site site, SweatlordSteveEntity mob, Zombie target) {
            this.helper = helper;
            this.site = site;
            this.mob = mob;
            this.target = target;
            this.post = mob.m_20182_();
        }

        /**
         * The target is repositioned before the skill is read, so the distance recorded this tick
         * uses the Sweatlord's position after any snap-back.
         */
        void tick() {
            if (this.judged) {
                return;
            }
            this.ticks++;
            this.holdTheTargetAtRange();
            if (this.mob.m_5448_() != this.target) {
                this.mob.m_6710_(this.target);
            }
            String skill = this.mob.debugSkill();
            // A change of skill resets the anchor. moved therefore keeps the largest distance
            // reached within any single run. Example: bow starts at (0, 70, 0) and the body later
            // stands at (0.3, 70, 0.4), so 0.5 is recorded for the bow.
            if (!skill.equals(this.active)) {
                this.active = skill;
                this.anchor = this.mob.m_20182_();
            }
            if (isARangedAction(skill)) {
                // Counts every tick the action is active, summed over all its runs.
                this.watched.merge(skill, 1, Integer::sum);
                this.moved.merge(skill, this.mob.m_20182_().m_82554_(this.anchor), Math::max);
            }
            if (this.satisfied() || this.ticks >= DEADLINE) {
                this.judge();
            }
        }

        private static boolean isARangedAction(String skill) {
            return BOW.equals(skill) || EGG.equals(skill) || TRIDENT.equals(skill);
        }

        /**
         * Puts the Sweatlord back on his post if he drifted too far, and keeps the target {@link #RANGE} blocks away from him
         * in the direction it already was.
         */
        private void holdTheTargetAtRange() {
            // A snap-back also moves the anchor to the post, so the jump back is not counted as
            // walking.
            if (this.mob.m_20182_().m_82554_(this.post) > MAX_DRIFT) {
                this.mob.m_7678_(this.post.f_82479_, this.post.f_82480_, this.post.f_82481_, this.mob.m_146908_(), this.mob.m_146909_());
                this.mob.m_20256_(Vec3.f_82478_);
                this.anchor = this.post;
            }
            // Only the horizontal direction is kept. If the two bodies stand on the same column,
            // the +x direction is used instead of normalising a zero vector.
            Vec3 away = this.target.m_20182_().m_82546_(this.mob.m_20182_());
            Vec3 flat = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
            if (flat.m_82556_() < 0.0001D) {
                flat = new Vec3(1.0D, 0.0D, 0.0D);
            }
            // Example: Sweatlord at (0, 70, 0) and target at (3, 70, 4) give direction (0.6, 0,
            // 0.8), so the target is put at (6, SITE_FLOOR_Y, 8).
            Vec3 wanted = this.mob.m_20182_().m_82549_(flat.m_82541_().m_82490_(RANGE));
            this.target.m_7678_(wanted.f_82479_, SITE_FLOOR_Y, wanted.f_82481_, this.target.m_146908_(), 0.0F);
            this.target.m_20256_(Vec3.f_82478_);
            // Applies the effect again with a longer duration and higher level whenever the one
            // from spawnPassiveZombie, or from an earlier tick, has run out.
            if (!this.target.m_21023_(MobEffects.f_19617_)) {
                this.target.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 1200, 9));
            }
            // Reset every tick so the target cannot die during the run.
            this.target.m_7311_(0);
            this.target.m_21153_(this.target.m_21233_());
        }

        /**
         * An early finish needs all three actions watched for at least six ticks, but only the
         * trident must have moved. The bow and egg movement is checked in judge.
         */
        private boolean satisfied() {
            return this.watched.getOrDefault(BOW, 0) >= MIN_OBSERVED_TICKS
                    && this.watched.getOrDefault(EGG, 0) >= MIN_OBSERVED_TICKS
                    && this.watched.getOrDefault(TRIDENT, 0) >= MIN_OBSERVED_TICKS
                    && this.moved.getOrDefault(TRIDENT, 0.0D) >= MIN_MOVEMENT;
        }

        private void judge() {
            this.judged = true;
            // Released first, so the chunks are freed on every outcome below.
            releaseSite(this.site);
            // Example: bow watched 10 ticks and moved 0.8, egg watched 8 and moved 0.2, trident
            // never seen. That counts 1, so the test fails here. If the trident had also moved 1.1
            // in 7 ticks, the count would be 2, and the egg would then fail the loop below.
            int observed = 0;
            for (String kind : new String[]{BOW, EGG, TRIDENT}) {
                if (this.watched.getOrDefault(kind, 0) >= MIN_OBSERVED_TICKS
                        && this.moved.getOrDefault(kind, 0.0D) >= MIN_MOVEMENT) {
                    observed++;
                }
            }
            if (observed < 2) {
                this.helper.m_177284_("fewer than two ranged actions ever walked the body while they ran, so this scenario says nothing about"
                        + " the walking of the ranged kit: " + this.summary());
                return;
            }
            // Every ranged action that was watched long enough has to have moved the body.
            for (String kind : new String[]{BOW, EGG, TRIDENT}) {
                if (this.watched.getOrDefault(kind, 0) >= MIN_OBSERVED_TICKS
                        && this.moved.getOrDefault(kind, 0.0D) < MIN_MOVEMENT) {
                    // moved always has an entry here, because every watched tick also merges a
                    // distance.
                    this.helper.m_177284_("the " + kind + " moved the body only " + describe(this.moved.get(kind))
                            + " blocks while it ran, so the ranged kit still fights from a standstill: " + this.summary());
                    return;
                }
            }
            FensaTor.LOGGER.info("[MovementTest] the ranged kit walks while it fights: {}", this.summary());
            this.helper.m_177412_();
        }

        private String summary() {
            return BOW + " " + describe(this.moved.get(BOW)) + " blocks in " + this.watched.getOrDefault(BOW, 0)
                    + " ticks, " + EGG + " " + describe(this.moved.get(EGG)) + " blocks in " + this.watched.getOrDefault(EGG, 0)
                    + " ticks, " + TRIDENT + " " + describe(this.moved.get(TRIDENT)) + " blocks in " + this.watched.getOrDefault(TRIDENT, 0)
                    + " ticks"
                    + " | " + this.mob.getDebugState();
        }

        /**
         * A missing entry is shown as 0.00, because an action that never ran never got a value.
         */
        private static String describe(@Nullable Double value) {
            return String.format(Locale.ROOT, "%.2f", value == null ? 0.0D : value);
        }
    }

    private static Site openSite(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos spawn = level.m_220360_();
        BlockPos centre = new BlockPos(spawn.m_123341_() + SITE_X, SITE_FLOOR_Y, spawn.m_123343_() + SITE_Z);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The centre block coordinate shifted right by 4 gives its chunk; the loop forces the 5 by
        // 5 chunks around it.
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                level.m_8602_((centre.m_123341_() >> 4) + cx, (centre.m_123343_() >> 4) + cz, true);
            }
        }
        // Lays a floor layer 81 by 81 blocks wide and sets the six layers above it, SITE_FLOOR_Y
        // to SITE_FLOOR_Y + 5.
        for (int dx = -SITE_HALF_WIDTH; dx <= SITE_HALF_WIDTH; dx++) {
            for (int dz = -SITE_HALF_WIDTH; dz <= SITE_HALF_WIDTH; dz++) {
                level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y - 1, centre.m_123343_() + dz), Blocks.f_50069_.m_49966_(), 2);
                for (int dy = 0; dy <= 5; dy++) {
                    level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y + dy, centre.m_123343_() + dz), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        return new Site(level, centre);
    }

    /**
     * Releases exactly the 5 by 5 chunks that openSite forced, using the same centre.
     */
    private static void releaseSite(Site site) {
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                site.level().m_8602_((site.centre().m_123341_() >> 4) + cx, (site.centre().m_123343_() >> 4) + cz, false);
            }
        }
    }

    @Nullable
    private static SweatlordSteveEntity spawnSweatlord(Site site, GameTestHelper helper) {
        Mob placed = HumanSpawnFactory.spawn(
                HungryCraftEntities.SWEATLORD_STEVE.get(), site.level(), site.centre(),
                MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
        if (placed instanceof SweatlordSteveEntity sweatlord) {
            return sweatlord;
        }
        // Fails without releasing the chunks; the caller releases them.
        helper.m_177284_("the Sweatlord could not be placed: " + placed);
        return null;
    }

    /** Spawns a zombie without AI that is never despawned, so it can not fight back. */
    @Nullable
    private static Zombie spawnPassiveZombie(Site site, double offsetX, double offsetZ, GameTestHelper helper) {
        Zombie zombie = EntityType.f_20501_.m_20615_(site.level());
        // Creating the entity from its type can give null, which the caller treats as a failed
        // setup.
        if (zombie == null) {
            helper.m_177284_("the monster of the scenario could not be created");
            return null;
        }
        // The 0.5 offsets centre the zombie on its block, and it faces yaw 180.
        zombie.m_7678_(site.centre().m_123341_() + offsetX + 0.5D, SITE_FLOOR_Y, site.centre().m_123343_() + offsetZ + 0.5D, 180.0F, 0.0F);
        zombie.m_21557_(true);
        zombie.m_21530_();
        // Gives the target this effect from spawn on, before the probe's first tick re-applies it.
        zombie.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 4));
        site.level().m_7967_(zombie);
        return zombie;
    }
}
