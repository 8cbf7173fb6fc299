package fensator.sweatlord;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownEgg;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.entity.SweatlordSteveEntity;
import fensator.human.spawn.HumanSpawnFactory;
import fensator.human.spawn.HumanSpawnOrigin;
import fensator.registry.HungryCraftEntities;

/**
 * Measures whether the projectiles of the Sweatlord really reach a target that can not move, can not fight back and is not
 * allowed to die. Every projectile of the Sweatlord is followed from its spawn onwards: which way it moves, how close it gets to
 * the body, and whether it crosses it at all.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SweatlordRangedAimGameTest {
    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private SweatlordRangedAimGameTest() {
    }

    /** Distance of the target from the Sweatlord. */
    private static final double RANGE = 22.0;

    /**
     * The site is offset from the world spawn by these amounts, with the floor surface at this
     * height.
     */
    private static final int SITE_X = 1536;
    private static final int SITE_Z = 1024;
    private static final int SITE_FLOOR_Y = 70;
    private static final int SITE_HALF_WIDTH = 34;

    /**
     * Registers a test that uses the shared "humanspawn_flat" structure. The arena itself is built
     * by openSite, away from that structure.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "sweatlord_aim", m_177042_ = 760)
    public static void rangedAttacks_reallyReachTheirTarget(GameTestHelper helper) {
        Site site = openSite(helper);
        SweatlordSteveEntity sweatlord = spawnSweatlord(site, helper);
        Zombie target = spawnPassiveZombie(site, RANGE, 0.0D, helper);
        // Both spawn helpers have already reported the failure when they return null, so this only
        // stops the setup.
        if (sweatlord == null || target == null) {
            return;
        }
        // Fails at once instead of running all 700 ticks against a target the Sweatlord would
        // never shoot at.
        if (!CombatContext.isValidEnemy(sweatlord, target)) {
            releaseSite(site);
            helper.m_177284_("the target of this test is not a legal enemy of the Sweatlord, so the aim can not be measured: " + target);
            return;
        }
        // The effect lasts 600 ticks, shorter than the 700-tick DEADLINE of the probe, so tick()
        // applies it again once it lapses.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 4));
        sweatlord.m_6710_(target);

        RangedProbe probe = new RangedProbe(helper, site, sweatlord, target);
        helper.m_177423_(probe::tick);
    }

    /**
     * Judges the aim of the Sweatlord at a target that is NOT allowed to move, by the damage the target took or, failing that, by
     * how close the eggs came to its body.
     */
    private static final class RangedProbe {
        /** 35 seconds of combat. */
        private static final int DEADLINE = 700;
        /** Margin around the line between both posts within which projectiles are tracked. */
        private static final double TRACK_RADIUS = 12.0D;
        /** Margin added to the box of the target for the hit checks. */
        private static final double HIT_INFLATE = 0.3D;
        /** Closest distance at which an egg counts as having reached the body. */
        private static final double EGG_REACH_DISTANCE = 0.75D;

        private final GameTestHelper helper;
        private final Site site;
        private final ServerLevel level;
        private final SweatlordSteveEntity mob;
        private final Zombie target;
        private final AABB trackBox;
        /** Start post of the Sweatlord. */
        private final Vec3 mobPost;
        /** Post the target is held at. */
        private final Vec3 targetPost;
        /**
         * Keyed by entity UUID, so each projectile is counted once however many ticks it stays
         * inside trackBox.
         */
        private final Map<UUID, TrackedProjectile> tracked = new HashMap<>();
        private final float healthBefore;
        private final float absorptionBefore;
        private int ticks;
        private boolean judged;

        RangedProbe(GameTestHelper helper, Site site, SweatlordSteveEntity mob, Zombie target) {
            this.helper = helper;
            this.site = site;
            this.level = site.level();
            this.mob = mob;
            this.target = target;
            this.mobPost = mob.m_20182_();
            this.targetPost = target.m_20182_();
            // The box spans both posts and is grown by 12 on every side. A projectile that leaves
            // it is no longer updated, and closeTick handles it like one that vanished.
            this.trackBox = new AABB(mobPost, targetPost).m_82400_(TRACK_RADIUS);
            this.healthBefore = target.m_21223_();
            this.absorptionBefore = target.m_6103_();
        }

        void tick() {
            // Once a verdict is reached, later calls do nothing, so neither pass nor fail can be
            // reported twice.
            if (this.judged) {
                return;
            }
            this.ticks++;
            this.holdAtPosts();
            // The Sweatlord may switch or drop his target, so it is set again every tick.
            if (this.mob.m_5448_() != this.target) {
                this.mob.m_6710_(this.target);
            }
            if (!this.target.m_21023_(MobEffects.f_19617_)) {
                this.target.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 4));
            }
            if (this.mob.m_5448_() != this.target) {
                this.mob.m_6710_(this.target);
            }
            for (Projectile projectile : this.level.m_6443_(
                    Projectile.class, this.trackBox, candidate -> candidate.m_19749_() == this.mob)) {
                this.track(projectile);
            }
            this.closeTick();
            // Ends early after at least 2 arrows with 1 hit and at least 3 eggs with 1 hit.
            // Otherwise the verdict comes at tick 700.
            if (this.satisfied() || this.ticks >= DEADLINE) {
                this.judge();
            }
        }

        /** Lets every tracked projectile notice whether it vanished this tick. */
        private void closeTick() {
            AABB targetBox = this.target.m_20191_().m_82400_(HIT_INFLATE);
            for (TrackedProjectile traced : this.tracked.values()) {
                traced.closeTick(targetBox);
            }
        }

        /**
         * Keeps the Sweatlord and the target at their posts. The Sweatlord may leave his post while an offensive pearl runs.
         */
        private void holdAtPosts() {
            // mobPost is never updated. When the pearl skill ends, hold() moves him straight back
            // onto his start post.
            if (!"offensive_pearl".equals(this.mob.debugSkill())) {
                this.hold(this.mob, this.mobPost);
            }
            this.hold(this.target, this.targetPost);
            this.target.m_7311_(0);
            // Keeps the target alive for the whole run, so it stays in place as a target however
            // many projectiles land.
            this.target.m_21153_(this.target.m_21233_());
        }

        /** Moves an entity back on its post without disturbing its facing. */
        private void hold(Mob mob, Vec3 post) {
            // An entity that is already within the tolerance of its post is left alone, so its
            // position and motion are not reset needlessly.
            if (mob.m_20182_().m_82557_(post) > 0.0001D) {
                mob.m_7678_(post.f_82479_, post.f_82480_, post.f_82481_, mob.m_146908_(), mob.m_146909_());
                mob.m_20256_(Vec3.f_82478_);
            }
        }

        private void track(Projectile projectile) {
            Vec3 position = projectile.m_20182_();
            TrackedProjectile known = this.tracked.get(projectile.m_20148_());
            if (known == null) {
                // The first sighting only records the position. Without a previous sample there is
                // no step to check or extrapolate yet.
                this.tracked.put(projectile.m_20148_(), new TrackedProjectile(kindOf(projectile), position));
                return;
            }
            // The box is rebuilt from the current box of the target each time, grown by
            // HIT_INFLATE on every side.
            known.update(position, this.target.m_20191_().m_82400_(HIT_INFLATE));
        }

        private static String kindOf(Projectile projectile) {
            if (projectile instanceof ThrownEgg) {
                return "egg";
            }
            if (projectile instanceof ThrownTrident) {
                return "trident";
            }
            if (projectile instanceof Arrow) {
                return "arrow";
            }
            // "other" projectiles show in the summary but are left out of the shot count in
            // judge().
            return "other";
        }

        private int fired(String kind) {
            int count = 0;
            for (TrackedProjectile traced : this.tracked.values()) {
                if (traced.kind().equals(kind)) {
                    count++;
                }
            }
            return count;
        }

        private int hits(String kind) {
            int count = 0;
            for (TrackedProjectile traced : this.tracked.values()) {
                if (traced.kind().equals(kind) && traced.hit()) {
                    count++;
                }
            }
            return count;
        }

        private double closest(String kind) {
            // Stays Double.MAX_VALUE when no projectile of this kind has a second sample. judge()
            // then reads it as "eggs never reached".
            double closest = Double.MAX_VALUE;
            for (TrackedProjectile traced : this.tracked.values()) {
                if (traced.kind().equals(kind)) {
                    closest = Math.min(closest, traced.closest());
                }
            }
            return closest;
        }

        private boolean satisfied() {
            return this.fired("arrow") >= 2 && this.hits("arrow") >= 1
                    && this.fired("egg") >= 3 && this.hits("egg") >= 1;
        }

        private void judge() {
            // Set before any branch, so every outcome stops further ticks.
            this.judged = true;
            // "other" is not added here. At least 3 arrows, eggs or tridents together are needed
            // before the aim is judged.
            int shots = this.fired("arrow") + this.fired("egg") + this.fired("trident");
            if (shots < 3) {
                this.fail("the scenario never produced enough projectiles to judge the aim: "
                        + this.summary() + " | " + this.mob.getDebugState());
                return;
            }
            boolean damagedTheBody = this.damageTaken() > 0.0F;
            boolean eggsReachTheBody = this.closest("egg") <= EGG_REACH_DISTANCE;
            // Passes on any loss of health plus absorption. Without that, at least one egg must
            // have been fired and come within 0.75 of the body.
            if (!damagedTheBody && (this.fired("egg") <= 0 || !eggsReachTheBody)) {
                this.fail("the ranged kit of the Sweatlord did not really reach a body "
                        + RANGE + " blocks away: " + this.summary()
                        + " | damageTaken=" + damagedTheBody + " (" + this.damageTaken() + ")"
                        + ", eggReached=" + eggsReachTheBody + " (" + describe(this.closest("egg"))
                        + " blocks from the body, allowed " + EGG_REACH_DISTANCE
                        + "), targetHealth=" + this.target.m_21223_() + "/" + this.target.m_21233_()
                        + ", distance=" + this.mob.m_20270_(this.target)
                        + " | " + this.geometry() + " | " + this.mob.getDebugState());
                return;
            }
            FensaTor.LOGGER.info("[AimTest] the ranged kit really reaches a body {} blocks away: {} | damageTaken={} | {}",
                    RANGE, this.summary(), this.damageTaken(), this.geometry());
            releaseSite(this.site);
            this.helper.m_177412_();
        }

        /** Flight details of every tracked projectile, grouped by kind, for the log. */
        private String geometry() {
            StringBuilder line = new StringBuilder();
            // Kinds are listed in a fixed order. Within one kind the order follows the HashMap and
            // is not fixed.
            for (String kind : new String[]{"arrow", "egg", "trident", "other"}) {
                line.append(kind).append("[");
                for (TrackedProjectile traced : this.tracked.values()) {
                    if (traced.kind().equals(kind)) {
                        line.append(traced.describe()).append(' ');
                    }
                }
                line.append("] ");
            }
            return line.toString();
        }

        private float damageTaken() {
            return this.healthBefore + this.absorptionBefore
                    - (this.target.m_21223_() + this.target.m_6103_());
        }

        private String summary() {
            return "arrow " + this.hits("arrow") + "/" + this.fired("arrow")
                    + " (closest " + describe(this.closest("arrow")) + ")"
                    + ", egg " + this.hits("egg") + "/" + this.fired("egg")
                    + " (closest " + describe(this.closest("egg")) + ")"
                    + ", trident " + this.hits("trident") + "/" + this.fired("trident")
                    + ", other " + this.fired("other");
        }

        private static String describe(double distance) {
            // Double.MAX_VALUE marks "no sample". Locale.ROOT keeps the decimal point a dot in
            // every locale.
            return distance == Double.MAX_VALUE ? "never near" : String.format(Locale.ROOT, "%.2f", distance);
        }

        private void fail(String message) {
            this.judged = true;
            releaseSite(this.site);
            this.helper.m_177284_(message);
        }
    }

    /**
     * Flight of one projectile, sampled once per tick. The steps between two samples are taken as straight lines and checked
     * against the box of the target.
     */
    private static final class TrackedProjectile {
        /** Distance from the target box within which a vanished projectile still counts as a hit. */
        private static final double TOUCH_TOLERANCE = 0.5D;

        /** egg, trident, arrow or other. */
        private final String kind;
        private Vec3 last;
        private Vec3 step;
        /**
         * Holds a squared distance: closest() takes its root, and closeTick compares the same
         * measure against the square of the tolerance.
         */
        private double closest = Double.MAX_VALUE;
        /** Set once a sampled step crossed the box of the target. */
        private boolean hit;
        /** Was updated since the previous tick. */
        private boolean seen;
        /** Has vanished. */
        private boolean gone;

        TrackedProjectile(String kind, Vec3 position) {
            this.kind = kind;
            this.last = position;
            this.seen = true;
        }

        void update(Vec3 position, AABB targetBox) {
            this.seen = true;
            if (this.last != null) {
                // Once set, hit is never cleared. Later steps can only add closeness data.
                if (targetBox.m_82371_(this.last, position).isPresent()) {
                    this.hit = true;
                }
                this.step = position.m_82546_(this.last);
                this.closest = Math.min(this.closest, targetBox.m_272282_(position));
            }
            this.last = position;
        }

        /**
         * A projectile that was not seen again counts as a hit if its last step, continued once more, crosses the box of the
         * target, or if it vanished inside or right next to that box.
         */
        void closeTick(AABB targetBox) {
            // The flag is consumed here, so a projectile that misses one update is treated as
            // vanished on that tick.
            if (this.seen) {
                this.seen = false;
                return;
            }
            // gone is never cleared, so this check runs at most once per projectile.
            if (this.gone) {
                return;
            }
            this.gone = true;
            // With only one sample there is no step, so the flight can not be continued.
            if (this.hit || this.last == null || this.step == null) {
                return;
            }
            this.hit = targetBox.m_82371_(this.last, this.last.m_82549_(this.step)).isPresent();
            if (!this.hit) {
                this.hit = targetBox.m_82390_(this.last)
                        || targetBox.m_272282_(this.last) <= TOUCH_TOLERANCE * TOUCH_TOLERANCE;
            }
        }

        String kind() {
            return this.kind;
        }

        boolean hit() {
            return this.hit;
        }

        double closest() {
            // The sentinel is passed through unchanged. Its root would no longer equal
            // Double.MAX_VALUE, and describe() would print a number instead of "never near".
            return this.closest == Double.MAX_VALUE ? Double.MAX_VALUE : Math.sqrt(this.closest);
        }

        String describe() {
            return "{seen=" + this.seen + ", gone=" + this.gone + ", hit=" + this.hit
                    + ", closest=" + describe(this.closest()) + ", step=" + (this.step == null ? "-" : describe(this.step.m_82553_())) + "}";
        }

        private static String describe(double distance) {
            return distance == Double.MAX_VALUE ? "never near" : String.format(Locale.ROOT, "%.2f", distance);
        }
    }

    private record Site(ServerLevel level, BlockPos centre) {
    }

    private static Site openSite(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos spawn = level.m_220360_();
        // Example: with the spawn at (0, y, 0), the centre is (1536, 70, 1024).
        BlockPos centre = new BlockPos(spawn.m_123341_() + SITE_X, SITE_FLOOR_Y, spawn.m_123343_() + SITE_Z);
        for (int cx = -1; cx <= 1; cx++) {
            for (int cz = -1; cz <= 1; cz++) {
                // Shifting by 4 turns block x and z into chunk coordinates. The loop covers the 3
                // by 3 chunks around the centre.
                level.m_8602_((centre.m_123341_() >> 4) + cx, (centre.m_123343_() >> 4) + cz, true);
            }
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Covers x and z from -34 to 34, a 69 by 69 square. Each column gets one block at y 69 and
        // the same block state in the seven layers from y 70 to 76.
        for (int dx = -SITE_HALF_WIDTH; dx <= SITE_HALF_WIDTH; dx++) {
            for (int dz = -SITE_HALF_WIDTH; dz <= SITE_HALF_WIDTH; dz++) {
                level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y - 1, centre.m_123343_() + dz), Blocks.f_50069_.m_49966_(), 2);
                for (int dy = 0; dy <= 6; dy++) {
                    level.m_7731_(cursor.m_122178_(centre.m_123341_() + dx, SITE_FLOOR_Y + dy, centre.m_123343_() + dz), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        // A UUID derived from the name gives every run the same profile. The player is added to
        // the level only if it is not already listed there.
        ServerPlayer anchor = FakePlayerFactory.get(level, new GameProfile(
                UUID.nameUUIDFromBytes("aim_anchor".getBytes(StandardCharsets.UTF_8)), "aim_anchor"));
        anchor.m_143403_(GameType.SPECTATOR);
        anchor.m_7678_(centre.m_123341_() + 0.5D, SITE_FLOOR_Y, centre.m_123343_() + 0.5D, 0.0F, 0.0F);
        if (!level.m_6907_().contains(anchor)) {
            level.m_8834_(anchor);
        }
        return new Site(level, centre);
    }

    /** Lets go of the 3 by 3 chunks that openSite forced around the centre. */
    private static void releaseSite(Site site) {
        for (int cx = -1; cx <= 1; cx++) {
            for (int cz = -1; cz <= 1; cz++) {
                site.level().m_8602_((site.centre().m_123341_() >> 4) + cx, (site.centre().m_123343_() >> 4) + cz, false);
            }
        }
    }

    @Nullable
    private static SweatlordSteveEntity spawnSweatlord(Site site, GameTestHelper helper) {
        Mob placed = HumanSpawnFactory.spawn(
                HungryCraftEntities.SWEATLORD_STEVE.get(), site.level(), site.centre(),
                MobSpawnType.COMMAND, HumanSpawnOrigin.COMMAND);
        // Covers both a null result and a mob of another type.
        if (placed instanceof SweatlordSteveEntity sweatlord) {
            return sweatlord;
        }
        releaseSite(site);
        helper.m_177284_("the Sweatlord could not be placed: " + placed);
        return null;
    }

    /** Spawns a zombie without AI that is never despawned, so it can not fight back. */
    @Nullable
    private static Zombie spawnPassiveZombie(Site site, double offsetX, double offsetZ, GameTestHelper helper) {
        Zombie zombie = EntityType.f_20501_.m_20615_(site.level());
        if (zombie == null) {
            releaseSite(site);
            helper.m_177284_("the target of this test could not be created");
            return null;
        }
        // The offset plus 0.5 puts the zombie on the middle of a block. With RANGE 22 it stands at
        // centre x + 22.5.
        zombie.m_7678_(site.centre().m_123341_() + offsetX + 0.5D, SITE_FLOOR_Y, site.centre().m_123343_() + offsetZ + 0.5D, 180.0F, 0.0F);
        zombie.m_21557_(true);
        zombie.m_21530_();
        site.level().m_7967_(zombie);
        return zombie;
    }
}
