/*
 * A large pathfinding mob whose main attack is a hammer slam, with its stats, timing and hit area
 * held in constants. Slam state lives in a server counter plus two synced values (running flag,
 * current tick), written only through the start, set-tick and stop methods. Each tick the client
 * turns the synced values into idle, walk or slam animations, while the server clears a slam whose
 * counter stops moving. The slam's damage finds targets in a coarse box, keeps those inside a
 * rectangle ahead of the mob that are either its own stomach cell's core or a faction target, then
 * also damages the cell core when that core is the current target.
 */
package fensator.entity;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import fensator.FensaTor;
import fensator.faction.FactionTargetGoal;
import fensator.faction.FactionTargeting;
import fensator.faction.OwnFactionTargeting;
import fensator.human.TranscendentHuman;
import fensator.stomach.StomachCell;
import fensator.stomach.StomachCellManager;
import fensator.stomach.StomachCoreEntity;

public class ChadSteveEntity extends PathfinderMob implements OwnFactionTargeting, TranscendentHuman {
    public static final double MAX_HEALTH = 300.0;
    public static final double ARMOR = 15.0;
    public static final double ATTACK_DAMAGE = 25.0;
    public static final double MOVEMENT_SPEED = 0.23;
    public static final double FOLLOW_RANGE = 35.0;
    public static final double KNOCKBACK_RESISTANCE = 1.0;

    public static final float COLLISION_WIDTH = 1.2f;
    public static final float COLLISION_HEIGHT = 3.4f;

    // Slam timing in ticks from the start of the hammer animation.
    public static final int HAMMER_IMPACT_TICK = 20;

    /**
     * Evaluates to 0, so the damage tick and the feedback tick both equal the impact tick, 20,
     * which is halfway through the 40-tick animation.
     */
    public static final int HAMMER_DAMAGE_LEAD_TICKS = HAMMER_IMPACT_TICK - HAMMER_IMPACT_TICK;

    public static final int HAMMER_DAMAGE_TICK = HAMMER_IMPACT_TICK - HAMMER_DAMAGE_LEAD_TICKS;

    public static final int HAMMER_FEEDBACK_TICK = HAMMER_DAMAGE_TICK;

    public static final int HAMMER_ANIMATION_DURATION_TICKS = 40;
    /**
     * 40 ticks / 20 = 2.0 seconds.
     */
    public static final float HAMMER_ANIMATION_DURATION_SECONDS = HAMMER_ANIMATION_DURATION_TICKS / 20.0f;

    private static final int SLAM_WATCHDOG_TICKS = 60;

    public static final double HAMMER_AOE_HALF_WIDTH = 1.5;
    public static final double HAMMER_AOE_FORWARD = 4.0;
    public static final double HAMMER_AOE_HEIGHT = 5.0;
    /**
     * The query box grows the mob's own box by 5 on every side, which is larger than the 4-block
     * reach and 1.5 half width, so every candidate the exact area test can accept is in the list.
     */
    private static final double HAMMER_AOE_SEARCH_INFLATE = 5.0;
    private static final double HAMMER_IMPACT_FORWARD_OFFSET = 2.0;
    private static final float HAMMER_SOUND_VOLUME = 1.4f;
    private static final float HAMMER_SOUND_PITCH = 0.7f;

    public static final boolean DEBUG_SLAM_TIMING = true;

    @Override
    public int m_213860_() {
        // Returns three times the inherited value.
        return 3 * super.m_213860_();
    }

