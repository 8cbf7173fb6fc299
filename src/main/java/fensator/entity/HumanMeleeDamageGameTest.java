package fensator.entity;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.brood.InfestedSteveEntity;
import fensator.human.spawn.HumanSpawnFactory;
import fensator.human.spawn.HumanSpawnOrigin;
import fensator.registry.HungryCraftEntities;
import fensator.sweatlord.PlayerLikeActions;

/**
 * Damage that reaches the victim's health, not only damage computed and logged.
 *
 * <p>All assertions here read exclusively the result health of a victim
 * whose code is not the code under test: the monster victims are normal
 * {@link Zombie}s, never a custom sandbox.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class HumanMeleeDamageGameTest {
    /**
     * The site centre sits at the world spawn plus these x and z offsets, at a fixed floor height
     * of 70. SITE_HALF_WIDTH 16 gives a 33 by 33 block platform around it.
     */
    private static final int SITE_X = 1536;
    private static final int SITE_Z = 512;
    private static final int SITE_FLOOR_Y = 70;
    private static final int SITE_HALF_WIDTH = 16;

    /** Distance between a body and its victim in the front line. */
    private static final double SWING_DISTANCE = 2.2;

    /** Looks at the victim that is spawned at +SWING_DISTANCE in the positive x line. */
    private static final float FACING_THE_VICTIM = -90.0F;

    /** Tests of this batch that share the site right now; the last one to finish releases the chunks. */
    private static int openSites;

    private HumanMeleeDamageGameTest() {
    }

    /**
     * The central guarantee: EVERY melee swing of a humanoid of this mod removes health from a
     * victim that can really be damaged in the server logic. One swing per body against its own
     * victim, one tally: the report names the body that does not do damage. A 5th victim takes
     * a control swing of the ordinary human.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "human_melee", m_177042_ = 300)
    public static void meleeSwingsOfEveryHumanoidBodyReallyRemoveHealth(GameTestHelper helper) {
        // Every body and victim below is placed relative to this centre, so the site must exist
        // before any spawn.
        Site site = openSite(helper);

        // Bodies stand 5 blocks apart along x, at offsets 0, 5, 10 and 15. Each one's victim sits
        // SWING_DISTANCE further along x, e.g. Chad at 5.0 and his zombie at 7.2.
        HumanCombatantEntity ordinary = spawn(site, HungryCraftEntities.HUMAN_COMBATANT.get(), 0.0, helper);
        ChadSteveEntity chad = spawn(site, HungryCraftEntities.CHAD_STEVE.get(), 5.0, helper);
        SweatlordSteveEntity sweatlord = spawn(site, HungryCraftEntities.SWEATLORD_STEVE.get(), 10.0, helper);
        InfestedSteveEntity brood = spawn(site, HungryCraftEntities.INFESTED_STEVE.get(), 15.0, helper);
        // A null body has already been reported by spawn, so the test only stops here.
        if (ordinary == null || chad == null || sweatlord == null || brood == null) {
            return;
        }

        Zombie monster1 = spawnPassiveZombie(site, SWING_DISTANCE, 0.0, helper);
        Zombie monster2 = spawnPassiveZombie(site, SWING_DISTANCE + 5.0, 0.0, helper);
        Zombie monster3 = spawnPassiveZombie(site, SWING_DISTANCE + 10.0, 0.0, helper);
        HumanCombatantEntity humanVictim = spawn(site,
                HungryCraftEntities.LOW_PREPARED_HUMAN.get(), SWING_DISTANCE + 15.0, helper);
        // The control victim stands SWING_DISTANCE from the ordinary human along z instead of x,
        // at offset (0, 2.2).
        HumanCombatantEntity controlVictim = spawn(site,
                HungryCraftEntities.HIGH_PREPARED_HUMAN.get(), 0.0, SWING_DISTANCE, helper);
        if (monster1 == null || monster2 == null || monster3 == null
                || humanVictim == null || controlVictim == null) {
            return;
        }

        // The bodies and the two human victims get the same m_21557_(true) call that
        // spawnPassiveZombie gives every zombie victim.
        List<Mob> bodies = List.of(ordinary, chad, sweatlord, brood);
        for (Mob body : bodies) {
            body.m_21557_(true);
        }
        humanVictim.m_21557_(true);
        controlVictim.m_21557_(true);

        // Order matters: SwingProbe stores the body posts first and the victim posts after them,
        // and reads them back by index in this same order.
        List<LivingEntity> victims = List.of(monster1, monster2, monster3, humanVictim, controlVictim);
        List<Swing> swings = new ArrayList<>();
        swings.add(new Swing("the ordinary human on a monster", ordinary, monster1,
                () -> ordinary.performMeleeAttack(monster1)));
        // The hammer call takes no victim, so which entity it damages depends on Chad's own state.
        // diagnostic prints his hammer area check for this case.
        swings.add(new Swing("Chad Steve's hammer on a monster", chad, monster2, chad::performHammerDamage));
        swings.add(new Swing("the Sweatlord on a monster", sweatlord, monster3,
                () -> PlayerLikeActions.meleeAttack(sweatlord, monster3)));
        swings.add(new Swing("the brood body on a human", brood, humanVictim,
                () -> brood.performMeleeAttack(humanVictim)));
        // The ordinary human swings twice. This control swing is listed last, so it runs only
        // after the four body swings have all removed health.
        swings.add(new Swing("the control swing of the ordinary human", ordinary, controlVictim,
                () -> ordinary.performMeleeAttack(controlVictim)));

        // From here on the probe decides the outcome; this method adds nothing after it.
        SwingProbe probe = new SwingProbe(helper, bodies, victims, swings);
        helper.m_177423_(probe::tick);
    }

    /** One body swinging against one victim: whose lost health is measured. */
    private record Swing(String label, LivingEntity body, LivingEntity victim, Runnable swing) {
    }

    /** Holds every body and victim in place, then measures every swing. */
    private static final class SwingProbe {
        /**
         * The tick count is compared with this only while the victims are not yet queryable. A
         * probe still waiting at tick 201 fails.
         */
        private static final int DEADLINE = 200;
        private final GameTestHelper helper;
        private final List<Mob> bodies;
        private final List<LivingEntity> victims;
        private final List<Swing> swings;
        /**
         * Captured once in the constructor. Indexes 0 to bodies.size()-1 hold body posts, and the
         * rest hold victim posts in victim-list order.
         */
        private final List<Vec3> posts = new ArrayList<>();
        private int ticks;
        private boolean judged;

        SwingProbe(GameTestHelper helper, List<Mob> bodies,
                   List<LivingEntity> victims, List<Swing> swings) {
            this.helper = helper;
            this.bodies = bodies;
            this.victims = victims;
            this.swings = swings;
            for (Mob body : bodies) {
                this.posts.add(body.m_20182_());
            }
            for (LivingEntity victim : victims) {
                this.posts.add(victim.m_20182_());
            }
        }

        void tick() {
            // The tick keeps being called after a verdict; this guard makes the first success or
            // failure final.
            if (this.judged) {
                return;
            }
            this.ticks++;

            // Positions are restored and m_7311_(0) is applied to every victim on every tick,
            // including the waiting ticks, so the swings start from the spawned layout.
            holdEverything();
            for (LivingEntity victim : this.victims) {
                victim.m_7311_(0);
            }

            if (!queryable()) {
                if (this.ticks > DEADLINE) {
                    fail("the bodies of this test never became queryable by the level, so nothing could be measured");
                }
                return;
            }

            judge();
        }

        private void holdEverything() {
            for (int i = 0; i < this.bodies.size(); i++) {
                hold(this.bodies.get(i), this.posts.get(i));
            }
            for (int i = 0; i < this.victims.size(); i++) {
                hold(this.victims.get(i), this.posts.get(this.bodies.size() + i));
            }
        }

        private void hold(Entity entity, Vec3 post) {
            // Only entities that drifted more than 1.0E-4 from their post are reset. Their current
            // two rotation values are passed back, so only their position changes.
            if (entity.m_20182_().m_82557_(post) > 1.0E-4) {
                entity.m_7678_(post.f_82479_, post.f_82480_, post.f_82481_,
                        entity.m_146908_(), entity.m_146909_());
                entity.m_20256_(Vec3.f_82478_);
            }
        }

        /**
         * Whether every victim is already found by the entity lookup of the level.
         *
         * @return true if every victim is found in its own class within 2 m
         */
        private boolean queryable() {
            // Any entity of the victim's exact class inside the box passes the check, not
            // necessarily the victim itself.
            for (LivingEntity victim : this.victims) {
                if (victim.m_9236_().m_45976_(
                        victim.getClass(), victim.m_20191_().m_82400_(2.0)).isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        private void judge() {
            // Set first so this method runs once, even when a preflight check returns early.
            this.judged = true;
            StringBuilder report = new StringBuilder();
            // All swings run in one tick, in list order. The first failure stops the loop, and the
            // summary is logged only when every swing removed health.
            for (Swing swing : this.swings) {
                // assertDamageable has already reported the failure. judged is true, so returning
                // ends the probe.
                if (!assertDamageable(this.helper, swing.label() + " (the victim)", swing.body(), swing.victim())) {
                    return;
                }
                // The drop is read right after the call, so only damage applied during the call
                // itself counts.
                float drop = dropAfterSwing(swing.victim(), swing.swing());
                report.append("\n  ").append(swing.label())
                        .append(": ").append(drop).append(" health")
                        .append(" (hand ").append(swing.body().m_21205_())
                        .append(", victim now ").append(swing.victim().m_21223_())
                        .append("/").append(swing.victim().m_21233_()).append(")");
                // Zero means no hit reached the health, and a negative drop means the victim
                // gained health; both fail.
                if (drop <= 0.0F) {
                    fail("a melee swing of a humanoid of this mod removed no health from a victim that can"
                            + " really be damaged: " + swing.label()
                            + " removed " + drop + " | victim=" + swing.victim()
                            + ", victimHealth=" + swing.victim().m_21223_()
                            + ", hand=" + swing.body().m_21205_()
                            + ", victimOffhand=" + swing.victim().m_21206_()
                            + ", victimUsingItem=" + swing.victim().m_6117_()
                            + ", victimBlocking=" + swing.victim().m_21254_()
                            + ", distance=" + swing.body().m_20270_(swing.victim())
                            + diagnostic(swing));
                    return;
                }
            }
            FensaTor.LOGGER.info("[MeleeTest] every humanoid really removes health:{}", report);
            releaseSite(this.helper.m_177100_());
            this.helper.m_177412_();
        }

        /** Targeting state of the decisive bodies, to narrow down a body that hits nothing. */
        private String diagnostic(Swing swing) {
            // Only Chad's swing gets extra targeting detail; every other body adds nothing.
            if (swing.body() instanceof ChadSteveEntity chad) {
                return ", attackableTarget=" + chad.isAttackableTarget(swing.victim())
                        + ", insideHammerArea=" + chad.isTargetInsideHammerArea(swing.victim())
                        + ", dx=" + (swing.victim().m_20185_() - chad.m_20185_())
                        + ", dz=" + (swing.victim().m_20189_() - chad.m_20189_())
                        + ", yaw=" + chad.m_146908_();
            }
            return "";
        }

        private void fail(String message) {
            // The verdict is marked before reporting, so later ticks return at once.
            this.judged = true;
            releaseSite(this.helper.m_177100_());
            this.helper.m_177284_(message);
        }
    }

    /** Counterpart of the body test: the ordinary human fights a victim until it hits it. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "human_melee", m_177042_ = 260)
    public static void theOrdinaryHumanReallyRemovesHealthInARealFight(GameTestHelper helper) {
        Site site = openSite(helper);

        HumanCombatantEntity human = spawn(site, HungryCraftEntities.HUMAN_COMBATANT.get(), 0.0, helper);
        Zombie victim = spawnPassiveZombie(site, SWING_DISTANCE, 0.0, helper);
        if (human == null || victim == null) {
            return;
        }
        // Checked once before the fight; after that only the victim's health is watched.
        if (!assertDamageable(helper, "the victim of the fight", human, victim)) {
            return;
        }

        // Unlike the swing test, nothing here holds positions or calls m_21557_(true) on the
        // human. Only the target is imposed, each tick.
        FightProbe probe = new FightProbe(helper, human, victim);
        helper.m_177423_(probe::tick);
    }

    /** Sets the victim as target every tick and waits until the victim loses health. */
    private static final class FightProbe {
        private static final int DEADLINE = 200;
        private final GameTestHelper helper;
        private final HumanCombatantEntity human;
        private final Zombie victim;
        private final float healthBefore;
        private int ticks;
        private boolean judged;

        FightProbe(GameTestHelper helper, HumanCombatantEntity human, Zombie victim) {
            this.helper = helper;
            this.human = human;
            this.victim = victim;
            // The baseline is taken at construction. Any later loss against it, from any source,
            // counts as a hit.
            this.healthBefore = victim.m_21223_();
        }

        void tick() {
            if (this.judged) {
                return;
            }
            this.ticks++;

            // Re-applied only when the target has changed, so an unchanged target is not set again
            // every tick.
            if (this.human.m_5448_() != this.victim) {
                this.human.m_6710_(victim);
            }
            this.victim.m_7311_(0);

            float lost = this.healthBefore - this.victim.m_21223_();
            if (lost > 0.0F) {
                this.judged = true;
                FensaTor.LOGGER.info(
                        "[MeleeTest] the fight of the ordinary human removed {} health after {} ticks: hand={}, brain={}, victim={}/{}",
                        lost, this.ticks, this.human.m_21205_(), this.human.brain().state().id(),
                        this.victim.m_21223_(), this.victim.m_21233_());
                releaseSite(this.helper.m_177100_());
                this.helper.m_177412_();
            } else if (this.ticks > DEADLINE) {
                this.judged = true;
                releaseSite(this.helper.m_177100_());
                this.helper.m_177284_("the ordinary human fought for " + DEADLINE
                        + " ticks and removed no health from a victim that can really be damaged: brain="
                        + this.human.brain().state().id()
                        + ", hand=" + this.human.m_21205_()
                        + ", target=" + this.human.m_5448_()
                        + ", distance=" + this.human.m_20270_(this.victim)
                        + ", lineOfSight=" + this.human.m_142582_(this.victim)
                        + ", victimInvulnerableTime=" + this.victim.f_19802_
                        + ", victimHealth=" + this.victim.m_21223_()
                        + ", humanUsingItem=" + this.human.m_6117_()
                        + ", humanState=" + this.human.brain().state().id());
            }
        }
    }

    /** The level and the centre of the arena of a test. */
    private record Site(ServerLevel level, BlockPos centre) {
    }

    /**
     * A flat platform far from the world spawn, with its chunks forced loaded
     * and a spectator anchor at its centre.
     */
    private static Site openSite(GameTestHelper helper) {
        openSites++;
        ServerLevel level = helper.m_177100_();

        // The centre is offset from the world spawn in x and z only. Its height is always
        // SITE_FLOOR_Y, whatever the spawn height.
        BlockPos spawn = level.m_220360_();
        BlockPos centre = new BlockPos(spawn.m_123341_() + SITE_X, SITE_FLOOR_Y, spawn.m_123343_() + SITE_Z);

        for (int cx = -1; cx <= 1; cx++) {
            for (int cz = -1; cz <= 1; cz++) {
                // Shifting by 4 turns a block coordinate into its 16-block chunk coordinate. The 3
                // by 3 chunks around the centre always contain the whole ±16 platform. For
                // example, centre x 1540 lies in chunk 96; chunks 95 to 97 cover x 1520 to 1567,
                // and the platform spans 1524 to 1556.
                level.m_8602_((centre.m_123341_() >> 4) + cx, (centre.m_123343_() >> 4) + cz, true);
            }
        }

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // One flat platform for every body, with headroom above it.
        for (int dx = -SITE_HALF_WIDTH; dx <= SITE_HALF_WIDTH; dx++) {
            for (int dz = -SITE_HALF_WIDTH; dz <= SITE_HALF_WIDTH; dz++) {
                // One layer at y 69 forms the floor, and the inner loop sets the six layers from y
                // 70 to 75 above it.
                level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y - 1, centre.m_123343_() + dz),
                        Blocks.f_50069_.m_49966_(), 2);
                for (int dy = 0; dy <= 5; dy++) {
                    level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y + dy, centre.m_123343_() + dz),
                            Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }

        // A spectator player present at the centre of the site.
        ServerPlayer anchor = FakePlayerFactory.get(level, new GameProfile(
                UUID.nameUUIDFromBytes("melee_anchor".getBytes(StandardCharsets.UTF_8)), "melee_anchor"));
        // The anchor profile uses the same name-derived UUID on every call.
        anchor.m_143403_(GameType.SPECTATOR);
        anchor.m_7678_(centre.m_123341_() + 0.5, SITE_FLOOR_Y, centre.m_123343_() + 0.5, 0.0F, 0.0F);
        // Added only when the level's list does not already contain it, so the same player object
        // is never added twice.
        if (!level.m_6907_().contains(anchor)) {
            level.m_8834_(anchor);
        }

        return new Site(level, centre);
    }

    /** Lets go of the chunks that openSite forced, unless another test of the batch still uses the site. */
    private static void releaseSite(ServerLevel level) {
        if (--openSites > 0) {
            return;
        }
        BlockPos spawn = level.m_220360_();
        int chunkX = (spawn.m_123341_() + SITE_X) >> 4;
        int chunkZ = (spawn.m_123343_() + SITE_Z) >> 4;
        for (int cx = -1; cx <= 1; cx++) {
            for (int cz = -1; cz <= 1; cz++) {
                level.m_8602_(chunkX + cx, chunkZ + cz, false);
            }
        }
    }

    @Nullable
    private static <T extends Mob> T spawn(Site site, EntityType<T> type, double offsetX, GameTestHelper helper) {
        return spawn(site, type, offsetX, 0.0, helper);
    }

    @Nullable
    private static <T extends Mob> T spawn(Site site, EntityType<T> type,
                                           double offsetX, double offsetZ, GameTestHelper helper) {
        // The block position uses rounded offsets, e.g. 17.2 becomes 17. The exact offset is
        // applied afterwards by m_7678_.
        BlockPos at = new BlockPos(
                site.centre().m_123341_() + (int) Math.round(offsetX),
                SITE_FLOOR_Y,
                site.centre().m_123343_() + (int) Math.round(offsetZ));

        Mob placed = HumanSpawnFactory.spawn(type, site.level(), at, MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
        // The factory returns a plain Mob, and the class check keeps the unchecked cast below from
        // passing a wrong type. On failure the test is reported and null is returned, so every
        // caller must check for null.
        if (placed == null || !type.m_142225_().isInstance(placed)) {
            releaseSite(site.level());
            helper.m_177284_("the body of this test could not be placed: " + type + " -> " + placed);
            return null;
        }

        @SuppressWarnings("unchecked")
        T body = (T) placed;
        // This overrides wherever the factory placed the body. The offset plus 0.5 centres it on
        // the block, so a body at 0 and a zombie at 2.2 stand exactly 2.2 apart on x. Every entity
        // spawned here, victims included, faces FACING_THE_VICTIM.
        body.m_7678_(site.centre().m_123341_() + offsetX + 0.5, SITE_FLOOR_Y,
                site.centre().m_123343_() + offsetZ + 0.5, FACING_THE_VICTIM, 0.0F);
        return body;
    }

    @Nullable
    private static Zombie spawnPassiveZombie(Site site, double offsetX, double offsetZ, GameTestHelper helper) {
        Zombie zombie = EntityType.f_20501_.m_20615_(site.level());
        if (zombie == null) {
            releaseSite(site.level());
            helper.m_177284_("the victim of this test could not be created");
            return null;
        }
        // Looks at the body just placed by the test.
        zombie.m_7678_(site.centre().m_123341_() + offsetX + 0.5, SITE_FLOOR_Y,
                site.centre().m_123343_() + offsetZ + 0.5,
                -FACING_THE_VICTIM, 0.0F);
        // The zombie faces the negated angle, +90. It is fully set up and positioned before
        // m_7967_ adds it to the level.
        zombie.m_21557_(true);
        zombie.m_21530_();
        site.level().m_7967_(zombie);
        return zombie;
    }

    /**
     * Preflight: the victim must not be invulnerable to a mob attack of the attacker
     * and must be alive.
     *
     * @return true if the measurement can begin
     */
    private static boolean assertDamageable(GameTestHelper helper, String label,
                                            LivingEntity attacker, LivingEntity victim) {
        // The damage source is built from the attacker, so this tests that attacker's hits
        // specifically. It runs before the life checks.
        if (victim.m_6673_(victim.m_269291_().m_269333_(attacker))) {
            releaseSite(helper.m_177100_());
            helper.m_177284_(label + " is invulnerable to the attack of the body under test, "
                    + "so nothing can be measured here: " + victim);
            return false;
        }
        // Any of the three conditions rejects the victim, including health of exactly 0.
        if (!victim.m_6084_() || victim.m_21224_() || victim.m_21223_() <= 0.0F) {
            releaseSite(helper.m_177100_());
            helper.m_177284_(label + " is not a living victim: health=" + victim.m_21223_()
                    + ", alive=" + victim.m_6084_());
            return false;
        }
        return true;
    }

    /**
     * Measures whether a melee swing removes health of the victim in the server logic.
     *
     * @return lost health in points, positive means the victim took damage that reaches the server logic
     */
    private static float dropAfterSwing(LivingEntity victim, Runnable swing) {
        // Positive means damage, 0 means none, and negative means the victim gained health during
        // the call.
        float before = victim.m_21223_();
        swing.run();
        return before - victim.m_21223_();
    }
}
