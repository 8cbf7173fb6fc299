package fensator.contract;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import fensator.brood.SpiderMinionTargeting;
import fensator.brood.SpiderOrderMode;
import fensator.brood.goal.SpiderFollowOwnerGoal;
import fensator.brood.rts.RtsFollowOwnerGoal;
import fensator.brood.rts.RtsHoldAnchorGoal;
import fensator.brood.rts.RtsPatrolGoal;
import fensator.progression.QueenSkills;

/**
 * A contract skeleton riding a {@link ContractWarHorse}.
 *
 * <p>The rider is the captain of the pair: every few ticks {@link #captainTick()} decides a
 * stance (approach, hold or retreat) from the distance to its focus and whether it holds a bow,
 * and steers the horse's navigation accordingly. Movement orders (follow, hold, patrol) come from
 * the inherited order fields; the rider's own RTS movement goals are removed because the captain
 * drives the horse instead.</p>
 */
public class ContractRiderEntity extends ContractSkeletonEntity {

    /** Range of the long bow goal and the distance beyond which a ranged rider closes in. */
    public static final double SHOOT_RANGE = 32.0D;

    /** Inside this distance a ranged rider backs off. */
    public static final double MIN_ADVANTAGE = 7.5D;

    /** Outside this distance a ranged rider walks back in. */
    public static final double MAX_ADVANTAGE = 32.0D;

    /** How far from its post the rider may be steered while holding or patrolling. */
    public static final double POST_LEASH = 6.0D;

    /** How far from the queen the rider may be steered when it has no post. */
    public static final double QUEEN_LEASH = 32.0D;

    /** Radius in which enemies count as an immediate threat. */
    public static final double THREAT_RADIUS = 12.0D;

    /** A threat closer than this forces a retreat. */
    public static final double PANIC_RADIUS = 4.0D;

    /** The gap a retreat tries to open to its focus. */
    public static final double RETREAT_DISTANCE = 11.5D;

    /** Once retreating, the rider keeps retreating until the focus is at least this far away. */
    private static final double RETREAT_EXIT = 9.0D;

    /** Reach of a rider without a bow. */
    private static final double MELEE_RANGE = 2.5D;

    /** How long a lost target is still treated as engaged. */
    private static final int TARGET_MEMORY_TICKS = 100;

    /** The captain decides every this many ticks. */
    private static final int DECISION_INTERVAL = 5;

    /** Spread of the rider's arrows. */
    private static final float RIDER_INACCURACY = 1.0F;

    /** Assumed arrow speed, in blocks per tick, used to lead moving targets. */
    private static final double ARROW_BLOCKS_PER_TICK = 1.5D;

    /** NBT key of the steed's UUID. */
    private static final String TAG_STEED = "WarHorseSteed";

    /** The horse this rider was paired with. */
    @Nullable
    private UUID steedUuid;

    /**
     * Who we were shooting, and when last we saw them; kept for {@link #TARGET_MEMORY_TICKS}
     * after the target is lost.
     */
    @Nullable
    private LivingEntity rememberedTarget;
    /**
     * Game time at which rememberedTarget was last seen.
     */
    private long rememberedAt;

    /**
     * Mid-retreat. Two thresholds, not one: without {@link #RETREAT_EXIT} a rider hovering around
     * {@link #MIN_ADVANTAGE} would flip between retreating and holding.
     */
    private boolean retreating;

    /** The rider's own long-range bow goal. */
    @Nullable
    private RangedBowAttackGoal<ContractRiderEntity> longBow;

    public ContractRiderEntity(EntityType<? extends ContractRiderEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // The captain steers the horse itself, so the superclass's movement goals are removed.
        this.f_21345_.m_262460_(goal ->
                goal instanceof RtsFollowOwnerGoal
                        || goal instanceof RtsHoldAnchorGoal
                        || goal instanceof RtsPatrolGoal);
    }