    /**
     * Synced to clients so they can start the slam animation; the server also keeps its own
     * counter in serverSlamTick.
     */
    private static final EntityDataAccessor<Boolean> DATA_SLAM_RUNNING =
            SynchedEntityData.m_135353_(ChadSteveEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_SLAM_TICK =
            SynchedEntityData.m_135353_(ChadSteveEntity.class, EntityDataSerializers.f_135028_);

    public final AnimationState idleAnimationState = new AnimationState();
    public final AnimationState walkAnimationState = new AnimationState();
    public final AnimationState slamAnimationState = new AnimationState();

    private int serverSlamTick;

    /**
     * -1 means no slam tick has been watched yet; together with slamStallTicks it counts how long
     * the server counter has stood still.
     */
    private int lastWatchedSlamTick = -1;
    private int slamStallTicks;

    /**
     * Client-only guard so the impact-frame log prints once for each slam.
     */
    private boolean clientImpactFrameLogged;

    public ChadSteveEntity(EntityType<? extends ChadSteveEntity> entityType, Level level) {
        super(entityType, level);
        m_6593_(Component.m_237115_("entity.spiderqueen_hungrycraft.chad_steve"));
        // Keeps the custom name shown.
        m_20340_(true);
        FensaTor.LOGGER.info("[ChadSteve] name set to {} (visible={})",
                m_7770_(), m_20151_());
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Applies the class constants, for example 300 max health, 15 armor and 25 attack damage.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22284_, ARMOR)
                .m_22268_(Attributes.f_22281_, ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22279_, MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22277_, FOLLOW_RANGE)
                .m_22268_(Attributes.f_22278_, KNOCKBACK_RESISTANCE);
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    public boolean isCellCore(@Nullable LivingEntity candidate) {
        // Rejects anything that is not a living, not-removed stomach core before resolving the
        // cell, and an empty cell lookup also gives false.
        if (!(candidate instanceof StomachCoreEntity core) || core.m_213877_() || !core.m_6084_()) {
            return false;
        }
        return StomachCellManager.resolveCell(this)
                .filter(core::belongsTo)
                .isPresent();
    }

    public boolean isAttackableTarget(@Nullable LivingEntity candidate) {
        return isCellCore(candidate)
                || FactionTargeting.shouldFactionGoalAttack(this, candidate);
    }

    public Optional<StomachCell> currentStomachCell() {
        return StomachCellManager.resolveCell(this);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win, so floating comes first and the hammer attack goal overrides
        // strolling and looking around.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new ChadSteveHammerAttackGoal(this));
        this.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 8.0f));

