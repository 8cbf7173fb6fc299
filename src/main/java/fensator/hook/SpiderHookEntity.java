package fensator.hook;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import fensator.registry.HungryCraftEntities;
import fensator.web.WebShotProjectile;

// the spider hook thrown out on a line. it sticks in a block or hooks a living
// entity; a block hook then pulls the caster in, a hooked creature is dragged
// back (or the caster is pulled to it when it can't be moved)
//
// STATES:
//   FLYING           - moving; sticks in the first block it hits, or hooks
//                      the first catchable living entity in its path
//   ATTACHED_BLOCK   - stuck in a block. pressing again starts the pull.
//                      if the anchor block is gone the hook comes off;
//                      walking past the tether distance cuts the line
//   PULLING_BLOCK    - reeling the caster toward the anchor; pressing again
//                      stops the pull and recalls the hook
//   HOOKED_ENTITY    - clamped to a living entity; recalled when it dies,
//                      leaves, or after the configured number of hold ticks
//   GRAPPLING_ENTITY - dragging the creature toward the caster, or pulling the
//                      caster to it when it is immune, heavy or can't be pushed
public class SpiderHookEntity extends Projectile {

    // launch speed of the hook
    public static final float LAUNCH_SPEED = 1.6F;

    // tuning values (ticks, blocks, blocks per tick)
    // how far the hook is nudged out from the face it hit
    private static final double SURFACE_OFFSET = 0.5;
    // squared speed below which a flying hook counts as stopped
    private static final double MIN_FLYING_SPEED_SQR = 0.01D;
    /**
     * Particle burst shown when the hook lands.
     */
    private static final int ATTACH_PARTICLES = 12;
    private static final double ATTACH_PARTICLE_SPREAD = 0.15D;
    private static final double ATTACH_PARTICLE_SPEED = 0.03D;

    /**
     * The pull ends once the owner is within this many blocks of the anchor.
     */
    private static final double PULL_ARRIVE_DISTANCE = 2.0D;
    private static final double PULL_MIN_SPEED = 0.45D;
    private static final double PULL_SPEED_PER_BLOCK = 0.045D;
    private static final double PULL_MAX_SPEED = 1.35D;
    private static final double PULL_GROUND_LIFT = 0.22D;
    /**
     * Extra ticks allowed beyond the time to cross the full tether at minimum speed.
     */
    private static final int PULL_TICKS_MARGIN = 20;
    private static final int PULL_MAX_TICKS_CAP = 400;

    /**
     * Fraction of the target's height where the hook sits.
     */
    private static final double ENTITY_HOOK_HEIGHT = 0.7D;
    private static final double ENTITY_ARRIVE_DISTANCE = 1.5D;
    private static final double ENTITY_DRAG_GOAL_DISTANCE = 1.5D;
    private static final double ENTITY_DRAG_MAX_SPEED = 1.6D;

    // save data keys for the hook entity
    private static final String TAG_ATTACHED = "Attached";
    private static final String TAG_HOOK_POS = "HookPos";
    private static final String TAG_TIER = "Tier";
    private static final String TAG_FLIGHT_TICKS = "FlightTicks";
    private static final String TAG_CAST_ID = "CastId";
    private static final String TAG_LANDED = "Landed";

    // hook tier; sets range, flight time, gravity and tether distance
    private SpiderHookTier tier = SpiderHookTier.PLAIN;
    // anchor block position; only meaningful once attached is set
    private BlockPos hookPos = BlockPos.f_121853_;

    /**
     * Set on a block landing, and saved.
     */
    private boolean attached;
    // reeling the owner toward the block anchor
    private boolean pulling;
    // how many ticks the hook has been in the air; recalled past the tier limit
    private int flightTicks;
    // ticks spent in the current pull / drag
    private int pullTicks;
    // cast id handed out by the item, 0 if none
    private long castId;
    // set once the hook hits a block or a living entity
    private boolean landed;
    // blocks travelled while pulling or dragging, reported when the cast ends
    private double travelledBlocks;
    // position from the last pull / drag tick, used to measure travelled blocks
    @Nullable
    private Vec3 lastPullPosition;