    /**
     * Installs the long bow goal while a bow is held. Idempotent: nothing is added twice.
     */
    private void ensureLongBowGoal() {
        // Without a bow nothing is installed.
        if (!isHoldingBow()) {
            return;
        }
        for (WrappedGoal wrapped : this.f_21345_.m_148105_()) {
            // The goal instance is matched by identity. Reusing the same longBow object below is
            // what lets this check find it on later calls.
            if (wrapped.m_26015_() == this.longBow) {
                return;
            }
        }
        // One bow goal, never two.
        this.f_21345_.m_262460_(goal -> goal instanceof RangedBowAttackGoal);
        if (this.longBow == null) {
            this.longBow = new RangedBowAttackGoal<>(this, 1.0D, 20, (float) SHOOT_RANGE);
        }
        // The goal is added at priority 2.
        this.f_21345_.m_25352_(2, this.longBow);
    }

    @Override
    protected float arrowInaccuracy() {
        return RIDER_INACCURACY;
    }

    /**
     * Where to point the shot: the superclass's aim point, led horizontally by the target's motion
     * over the arrow's estimated flight time.
     */
    @Override
    protected Vec3 aimPoint(LivingEntity target) {
        Vec3 aim = super.aimPoint(target);
        double distance = this.m_20270_(target);
        // Example: at 15 blocks the flight is 10 ticks, so a target moving 0.2 blocks per tick
        // along x is led by 2 blocks. Height is never led.
        double flightTicks = distance / ARROW_BLOCKS_PER_TICK;
        Vec3 motion = target.m_20184_();
        return new Vec3(aim.f_82479_ + motion.f_82479_ * flightTicks, aim.f_82480_,
                aim.f_82481_ + motion.f_82481_ * flightTicks);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason,
                                  @Nullable SpawnGroupData spawnData, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, spawnData, tag);
        this.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
        this.m_21409_(EquipmentSlot.HEAD, 0.0F);
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        // The attribute is set only when the entity has it.
        if (this.m_21051_(Attributes.f_22277_) != null) {
            this.m_21051_(Attributes.f_22277_).m_22100_(QUEEN_LEASH);
        }
        // A bow held at spawn gets its goal at once, without waiting for the 20-tick recheck.
        ensureLongBowGoal();
        return result;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Decisions and steering run on the server only.
        if (this.m_9236_().m_5776_()) {
            return;
        }
        // The captain decides every DECISION_INTERVAL ticks, not every tick.
        if (this.f_19797_ % DECISION_INTERVAL == 0) {
            captainTick();
        }