        // The stomach core of the own cell takes priority over faction targets.
        this.f_21346_.m_25352_(0, new ChadSteveStomachCoreTargetGoal(this));
        this.f_21346_.m_25352_(1, new FactionTargetGoal(this));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both synced values need defaults here before any read or write, and a new entity starts
        // with no slam at tick 0.
        this.f_19804_.m_135372_(DATA_SLAM_RUNNING, false);
        this.f_19804_.m_135372_(DATA_SLAM_TICK, 0);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
    }

    public boolean isSlamRunning() {
        return this.f_19804_.m_135370_(DATA_SLAM_RUNNING);
    }

    public int getSlamTick() {
        return this.f_19804_.m_135370_(DATA_SLAM_TICK);
    }

    /**
     * The server field and the synced copy are reset together so that server logs and client
     * animation offsets read the same tick.
     */
    void serverStartSlam() {
        this.serverSlamTick = 0;
        this.f_19804_.m_135381_(DATA_SLAM_TICK, 0);
        this.f_19804_.m_135381_(DATA_SLAM_RUNNING, true);
    }

    void serverSetSlamTick(int tick) {
        this.serverSlamTick = tick;
        this.f_19804_.m_135381_(DATA_SLAM_TICK, tick);
    }

    void serverStopSlam() {
        this.serverSlamTick = 0;
        this.f_19804_.m_135381_(DATA_SLAM_TICK, 0);
        this.f_19804_.m_135381_(DATA_SLAM_RUNNING, false);
    }

    int getServerSlamTick() {
        return this.serverSlamTick;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Returning false keeps the mob from being removed for being far from players.
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs after the inherited tick; the client only drives animations and the server only
        // runs the stall check.
        if (this.m_9236_().f_46443_) {
            clientAnimationStates();
        } else {
            watchdogSlamState();
        }
    }

    // Clears a running slam whose tick has not advanced for more than SLAM_WATCHDOG_TICKS ticks.
    private void watchdogSlamState() {
        if (!isSlamRunning()) {
            this.lastWatchedSlamTick = -1;
            this.slamStallTicks = 0;
            return;
        }
        // A tick counts as stalled when the counter equals the one seen on the previous tick. If
        // it sticks at 12, say, the stall count climbs by one each tick and the slam is cleared on
        // the 61st in a row, because the test is strictly greater than 60.
        if (this.serverSlamTick == this.lastWatchedSlamTick) {
            if (++this.slamStallTicks > SLAM_WATCHDOG_TICKS) {
                serverStopSlam();
                this.lastWatchedSlamTick = -1;
                this.slamStallTicks = 0;
                FensaTor.LOGGER.warn(
                        "[ChadSteve#{}] the slam state stood still for {} ticks and was cleared",
                        m_19879_(), SLAM_WATCHDOG_TICKS);
            }
            return;
        }
        // Any change in the counter restarts the stall count.
        this.lastWatchedSlamTick = this.serverSlamTick;
        this.slamStallTicks = 0;
    }

    private void clientAnimationStates() {
        boolean slamming = isSlamRunning();
        if (slamming) {
            if (!this.slamAnimationState.m_216984_()) {
                // Starts the animation at the current age minus the synced slam tick, so a client
                // that first sees a slam at tick 15 begins 15 ticks in and shows the matching
                // frame.
                this.slamAnimationState.m_216977_(this.f_19797_ - getSlamTick());
                this.clientImpactFrameLogged = false;
            }
            logImpactFrameOnce();
        } else {
            this.slamAnimationState.m_216973_();
            this.clientImpactFrameLogged = false;
        }

        // Slamming overrides both walk and idle, and idle plays only when the limb animation
        // reports no movement, so at most one of the three runs.
        boolean moving = !slamming && f_267362_.m_267780_();
        this.walkAnimationState.m_246184_(moving, this.f_19797_);
        this.idleAnimationState.m_246184_(!slamming && !moving, this.f_19797_);
    }

    private void logImpactFrameOnce() {
        if (!DEBUG_SLAM_TIMING || this.clientImpactFrameLogged) {
            return;
        }
        // The impact frame is at 20 / 20 × 1000 = 1000 ms of accumulated animation time, and the
        // log waits until that point is reached.
        if ((HAMMER_IMPACT_TICK / 20.0f) * 1000.0f
                > this.slamAnimationState.m_216981_()) {
            return;
        }
        this.clientImpactFrameLogged = true;
        FensaTor.LOGGER.info(
                "[ChadSteve#{}/client] hammer_slam reached the impact frame: accumulated={}ms swingTick={}",
                m_19879_(), this.slamAnimationState.m_216981_(), getSlamTick());
    }

    public int performHammerDamage() {
        // Damage is applied only on the server, and the client gets a count of 0.
        if (this.m_9236_().f_46443_) {
            return 0;
        }
        Vec3 forward = horizontalForward();
        // The coarse box query is narrowed by the predicate to attackable targets inside the
        // forward rectangle, computed with one forward vector for the whole slam.
        List<LivingEntity> hits = this.m_9236_().m_6443_(
                LivingEntity.class,
                slamSearchBox(),
                candidate -> isAttackableTarget(candidate) && isInsideSlamArea(candidate, forward));
        for (LivingEntity hit : hits) {
            this.m_7327_(hit);
        }
        boolean coreHit = damageCellCore();
        if (DEBUG_SLAM_TIMING) {
            FensaTor.LOGGER.info(
                    "[ChadSteve#{}] damage at swingTick={} (impact frame {}) hitCount={} coreHit={}",
                    m_19879_(), this.serverSlamTick, HAMMER_IMPACT_TICK, hits.size(), coreHit);
        }
        // The count covers only area hits; the separate cell-core hit is reported only through the
        // log.
        return hits.size();
    }

    private boolean damageCellCore() {
        // Needs the current target to be this mob's own live cell core, and it does not check the
        // slam area.
        if (!(m_5448_() instanceof StomachCoreEntity core) || !isCellCore(core)) {
            return false;
        }
        DamageSource source = m_269291_().m_269333_(this);
        // Uses the attack-damage attribute (25 by default) with a mob-attack source, and returns
        // whether the core took the damage.
        float damage = (float) m_21133_(Attributes.f_22281_);
        return core.m_6469_(source, damage);
    }

    public void playImpactFeedback() {
        // The point 2 blocks ahead along the facing and 0.1 above the feet, where one, twelve and
        // eight particles spawn in three bursts along with the sound; nothing happens outside a
        // server level.
        Vec3 impact = impactPosition(horizontalForward());
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123813_, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                    1, 0, 0, 0, 0);
            serverLevel.m_8767_(ParticleTypes.f_123759_, impact.f_82479_, impact.f_82480_ + 0.15,
                    impact.f_82481_, 12, 0.6, 0.2, 0.6, 0.05);
            serverLevel.m_8767_(ParticleTypes.f_123796_, impact.f_82479_, impact.f_82480_ + 0.1,
                    impact.f_82481_, 8, 0.8, 0.15, 0.8, 0.02);
            this.m_9236_().m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                    SoundEvents.f_11668_, SoundSource.HOSTILE,
                    HAMMER_SOUND_VOLUME, HAMMER_SOUND_PITCH);
            if (DEBUG_SLAM_TIMING) {
                FensaTor.LOGGER.info(
                        "[ChadSteve#{}] impact feedback at swingTick={} (impact frame {}) x={} y={} z={}",
                        m_19879_(), this.serverSlamTick, HAMMER_IMPACT_TICK,
                        String.format("%.2f", impact.f_82479_),
                        String.format("%.2f", impact.f_82480_),
                        String.format("%.2f", impact.f_82481_));
            }
            return;
        }
    }

    private Vec3 horizontalForward() {
        // Built from pitch 0 and the current yaw, so the vector is flat (y = 0) and of unit
        // length.
        return Vec3.m_82498_(0.0f, m_146908_());
    }

    void faceTowards(double x, double z, float maxDegreesPerTick) {
        double dx = x - m_20185_();
        double dz = z - m_20189_();
        // Targets within 0.01 blocks (squared distance under 1e-4) give no usable direction, so
        // the yaw is left as it is.
        if (dx * dx + dz * dz < 1.0E-4) {
            return;
        }
        // Turns atan2 into the yaw convention: a target straight along +z (dx 0, dz 1) gives 90 −
        // 90 = 0.
        float wantedYaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        // The wrapped difference takes the short way round, so from 170 toward −170 it is +20
        // rather than −340, and it is then clamped to the per-tick limit.
        float step = Mth.m_14036_(Mth.m_14118_(m_146908_(), wantedYaw), -maxDegreesPerTick, maxDegreesPerTick);
        float yaw = Mth.m_14177_(m_146908_() + step);
        m_146922_(yaw);
        // Sets body rotation to the same yaw so that body and facing agree.
        m_5618_(yaw);
    }

    boolean isTargetInsideHammerArea(LivingEntity candidate) {
        return isInsideSlamArea(candidate, horizontalForward());
    }

    private Vec3 impactPosition(Vec3 forward) {
        Vec3 position = m_20182_();
        return new Vec3(
                position.f_82479_ + forward.f_82479_ * HAMMER_IMPACT_FORWARD_OFFSET,
                m_20186_() + 0.1,
                position.f_82481_ + forward.f_82481_ * HAMMER_IMPACT_FORWARD_OFFSET);
    }

    private AABB slamSearchBox() {
        return m_20191_().m_82377_(
                HAMMER_AOE_SEARCH_INFLATE,
                HAMMER_AOE_SEARCH_INFLATE,
                HAMMER_AOE_SEARCH_INFLATE);
    }

    // Box in front of the entity: forward along its facing, sideways by the half width, up by the height.
    private boolean isInsideSlamArea(LivingEntity candidate, Vec3 forward) {
        double dx = candidate.m_20185_() - m_20185_();
        double dz = candidate.m_20189_() - m_20189_();
        // Dot product with the facing gives the distance ahead; a mob at yaw 0 faces (0, 0, 1), so
        // a candidate at dx 1, dz 3 is 3 ahead, inside 0 to 4.
        double localForward = dx * forward.f_82479_ + dz * forward.f_82481_;
        if (localForward < 0.0 || localForward > HAMMER_AOE_FORWARD) {
            return false;
        }

        // Dot product with the perpendicular gives the sideways offset; for that same candidate it
        // is −1, within the 1.5 half width.
        double localRight = dx * (-forward.f_82481_) + dz * forward.f_82479_;
        if (Math.abs(localRight) > HAMMER_AOE_HALF_WIDTH) {
            return false;
        }

        AABB box = candidate.m_20191_();
        // Vertical test: the candidate's box must overlap the span from the mob's feet up 5
        // blocks, so targets standing level or a little above or below are included.
        return box.f_82292_ > m_20186_()
                && box.f_82289_ < m_20186_() + HAMMER_AOE_HEIGHT;
    }

    private void playImpactFeedback(Vec3 impact) {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123813_, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                    1, 0, 0, 0, 0);
            serverLevel.m_8767_(ParticleTypes.f_123759_, impact.f_82479_, impact.f_82480_ + 0.15,
                    impact.f_82481_, 12, 0.6, 0.2, 0.6, 0.05);
            serverLevel.m_8767_(ParticleTypes.f_123796_, impact.f_82479_, impact.f_82480_ + 0.1,
                    impact.f_82481_, 8, 0.8, 0.15, 0.8, 0.02);
            this.m_9236_().m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                    SoundEvents.f_11668_, SoundSource.HOSTILE,
                    HAMMER_SOUND_VOLUME, HAMMER_SOUND_PITCH);
        }
    }
}