    // the creature on the line; null while flying or attached to a block
    @Nullable
    private LivingEntity hookedTarget;
    /**
     * True while dragging the hooked entity, or pulling the owner to it.
     */
    private boolean grappling;
    // how long the hook has been latched to its current entity
    private int holdTicks;
    // true once the cast was reported and closed, so it is reported only once
    private boolean finished;

    // constructors
    public SpiderHookEntity(EntityType<? extends SpiderHookEntity> type, Level level) {
        super(type, level);
    }

    // server-side spawn entity
    public SpiderHookEntity(Level level, Player owner, SpiderHookTier tier) {
        // The tier is set after the delegated constructor, replacing the PLAIN default.
        this(HungryCraftEntities.SPIDER_HOOK.get(), level);
        m_5602_(owner);
        this.tier = tier;
    }

    /**
     * Synced to clients. The server fields stay the source of truth.
     */
    private static final EntityDataAccessor<Boolean> DATA_ATTACHED =
            SynchedEntityData.m_135353_(SpiderHookEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_PULLING =
            SynchedEntityData.m_135353_(SpiderHookEntity.class, EntityDataSerializers.f_135035_);
    // network id of the hooked living entity, 0 if no entity is hooked
    private static final EntityDataAccessor<Integer> DATA_HOOKED_ENTITY =
            SynchedEntityData.m_135353_(SpiderHookEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_GRABBING =
            SynchedEntityData.m_135353_(SpiderHookEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Synced defaults: nothing attached, pulling, hooked or grabbing.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_ATTACHED, false);
        this.f_19804_.m_135372_(DATA_PULLING, false);
        this.f_19804_.m_135372_(DATA_HOOKED_ENTITY, 0);
        this.f_19804_.m_135372_(DATA_GRABBING, false);

    }

    // per-tick hook logic, server only
    @Override
    public void m_8119_() {
        super.m_8119_();

        // All hook logic runs on the server. Clients only read the synced flags through the is*
        // getters.
        if (this.m_9236_().f_46443_) {
            return;
        }
        
        // A dead or missing owner ends the cast without charge.
        Player owner = getOwningPlayer();
        if (owner == null || !owner.m_6084_()) {
            // no one holding -> just cleanup hook
            endCast(false);
            this.m_146870_();
            return;
        }

        // the caster let go of the cast: advance to the next state
        if (!SpiderHookItem.isCastHeld(owner, castId)) {
            stow();
            return;
        }

        // attached and hookedTarget are set by different landings, so at most one branch has work
        // to do.
        if (attached) {
            tickAttached(owner);
        } else if (hookedTarget != null) {
            tickHookedEntity(owner);
        } else {
            tickFlying(owner);
        }
    }

    // airborne phase: sweep this tick's path so a fast shot can't skip through
    // a block, and hit both blocks and living entities
    private void tickFlying(Player owner) {
        // the hook flew into an unloaded chunk
        if (!this.m_9236_().m_46805_(this.m_20183_())) {
            // A flying hook has not landed, so this recall charges nothing.
            recall();
            return;
        }

        // too far away for this tier to reach
        if (this.m_20182_().m_82554_(owner.m_20182_()) > tier.maxRange()) {
            recall();
            return;
        }
        // hook has been in the air too long -> recall
        if (++flightTicks > tier.maxFlightTicks()) {
            recall();
            return;
        }

        Vec3 from = this.m_20182_();
        Vec3 motion = this.m_20184_();
        Vec3 to = from.m_82549_(motion);

        // sweep this tick's path against the world for the first block in the way
        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

        // ...and against living entities along the same path. if the segment
        // crosses both a block and an entity, whichever comes first along the
        // path wins - an entity two blocks deep is missed by a hook that sticks
        // in the wall in front of it.
        EntityHitResult entityHit = findCatch(owner, from, to);
        // An entity wins when no block was hit or when it is no farther along the path than the
        // block. Squared distances keep the same order as real ones, and a tie goes to the entity.
        if (entityHit != null
                && (blockHit.m_6662_() != HitResult.Type.BLOCK
                || from.m_82557_(entityHit.m_82450_()) <= from.m_82557_(blockHit.m_82450_()))) {
            hookToEntity((LivingEntity) entityHit.m_82443_(), entityHit.m_82450_());
            return;
        }

        if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
            attachTo(blockHit);
            return;
        }

        // no impact this tick -> advance along the arc
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        // Gravity is applied after the move, so it shapes the next tick's step.
        this.m_20256_(motion.m_82520_(0.0D, -tier.gravity(), 0.0D));
        this.f_19812_ = true;

        // the hook has almost stopped moving without touching anything -> recall
        if (this.m_20184_().m_82556_() < MIN_FLYING_SPEED_SQR) {
            recall();
            return;
        }

        this.m_37283_();
    }

