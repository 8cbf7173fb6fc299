package fensator.sweatlord;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.attack.ShieldBlockFeedback;
import fensator.attack.ShieldBreak;
import fensator.attack.ShieldProjectileInteraction;
import fensator.entity.SweatlordSteveEntity;
import fensator.human.spawn.HumanSpawnFactory;
import fensator.human.spawn.HumanSpawnOrigin;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftEntities;
import fensator.web.WebShotProjectile;

/**
 * Game tests for the shield reactions of the Sweatlord.
 *
 * <p>The scenarios place a player shooter on a flat pad, fire arrows with vanilla physics at the body and
 * judge the outcome by its health and by whether the shield was really held up. A second group checks that
 * the golden axe is only drawn against a raised shield and that the sword comes back afterwards.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SweatlordShieldGameTest {
    private SweatlordShieldGameTest() {
    }

    /** An arrow on a collision course is stopped by the shield. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_shield", m_177042_ = 200)
    public static void shieldReaction_stopsAnArrowOnACollisionCourse(GameTestHelper helper) {
        Site site = openSite(helper, CORNER_A, CORNER_A);
        ServerPlayer shooter = placePlayer(site, GameType.SPECTATOR, SHOOTER_OFFSET, 0.0, "sweatlord_shooter");
        SweatlordSteveEntity sweatlord = spawnSweatlord(site, helper);
        if (shooter == null || sweatlord == null) {
            return;
        }
        final Zombie enemy = spawnPassiveZombie(site, 0.0, ENEMY_DISTANCE, helper);
        sweatlord.m_6710_(enemy);
        final ShieldProbe probe = new ShieldProbe(helper, site, sweatlord, shooter,
                List.of(new Shot(30, eyeOf(shooter), PlayerLikeActions.ARROW_SPEED)));

        helper.m_177423_(probe::tick);
    }

    /** A drawn bow alone must not keep the shield up; the shot that follows is still stopped. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_shield", m_177042_ = 200)
    public static void shieldReaction_isRaisedWhileTheShooterIsStillAiming(GameTestHelper helper) {
        Site site = openSite(helper, 0, PAD_AIMING);
        ServerPlayer shooter = placePlayer(site, GameType.SURVIVAL, 6.0, 0.0, "sweatlord_queen");
        if (shooter == null) {
            return;
        }
        QueenDataCapability.setQueen(shooter, true);
        shooter.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42411_));

        SweatlordSteveEntity sweatlord = spawnSweatlord(site, helper);
        if (sweatlord == null) {
            return;
        }
        final Zombie enemy = spawnPassiveZombie(site, 0.0, ENEMY_DISTANCE, helper);
        sweatlord.m_6710_(enemy);

        final ShieldProbe probe = new ShieldProbe(helper, site, sweatlord, shooter,
                List.of(new Shot(25, eyeOf(shooter), PlayerLikeActions.ARROW_SPEED)));
        // With AIM_TICKS at 24 and the shot at 25, the bow is aimed for the whole lead-up and the
        // aim counts as long enough.
        probe.aimWithTheBow(AIM_TICKS, shooter);
        helper.m_177423_(probe::tick);
    }

    /** Three arrows in a row, the guard of the body holds up to the last one. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_shield", m_177042_ = 240)
    public static void shieldReaction_holdsThroughAVolley(GameTestHelper helper) {
        Site site = openSite(helper, CORNER_A, CORNER_B);
        ServerPlayer shooter = placePlayer(site, GameType.SPECTATOR, SHOOTER_OFFSET, 0.0, "sweatlord_volley");
        SweatlordSteveEntity sweatlord = spawnSweatlord(site, helper);
        if (shooter == null || sweatlord == null) {
            return;
        }
        final Zombie enemy = spawnPassiveZombie(site, 0.0, ENEMY_DISTANCE, helper);
        sweatlord.m_6710_(enemy);

        Vec3 from = eyeOf(shooter);
        final ShieldProbe probe = new ShieldProbe(helper, site, sweatlord, shooter,
                List.of(new Shot(30, from, PlayerLikeActions.ARROW_SPEED),
                        new Shot(34, from, PlayerLikeActions.ARROW_SPEED),
                        new Shot(38, from, PlayerLikeActions.ARROW_SPEED)));
        helper.m_177423_(probe::tick);
    }

    /**
     * A shot from four blocks that arrives before a vanilla wind up could be over: the instant guard of the
     * body has to stop it anyway.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_shield", m_177042_ = 120)
    public static void shieldReaction_aShotThatArrivesBeforeTheWindUpIsNotBlocked(GameTestHelper helper) {
        Site site = openSite(helper, 0, PAD_WINDUP);
        // At four blocks the arrow arrives within a few ticks, which is the short flight this
        // scenario depends on.
        ServerPlayer shooter = placePlayer(site, GameType.SPECTATOR, 4.0, 0.0, "sweatlord_toolate");
        SweatlordSteveEntity sweatlord = spawnSweatlord(site, helper);
        if (shooter == null || sweatlord == null) {
            return;
        }
        final Zombie enemy = spawnPassiveZombie(site, 0.0, ENEMY_DISTANCE, helper);
        sweatlord.m_6710_(enemy);

        final TooLateProbe probe = new TooLateProbe(helper, site, sweatlord, shooter);
        helper.m_177423_(probe::tick);
    }

    /** The guard stays up for a readable window after the threat and then comes down again. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_shield", m_177042_ = 240)
    public static void shieldReaction_holdsVisiblyThenReleases(GameTestHelper helper) {
        Site site = openSite(helper, 0, PAD_HOLD);
        ServerPlayer shooter = placePlayer(site, GameType.SPECTATOR, SHOOTER_OFFSET, 0.0, "sweatlord_hold");
        SweatlordSteveEntity sweatlord = spawnSweatlord(site, helper);
        if (shooter == null || sweatlord == null) {
            return;
        }
        final Zombie enemy = spawnPassiveZombie(site, 0.0, ENEMY_DISTANCE, helper);
        sweatlord.m_6710_(enemy);

        final ShieldProbe probe = new ShieldProbe(helper, site, sweatlord, shooter,
                List.of(new Shot(30, eyeOf(shooter), PlayerLikeActions.ARROW_SPEED)));
        probe.expectingAVisibleHoldWindow();
        helper.m_177423_(probe::tick);
    }

    /** A raised shield stops arrows and web shots from the front, but not from behind. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_shield", m_177042_ = 160)
    public static void shieldReaction_theFrontRuleGovernsArrowsAndWebShots(GameTestHelper helper) {
        Site site = openSite(helper, 0, PAD_FRONT);
        ServerPlayer shooter = placePlayer(site, GameType.SPECTATOR, 6.0, 0.0, "sweatlord_front");
        SweatlordSteveEntity sweatlord = spawnSweatlord(site, helper);
        if (shooter == null || sweatlord == null) {
            return;
        }
        sweatlord.m_8061_(EquipmentSlot.OFFHAND, VirtualLoadout.stackOf(Items.f_42740_));
        // Use is started only when not already running. FrontRuleProbe then keeps the shield
        // raised on every tick.
        if (!sweatlord.m_6117_()) {
            sweatlord.m_6672_(InteractionHand.OFF_HAND);
        }

        final FrontRuleProbe probe = new FrontRuleProbe(helper, site, sweatlord, shooter);
        helper.m_177423_(probe::tick);
    }

    /**
     * The axe cycle against a shield blocker: the sword fights, the raised shield is read, the axe is drawn,
     * the shield is disabled and the sword comes back. The cycle is judged as a whole.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_shield", m_177042_ = 200)
    public static void axeShieldBreak_switchesToTheAxeAndBreaksTheShield(GameTestHelper helper) {
        Site site = openSite(helper, CORNER_B, CORNER_B);
        SweatlordSteveEntity sweatlord = spawnSweatlord(site, helper);
        Zombie blocker = spawnShieldBlocker(site, 2.5, helper);
        if (sweatlord == null || blocker == null) {
            return;
        }
        sweatlord.m_6710_(blocker);

        final AxeProbe probe = new AxeProbe(helper, site, sweatlord, blocker);
        helper.m_177423_(probe::tick);
    }

    /** No shield, no axe: without a raised shield on the target the golden axe is not picked. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_shield", m_177042_ = 200)
    public static void axeShieldBreak_isNeverDrawnWithoutAShield(GameTestHelper helper) {
        Site site = openSite(helper, 0, PAD_AXE);
        SweatlordSteveEntity sweatlord = spawnSweatlord(site, helper);
        Zombie blocker = spawnPassiveZombie(site, 2.5, 0.0, helper);
        if (sweatlord == null || blocker == null) {
            return;
        }
        // Enough health that the sword does not end the run before it is judged.
        if (blocker.m_21051_(Attributes.f_22276_) != null) {
            blocker.m_21051_(Attributes.f_22276_).m_22100_(500.0);
            blocker.m_21153_(500.0F);
        }
        sweatlord.m_6710_(blocker);

        final AxeProbe probe = new AxeProbe(helper, site, sweatlord, blocker, true);
        helper.m_177423_(probe::tick);
    }

    /** Height of the walking surface of the pad. */
    private static final int SITE_FLOOR_Y = 70;

    /** How far out the pad reaches from its centre. */
    private static final int SITE_HALF_WIDTH = 44;

    /** Offset of the pads from the world spawn. */
    private static final int SITE_X = 1024;
    private static final int SITE_Z = 512;
    private static final int CORNER_A = -20;
    private static final int CORNER_B = 20;
    private static final int PAD_AIMING = -200;
    private static final int PAD_WINDUP = -400;
    private static final int PAD_HOLD = -600;
    private static final int PAD_FRONT = -800;
    private static final int PAD_AXE = -1000;

    /**
     * With the shooter 36 blocks out on X, the arrow flies long enough for the detector to warn
     * several ticks before impact.
     */
    private static final double SHOOTER_OFFSET = 36.0;
    /**
     * The enemy stands 14 blocks off on Z, while shooters stand on the X line through the body.
     * This keeps it out of the line of fire.
     */
    private static final int ENEMY_DISTANCE = 14;

    /** Tick of the aim at which the bow counts as aimed long enough. */
    private static final int AIM_TICKS = 24;

    private record Site(ServerLevel level, BlockPos centre) {
    }

    /** Sites of this batch still in use; the pads in the corners share chunks, which stay forced while any of them is used. */
    private static final List<Site> OPEN_SITES = new ArrayList<>();

    private static Site openSite(GameTestHelper helper, int offsetX, int offsetZ) {
        ServerLevel level = helper.m_177100_();
        BlockPos spawn = level.m_220360_();
        // The pad height is always y 70, whatever the spawn height. The offsets only move it on X
        // and Z, and pads in the same row are 200 blocks apart along Z.
        BlockPos centre = new BlockPos(spawn.m_123341_() + SITE_X + offsetX, SITE_FLOOR_Y, spawn.m_123343_() + SITE_Z + offsetZ);

        // The 5 by 5 chunks around the pad are forced to load.
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                // Shifting by 4 turns a block coordinate into a chunk index. For example, x = 1040
                // is chunk 65, so chunks 63 to 67 are forced, 25 in all.
                level.m_8602_((centre.m_123341_() >> 4) + cx, (centre.m_123343_() >> 4) + cz, true);
            }
        }

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The pad is 2 * 44 + 1 = 89 blocks on a side. Each of its 7,921 columns gets a floor
        // block at y 69 and six cleared blocks from y 70 to 75.
        for (int dx = -SITE_HALF_WIDTH; dx <= SITE_HALF_WIDTH; dx++) {
            for (int dz = -SITE_HALF_WIDTH; dz <= SITE_HALF_WIDTH; dz++) {
                level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y - 1, centre.m_123343_() + dz),
                        Blocks.f_50069_.m_49966_(), 2);
                for (int dy = 0; dy <= 5; dy++) {
                    level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y + dy, centre.m_123343_() + dz),
                            Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        Site site = new Site(level, centre);
        OPEN_SITES.add(site);
        return site;
    }

    /** Lets go of the chunks that openSite forced around the pad, except those another open pad still stands on. */
    private static void releaseSite(Site site) {
        OPEN_SITES.remove(site);
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                int chunkX = (site.centre().m_123341_() >> 4) + cx;
                int chunkZ = (site.centre().m_123343_() >> 4) + cz;
                if (OPEN_SITES.stream().noneMatch(other -> Math.abs((other.centre().m_123341_() >> 4) - chunkX) <= 2
                        && Math.abs((other.centre().m_123343_() >> 4) - chunkZ) <= 2)) {
                    site.level().m_8602_(chunkX, chunkZ, false);
                }
            }
        }
    }

    @Nullable
    private static ServerPlayer placePlayer(Site site, GameType gameType, double offsetX, double offsetZ, String name) {
        ServerPlayer player = FakePlayerFactory.get(site.level(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        player.m_143403_(gameType);
        // Looking into -Z.
        player.m_7678_(site.centre().m_123341_() + offsetX + 0.5, SITE_FLOOR_Y, site.centre().m_123343_() + offsetZ + 0.5, 180.0F, 0.0F);
        // The fake player is only added to the level when it is not already among its players.
        if (!site.level().m_6907_().contains(player)) {
            site.level().m_8834_(player);
        }
        return player;
    }

    @Nullable
    private static SweatlordSteveEntity spawnSweatlord(Site site, GameTestHelper helper) {
        Mob placed = HumanSpawnFactory.spawn(HungryCraftEntities.SWEATLORD_STEVE.get(), site.level(),
                site.centre(), MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
        if (placed instanceof SweatlordSteveEntity sweatlord) {
            return sweatlord;
        }
        // The returned value is written into the failure so a wrong type and an empty result can
        // be told apart. Callers then return without scheduling a probe.
        releaseSite(site);
        helper.m_177284_("the Sweatlord could not be placed: " + placed);
        return null;
    }

    @Nullable
    private static Zombie spawnPassiveZombie(Site site, double offsetX, double offsetZ, GameTestHelper helper) {
        Zombie zombie = EntityType.f_20501_.m_20615_(site.level());
        if (zombie == null) {
            // This fails the test before returning null, so callers only need to stop.
            releaseSite(site);
            helper.m_177284_("the monster of the scenario could not be created");
            return null;
        }
        zombie.m_7678_(site.centre().m_123341_() + offsetX + 0.5, SITE_FLOOR_Y, site.centre().m_123343_() + offsetZ + 0.5, 180.0F, 0.0F);
        zombie.m_21557_(true);
        zombie.m_21530_();
        site.level().m_7967_(zombie);
        return zombie;
    }

    @Nullable
    private static Zombie spawnShieldBlocker(Site site, double distance, GameTestHelper helper) {
        // The blocker stands on the X axis, in front of the body, at the given distance.
        Zombie blocker = spawnPassiveZombie(site, distance, 0.0, helper);
        if (blocker == null) {
            return null;
        }
        blocker.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42740_));
        // Use is started once here. Later ticks re-raise the shield only once the probe's guarded
        // phase has begun.
        blocker.m_6672_(InteractionHand.OFF_HAND);
        return blocker;
    }

    /** Discards every other monster near the body, except the kept one and the current target. */
    private static void clearThePad(SweatlordSteveEntity mob, @Nullable LivingEntity keep) {
        // The body's current target is kept as well as the given entity. A target switch to
        // another monster is therefore left standing and is undone by the probe, not by
        // discarding.
        for (Monster other : mob.m_9236_().m_45976_(Monster.class, mob.m_20191_().m_82400_(18.0))) {
            if (other != keep && other != mob.m_5448_()) {
                other.m_146870_();
            }
        }
    }

    private record Shot(int tick, Vec3 from, float speed) {
    }

    /**
     * Holds the body at its post, fires the scheduled shots at it and, after the last one, judges by its
     * health and by the recorded shield state whether every shot was stopped by a real reaction.
     */
    private static final class ShieldProbe {
        /** Ticks kept after the last shot of the series before the judgement. */
        private static final int TAIL_TICKS = 25;

        private final GameTestHelper helper;
        private final Site site;
        private final ServerLevel level;
        private final SweatlordSteveEntity mob;
        private final LivingEntity shooter;
        private final List<Shot> shots;
        private final Vec3 post;

        /** When set, this shooter aims a drawn bow at the body until the first shot is fired. */
        @Nullable
        private ServerPlayer aimingShooter;
        private int aimTicks;

        private int ticks;
        private float healthBefore = -1.0F;
        private int blockingTicks;
        private int threatTicks;
        private int facingTicks;
        private int aimFacingTicks;
        /** Ticks in which the body ran a skill other than none or projectile defence while a bow was aimed at it. */
        private int fightingTicksWhileAimed;
        private int guardUpTicks;
        private int firedShots;
        /** Shots that were on a collision course with the body when they left the shooter. */
        private int provenShots;
        /** Warning time of the first threat in ticks to impact, -1 if no warning was ever seen. */
        private int firstWarning = -1;
        /** Whether the aim reached its planned length. */
        private boolean aimedLongEnough;
        private boolean judged;
        private int tailTicks = TAIL_TICKS;

        /** The hold window is part of the contract only in the scenario that asks for it. */
        private boolean checkHoldWindow;
        private boolean guardWasUp;
        /** Consecutive ticks without any approaching threat, only counted after the first shot. */
        private int ticksSinceLastThreat;
        private int holdTicksAfterThreat;
        private boolean guardCameDown;

        @Nullable
        private final LivingEntity enemy;

        ShieldProbe(GameTestHelper helper, Site site, SweatlordSteveEntity mob,
                    LivingEntity shooter, List<Shot> shots) {
            this.helper = helper;
            this.site = site;
            this.level = site.level();
            this.mob = mob;
            this.shooter = shooter;
            this.shots = shots;
            // The post and the enemy are captured once, at construction. The test methods assign
            // the enemy before creating the probe, so it is this enemy that is restored every
            // tick.
            this.post = mob.m_20182_();
            this.enemy = mob.m_5448_();
        }

        private void holdPost() {
            // The body is only moved back when it has drifted, and its motion is cleared so it
            // does not slide off again on the next tick.
            if (mob.m_20182_().m_82557_(post) > 1.0E-4) {
                mob.m_7678_(post.f_82479_, post.f_82480_, post.f_82481_, mob.m_146908_(), mob.m_146909_());
                mob.m_20256_(Vec3.f_82478_);
            }
        }

        void aimWithTheBow(int ticks, ServerPlayer shooter) {
            this.aimingShooter = shooter;
            this.aimTicks = ticks;
        }

        void expectingAVisibleHoldWindow() {
            this.checkHoldWindow = true;
            // This tail of 54 ticks, longer than the default 25, leaves room for the guard to be
            // held and then seen coming down before judgement.
            this.tailTicks = 54;
        }

        void tick() {
            if (judged) {
                return;
            }
            ticks++;

            // Keep the pad free of other monsters and the body on its post with its enemy.
            clearThePad(mob, enemy);
            holdPost();
            if (enemy != null && mob.m_5448_() != enemy) {
                mob.m_6710_(enemy);
            }
            // Health is read once, on the first tick after the body is put back on its post. Every
            // later loss is measured against this value.
            if (healthBefore < 0.0F) {
                healthBefore = mob.m_21223_();
            }

            boolean guardUp = ShieldProjectileInteraction.holdsUpAShield(mob);
            // The aiming checks stop at the first fired shot, so a shield raised against the real
            // arrow is never taken for a reaction to the bow.
            if (aimingShooter != null && firedShots == 0) {
                aim(aimingShooter);
                // A bow that is only aimed must not raise the shield.
                if (guardUp) {
                    fail("a shooter aimed a drawn bow at him and the shield is already up: a bow that never shoots is "
                            + "still controlling the body, which is exactly the bug this round removes | " + mob.getDebugState());
                    return;
                }
                // This is only reached while no shot has been fired, so it becomes true only when
                // AIM_TICKS is below the first shot tick. Here that is 24 before 25. If it is set
                // at or above the first shot, the fighting check in judge() is silently skipped.
                if (ticks == aimTicks) {
                    aimedLongEnough = true;
                }
                // Every skill other than none or projectile defence counts as the body going on with its fight.
                String skill = mob.debugSkill();
                if (!"none".equals(skill) && !"projectile_defense".equals(skill)) {
                    fightingTicksWhileAimed++;
                }
            }

            if (guardUp) {
                blockingTicks++;
            }
            if (mob.brain().instantGuard().isActive()) {
                guardUpTicks++;
            }

            ProjectileThreatDetector.Threat threat = ProjectileThreatDetector.worst(mob);
            if (threat != null) {
                threatTicks++;
                ticksSinceLastThreat = 0;
                if (firstWarning < 0) {
                    firstWarning = threat.ticksToImpact();
                }
                if (faces(threat.projectile())) {
                    facingTicks++;
                }
            } else if (firedShots > 0) {
                ticksSinceLastThreat++;
            }

            if (checkHoldWindow) {
                trackHoldWindow(guardUp);
            }

            // Shots leave at the end of the tick, after the threat scan, so the detector first
            // sees a new arrow on the following tick.
            for (Shot shot : shots) {
                // Ticks start at 1 and shots match on equality, so a shot scheduled at tick 0 or
                // below would never be fired. judge() would then fail it as unproven.
                if (shot.tick() == ticks) {
                    fire(shot);
                }
            }

            // Judgement comes a fixed tail after the latest scheduled tick, not after the last
            // fired one. For example, the volley at 30, 34 and 38 is judged at tick 63, and the
            // hold window scenario at 30 + 54 = 84. An empty shot list is judged at tick
            // TAIL_TICKS.
            if (firedShots >= shots.size() && ticks >= lastShotTick() + tailTicks) {
                judge();
            }
        }

        /**
         * The guard only counts as having come down once it was up at least once, so a body that never
         * reacts fails the plain blocking check instead.
         */
        private void trackHoldWindow(boolean guardUp) {
            if (guardUp) {
                guardWasUp = true;
                // A guard tick counts toward the hold only once a shot has been fired and the
                // detector has stopped seeing any threat.
                if (ticksSinceLastThreat > 0) {
                    holdTicksAfterThreat++;
                }
            } else if (guardWasUp && ticksSinceLastThreat > 1) {
                guardCameDown = true;
            }
        }

        private int lastShotTick() {
            int last = 0;
            for (Shot shot : shots) {
                last = Math.max(last, shot.tick());
            }
            return last;
        }

        private void fire(Shot shot) {
            Vec3 velocity = aimedVelocity(shot.from(), aimPoint(), shot.speed());
            Arrow arrow = new Arrow(level, shooter);
            arrow.m_6686_(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, shot.speed(), 0.0F);
            arrow.m_36762_(true);
            level.m_7967_(arrow);
            firedShots++;

            // A shot the threat detector does not see on a collision course proves nothing about the reaction.
            if (!ProjectileThreatDetector.isThreatTo(mob, arrow)) {
                fail("the shot of this test is not on a collision course with the body, so the scenario "
                        + "proves nothing: from=" + shot.from() + ", aim=" + aimPoint() + ", velocity=" + velocity
                        + ", distance=" + mob.m_20270_(shooter));
                return;
            }
            provenShots++;
        }

        private Vec3 aimPoint() {
            return mob.m_20182_().m_82520_(0.0, mob.m_20206_() * 0.6, 0.0);
        }

        /** Is the shot in front of the mob on the horizontal plane? Geometry only, no scan result. */
        private boolean faces(Entity projectile) {
            Vec3 view = mob.m_20252_(1.0F);
            Vec3 toShot = projectile.m_20182_().m_82546_(mob.m_20182_());
            Vec3 flatView = new Vec3(view.f_82479_, 0.0, view.f_82481_);
            Vec3 flatTo = new Vec3(toShot.f_82479_, 0.0, toShot.f_82481_);
            // Near-zero flat vectors cannot be normalised. This covers a body looking straight up
            // or down and a projectile almost directly above or below it, and both count as not
            // facing.
            if (flatView.m_82556_() < 1.0e-6 || flatTo.m_82556_() < 1.0e-4) {
                return false;
            }
            // With both vectors normalised, the dot product is above 0.5 when the shot lies less
            // than 60 degrees to either side of the view. That makes a 120 degree cone on the
            // horizontal plane.
            return flatTo.m_82541_().m_82526_(flatView.m_82541_()) > 0.5;
        }

        /** Turns the shooter towards the body and draws the bow. */
        private void aim(ServerPlayer player) {
            double dx = mob.m_20185_() - player.m_20185_();
            double dz = mob.m_20189_() - player.m_20189_();
            double dy = mob.m_20188_() - player.m_20188_();
            // Yaw 0 faces +Z in this convention, hence the 90 degree shift. For a shooter 6 blocks
            // out on +X, dx = -6 and dz = 0, so atan2 gives 180 and the yaw becomes 90, which
            // faces -X towards the body.
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            player.m_146922_(yaw);
            player.m_5618_(yaw);
            player.m_5616_(yaw);
            // The horizontal distance is held at 0.05 or more, so a shooter standing almost
            // directly above or below still gets a finite, steep pitch. The pitch is negative when
            // the body's eyes are higher than the shooter's.
            player.m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.max(0.05, Math.sqrt(dx * dx + dz * dz)))));
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42411_));
            // Use is started only when it is not already running, so the draw is not restarted
            // every tick and can build up over the aim.
            if (!player.m_6117_()) {
                player.m_6672_(InteractionHand.MAIN_HAND);
            }
        }

        private void judge() {
            judged = true;
            float lost = healthBefore - mob.m_21223_();

            // The proof check runs before the health check, so a stray shot is reported as a
            // useless scenario rather than as a failed guard.
            if (provenShots < shots.size()) {
                fail("only " + provenShots + " of the " + shots.size() + " shots of this scenario were on a "
                        + "collision course with the body, so the test proves nothing | " + mob.getDebugState());
                return;
            }
            if (lost > 0.0F) {
                fail("the Sweatlord lost " + lost + " health although the reaction was expected to stop every "
                        + "shot of this scenario: blockingTicks=" + blockingTicks + ", threatTicks=" + threatTicks
                        + ", facingTicks=" + facingTicks + ", firstWarning=" + firstWarning + " ticks | "
                        + mob.getDebugState());
                return;
            }
            if (blockingTicks == 0) {
                fail("the shield was never raised although " + threatTicks + " ticks saw a threat on a collision course"
                        + " | " + mob.getDebugState());
                return;
            }
            // A raised shield only counts when the body faced the shot or its instant guard was active.
            if (facingTicks == 0 && aimFacingTicks == 0 && guardUpTicks == 0) {
                fail("the shield was raised but the body never faced the shot or the shooter, so the block can"
                        + " only have been luck | " + mob.getDebugState());
                return;
            }
            if (checkHoldWindow) {
                // Fewer than four ticks of guard after the last threat count as a flicker.
                if (holdTicksAfterThreat < 4) {
                    fail("the guard was only up for " + holdTicksAfterThreat + " ticks after the last threat, "
                            + "which is a flicker and not a hold window a player can read (the minimum of this "
                            + "round is 6 ticks) | " + mob.getDebugState());
                    return;
                }
                if (!guardCameDown) {
                    fail("the guard never came down again after the threat was gone, so the shield is parked "
                            + "and not raised | " + mob.getDebugState());
                    return;
                }
            }
            // While a bow is only aimed, the body has to keep running its own actions.
            if (aimingShooter != null && aimedLongEnough && fightingTicksWhileAimed < 5) {
                fail("the body ran an action of its own on only " + fightingTicksWhileAimed + " of the "
                        + aimTicks + " ticks a bow was aimed at it, so the held bow is still what he is "
                        + "reacting to | " + mob.getDebugState());
                return;
            }
            FensaTor.LOGGER.info("[ShieldTest] passed: {} shot(s), health kept at {}, blockingTicks={}, "
                            + "threatTicks={}, facingTicks={}/{}, firstWarning={} ticks, guardStayedDownWhileAiming={}, "
                            + "fightingTicksWhileAimed={} | {}",
                    shots.size(), healthBefore, blockingTicks, threatTicks, facingTicks, aimFacingTicks,
                    firstWarning, aimedLongEnough, fightingTicksWhileAimed, mob.getDebugState());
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
     * Holds a body with a raised shield on its post, facing +X, and asks the shield rule whether an arrow
     * and a web shot are blocked from the front and from behind.
     */
    private static final class FrontRuleProbe {
        /** Ticks the shield gets to come up before the rule is asked. */
        private static final int SETTLE_TICKS = 12;
        /** Horizontal distance of the probed projectile from the body. */
        private static final double OFFSET = 1.0;

        private final GameTestHelper helper;
        private final Site site;
        private final ServerLevel level;
        private final SweatlordSteveEntity mob;
        private final ServerPlayer shooter;
        private final Vec3 post;

        private int ticks;
        private boolean judged;

        @Nullable
        private final LivingEntity enemy;

        FrontRuleProbe(GameTestHelper helper, Site site, SweatlordSteveEntity mob, ServerPlayer shooter) {
            this.helper = helper;
            this.site = site;
            this.level = site.level();
            this.mob = mob;
            this.shooter = shooter;
            this.post = mob.m_20182_();
            this.enemy = mob.m_5448_();
        }

        void tick() {
            if (judged) {
                return;
            }
            ticks++;
            clearThePad(mob, enemy);
            if (mob.m_20182_().m_82557_(post) > 1.0E-4) {
                mob.m_7678_(post.f_82479_, post.f_82480_, post.f_82481_, mob.m_146908_(), mob.m_146909_());
                mob.m_20256_(Vec3.f_82478_);
            }
            // Facing a point one block out on +X makes +X the front, which matches the positive
            // offset used in judge().
            PlayerLikeActions.faceTowards(mob, mob.m_20182_().m_82520_(OFFSET, 0.0, 0.0));
            PlayerLikeActions.raiseShield(mob);
            // The shield is re-raised and the body re-faced on every tick. The rule is first asked
            // on tick 12, after ticks 1 to 11 of settling.
            if (ticks < SETTLE_TICKS) {
                return;
            }
            if (!ShieldProjectileInteraction.holdsUpAShield(mob)) {
                judged = true;
                releaseSite(site);
                helper.m_177284_("the body never really held a shield up, so the front rule can not be asked of it: usingItem="
                        + mob.m_6117_() + ", useItem=" + mob.m_21211_() + ", offhand="
                        + mob.m_21206_() + " | " + mob.getDebugState());
                return;
            }
            judge();
        }

        private void judge() {
            judged = true;
            releaseSite(site);
            Arrow arrow = new Arrow(level, shooter);
            WebShotProjectile web = new WebShotProjectile(level, shooter);
            // These four queries share two projectiles that are only repositioned, never added to
            // the level. Each query depends only on where blockedAt places the projectile.
            boolean arrowFromTheFront = blockedAt(arrow, OFFSET);
            boolean arrowFromBehind = blockedAt(arrow, -OFFSET);
            boolean webFromTheFront = blockedAt(web, OFFSET);
            boolean webFromBehind = blockedAt(web, -OFFSET);
            // The arrow rule is checked first. The web shot is only blamed once arrows already
            // block from the front and not from behind.
            if (arrowFromTheFront && !arrowFromBehind) {
                if (webFromTheFront && !webFromBehind) {
                    FensaTor.LOGGER.info("[ShieldTest] the front rule governs arrows and web shots alike: front={}/{}, behind={}/{} | {}",
                            arrowFromTheFront, webFromTheFront, arrowFromBehind, webFromBehind, mob.getDebugState());
                    helper.m_177412_();
                    return;
                }
                helper.m_177284_("the web projectile of this mod does not use the same shield rule: webFromTheFront="
                        + webFromTheFront + ", webFromBehind=" + webFromBehind
                        + " - a web that a raised shield can not stop is a regression of the unified rule | "
                        + mob.getDebugState());
                return;
            }
            helper.m_177284_("the shield of a body that really holds it up did not follow the front rule of the game: arrowFromTheFront="
                    + arrowFromTheFront + ", arrowFromBehind=" + arrowFromBehind + " | " + mob.getDebugState());
        }

        /** Places the projectile beside the body along X and asks whether the shield blocks it there. */
        private boolean blockedAt(Entity projectile, double offsetX) {
            // The height is a fixed 0.6 blocks above the body's position, not a share of its
            // height, unlike aimPoint().
            projectile.m_6034_(mob.m_20185_() + offsetX, mob.m_20186_() + 0.6, mob.m_20189_());
            return ShieldProjectileInteraction.blocksProjectile(mob, projectile, shooter);
        }
    }

    /** Ticks the axe cycle may take before the test fails. */
    private static final int AXE_CYCLE_DEADLINE = 160;

    /**
     * Follows the axe cycle against a blocker that is held at its post: the sword is used, the shield is up,
     * the axe is drawn while the shield is up, the shield gets disabled and the sword comes back. Without a
     * shield the axe must never be drawn.
     */
    private static final class AxeProbe {
        private final GameTestHelper helper;
        private final Site site;
        private final SweatlordSteveEntity mob;
        private final Zombie blocker;
        /** A blocker with no raised shield: the axe must not be drawn at all. */
        private final boolean withoutAShield;
        private final Vec3 post;

        private int ticks;
        private boolean swordHeld;
        private boolean shieldWasUp;
        private boolean axeSeen;
        private boolean armedWhileBlocking;
        private boolean smashed;
        private boolean swordBack;

        AxeProbe(GameTestHelper helper, Site site, SweatlordSteveEntity mob, Zombie blocker) {
            this(helper, site, mob, blocker, false);
        }

        AxeProbe(GameTestHelper helper, Site site, SweatlordSteveEntity mob, Zombie blocker, boolean withoutAShield) {
            this.helper = helper;
            this.site = site;
            this.mob = mob;
            this.blocker = blocker;
            this.post = blocker.m_20182_();
            this.withoutAShield = withoutAShield;
        }

        void tick() {
            ticks++;
            // This is sampled before anything else in the tick, so a sword skill seen once on any
            // tick satisfies the check for the rest of the run.
            swordHeld |= "sword_melee".equals(mob.debugSkill());
            clearThePad(mob, blocker);
            if (mob.m_5448_() != blocker) {
                mob.m_6710_(blocker);
            }
            // For the first 40 ticks the shield is neither raised by the probe nor counted, even
            // though spawnShieldBlocker already started using it. This gives the sword time to be
            // seen first. In the run without a shield, guarded is always false.
            boolean guarded = !withoutAShield && ticks > UNGUARDED_TICKS;
            holdTheVictimAtItsPost(guarded);

            // Only a shield that is really held up counts.
            boolean blocking = guarded
                    && ShieldProjectileInteraction.holdsUpAShield(blocker);
            if (blocking) {
                shieldWasUp = true;
            }

            ItemStack main = mob.m_21205_();
            boolean drawn = main.m_150930_(VirtualLoadout.SHIELD_BREAKER);
            axeSeen |= drawn;
            armedWhileBlocking |= drawn && blocking;
            // armedWhileBlocking never goes back to false once set. A disabled shield therefore
            // counts as smashed on any later tick, even after the axe is put away.
            if (armedWhileBlocking && ShieldBreak.isDisabled(blocker)) {
                smashed = true;
            }
            // The sword only counts as back after the axe was seen on an earlier or the same tick.
            // The main hand must also hold the item checked here instead of the breaker.
            if (axeSeen && !drawn && main.m_150930_(Items.f_42388_)) {
                swordBack = true;
            }

            // Without a shield the run is judged every tick. Any sight of the axe fails at once,
            // and it passes only from tick 140 on, and only if the sword skill was seen.
            if (withoutAShield) {
                judgeWithoutAShield();
                return;
            }

            if (swordHeld && shieldWasUp && axeSeen && smashed && swordBack) {
                FensaTor.LOGGER.info("[ShieldTest] axe shield break passed after {} ticks: {}",
                        ticks, mob.getDebugState());
                releaseSite(site);
                helper.m_177412_();
                return;
            }
            // The deadline of 160 ticks applies to the run with the shield. The run without a
            // shield has its own threshold of 140.
            if (ticks > AXE_CYCLE_DEADLINE) {
                releaseSite(site);
                helper.m_177284_("the axe never answered the raised shield within " + AXE_CYCLE_DEADLINE
                        + " ticks: swordHeldTheBody=" + swordHeld + ", shieldEverUp=" + shieldWasUp
                        + ", axeSeen=" + axeSeen + ", armedWhileBlocking=" + armedWhileBlocking
                        + ", shieldSmashed=" + smashed + ", swordBack=" + swordBack
                        + ", main=" + mob.m_21205_() + ", skill=" + mob.debugSkill()
                        + ", distance=" + mob.m_20270_(blocker));
            }
        }

        private void judgeWithoutAShield() {
            if (axeSeen) {
                releaseSite(site);
                helper.m_177284_("the golden axe was drawn although the target never raised a shield, so the "
                        + "switch is not the read of a guard any more: main=" + mob.m_21205_()
                        + ", skill=" + mob.debugSkill() + ", ticks=" + ticks);
                return;
            }
            if (ticks >= UNGUARDED_ONLY_TICKS && swordHeld) {
                FensaTor.LOGGER.info("[ShieldTest] no shield, no axe: the sword kept the body for {} ticks | {}",
                        ticks, mob.getDebugState());
                releaseSite(site);
                helper.m_177412_();
            }
        }

        /** Keeps the blocker on its post, facing the body, at full health and with its shield raised if asked. */
        private void holdTheVictimAtItsPost(boolean withShield) {
            if (blocker.m_20182_().m_82557_(post) > 1.0e-4) {
                blocker.m_7678_(post.f_82479_, post.f_82480_, post.f_82481_, blocker.m_146908_(), 0.0F);
                blocker.m_20256_(Vec3.f_82478_);
            }
            faceEachOther();
            // Healed every tick so a hit does not end the test before the cycle is judged.
            blocker.m_21153_(blocker.m_21233_());
            // Use is only started when not already running, so an ongoing shield raise is not
            // reset every tick.
            if (withShield && !blocker.m_6117_()) {
                blocker.m_6672_(InteractionHand.OFF_HAND);
            }
        }

        /** Turns the blocker towards the body. */
        private void faceEachOther() {
            double dx = mob.m_20185_() - blocker.m_20185_();
            double dz = mob.m_20189_() - blocker.m_20189_();
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            blocker.m_146922_(yaw);
            blocker.m_5618_(yaw);
            blocker.m_5616_(yaw);
            // The pitch is held level so the shield faces the body horizontally.
            blocker.m_146926_(0.0F);
        }
    }

    /** Ticks before the blocker starts raising its shield. */
    private static final int UNGUARDED_TICKS = 40;
    /** Ticks the sword has to keep the body in the scenario without a shield. */
    private static final int UNGUARDED_ONLY_TICKS = 140;

    /**
     * A shot from close range that arrives before a vanilla wind up could be over. The body is held on its
     * post facing the shooter, its use of items is stopped one tick before the shot, and the judgement asks
     * whether the shot was still stopped and whether the shield was seen up during the flight.
     */
    private static final class TooLateProbe {
        /** Tick at which the shot is fired. */
        private static final int SHOT_TICK = 20;
        private static final int FLIGHT_TICKS = 4;
        private static final int JUDGE_TICK = 54;

        private final GameTestHelper helper;
        private final Site site;
        private final ServerLevel level;
        private final SweatlordSteveEntity mob;
        private final ServerPlayer shooter;
        private final Vec3 post;

        private int ticks;
        private float healthBefore = -1.0F;
        private float healthAfter;
        /** Ticks of the flight window in which the shield was up. */
        private int blockingTicksDuringFlight;
        /** Whether the shield was up in any tick of the scenario. */
        private boolean guardWasRaised;
        /** Whether the shield was already up when the shot left. */
        private boolean blockingBeforeTheShot;
        private boolean shotWasARealThreat;
        private boolean frontRuleHeld;
        @Nullable
        private final LivingEntity enemy;
        private boolean shotFired;
        private boolean judged;

        TooLateProbe(GameTestHelper helper, Site site, SweatlordSteveEntity mob, ServerPlayer shooter) {
            this.helper = helper;
            this.site = site;
            this.level = site.level();
            this.mob = mob;
            this.shooter = shooter;
            this.post = mob.m_20182_();
            this.enemy = mob.m_5448_();
        }

        void tick() {
            if (judged) {
                return;
            }
            ticks++;
            // Keep the pad free of other monsters and the body on its post with its enemy.
            clearThePad(mob, enemy);
            holdAtPost();
            if (enemy != null && mob.m_5448_() != enemy) {
                mob.m_6710_(enemy);
            }

            // The body is turned towards the shooter every tick, so the front rule checked at
            // firing time holds.
            PlayerLikeActions.faceTowards(mob, shooter.m_20182_());

            if (healthBefore < 0.0F) {
                healthBefore = mob.m_21223_();
            }

            // Lower any shield one tick before the shot, so the shot meets a body without a raised guard.
            if (ticks == SHOT_TICK - 1) {
                PlayerLikeActions.stopUsing(mob);
            }

            if (ticks == SHOT_TICK) {
                // This is read before the shot leaves and one tick after use was stopped. A body
                // that re-raised the shield in that tick makes the scenario unusable rather than
                // passing.
                blockingBeforeTheShot = ShieldProjectileInteraction.holdsUpAShield(mob);
                fire();
            }

            boolean blocking = ShieldProjectileInteraction.holdsUpAShield(mob);
            if (blocking) {
                guardWasRaised = true;
            }
            // The flight window covers ticks 20 to 24, five ticks including the firing tick,
            // because shotFired is set on tick 20.
            if (shotFired && ticks <= SHOT_TICK + FLIGHT_TICKS && blocking) {
                blockingTicksDuringFlight++;
            }

            // Judgement comes 34 ticks after the shot, leaving time for the arrow and any damage
            // to resolve.
            if (ticks >= JUDGE_TICK) {
                judge();
            }
        }

        private void holdAtPost() {
            if (mob.m_20182_().m_82557_(post) > 1.0E-4) {
                mob.m_7678_(post.f_82479_, post.f_82480_, post.f_82481_, mob.m_146908_(), mob.m_146909_());
                mob.m_20256_(Vec3.f_82478_);
            }
        }

        private void fire() {
            shotFired = true;
            Vec3 from = eyeOf(shooter);
            Vec3 aim = mob.m_20182_().m_82520_(0.0, mob.m_20206_() * 0.6, 0.0);
            Vec3 velocity = aimedVelocity(from, aim, PlayerLikeActions.ARROW_SPEED);
            Arrow arrow = new Arrow(level, shooter);
            arrow.m_6686_(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, PlayerLikeActions.ARROW_SPEED, 0.0F);
            level.m_7967_(arrow);

            shotWasARealThreat = ProjectileThreatDetector.isThreatTo(mob, arrow);
            frontRuleHeld = ShieldProjectileInteraction.approachesFromTheFront(mob, arrow);
        }

        private void judge() {
            judged = true;
            healthAfter = mob.m_21223_();

            // The checks run in order of what they prove: a real shot, no guard already up, a
            // guard raised at all, no health lost, and evidence for the block.
            if (!shotWasARealThreat || !frontRuleHeld) {
                fail("the shot of this scenario was not a real one - on a collision course=" + shotWasARealThreat
                        + ", from the front=" + frontRuleHeld + " - so a non block would prove nothing");
                return;
            }
            if (blockingBeforeTheShot) {
                fail("the shield was already up when the shot left, so this scenario can not ask the instant "
                        + "guard of the Sweatlord at all - the vanilla wind up would have been over | "
                        + mob.getDebugState());
                return;
            }
            if (!guardWasRaised) {
                fail("the body never raised the guard at all, so this test would also pass for a body with "
                        + "no shield reaction at all | " + mob.getDebugState());
                return;
            }
            // Only a drop in health fails here. Health that rose during the run passes this check.
            if (healthAfter < healthBefore) {
                fail("a shot from four blocks got through the instant projectile guard of this body, so the "
                        + "reflex window of this round does not reach the hurt pipeline: health "
                        + healthBefore + " -> " + healthAfter + " | " + mob.getDebugState());
                return;
            }
            // No lost health alone is not enough. Either the shield path of the game recorded a
            // block, or the shield must have been seen up during the five tick flight window.
            if (ShieldBlockFeedback.vanillaBlocks(mob) < 1 && blockingTicksDuringFlight < 1) {
                // No health was lost, but neither a vanilla block nor a raised shield during the flight
                // explains it, so there is no evidence for the reaction.
                fail("the shot was neither blocked by the shield path of the game nor by a shield that was "
                        + "ever seen up while it flew: vanillaBlocks=" + ShieldBlockFeedback.vanillaBlocks(mob)
                        + ", feedbacks=" + ShieldBlockFeedback.feedbacks(mob)
                        + ", blockingTicksDuringFlight=" + blockingTicksDuringFlight
                        + ", health " + healthBefore + " -> " + healthAfter + " | " + mob.getDebugState());
                return;
            }
            FensaTor.LOGGER.info("[ShieldTest] the instant guard of the Sweatlord stopped a shot that "
                            + "arrived before the wind up: health {} -> {}, vanillaBlocks={}, "
                            + "blockingTicksDuringFlight={} | {}",
                    healthBefore, healthAfter, ShieldBlockFeedback.vanillaBlocks(mob),
                    blockingTicksDuringFlight, mob.getDebugState());
            releaseSite(site);
            helper.m_177412_();
        }

        private void fail(String message) {
            judged = true;
            releaseSite(site);
            helper.m_177284_(message);
        }
    }

    private static Vec3 eyeOf(ServerPlayer shooter) {
        return new Vec3(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
    }

    /**
     * Velocity for a shot from {@code from} towards {@code destination}: the aim point is corrected a few
     * times by where the sampled flight actually lands, so gravity is accounted for.
     */
    private static Vec3 aimedVelocity(Vec3 from, Vec3 destination, float speed) {
        Vec3 aim = destination;
        // Each pass samples where a shot along the current aim ends up after the estimated flight,
        // then shifts the aim by the gap between that point and the destination. After six passes
        // the aim is no longer changed, so any miss that remains is left in the returned velocity.
        for (int pass = 0; pass < 6; pass++) {
            Vec3 direction = aim.m_82546_(from);
            // If the aim point coincides with the muzzle there is no direction to normalise, so a
            // zero velocity is returned instead of a normalised zero vector.
            if (direction.m_82556_() < 1.0e-6) {
                return Vec3.f_82478_;
            }
            // The flight length is a whole number of ticks, rounded up and never below one. For
            // example, a 36 block distance at a speed of 3 gives 12 ticks, and 36.5 blocks gives
            // 13.
            int flight = Math.max(1, (int) Math.ceil(direction.m_82553_() / speed));
            Vec3 landed = ProjectileBallistics.sample(from, direction.m_82541_().m_82490_(speed), 0.05, flight);
            aim = aim.m_82549_(destination.m_82546_(landed));
        }
        // Only the direction of the corrected aim is kept. The length is always set back to the
        // requested speed.
        return aim.m_82546_(from).m_82541_().m_82490_(speed);
    }
}