        // The bow goal is rechecked every 20 ticks, so a bow equipped after spawning gets the goal
        // within that time.
        if (this.f_19797_ % 20 == 0) {
            ensureLongBowGoal();
        }
    }

    /**
     * The captain's decision: mount up if needed, follow orders when idle, otherwise pick a target
     * and a stance and steer the horse.
     */
    void captainTick() {
        // Without a ContractWarHorse under it the rider only tries to mount or spawn one. Steering
        // waits for the next decision.
        ContractWarHorse horse = this.m_20202_() instanceof ContractWarHorse h ? h : null;
        if (horse == null) {
            ensureSteed();
            return;
        }

        // Mid-march, nothing preempts the post.
        if (this.isMovingToPost()) {
            followOrders(horse);
            return;
        }

        // Drop a dead target.
        if (this.m_5448_() != null && !this.m_5448_().m_6084_()) {
            this.m_6710_(null);
        }

        // An enemy close by outranks the ordered target as the focus of the stance.
        LivingEntity hitting = nearestFoe(THREAT_RADIUS);
        LivingEntity ordered = engagedTarget();
        LivingEntity threat = hitting != null ? hitting : ordered;
        if (threat == null) {
            // Nothing to fight: drop the target and stop drawing the bow.
            if (this.m_5448_() != null) this.m_6710_(null);
            if (this.m_6117_()) this.m_5810_();

            // Any monster within PANIC_RADIUS counts, whether enemy or not, so the rider backs
            // away even when nothing is hostile.
            LivingEntity body = nearestBody(PANIC_RADIUS);
            if (body != null) {
                // A monster right on top of us: back away from it.
                retreat(horse, null, body);
                return;
            }
            followOrders(horse);
            return;
        }

        LivingEntity gunTarget = pickGunTarget(ordered, hitting);
        if (gunTarget != null && this.m_5448_() != gunTarget) {
            // Only set when the decision changes.
            this.m_6710_(gunTarget);
        }

        BlockPos post = this.getOrderAnchor();
        SpiderOrderMode mode = this.getOrderMode();
        // The bound 36 is POST_LEASH squared (6 × 6), compared against a squared distance as in
        // followOrders. So a holding or patrolling rider more than six blocks from its post rides
        // back before it takes any stance.
        if ((mode == SpiderOrderMode.HOLD || mode == SpiderOrderMode.PATROL)
                && post != null
                && this.m_20275_(post.m_123341_() + 0.5D, post.m_123342_(), post.m_123343_() + 0.5D) > 36.0D) {
            // Too far from the post: go back before fighting.
            steer(horse, Vec3.m_82512_(post));
            return;
        }

        double distance = this.m_20270_(threat);
        Stance stance = stanceFor(distance, this.isHoldingBow());
        // Only a real enemy inside PANIC_RADIUS forces a retreat. An ordered target that close
        // keeps the stance from stanceFor.
        if (hitting != null && distance < PANIC_RADIUS) {
            stance = Stance.RETREAT;
        }
        // Hysteresis: at 8 blocks stanceFor says HOLD, since 8 is at least MIN_ADVANTAGE, but a
        // rider already retreating keeps going until the focus is 9 or more away.
        if (retreating && distance < RETREAT_EXIT) {
            stance = Stance.RETREAT;
        }
        // This is set from the final stance, so the retreat latch survives only as long as some
        // rule still calls for RETREAT.
        retreating = stance == Stance.RETREAT;
        switch (stance) {
            case APPROACH -> steer(horse, leashed(threat.m_20182_()));
            case RETREAT -> retreat(horse, hitting, threat);
            // HOLD only stops the horse. Shooting is left to the bow goal.
            case HOLD -> horse.m_21573_().m_26573_();
        }
    }

    /**
     * The nearest enemy, by the brood's {@link SpiderMinionTargeting#isEnemy} rule, inside
     * {@code radius}, or null.
     */
    @Nullable
    private LivingEntity nearestFoe(double radius) {
        LivingEntity nearest = null;
        // Starting at the squared radius means only candidates strictly inside it can win.
        double best = radius * radius;   // squared throughout
        for (LivingEntity candidate : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(radius),
                e -> e != this && SpiderMinionTargeting.isEnemy(this, e))) {
            double distance = this.m_20280_(candidate);
            if (distance < best) {
                best = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    /**
     * The nearest living monster inside {@code radius}, whichever side it is on, or null.
     */
    @Nullable
    private LivingEntity nearestBody(double radius) {
        LivingEntity nearest = null;
        double best = radius * radius;
        for (LivingEntity candidate : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(radius),
                e -> e != this && e.m_6084_() && !e.m_213877_() && e instanceof Monster)) {
            double distance = this.m_20280_(candidate);
            if (distance < best) {
                best = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    /**
     * The average position of all enemies inside {@link #THREAT_RADIUS}, or null if there are none.
     */
    @Nullable
    private Vec3 threatCentre() {
        double x = 0.0D;
        double y = 0.0D;
        double z = 0.0D;
        int count = 0;
        for (LivingEntity candidate : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(THREAT_RADIUS),
                e -> e != this && SpiderMinionTargeting.isEnemy(this, e))) {
            x += candidate.m_20185_();
            y += candidate.m_20186_();
            z += candidate.m_20189_();
            count++;
        }
        // With no enemies this returns null rather than dividing by zero.
        return count == 0 ? null : new Vec3(x / count, y / count, z / count);
    }

    /**
     * What the bow is fired at: the ordered target while it is within bow range, otherwise the
     * nearby enemy, otherwise the ordered target anyway.
     */
    @Nullable
    private LivingEntity pickGunTarget(@Nullable LivingEntity ordered, @Nullable LivingEntity immediate) {
        // There are two blocks of slack past SHOOT_RANGE, so an ordered target up to 34 blocks
        // away still wins over a nearby enemy.
        if (ordered != null && this.m_20270_(ordered) <= SHOOT_RANGE + 2.0D) return ordered;
        if (immediate != null) return immediate;
        return ordered;
    }

    public enum Stance { APPROACH, HOLD, RETREAT }

    /** The stance from the distance to the focus and whether the rider fights at range. */
    public static Stance stanceFor(double distance, boolean ranged) {
        if (!ranged) {
            // Without a bow: close to melee reach, then hold.
            return distance > MELEE_RANGE ? Stance.APPROACH : Stance.HOLD;
        }
        if (distance > SHOOT_RANGE) return Stance.APPROACH;
        if (distance < MIN_ADVANTAGE) return Stance.RETREAT;
        return Stance.HOLD;
    }

    /**
     * Carries out the movement order: follow the queen (teleporting the horse near her when far
     * away), or ride to the anchor of a hold or patrol.
     */
    private void followOrders(ContractWarHorse horse) {
        SpiderOrderMode mode = this.getOrderMode();
        BlockPos post = this.getOrderAnchor();

        if (mode == SpiderOrderMode.FOLLOW) {
            Player queen = this.getOwnerPlayer();
            if (queen == null) {
                horse.m_21573_().m_26573_();
                return;
            }
            double distance = this.m_20280_(queen);
            // The comparisons here are squared. Beyond 32 blocks the horse is teleported; between
            // 10 and 32 it rides to the queen; within 10 it stands.
            if (distance > QUEEN_LEASH * QUEEN_LEASH) {
                BlockPos spot = SpiderFollowOwnerGoal.findSafeSpot(this.m_9236_(), queen.m_20183_());
                // If no safe spot is found nothing happens this decision, and the next decision
                // tries again.
                if (spot != null) {
                    horse.m_20984_(spot.m_123341_() + 0.5D, spot.m_123342_(), spot.m_123343_() + 0.5D, true);
                }
                return;
            }
            // Inside 10 blocks the horse is stopped rather than crowding the queen.
            if (distance > 10.0D * 10.0D) {
                steer(horse, queen.m_20182_());
            } else {
                horse.m_21573_().m_26573_();
            }
            return;
        }

        if (post == null) {
            // No anchor to go to: stand still.
            horse.m_21573_().m_26573_();
            return;
        }
        // This is a squared bound of 4, so the rider counts as arrived within 2 blocks of the
        // post's centre, and only then does finishMoveToPost run.
        if (this.m_20275_(post.m_123341_() + 0.5D, post.m_123342_(), post.m_123343_() + 0.5D) > 4.0D) {
            steer(horse, Vec3.m_82512_(post));
        } else {
            horse.m_21573_().m_26573_();
            finishMoveToPost();
        }
    }

    @Override
    public void rally() {
        // Back to Follow, clearing posts and the temporary attack; the horse is brought to the queen.
        this.setOrderMode(SpiderOrderMode.FOLLOW);
        clearTemporaryCommand();
        this.setAttackTarget(null);
        if (this.m_20202_() instanceof ContractWarHorse horse && this.m_9236_() instanceof ServerLevel level) {
            Player queen = this.getOwnerPlayer();
            if (queen == null) {
                return;
            }
            // Up to ten attempts are made to place the horse. If all fail the horse stays where it
            // is, with the orders already reset above.
            for (int attempt = 0; attempt < 10; attempt++) {
                BlockPos spot = SpiderFollowOwnerGoal.findSafeSpot(level, queen.m_20183_());
                if (spot != null
                        && horse.m_20984_(spot.m_123341_() + 0.5D, spot.m_123342_(), spot.m_123343_() + 0.5D, true)) {
                    horse.m_21573_().m_26573_();
                    return; // the rider comes along in the saddle
                }
            }
            return;
        }
        // Not mounted: fall back to the minion's own rally.
        super.rally();
    }

    // === Steering ===============================================================

    /**
     * The target we are engaged with: the forced target, else the current live target, else the
     * last one seen within {@link #TARGET_MEMORY_TICKS}.
     */
    @Nullable
    private LivingEntity engagedTarget() {
        LivingEntity forced = this.getForcedTarget();
        if (forced != null) {
            remember(forced);
            return forced;
        }
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            remember(target);
            return target;
        }
        LivingEntity remembered = this.rememberedTarget;
        // A remembered target is kept only while it is still alive and seen within the last
        // TARGET_MEMORY_TICKS of game time.
        if (remembered != null && remembered.m_6084_() && this.m_9236_().m_46467_() - this.rememberedAt <= TARGET_MEMORY_TICKS) {
            return remembered;
        }
        // An expired or dead memory is cleared, so it is never returned again.
        this.rememberedTarget = null;
        return null;
    }

    private void remember(LivingEntity target) {
        if (this.rememberedTarget != target) {
            this.rememberedTarget = target;
        }
        // The timestamp is refreshed on every call while the target is seen, not only when the
        // target changes.
        this.rememberedAt = this.m_9236_().m_46467_();
    }

    /** Sends the horse's navigation to the point. */
    private void steer(ContractWarHorse horse, Vec3 point) {
        horse.m_21573_().m_26519_(point.f_82479_, point.f_82480_, point.f_82481_, 1.0D);
    }

    private void retreat(ContractWarHorse horse, @Nullable LivingEntity panic, LivingEntity target) {
        // Away from the centre of all nearby enemies when there is a threat, else from the target.
        Vec3 centre = panic != null ? threatCentre() : null;
        Vec3 from = centre != null ? centre : target.m_20182_();

        Vec3 away = this.m_20182_().m_82546_(from);
        Vec3 flat = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
        // A near-zero horizontal offset, from the same spot or straight above or below, gives no
        // direction, so +x serves as the fallback.
        if (flat.m_82556_() < 1.0E-4D) {
            // No usable direction: pick one.
            flat = new Vec3(1.0D, 0.0D, 0.0D);
        }
        flat = flat.m_82541_();

        // Bid for RETREAT_DISTANCE, at least a block and a half.
        double wanted = Math.max(RETREAT_DISTANCE - this.m_20270_(target), 1.5D);
        Vec3 point = this.m_20182_().m_82549_(flat.m_82490_(wanted));

        // The leash can shorten a retreat, so a rider near the edge of its post may back off less
        // than asked.
        steer(horse, leashed(point));
    }

    /**
     * Keeps the point within {@link #POST_LEASH} of the order anchor, or, without one, within
     * {@link #QUEEN_LEASH} of the queen.
     */
    private Vec3 leashed(Vec3 point) {
        BlockPos post = this.getOrderAnchor();
        if (post != null) {
            return clamp(point, Vec3.m_82512_(post), POST_LEASH);
        }
        Player queen = this.getOwnerPlayer();
        return queen == null ? point : clamp(point, queen.m_20182_(), QUEEN_LEASH);
    }

    private static Vec3 clamp(Vec3 point, Vec3 centre, double radius) {
        // Only the horizontal offset is capped and the point's height is kept. Example: centre (0,
        // 64, 0), point (10, 70, 0) and radius 6 give (6, 70, 0).
        Vec3 flat = new Vec3(point.f_82479_ - centre.f_82479_, 0.0D, point.f_82481_ - centre.f_82481_);
        double distance = flat.m_82553_();
        if (distance <= radius) {
            return point;
        }
        Vec3 capped = centre.m_82549_(flat.m_82541_().m_82490_(radius));
        return new Vec3(capped.f_82479_, point.f_82480_, capped.f_82481_);
    }

    private boolean isHoldingBow() {
        return this.m_21093_(stack -> stack.m_41720_() instanceof BowItem);
    }

    // === The steed =============================================================

    private void ensureSteed() {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // A stored horse is reused only if it is loaded and is a ContractWarHorse. Otherwise a new
        // one is spawned and its UUID replaces the old one.
        if (this.steedUuid != null) {
            Entity existing = level.m_8791_(this.steedUuid);
            if (existing instanceof ContractWarHorse horse) {
                this.m_7998_(horse, true);
                return;
            }
        }
        ContractWarHorse horse = ContractRegistry.CONTRACT_STEED.get().m_262455_(level, null, spawned -> {}, this.m_20183_(),
                MobSpawnType.MOB_SUMMONED, false, false);
        // If the spawn fails, the next decision tries again.
        if (horse == null) return;
        horse.prepareFor(this.getQueenOwnerUUID(), this.m_20148_());
        this.steedUuid = horse.m_20148_();
        this.m_7998_(horse, true);
    }

    /**
     * On death the horse vanishes too.
     */
    @Override
    public void m_6667_(DamageSource source) {
        // The horse is sent away before the superclass handles the death.
        if (this.m_20202_() instanceof ContractWarHorse horse && !horse.m_213877_()) horse.vanish();
        super.m_6667_(source);
    }

    /**
     * When the rider is removed for good (not unloaded), the horse it rides vanishes too.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Only removals that the reason marks as permanent, and only on the server, take the horse
        // along. Unloading leaves it in the world.
        if (reason.m_146965_() && !this.m_9236_().m_5776_()
                && this.m_20202_() instanceof ContractWarHorse horse && !horse.m_213877_()) {
            horse.vanish();
        }
        super.m_142687_(reason);
    }

    /**
     * Spawns a horse and a rider at {@code pos}, pairs and mounts them, and gives both iron gear
     * when the queen has the undead enhancement skill. Returns null if either fails to spawn.
     */
    @Nullable
    public static ContractRiderEntity spawnPair(ServerLevel level, @Nullable Player queen, BlockPos pos) {
        ContractWarHorse horse = ContractRegistry.CONTRACT_STEED.get().m_262455_(level, null, h -> {}, pos, MobSpawnType.MOB_SUMMONED, false, false);
        if (horse == null) return null;
        ContractRiderEntity rider = ContractRegistry.CONTRACT_RIDER.get().m_262455_(level, null, r -> {
            if (queen != null) r.setQueenOwner(queen.m_20148_());
        }, pos, MobSpawnType.MOB_SUMMONED, false, false);
        // The horse is discarded if the rider fails to spawn, so no riderless horse is left
        // behind.
        if (rider == null) {
            horse.m_146870_();
            return null;
        }
        // The horse is paired with the rider before mounting. Without a queen its owner is null.
        horse.prepareFor(queen == null ? null : queen.m_20148_(), rider.m_20148_());
        rider.steedUuid = horse.m_20148_();
        rider.m_7998_(horse, true);
        // Iron gear requires both a queen and her UNDEAD_ENHANCEMENT skill.
        if (queen != null && QueenSkills.has(queen, QueenSkills.UNDEAD_ENHANCEMENT)) {
            rider.equipIronLoadout(ContractSkeletonEntity.Weapon.BOW);
            horse.wearIronBarding();
        }
        return rider;
    }

    // === Persistence ===========================================================

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.steedUuid != null) {
            tag.m_128362_(TAG_STEED, this.steedUuid);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // With the key absent the steed is null, and the next decision while unmounted spawns a
        // fresh horse.
        this.steedUuid = tag.m_128403_(TAG_STEED) ? tag.m_128342_(TAG_STEED) : null;
    }
}