    // block phase: the hook is stuck; the anchor is re-checked and the
    // pull loop runs here.
    private void tickAttached(Player owner) {
        // Motion is cleared every tick so a stuck hook cannot drift.
        this.m_20256_(Vec3.f_82478_);

        // anchor block is gone or unloaded: the hook comes off the line
        if (!anchorIsThere()) {
            release();
            return;
        }

        // caster walked (or was dragged) past the tether distance -> the line
        // is cut and the cast ends
        if (tetherIsOutOfReach(owner)) {
            severTether();
            return;
        }

        if (!pulling) {
            return;
        }

        // When the limit passes, pulling stops but the hook stays attached.
        if (++pullTicks > maxPullTicks()) {
            stopPulling();
            return;
        }

        pull(owner);
    }

    // landing on the block anchor
    private void attachTo(BlockHitResult hit) {
        Direction face = hit.m_82434_();
        // nudge the hook out of the face it hit
        Vec3 offset = new Vec3(face.m_122429_(), face.m_122430_(), face.m_122431_())
                .m_82490_(SURFACE_OFFSET);
        Vec3 stuck = hit.m_82450_().m_82549_(offset);

        this.m_6034_(stuck.f_82479_, stuck.f_82480_, stuck.f_82481_);
        this.m_20256_(Vec3.f_82478_);

        this.hookPos = hit.m_82425_().m_7949_();
        this.attached = true;
        // The synced flag mirrors the server field so clients see the state.
        this.f_19804_.m_135381_(DATA_ATTACHED, true);
        this.landed = true;
        this.flightTicks = 0;
        // Reset so a later pull counts from zero.
        this.pullTicks = 0;

        // vanilla sound
        this.m_9236_().m_6263_(null, stuck.f_82479_, stuck.f_82480_, stuck.f_82481_,
                SoundEvents.f_12641_, SoundSource.NEUTRAL, 0.7F, 1.1F);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(WebShotProjectile.cobwebParticles(), stuck.f_82479_, stuck.f_82480_, stuck.f_82481_,
                    ATTACH_PARTICLES, ATTACH_PARTICLE_SPREAD, ATTACH_PARTICLE_SPREAD,
                    ATTACH_PARTICLE_SPREAD, ATTACH_PARTICLE_SPEED);
        }
    }

    // sweep the airborne hook's path for a living thing it can clamp onto, or null
    @Nullable
    private EntityHitResult findCatch(Player owner, Vec3 from, Vec3 to) {
        if (!fensator.config.HungryCraftConfig.hookEntityEnabled()) {
            return null;
        }
        // The box covers this tick's whole path plus 1 block, so entities beside the line are
        // considered.
        return net.minecraft.world.entity.projectile.ProjectileUtil.m_37304_(
                this.m_9236_(), this, from, to,
                this.m_20191_().m_82369_(to.m_82546_(from)).m_82400_(1.0D),
                entity -> canCatch(entity, owner));
    }

    // which living things the hook can catch: not the owner, players or spectators
    public static boolean canCatch(Entity entity, @Nullable Entity owner) {
        // The owner and any player are never caught, nor spectators or dead entities.
        if (entity == owner) return false;
        if (!(entity instanceof LivingEntity)) return false;
        if (((LivingEntity) entity).m_5833_()) return false;
        if (entity instanceof Player) return false;
        return entity.m_6084_();
    }

    // impact on a living entity: it becomes the other end of the line
    private void hookToEntity(LivingEntity target, Vec3 where) {
        this.m_6034_(where.f_82479_, where.f_82480_, where.f_82481_);
        this.m_20256_(Vec3.f_82478_);

        this.hookedTarget = target;
        // 0 means no entity, as for the data default.
        this.f_19804_.m_135381_(DATA_HOOKED_ENTITY, target.m_19879_());
        this.landed = true;
        this.flightTicks = 0;
        this.pullTicks = 0;
        this.holdTicks = 0;
        // Cleared so the first drag tick only records a starting point.
        this.lastPullPosition = null;

        this.m_9236_().m_6263_(null, where.f_82479_, where.f_82480_, where.f_82481_,
                SoundEvents.f_12641_, SoundSource.NEUTRAL, 0.7F, 1.3F);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(WebShotProjectile.cobwebParticles(), where.f_82479_, where.f_82480_, where.f_82481_,
                    ATTACH_PARTICLES, ATTACH_PARTICLE_SPREAD, ATTACH_PARTICLE_SPREAD,
                    ATTACH_PARTICLE_SPREAD, ATTACH_PARTICLE_SPEED);
        }
    }

    // hooked to a living entity: follow it, and drag while grappling
    private void tickHookedEntity(Player owner) {
        LivingEntity target = this.hookedTarget;
        // A target that was removed, changed level or died ends the cast with charge.
        if (target == null || target.m_213877_() || target.m_9236_() != this.m_9236_()
                || !target.m_6084_()) {
            recall();
            return;
        }
        
        // latched longer than the configured hold time -> recall
        if (++holdTicks > fensator.config.HungryCraftConfig.hookEntityHoldTicks()) {
            recall();
            return;
        }

        // clamp to the creature: the hook sits at chest height and goes wherever it goes
        this.m_6034_(target.m_20185_(),
                target.m_20186_() + target.m_20206_() * ENTITY_HOOK_HEIGHT,
                target.m_20189_());
        this.m_20256_(Vec3.f_82478_);

        // the creature ran the rope out
        if (tetherIsOutOfReach(owner)) {
            severTether();
            return;
        }

        if (!grappling) {
            return;
        }

        // When the limit passes, the drag stops but the entity stays hooked.
        if (++pullTicks > maxPullTicks()) {
            stopEntityDrag();
            return;
        }

        grapple(owner, target);
    }

    // drag the creature to the caster, or the caster to the creature
    private void grapple(Player owner, LivingEntity target) {
        if (canTargetBeDragged(target)) {
            dragCreature(owner, target);
        } else {
            // the creature can't be moved: yank the player in
            pullOwnerTo(owner, target.m_20182_());
        }
    }

    // immune or heavy tagged, unpushable, riding or ridden, or too healthy
    // creatures can't be dragged
    public static boolean canTargetBeDragged(LivingEntity target) {
        // Tags are checked first, so a tagged entity is never dragged, whatever its health.
        if (target.m_6095_().m_204039_(fensator.hook.HookEntityTags.HOOK_IMMUNE)
                || target.m_6095_().m_204039_(fensator.hook.HookEntityTags.HOOK_HEAVY)) {
            return false;
        }
        if (!target.m_6094_() || target.m_20159_() || target.m_20160_()) {
            return false;
        }
        // Strictly below the configured value; an equal value counts as heavy.
        return target.m_21233_() < fensator.config.HungryCraftConfig.hookHeavyHealth();
    }

    //drag creatures toward a point just in front of the caster
    private void dragCreature(Player owner, LivingEntity target) {
        Vec3 ahead = owner.m_20154_();
        // The look vector is flattened to horizontal. Looking straight up or down leaves almost
        // nothing, so +z is used instead.
        ahead = new Vec3(ahead.f_82479_, 0.0D, ahead.f_82481_);
        if (ahead.m_82556_() < 1.0E-4D) {
            ahead = new Vec3(0.0D, 0.0D, 1.0D);
        }
        // The goal is 1.5 blocks in front of the owner.
        Vec3 goal = owner.m_20182_().m_82549_(ahead.m_82541_().m_82490_(ENTITY_DRAG_GOAL_DISTANCE));

        Vec3 delta = goal.m_82546_(target.m_20182_());
        double distance = delta.m_82553_();
        // The same 1.5 serves as the arrival radius around the goal.
        if (distance <= ENTITY_DRAG_GOAL_DISTANCE) {
            // dragged close enough: the hook comes back
            recall();
            return;
        }

        // Drag speed is added to the target's current velocity, and the sum is capped at 1.6 in
        // magnitude.
        Vec3 motion = delta.m_82541_().m_82490_(fensator.config.HungryCraftConfig.hookEntityDragSpeed());
        Vec3 sum = target.m_20184_().m_82549_(motion);
        if (sum.m_82553_() > ENTITY_DRAG_MAX_SPEED) {
            sum = sum.m_82541_().m_82490_(ENTITY_DRAG_MAX_SPEED);
        }
        target.m_20256_(sum);
        target.f_19864_ = true;
        target.f_19812_ = true;
        // the dragged creature takes no fall damage
        target.f_19789_ = 0.0F;
        noteTravelled(target.m_20182_());
    }

    // one step of the block pull
    private void pull(Player player) {
        pullOwnerTo(player, this.m_20182_());
    }
    
    // move a player toward any given location
    private void pullOwnerTo(Player player, Vec3 anchor) {
        // Travel is recorded before the arrival check, so the final step is counted.
        noteTravelled(player.m_20182_());
        // eliminate any vanilla fall damage
        player.f_19789_ = 0.0F;

        Vec3 delta = anchor.m_82546_(player.m_20182_());
        double distance = delta.m_82553_();

        // arrived close enough to the anchor 
        if (distance <= PULL_ARRIVE_DISTANCE) {
            recall();
            return;
        }

        // speed grows with the remaining distance, clamped to the pull limits
        double speed = Mth.m_14008_(PULL_MIN_SPEED + distance * PULL_SPEED_PER_BLOCK,
                PULL_MIN_SPEED, PULL_MAX_SPEED);
        Vec3 motion = delta.m_82541_().m_82490_(speed);
        // while on the ground, lift the player off the floor a little
        if (player.m_20096_()) {
            motion = motion.m_82520_(0.0D, PULL_GROUND_LIFT, 0.0D);
        }
        player.m_20256_(motion);
        player.f_19864_ = true;
    }

    // adds the distance moved since the last measured point
    private void noteTravelled(Vec3 position) {
        // The first call only sets the baseline and adds nothing.
        if (lastPullPosition != null) {
            travelledBlocks += position.m_82554_(lastPullPosition);
        }
        lastPullPosition = position;
    }
    
    // whether the owner is past the tier's tether distance from the anchor
    private boolean tetherIsOutOfReach(Player owner) {
        Vec3 anchor = anchorPoint();
        // With the tether disabled in config, or with no anchor, the line is never cut.
        if (!fensator.config.HungryCraftConfig.hookTetherEnabled() || anchor == null) {
            return false;
        }
        return owner.m_20182_().m_82554_(anchor) > tier.tetherDistance();
    }
    
    // center of whatever the line is tied to
    @Nullable
    private Vec3 anchorPoint() {
        if (hookedTarget != null) {
            return hookedTarget.m_20182_();
        }
        // A hookPos still at its default value means no block anchor, so the tether check is
        // skipped.
        return hookPos.equals(BlockPos.f_121853_) ? null : Vec3.m_82512_(hookPos);
    }
    
    // longest pull / drag run, in ticks
    private int maxPullTicks() {
        // Ticks needed to cross the full tether distance at the slowest pull speed, plus a margin,
        // capped at 400. With a 32 block tether that is ceil(32 / 0.45) = 72, plus 20 = 92. The
        // cap only applies once the tether exceeds 171 blocks, since (400 - 20) * 0.45 = 171.
        double needed = Math.ceil(tier.tetherDistance() / PULL_MIN_SPEED) + PULL_TICKS_MARGIN;
        return (int) Math.min(PULL_MAX_TICKS_CAP, needed);
    }

    // the hook line has been severed
    private void severTether() {
        // A severed line still charges, provided the hook landed.
        playOwnerSound(SoundEvents.f_12033_, 0.9F, 1.2F);
        endCast(true);
        this.m_146870_();
    }

    private boolean anchorIsThere() {
        // An unloaded anchor chunk counts as the block being gone.
        if (!this.m_9236_().m_46805_(hookPos)) return false;
        return !this.m_9236_().m_8055_(hookPos).m_60795_();
    }

    @Nullable
    public Player getOwningPlayer() {
        return this.m_19749_() instanceof Player player ? player : null;
    }

    public boolean isAttached() {
        // The server field or the synced value, so this answers on both sides. The same holds for
        // the other is* getters.
        return attached || this.f_19804_.m_135370_(DATA_ATTACHED);
    }

    // the hook has caught a creature
    public boolean isHookedToEntity() {
        return hookedTarget != null || this.f_19804_.m_135370_(DATA_HOOKED_ENTITY) != 0;
    }

    // the hook is grappling its creature
    public boolean isGrabbing() {
        return grappling || this.f_19804_.m_135370_(DATA_GRABBING);
    }
    
    @Nullable
    public LivingEntity hookedTarget() {
        return hookedTarget;
    }

    // the hook's current action and its phases
    public enum HookState { FLYING, ATTACHED_BLOCK, PULLING_BLOCK, HOOKED_ENTITY, GRAPPLING_ENTITY }

    public HookState state() {
        // Entity states take precedence over block states.
        if (isHookedToEntity()) {
            return isGrabbing() ? HookState.GRAPPLING_ENTITY : HookState.HOOKED_ENTITY;
        }
        if (isAttached()) {
            return isPulling() ? HookState.PULLING_BLOCK : HookState.ATTACHED_BLOCK;
        }
        return HookState.FLYING;
    }
    
    // server side cast bookkeeping
    public void setCastId(long castId) {
        this.castId = castId;
    }

    public long castId() {
        return castId;
    }

    public boolean isPulling() {
        return pulling || this.f_19804_.m_135370_(DATA_PULLING);
    }

    public BlockPos hookPos() {
        return hookPos;
    }

    // start the repeating pull toward the block anchor
    public void requestPull() {
        // Ignored unless attached and not already pulling. A dead owner releases without charge.
        if (!attached || pulling) return;
        Player owner = getOwningPlayer();
        if (owner == null || !owner.m_6084_()) {
            release();
            return;
        }
        pulling = true;
        pullTicks = 0;
        // Travel is measured from where the owner stands when the pull starts.
        lastPullPosition = owner.m_20182_();
        this.f_19804_.m_135381_(DATA_PULLING, true);
        playOwnerSound(SoundEvents.f_11939_, 0.8F, 1.1F);
    }

    public void stopPulling() {
        if (!pulling) return;
        pulling = false;
        pullTicks = 0;
        this.f_19804_.m_135381_(DATA_PULLING, false);
        playOwnerSound(SoundEvents.f_11939_, 0.6F, 0.9F);
    }

    // latch onto the hooked entity and bring them in on the same repeat
    // drag loop block pulling uses.
    public void requestEntityDrag() {
        if (hookedTarget == null || grappling) return;
        Player owner = getOwningPlayer();
        if (owner == null || !owner.m_6084_()) {
            release();
            return;
        }
        grappling = true;
        pullTicks = 0;
        // Null so the first grapple tick sets the baseline from whichever position it records.
        lastPullPosition = null;
        this.f_19804_.m_135381_(DATA_GRABBING, true);
        playOwnerSound(SoundEvents.f_11939_, 0.8F, 1.1F);
    }

    public void stopEntityDrag() {
        if (!grappling) return;
        grappling = false;
        pullTicks = 0;
        this.f_19804_.m_135381_(DATA_GRABBING, false);
        playOwnerSound(SoundEvents.f_11939_, 0.6F, 0.9F);
    }
    
    // stop pulling or dragging, slow the owner down, then recall the hook
    public void retractFromPull() {
        // Both modes are cleared at once, without the stop sounds.
        pulling = false;
        pullTicks = 0;
        grappling = false;
        this.f_19804_.m_135381_(DATA_PULLING, false);
        this.f_19804_.m_135381_(DATA_GRABBING, false);

        // damp the owner's momentum
        Player owner = getOwningPlayer();
        if (owner != null) {
            // The owner's velocity is cut to a quarter: 1.2 becomes 0.3.
            owner.m_20256_(owner.m_20184_().m_82490_(0.25D));
            owner.f_19864_ = true;
        }
        recall();
    }
    
    // one press advances the hook to its next state
    public void stow() {
        // Press order: an active pull or drag first, then a hooked entity, then a block anchor.
        // Otherwise the hook is still flying and comes back.
        if (pulling || grappling) {
            retractFromPull();
        } else if (hookedTarget != null) {
            requestEntityDrag();
        } else if (attached) {
            requestPull();
        } else {
            recall();
        }
    }
    
    // end the cast (charged if the hook landed) and remove the hook
    public void recall() {
        endCast(true);
        playOwnerSound(SoundEvents.f_11939_, 0.6F, 1.0F);
        this.m_146870_();
    }
    
    // end the cast without charge and remove the hook
    private void release() {
        endCast(false);
        playOwnerSound(SoundEvents.f_11939_, 0.6F, 1.0F);
        this.m_146870_();
    }

    // report the finished cast to the item, once
    private void endCast(boolean charge) {
        // Every exit path comes through here, and finished makes sure only the first call reports.
        // A hook that never landed is never charged, and a cast id of 0 reports nothing.
        if (finished) return;
        finished = true;
        if (castId != 0L && getOwningPlayer() instanceof ServerPlayer serverPlayer) {
            fensator.hook.SpiderHookItem.endCast(serverPlayer, castId, tier,
                    charge && landed, travelledBlocks);
        }
    }

    private void playOwnerSound(SoundEvent sound, float volume, float pitch) {
        // Sounds play at the owner when there is one, otherwise at the hook.
        if (this.m_9236_().f_46443_) return;
        Player owner = getOwningPlayer();
        double x = owner != null ? owner.m_20185_() : this.m_20185_();
        double y = owner != null ? owner.m_20186_() : this.m_20186_();
        double z = owner != null ? owner.m_20189_() : this.m_20189_();
        this.m_9236_().m_6263_(null, x, y, z, sound, SoundSource.PLAYERS, volume, pitch);
    }

    // the player's hook nearby, preferring one that is attached or hooked
    @Nullable
    public static SpiderHookEntity findOwned(Player owner) {
        if (!(owner.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        SpiderHookEntity flying = null;
        // The search box is the owner's box grown by the longest tier reach.
        for (SpiderHookEntity hook : level.m_45976_(SpiderHookEntity.class,
                owner.m_20191_().m_82400_(SpiderHookTier.longestReach()))) {
            if (hook.m_19749_() != owner) continue;
            // An attached or hooked hook is returned at once. Otherwise the last flying one seen
            // is kept.
            if (hook.attached || hook.hookedTarget != null) return hook;
            flying = hook;
        }
        return flying;
    }


    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_(TAG_ATTACHED, attached);
        tag.m_128405_(TAG_TIER, tier.id());
        tag.m_128405_(TAG_FLIGHT_TICKS, flightTicks);
        tag.m_128356_(TAG_CAST_ID, castId);
        tag.m_128379_(TAG_LANDED, landed);
        // hookPos is saved only while attached. On load the default stays unless the tag exists.
        if (attached) {
            tag.m_128356_(TAG_HOOK_POS, hookPos.m_121878_());
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // pulling, grappling, hookedTarget and the travel total are not saved, so they load at
        // their defaults.
        attached = tag.m_128471_(TAG_ATTACHED);
        tier = SpiderHookTier.byId(tag.m_128451_(TAG_TIER));
        flightTicks = tag.m_128451_(TAG_FLIGHT_TICKS);
        castId = tag.m_128454_(TAG_CAST_ID);
        // an attached hook always counts as landed
        landed = tag.m_128471_(TAG_LANDED) || attached;
        // Resync the loaded flag so clients see it.
        this.f_19804_.m_135381_(DATA_ATTACHED, attached);
        if (tag.m_128441_(TAG_HOOK_POS)) {
            hookPos = BlockPos.m_122022_(tag.m_128454_(TAG_HOOK_POS));
        }
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // living entities are found by findCatch's own sweep in tickFlying
        return false;
    }
}
