/*
 * Runs an owned ranged minion that shoots at a valid target in a synced cycle of aim, fire,
 * two-step reload and a head-throwing skill, and follows the order state held by RtsUnitCore. Each
 * server tick in m_8107_ copies rank, order mode and forced target into synced data, turns the
 * body toward the target and moves the state machine on. Clients read only the synced keys: STATE
 * with its START tick, LAST_SHOT, HEAD and RAISED_AIM for animation, and ORDER and ORDER_TARGET
 * for order queries. While it has an owner, it keeps a 3x3 block of chunks force-loaded around
 * itself and reports to KnightRoster on death, storage and a periodic track.
 */
package fensator.knight;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.world.ForgeChunkManager;

import fensator.brood.CommandableMinion;
import fensator.brood.SpiderMinionTargeting;
import fensator.brood.SpiderOrderMode;
import fensator.brood.SpiderRank;
import fensator.brood.ability.SpiderAbilityContext;
import fensator.brood.goal.SpiderFollowOwnerGoal;
import fensator.brood.rts.RtsFollowOwnerGoal;
import fensator.brood.rts.RtsGoals;
import fensator.brood.rts.RtsUnitCore;
import fensator.brood.rts.RtsVeterancy;
import fensator.faction.QueenOwnedEntity;
import fensator.faction.QueenOwnerProtection;

public class HeadlessKnightEntity extends PathfinderMob implements CommandableMinion, QueenOwnedEntity {
    /**
     * Values stored in STATE; every change goes through state(), which also stamps START so
     * elapsed time is measured from the change.
     */
    public static final int IDLE = 0, AIM = 1, FIRE = 2, RELOAD = 3, SKILL = 4, RELOAD_SPIN = 5;
    /**
     * Game time of the last bullet; the -100 default makes lastShotAge already 100 ticks old at
     * game time zero, so no recent shot shows at spawn.
     */
    private static final EntityDataAccessor<Long> LAST_SHOT = SynchedEntityData.m_135353_(HeadlessKnightEntity.class,
            EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(
            HeadlessKnightEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> RANK = SynchedEntityData.m_135353_(HeadlessKnightEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.m_135353_(HeadlessKnightEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> START = SynchedEntityData.m_135353_(HeadlessKnightEntity.class,
            EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Boolean> HEAD = SynchedEntityData.m_135353_(HeadlessKnightEntity.class,
            EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> RAISED_AIM = SynchedEntityData.m_135353_(HeadlessKnightEntity.class,
            EntityDataSerializers.f_135035_);
    /**
     * Order mode id and forced-target entity id, mirrored from core each server tick so clients
     * can answer getOrderMode and getForcedTarget.
     */
    private static final EntityDataAccessor<String> ORDER = SynchedEntityData.m_135353_(HeadlessKnightEntity.class,
            EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> ORDER_TARGET = SynchedEntityData.m_135353_(HeadlessKnightEntity.class,
            EntityDataSerializers.f_135028_);
    /**
     * Absolute game time at which the skill may be cast again; HEAD is derived from it each tick.
     */
    private static final EntityDataAccessor<Long> SKILL_READY = SynchedEntityData.m_135353_(HeadlessKnightEntity.class,
            EntityDataSerializers.f_244073_);
    private final RtsUnitCore core = new RtsUnitCore(this);
    private final RtsVeterancy veterancy = new RtsVeterancy();
    /**
     * chambered is false from the moment a shot starts until the reload spin ends; returnedSoul
     * makes the death report to KnightRoster happen once.
     */
    private boolean chambered = true, returnedSoul;
    /**
     * UUID of the target the current aim was started on; a change of target restarts nothing but
     * is recorded here.
     */
    private UUID engagement;
    /**
     * alignedTicks counts consecutive ticks on which faceCombat reported the body within 5
     * degrees; aligned() needs at least 3.
     */
    private int shots, alignedTicks;
    /**
     * Packed chunk keys this knight currently holds force tickets for; saved as KnightTickets so
     * stale tickets can be dropped after loading.
     */
    private Set<Long> loadedChunks = new HashSet<>();
    /**
     * False after loading or releasing, which makes the next updateChunkTickets force every chunk
     * in the 3x3 even if the set looks unchanged.
     */
    private boolean ticketsInitialized;
    /**
     * Set only while a skill cast is pending; cleared when the SKILL state ends at 24 ticks.
     */
    private Vec3 castDestination;
    private boolean headReleased, castGroundTarget;
    /**
     * 1200 ticks, which is 60 seconds at 20 ticks per second.
     */
    public static final int SKILL_COOLDOWN = 20 * 60;

    public HeadlessKnightEntity(EntityType<? extends HeadlessKnightEntity> type, Level level) {
        super(type, level);
        m_21530_();
    }

    public static AttributeSupplier.Builder attributes() {
        // The 21 value set here is read back in shoot() as the bullet's damage.
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 50D).m_22268_(Attributes.f_22281_, 21D)
                .m_22268_(Attributes.f_22279_, .28D).m_22268_(Attributes.f_22277_, 64D)
                .m_22268_(Attributes.f_22278_, .25D);
    }

    @Override
    protected void m_8097_() {
        // Sets the starting value of every synced key; STATE starts at IDLE with the head
        // available and FOLLOW as the order.
        super.m_8097_();
        f_19804_.m_135372_(OWNER, Optional.empty());
        f_19804_.m_135372_(SKILL_READY, 0L);
        f_19804_.m_135372_(LAST_SHOT, -100L);
        f_19804_.m_135372_(RANK, 0);
        f_19804_.m_135372_(STATE, IDLE);
        f_19804_.m_135372_(START, 0L);
        f_19804_.m_135372_(HEAD, true);
        f_19804_.m_135372_(RAISED_AIM, false);
        f_19804_.m_135372_(ORDER, SpiderOrderMode.FOLLOW.id());
        f_19804_.m_135372_(ORDER_TARGET, -1);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        // Combat movement at priority 4, claiming MOVE and LOOK so lower-priority movement goals
        // cannot steer while it runs.
        f_21345_.m_25352_(4, new Goal() {
            {
                m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
            }

            @Override
            public boolean m_8036_() {
                // Stays off during the skill cast and while a move-to-post order is active, so
                // those are never interrupted to chase.
                return animationState() != SKILL && !isMovingToPost()
                        && validTarget(HeadlessKnightEntity.this.m_5448_());
            }

            @Override
            public void m_8037_() {
                LivingEntity target = m_5448_();
                if (target == null) {
                    return;
                }
                // Close in only while out of range or out of sight; otherwise hold position and shoot
                if (m_20280_(target) > 64 * 64 || !HeadlessKnightEntity.this.m_142582_(target)) {
                    m_21573_().m_5624_(target, 1);
                } else {
                    HeadlessKnightEntity.this.m_21573_().m_26573_();
                }
            }
        });
        // RtsGoals installs its own follow goal, which is removed on the next line and replaced by
        // the subclass below at priority 5.
        RtsGoals.install(this, this, 1.0);
        f_21345_.m_262460_(goal -> goal instanceof RtsFollowOwnerGoal);
        f_21345_.m_25352_(5, new RtsFollowOwnerGoal(this, this, 1) {
            // Starts at 0, so the first tick repaths at once; afterwards a new path is requested
            // every 10 ticks while the gaze is updated every tick.
            private int pathTicks;

            @Override
            public void m_8037_() {
                Player owner = HeadlessKnightEntity.this.getOwnerPlayer();
                // An owner in another level is ignored rather than pathed to.
                if (owner == null || owner.m_9236_() != m_9236_()) {
                    return;
                }
                m_21563_().m_24960_(owner, 10, 90);
                if (pathTicks-- <= 0) {
                    pathTicks = 10;
                    m_21573_().m_5624_(owner, 1);
                }
            }
        });
    }

    private boolean validTarget(@Nullable LivingEntity target) {
        return target != null && SpiderMinionTargeting.isAttackable(this, target);
    }

    private boolean canShoot(@Nullable LivingEntity target) {
        // A shot needs a valid target, no move-to-post order, 64 blocks or less (4096 squared) and
        // line of sight.
        return validTarget(target) && !isMovingToPost() && m_20280_(target) <= 64 * 64
                && m_142582_(target);
    }

    public int animationState() {
        return f_19804_.m_135370_(STATE);
    }

    public float animationSeconds(float partial) {
        // Ticks since START plus the partial tick, in seconds and never negative; 30 ticks after a
        // change with partial 0.5 gives 1.525 seconds.
        return Math.max(0, (m_9236_().m_46467_() - f_19804_.m_135370_(START) + partial) / 20);
    }

    public boolean headAvailable() {
        return f_19804_.m_135370_(HEAD);
    }

    public int shotsFired() {
        return shots;
    }

    public boolean isChambered() {
        return chambered;
    }

    private void state(int s) {
        f_19804_.m_135381_(STATE, s);
        f_19804_.m_135381_(START, m_9236_().m_46467_());
    }

    public boolean aimingFromRaised() {
        return f_19804_.m_135370_(RAISED_AIM);
    }

    public float lastShotAge(float partial) {
        return m_9236_().m_46467_() - f_19804_.m_135370_(LAST_SHOT) + partial;
    }

    @Override
    public Component getUnitAbilityName() {
        return Component
                .m_237115_("ability.spiderqueen_hungrycraft.staircase_program");
    }

    @Override
    public int getUnitAbilityCooldownSeconds() {
        // Rounds the remaining ticks up to whole seconds: 21 ticks left gives (21 + 19) / 20 = 2,
        // 1 tick gives 1, and 0 or less gives 0.
        return (int) Math.max(0, (f_19804_.m_135370_(SKILL_READY) - m_9236_().m_46467_() + 19) / 20);
    }

    public long skillReadyAt() {
        return f_19804_.m_135370_(SKILL_READY);
    }

    public boolean headVisibleForAnimation() {
        // During SKILL the head is shown even though HEAD was set false when the cast began.
        return animationState() == SKILL || headAvailable();
    }

    public boolean tryStaircaseProgram(ServerPlayer player, SpiderAbilityContext context) {
        // Casting is server-only and needs a living knight, its owner in the same level, no
        // cooldown left and no cast already running.
        if (!context.hasPosition() || m_9236_().f_46443_ || !m_6084_() || !isOwnedBy(player)
                || player.m_9236_() != m_9236_() || getUnitAbilityCooldownSeconds() > 0
                || animationState() == SKILL) {
            return false;
        }
        // An entity target aims at its box centre; otherwise the given position is used, and with
        // neither the cast falls back to a point 64 units out from the player along the player's
        // m_20154_ vector.
        castGroundTarget = context.targetEntity() == null;
        castDestination = context.targetEntity() != null ? context.targetEntity().m_20191_().m_82399_()
                : context.targetPosition() != null ? context.targetPosition()
                        : player.m_146892_().m_82549_(player.m_20154_().m_82490_(64));
        // The cooldown starts when the cast starts, not when the head is thrown, and HEAD stays
        // false until game time reaches SKILL_READY.
        f_19804_.m_135381_(SKILL_READY, m_9236_().m_46467_() + SKILL_COOLDOWN);
        f_19804_.m_135381_(HEAD, false);
        headReleased = false;
        // Navigation is stopped so the knight stands still for the cast; faceCast then snaps yaw,
        // head and body to the destination with zero pitch.
        m_21573_().m_26573_();
        state(SKILL);
        faceCast();
        return true;
    }

    private void faceCast() {
        if (castDestination == null) {
            return;
        }
        Vec3 d = castDestination.m_82546_(m_20182_());
        // Converts the horizontal offset into a yaw in degrees; the -90 shift matches the yaw used
        // for the entity's facing.
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 180 / Math.PI) - 90;
        m_146922_(yaw);
        m_5616_(yaw);
        f_20883_ = yaw;
        m_146926_(0);
    }

    private void releaseHead() {
        // Marked released before the null check so a cast without a destination still counts as
        // released and is not retried.
        headReleased = true;
        if (castDestination == null) {
            return;
        }
        Vec3 origin = KnightRig.headRelease(this);
        // The head is spawned at the rig's release point and launched toward castDestination; the
        // ground-target flag tells it whether an entity was aimed at.
        KnightHeadEntity head = KnightRegistry.HEAD.get().m_20615_(m_9236_());
        if (head != null) {
            head.launch(this, origin, castDestination, castGroundTarget);
            m_9236_().m_7967_(head);
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12473_, SoundSource.NEUTRAL, 1, .7F);
        }
    }

    private void beginAim(LivingEntity target, boolean raised) {
        engagement = target.m_20148_();
        // RAISED_AIM tells the client this aim follows a reload, which also shortens the aim time
        // in m_8107_ from 8 ticks to 3.
        f_19804_.m_135381_(RAISED_AIM, raised);
        state(AIM);
    }

    // Turns toward the target at most 24 degrees per tick; true once the body is within 5 degrees
    private boolean faceCombat(LivingEntity target) {
        // Aims from a point 1.45 above the knight's position toward the target's box centre, so
        // pitch follows the height difference.
        Vec3 d = target.m_20191_().m_82399_().m_82546_(m_20182_().m_82520_(0, 1.45, 0));
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 180 / Math.PI) - 90;
        // The wrapped yaw difference is clamped to ±24 degrees, so a target 90 degrees away takes
        // four ticks to face.
        m_146922_(m_146908_() + Mth.m_14036_(Mth.m_14177_(yaw - m_146908_()), -24, 24));
        m_5616_(m_146908_());
        f_20883_ = m_146908_();
        m_146926_((float) -(Mth.m_14136_(d.f_82480_, d.m_165924_()) * 180 / Math.PI));
        // Compares against the updated body yaw, so the result reflects the turn made on this same
        // tick.
        return Math.abs(Mth.m_14177_(yaw - f_20883_)) < 5;
    }

    private boolean aligned(LivingEntity target) {
        // Uses the two entities' positions rather than the box centre used for turning, and also
        // needs three consecutive aligned ticks.
        Vec3 d = target.m_20182_().m_82546_(m_20182_());
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 180 / Math.PI) - 90;
        return Math.abs(Mth.m_14177_(yaw - f_20883_)) < 5 && alignedTicks >= 3;
    }

    private void beginFire() {
        // The chamber is emptied when FIRE begins, so a reload follows even if no bullet leaves in
        // shoot().
        chambered = false;
        state(FIRE);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Everything below runs on the server; clients only read the synced keys written here.
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        veterancy.tick(this);
        // Rank, order mode and forced target are mirrored every tick so client calls to getRank,
        // getOrderMode and getForcedTarget stay current.
        f_19804_.m_135381_(RANK, veterancy.rank().ordinal());
        f_19804_.m_135381_(ORDER, core.mode().id());
        LivingEntity ordered = core.forcedTarget();
        f_19804_.m_135381_(ORDER_TARGET, ordered == null ? -1 : ordered.m_19879_());
        // Ranks with regeneration heal 1 point every 20 ticks.
        if (getRank().hasRegeneration() && f_19797_ % 20 == 0 && m_6084_()) {
            m_5634_(1);
        }
        if (!m_6084_()) {
            return;
        }
        // The head reappears on the tick game time reaches SKILL_READY.
        f_19804_.m_135381_(HEAD, level.m_46467_() >= f_19804_.m_135370_(SKILL_READY));
        if (getQueenOwnerUUID() != null) {
            // The roster is told about the knight once a second, on ticks whose count leaves 1
            // after dividing by 20; chunk tickets are checked every tick and return early when
            // unchanged.
            if (f_19797_ % 20 == 1) {
                KnightRoster.get(level.m_7654_()).track(this);
            }
            updateChunkTickets();
        }
        // Drops a target that is no longer attackable, for example after it changes sides.
        if (!validTarget(m_5448_())) {
            m_6710_(null);
        }
        LivingEntity t = m_5448_();
        boolean ready = canShoot(t);
        // Turning toward the target is skipped during the cast, and the alignment streak resets
        // whenever shooting is not possible.
        if (ready && animationState() != SKILL) {
            alignedTicks = faceCombat(t) ? alignedTicks + 1 : 0;
        } else {
            alignedTicks = 0;
        }
        // Ticks since the last state change; a full cycle from IDLE is aim at T, fire at T+8,
        // bullet at T+9 and reload from T+17.
        long elapsed = level.m_46467_() - f_19804_.m_135370_(START);
        switch (animationState()) {
            case IDLE -> {
                if (!chambered) {
                    state(RELOAD);
                } else if (ready && aligned(t)) {
                    beginAim(t, false);
                }
            }
            case AIM -> {
                if (!ready) {
                    engagement = null;
                    state(IDLE);
                } else if (!t.m_20148_().equals(engagement)) {
                    engagement = t.m_20148_();
                } else if (elapsed >= (aimingFromRaised() ? 3 : 8) && aligned(t)) {
                    beginFire();
                }
            }
            case FIRE -> {
                // START was stamped when FIRE began, so elapsed equals 1 on exactly one tick,
                // giving at most one bullet per FIRE.
                if (elapsed == 1 && ready && aligned(t)) {
                    shoot(t);
                }
                if (elapsed >= 9) {
                    state(RELOAD);
                }
            }
            case RELOAD -> {
                // Reload is split into a reveal phase and a spin phase whose lengths come from
                // KnightRig.
                if (elapsed >= KnightRig.reloadRevealTicks()) {
                    state(RELOAD_SPIN);
                }
            }
            case RELOAD_SPIN -> {
                if (elapsed >= KnightRig.reloadSpinTicks()) {
                    // After the spin, an aligned target is fired on immediately, a ready but
                    // unaligned one gets a 3-tick raised aim, and otherwise the knight idles.
                    chambered = true;
                    if (ready && aligned(t)) {
                        engagement = t.m_20148_();
                        beginFire();
                    } else if (ready) {
                        beginAim(t, true);
                    } else {
                        engagement = null;
                        state(IDLE);
                    }
                }
            }
            case SKILL -> {
                faceCast();
                // The head is released once at tick 10 of the cast and the cast ends at tick 24,
                // returning to IDLE or to a pending reload.
                if (elapsed >= 10 && !headReleased) {
                    releaseHead();
                }
                if (elapsed >= 24) {
                    castDestination = null;
                    state(chambered ? IDLE : RELOAD);
                }
            }
            // Any unknown state value falls back to IDLE.
            default -> state(IDLE);
        }
    }

    private void shoot(LivingEntity target) {
        // Alignment is checked again because the FIRE branch and shoot() can be reached
        // separately.
        if (!aligned(target)) {
            return;
        }
        Vec3 aim = target.m_20191_().m_82399_();
        Vec3 origin = KnightRig.muzzle(this);
        // Don't fire if a block sits between the shoulder and the muzzle
        BlockHitResult obstruction = m_9236_().m_45547_(new ClipContext(m_20182_().m_82520_(0, 1.45, 0), origin,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (obstruction.m_6662_() != HitResult.Type.MISS) {
            return;
        }
        // No bullet, shot count or sound happens if the muzzle is behind a block.
        KnightBullet bullet = new KnightBullet(KnightRegistry.BULLET.get(), m_9236_());
        bullet.m_5602_(this);
        bullet.m_146884_(origin);
        bullet.setDamage((float) m_21133_(Attributes.f_22281_));
        // The direction is the offset from the muzzle to the target's box centre, not from the
        // knight's position.
        bullet.m_6686_(aim.f_82479_ - origin.f_82479_, aim.f_82480_ - origin.f_82480_, aim.f_82481_ - origin.f_82481_,
                4, 0);
        m_9236_().m_7967_(bullet);
        shots++;
        // Updating LAST_SHOT resets lastShotAge on clients to zero for the firing effect.
        f_19804_.m_135381_(LAST_SHOT, m_9236_().m_46467_());
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11928_, SoundSource.NEUTRAL, 1, .65F);
    }

    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // Null always passes so the target can be cleared; any other target must be allowed by
        // QueenOwnerProtection or the call does nothing.
        if (target == null || QueenOwnerProtection.mayAttack(this, target)) {
            super.m_6710_(target);
        }
    }

    @Override
    public @Nullable UUID getQueenOwnerUUID() {
        return f_19804_.m_135370_(OWNER).orElse(null);
    }

    public void setQueenOwner(@Nullable UUID owner) {
        f_19804_.m_135381_(OWNER, Optional.ofNullable(owner));
    }

    @Override
    public boolean isOwnedBy(@Nullable Player p) {
        // Returns false for a null player and for a knight with no owner, since a UUID never
        // equals null.
        return p != null && p.m_20148_().equals(getQueenOwnerUUID());
    }

    @Override
    public boolean isCarryable() {
        return false;
    }

    @Override
    public SpiderRank getRank() {
        return SpiderRank.byId(f_19804_.m_135370_(RANK));
    }

    public int getKillExperience() {
        return veterancy.killExperience();
    }

    public void addKillExperience(int xp) {
        // Base health is recorded before experience is added; only a rank-up on a living knight
        // applies the new stats, syncs the rank and heals to full.
        veterancy.baseHealth(this);
        if (veterancy.addExperience(xp) && m_6084_()) {
            veterancy.apply(this);
            f_19804_.m_135381_(RANK, veterancy.rank().ordinal());
            m_21153_(m_21233_());
        }
    }

    public CompoundTag soulData() {
        // Packs what survives storage as a soul: veterancy, the absolute cooldown time and any
        // custom name as JSON; restoreSoul reads the same keys.
        CompoundTag t = new CompoundTag();
        veterancy.baseHealth(this);
        veterancy.save(t);
        t.m_128356_("SkillReadyAt", skillReadyAt());
        if (m_8077_()) {
            t.m_128359_("Name", Component.Serializer.m_130703_(m_7770_()));
        }
        return t;
    }

    public void restoreSoul(CompoundTag t) {
        // A missing SkillReadyAt reads as 0, which leaves the head available at once.
        f_19804_.m_135381_(SKILL_READY, t.m_128454_("SkillReadyAt"));
        f_19804_.m_135381_(HEAD, m_9236_().m_46467_() >= skillReadyAt());
        veterancy.load(t);
        // Ticked right after loading so the rank written to RANK matches the restored experience;
        // health is then set to the new maximum.
        veterancy.tick(this);
        f_19804_.m_135381_(RANK, veterancy.rank().ordinal());
        if (t.m_128441_("Name")) {
            m_6593_(Component.Serializer.m_130701_(t.m_128461_("Name")));
        }
        m_21153_(m_21233_());
    }

    @Override
    public SpiderOrderMode getOrderMode() {
        // Clients decode the synced id; the server answers from core directly.
        return m_9236_().f_46443_ ? SpiderOrderMode.byId(f_19804_.m_135370_(ORDER)) : core.mode();
    }

    @Override
    public void setOrderMode(SpiderOrderMode m) {
        core.setMode(m);
    }

    @Override
    public BlockPos getOrderAnchor() {
        return core.anchor();
    }

    @Override
    public @Nullable LivingEntity getForcedTarget() {
        if (m_9236_().f_46443_) {
            // Clients resolve the synced entity id in their own level and return null unless it is
            // a living entity.
            return m_9236_().m_6815_(f_19804_.m_135370_(ORDER_TARGET)) instanceof LivingEntity living ? living : null;
        }
        return core.forcedTarget();
    }

    @Override
    public void setForcedTarget(@Nullable LivingEntity t) {
        core.setForcedTarget(t);
    }

    @Override
    public void setMoveTo(BlockPos p, int id) {
        core.setMoveTo(p, id);
    }

    @Override
    public boolean isMovingToPost() {
        return core.hasTemporaryCommand();
    }

    @Override
    public void finishMoveToPost() {
        core.finishErrand();
    }

    @Override
    public void holdAt(BlockPos p) {
        core.holdAt(p);
    }

    @Override
    public void freeAttackHere() {
        core.freeAttackHere();
    }

    @Override
    public boolean leaveFreeAttack() {
        return core.leaveFreeAttack();
    }

    @Override
    public void clearTemporaryCommand() {
        core.clearTemporaryCommand();
    }

    @Override
    public SpiderOrderMode cycleOrder() {
        return core.cycleOrder();
    }

    @Override
    public void rally() {
        // Rally resets to FOLLOW, drops any temporary order and the current target before moving
        // to the owner.
        core.setMode(SpiderOrderMode.FOLLOW);
        core.clearTemporaryCommand();
        m_6710_(null);
        Player p = getOwnerPlayer();
        if (p == null || !(m_9236_() instanceof ServerLevel l)) {
            return;
        }
        // With no owner, no server level or no safe spot near the owner, the knight only gets the
        // order reset and stays where it is.
        BlockPos b = SpiderFollowOwnerGoal.findSafeSpot(l, p.m_20183_());
        if (b == null) {
            return;
        }
        // Tickets are released before the move and taken again after it, so the 3x3 area follows
        // the knight to its new chunk.
        releaseChunkTickets();
        m_7678_(b.m_123341_() + .5, b.m_123342_(), b.m_123343_() + .5, m_146908_(), 0);
        m_21573_().m_26573_();
        updateChunkTickets();
    }

    @Override
    protected InteractionResult m_6071_(Player p, InteractionHand hand) {
        // Only the owner holding the SOUL item stores the knight; the roster call happens on the
        // server, and both sides report the interaction as handled.
        if (p.m_21120_(hand).m_150930_(KnightRegistry.SOUL.get()) && isOwnedBy(p)) {
            if (!m_9236_().f_46443_) {
                KnightRoster.get(p.m_20194_()).store(this);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return super.m_6071_(p, hand);
    }

    // Keeps the 3x3 chunks around an owned knight force-loaded, moving the tickets along with it
    public void updateChunkTickets() {
        if (!(m_9236_() instanceof ServerLevel l)) {
            return;
        }
        // Unowned or dead knights hold no tickets here, though existing ones are left for
        // releaseChunkTickets.
        if (getQueenOwnerUUID() == null || !m_6084_()) {
            return;
        }
        Set<Long> next = new HashSet<>();
        ChunkPos c = m_146902_();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                next.add(ChunkPos.m_45589_(c.f_45578_ + x, c.f_45579_ + z));
            }
        }
        // Nothing changes while the knight stays in the same chunk and the tickets have been set
        // up.
        if (ticketsInitialized && next.equals(loadedChunks)) {
            return;
        }
        // Moving one chunk east forces the three new chunks, keeps six and drops three; after
        // loading, all nine are forced because ticketsInitialized is false.
        for (long k : next) {
            if (!ticketsInitialized || !loadedChunks.contains(k)) {
                ChunkPos p = new ChunkPos(k);
                ForgeChunkManager.forceChunk(l, "spiderqueen_hungrycraft", m_20148_(), p.f_45578_, p.f_45579_, true,
                        true);
            }
        }
        for (long k : loadedChunks) {
            if (!next.contains(k)) {
                ChunkPos p = new ChunkPos(k);
                ForgeChunkManager.forceChunk(l, "spiderqueen_hungrycraft", m_20148_(), p.f_45578_, p.f_45579_, false,
                        true);
            }
        }
        // The new set replaces the old, so the next call compares against the chunks just forced.
        loadedChunks = next;
        ticketsInitialized = true;
    }

    public void releaseChunkTickets() {
        if (!(m_9236_() instanceof ServerLevel l)) {
            return;
        }
        // Every ticket held is dropped and the set cleared, so the next update forces all nine
        // chunks again.
        for (long k : loadedChunks) {
            ChunkPos p = new ChunkPos(k);
            ForgeChunkManager.forceChunk(l, "spiderqueen_hungrycraft", m_20148_(), p.f_45578_, p.f_45579_, false, true);
        }
        loadedChunks.clear();
        ticketsInitialized = false;
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // After the death handling in super, the roster is told once on the server when f_20890_
        // is set, and the knight's tickets are freed.
        if (!m_9236_().f_46443_ && f_20890_ && !returnedSoul) {
            returnedSoul = true;
            releaseChunkTickets();
            KnightRoster.get(m_20194_()).died(this);
        }
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // Tickets are released only for these three removal reasons; for any other reason the
        // tickets and loadedChunks are kept.
        if (reason == RemovalReason.DISCARDED || reason == RemovalReason.KILLED
                || reason == RemovalReason.CHANGED_DIMENSION) {
            releaseChunkTickets();
        }
        super.m_142687_(reason);
    }

    @Override
    protected void m_6668_(DamageSource s) {}

    @Override
    public int m_213860_() {
        return 0;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag t) {
        super.m_7380_(t);
        if (getQueenOwnerUUID() != null) {
            t.m_128362_("KnightOwner", getQueenOwnerUUID());
        }
        core.save(t);
        veterancy.save(t);
        t.m_128379_("Chambered", chambered);
        t.m_128379_("HeadAvailable", headAvailable());
        t.m_128405_("ShotsFired", shots);
        t.m_128356_("SkillReadyAt", skillReadyAt());
        // Cast details are saved only mid-cast, so a reload can resume the cast at the same
        // elapsed tick.
        if (animationState() == SKILL && castDestination != null) {
            t.m_128379_("CastingHead", true);
            t.m_128379_("CastGroundTarget", castGroundTarget);
            t.m_128356_("CastStarted", f_19804_.m_135370_(START));
            t.m_128379_("HeadReleased", headReleased);
            t.m_128347_("CastX", castDestination.f_82479_);
            t.m_128347_("CastY", castDestination.f_82480_);
            t.m_128347_("CastZ", castDestination.f_82481_);
        }
        // Saved so the next load knows which old tickets to drop once the knight's current chunks
        // are forced.
        t.m_128388_("KnightTickets", loadedChunks.stream().mapToLong(Long::longValue).toArray());
    }

    @Override
    public void m_7378_(CompoundTag t) {
        super.m_7378_(t);
        setQueenOwner(t.m_128403_("KnightOwner") ? t.m_128342_("KnightOwner") : null);
        core.load(t);
        veterancy.load(t);
        veterancy.apply(this);
        f_19804_.m_135381_(RANK, veterancy.rank().ordinal());
        // A missing Chambered key counts as loaded.
        chambered = !t.m_128441_("Chambered") || t.m_128471_("Chambered");
        f_19804_.m_135381_(HEAD, !t.m_128441_("HeadAvailable") || t.m_128471_("HeadAvailable"));
        shots = t.m_128451_("ShotsFired");
        // Old tickets are added to the set but marked uninitialized, so the next update forces the
        // current 3x3 and releases any saved chunk outside it.
        for (long chunk : t.m_128467_("KnightTickets")) {
            loadedChunks.add(chunk);
        }
        ticketsInitialized = false;
        f_19804_.m_135381_(SKILL_READY, t.m_128454_("SkillReadyAt"));
        // This overwrites the HEAD set from HeadAvailable above, so head availability after
        // loading follows the saved cooldown.
        f_19804_.m_135381_(HEAD, m_9236_().m_46467_() >= skillReadyAt());
        // START is stamped with the load time, so an interrupted reload starts its reveal phase
        // again.
        state(chambered ? IDLE : RELOAD);
        if (t.m_128471_("CastingHead")) {
            castDestination = new Vec3(t.m_128459_("CastX"), t.m_128459_("CastY"), t.m_128459_("CastZ"));
            headReleased = t.m_128471_("HeadReleased");
            castGroundTarget = t.m_128471_("CastGroundTarget");
            state(SKILL);
            // Restoring the saved START makes the cast resume at the elapsed tick it had reached,
            // so a head already thrown is not thrown twice.
            f_19804_.m_135381_(START, t.m_128454_("CastStarted"));
        }
    }
}
