/*
 * Runs a spider minion that belongs to a player. The server holds its orders: a standing order
 * mode with an optional anchor tied to one dimension, a volatile temporary command (move-to or
 * forced attack), and a rally flag. Each server tick mirrors these into synced data entries, and
 * the client-side getters read those entries instead. The goals registered in m_8099_ read these
 * accessors to decide movement and targets. The tick also counts down the ability cooldown and the
 * combat and explosion graces, and keeps the owner's follow roster current. Kill experience raises
 * a rank whose multipliers are applied as attribute modifiers. Everything except temporary
 * commands is saved in NBT.
 */
package fensator.brood;

import java.util.ArrayList;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import fensator.FensaTor;
import fensator.brood.ability.SpiderAbility;
import fensator.brood.ability.SpiderAbilityContext;
import fensator.brood.goal.BroodMeleeAttackGoal;
import fensator.brood.goal.SpiderCeilingEscapeGoal;
import fensator.brood.goal.SpiderFactionTargetGoal;
import fensator.brood.goal.SpiderFollowOwnerGoal;
import fensator.brood.goal.SpiderForcedTargetGoal;
import fensator.brood.goal.SpiderHoldAnchorGoal;
import fensator.brood.goal.SpiderMoveToGoal;
import fensator.brood.goal.SpiderOwnerAssistGoal;
import fensator.brood.goal.SpiderPatrolGoal;
import fensator.brood.goal.SpiderSelfDefenseGoal;
import fensator.faction.QueenOwnedEntity;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CQueenScepterPacket;
import fensator.player.QueenDataCapability;

/**
 * Spider minion owned by a Queen player.
 *
 * <p>It follows, holds, patrols or attacks according to its order mode,
 * takes temporary commands (move-to, forced attack), and gains rank
 * through kill experience.</p>
 */
public class SpiderMinionEntity extends Spider implements QueenOwnedEntity, CommandableMinion {

    @Override
    protected PathNavigation m_6037_(Level level) {
        // The 1.4f cutoff on m_20205_() matches the gate on the leap goal in m_8099_, so a spider
        // that gets LargeSpiderNavigation also never leaps.
        return m_20205_() > 1.4f
                ? new LargeSpiderNavigation(this, level)
                : super.m_6037_(level);
    }

    /** Returns this brood member to the Queen. */
    @Override
    public void followQueen() {
        // Delegates wholly to rally, so this also drops anchors, temporary commands and targets.
        rally();
    }

    /**
     * A rallying or travelling spider does not fight. Rallying ends once
     * the spider is within follow distance of the Queen, or she is gone.
     */
    @Override
    public boolean isCombatSuppressed() {
        Player queen = getOwnerPlayer();
        // m_20280_ is compared with the square of the stop distance, so no square root is taken; a
        // stop distance of 4 gives a threshold of 16.
        double followDistance = SpiderFollowOwnerGoal.stopDistance(this);
        // This query has a side effect: it is the only place that ends a rally besides new orders.
        // Callers such as the target setter and the leap goal therefore end rallying as they poll.
        if (rallying && (queen == null
                || m_20280_(queen) <= followDistance * followDistance)) {
            rallying = false;
        }
        // Travelling to a move anchor suppresses combat even when the spider is not rallying.
        return rallying || isMovingToPost();
    }

    /** Refuses any new target while combat is suppressed; clearing is always allowed. */
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // Null always passes through, so rally and setMoveTo can clear the target while combat is
        // suppressed.
        if (target != null && isCombatSuppressed()) {
            return;
        }
        super.m_6710_(target);
    }

    /**
     * While the release window runs the spider neither climbs nor can be
     * set to climb, so a blocked spider can leave its wall.
     */
    private static final int CLIMB_RELEASE_TICKS = 60;
    /**
     * Deadline compared against f_19797_. It starts at 0, so no window is open until
     * releaseBlockedClimb runs.
     */
    private int blockedClimbReleaseUntil;
    /**
     * Set only by rally. It is cleared by every new order or when the Queen is reached, and it is
     * not written to NBT.
     */
    private boolean rallying;

    /** Frees a blocked spider to leave its wall by any route. */
    public void releaseBlockedClimb() {
        // If f_19797_ is 1000, the window lasts while it is below 1060. Clearing the flag right
        // away stops the current climb, not only later ones.
        blockedClimbReleaseUntil = this.f_19797_ + CLIMB_RELEASE_TICKS;
        m_33819_(false);
    }

    @Override
    public boolean m_6147_() {
        // During the window this reports false whatever the parent's climbing state is.
        if (this.f_19797_ < blockedClimbReleaseUntil) {
            return false;
        }
        return super.m_6147_();
    }

    @Override
    public void m_33819_(boolean enabled) {
        // A request to enable climbing is turned into false while the window runs, so the parent's
        // own updates cannot switch climbing back on early.
        super.m_33819_(enabled && this.f_19797_ >= blockedClimbReleaseUntil);
    }

    /**
     * Base speed written by createMinionAttributes. Rank speed modifiers multiply this value.
     */
    public static final double MOVEMENT_SPEED = 0.30;

    /**
     * NBT key of the owner UUID, written only when an owner is set.
     */
    private static final String KEY_OWNER = "MinionOwner";

    public static final double PATROL_RADIUS = 8.0;
    /** Owner distance beyond which a MOVE_TO command is dropped. */
    public static final double TEMP_MOVE_OWNER_LEASH = 96.0;
    /**
     * The order is stored by its id string; the anchor is stored as a packed long and its
     * dimension as a resource location string.
     */
    private static final String KEY_ORDER = "SpiderOrder";
    private static final String KEY_ANCHOR = "SpiderAnchor";
    private static final String KEY_ANCHOR_DIMENSION = "SpiderAnchorDimension";
    /**
     * Written only while the cooldown is positive; loading clamps the value to at least 0.
     */
    private static final String KEY_ABILITY_COOLDOWN = "SpiderAbilityCooldown";
    /** Ticks a spider still counts as in combat after it stopped fighting. */
    public static final int COMBAT_RETURN_GRACE_TICKS = 60;
    /** Roster recency update cadence for an alive, loaded minion. */
    private static final int ROSTER_UPDATE_TICKS = 20;

    /** Owning player UUID; null = wild. Server-side source of truth. */
    @Nullable
    private UUID owner;

    /** Server-side command state. */
    private SpiderOrderMode orderMode = SpiderOrderMode.FOLLOW;
    /**
     * Meaningful only together with orderAnchorDimension. getOrderAnchor hides it when either is
     * null or the dimension differs.
     */
    @Nullable
    private BlockPos orderAnchor;
    @Nullable
    private ResourceKey<Level> orderAnchorDimension;
    /**
     * Raw stored target. getForcedTarget re-checks SpiderMinionTargeting.isAttackable on every
     * read, and the tick drops the target once that check fails.
     */
    @Nullable
    private LivingEntity forcedTarget;
    /**
     * Synced to clients through DATA_TASK. It is reset to NONE on load, so commands never survive
     * a save.
     */
    private SpiderTemporaryCommand temporaryCommand = SpiderTemporaryCommand.NONE;
    @Nullable
    private BlockPos moveAnchor;
    /**
     * Echoed back in the arrival packet so the receiver can match the arrival to its command. It
     * is 0 whenever no MOVE_TO is active.
     */
    private int moveCommandId;
    /**
     * Makes reportMoveArrival send at most once per MOVE_TO. setMoveTo re-arms it.
     */
    private boolean moveArrivalReported;
    /** Server-side persistent ability cooldown. */
    private int abilityCooldownTicks;
    /** Synced absolute cooldown end game time for the client. */
    private static final EntityDataAccessor<Integer> DATA_ABILITY_COOLDOWN_END =
            SynchedEntityData.m_135353_(SpiderMinionEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds base health, kill experience and rank. The rank is mirrored into DATA_RANK, which
     * getRank reads.
     */
    private final SpiderVeterancyData veterancy = new SpiderVeterancyData();
    private static final EntityDataAccessor<Integer> DATA_RANK =
            SynchedEntityData.m_135353_(SpiderMinionEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Fixed modifier ids let applyRankAttribute find and replace its own modifier each tick
     * instead of stacking new ones.
     */
    private static final UUID RANK_HEALTH_ID = UUID.fromString("6d1d4f0a-3b64-4a37-9d58-9d5f3c2f0a11");
    private static final UUID RANK_DAMAGE_ID = UUID.fromString("6d1d4f0a-3b64-4a37-9d58-9d5f3c2f0a12");
    private static final UUID RANK_SPEED_ID = UUID.fromString("6d1d4f0a-3b64-4a37-9d58-9d5f3c2f0a13");

    /** Synced owner UUID — empty for wild. */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(SpiderMinionEntity.class, EntityDataSerializers.f_135041_);

    /** Synced order mode and temporary command for the client. */
    private static final EntityDataAccessor<Integer> DATA_ORDER =
            SynchedEntityData.m_135353_(SpiderMinionEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the temporary command's ordinal. getTemporaryCommand clamps it into range on the
     * client.
     */
    private static final EntityDataAccessor<Integer> DATA_TASK =
            SynchedEntityData.m_135353_(SpiderMinionEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Refilled to COMBAT_RETURN_GRACE_TICKS on every fighting tick and counted down otherwise.
     * isInCombat stays true while it is above 0.
     */
    private int combatReturnGraceTicks;
    /** Transient explosion protection; not persisted. */
    private int explosionGraceTicks;


    public SpiderMinionEntity(EntityType<? extends SpiderMinionEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Removes the inherited melee and leap goals before adding gated replacements, so only one
        // of each runs.
        this.f_21345_.m_262460_(g -> g instanceof MeleeAttackGoal || g instanceof LeapAtTargetGoal);
        // The size and suppression checks run both when the leap starts and while it continues, so
        // a rally or move order also stops a leap already in progress.
        this.f_21345_.m_25352_(3, new LeapAtTargetGoal(this, 0.4f) {
            @Override
            public boolean m_8036_() {
                return SpiderMinionEntity.this.m_20205_() <= 1.4f
                        && !SpiderMinionEntity.this.isCombatSuppressed()
                        && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return SpiderMinionEntity.this.m_20205_() <= 1.4f
                        && !SpiderMinionEntity.this.isCombatSuppressed()
                        && super.m_8045_();
            }
        });
        // Shares priority 4 with SpiderMoveToGoal.
        this.f_21345_.m_25352_(4, new BroodMeleeAttackGoal(this));
        // Priority 0 puts the ceiling escape ahead of every other movement goal.
        this.f_21345_.m_25352_(0, new SpiderCeilingEscapeGoal(this));
        // Random strolling is removed, so idle movement comes only from the order goals below.
        this.f_21345_.m_262460_(g -> g instanceof RandomStrollGoal);
        // Clears every inherited target goal, so only the brood target goals added below pick
        // targets.
        this.f_21346_.m_262460_(g -> true);
        // Movement goals by priority: move-to, follow, hold anchor, patrol.
        this.f_21345_.m_25352_(4, new SpiderMoveToGoal(this));
        this.f_21345_.m_25352_(5, new SpiderFollowOwnerGoal(this));
        this.f_21345_.m_25352_(6, new SpiderHoldAnchorGoal(this));
        this.f_21345_.m_25352_(7, new SpiderPatrolGoal(this));
        // Target priorities: the forced target first, then helping the owner, then self-defence,
        // then faction enemies.
        this.f_21346_.m_25352_(0, new SpiderForcedTargetGoal(this));
        this.f_21346_.m_25352_(1, new SpiderOwnerAssistGoal(this, SpiderOwnerAssistGoal.Assist.HURT_BY_OWNER));
        this.f_21346_.m_25352_(2, new SpiderOwnerAssistGoal(this, SpiderOwnerAssistGoal.Assist.HURT_TARGET));
        this.f_21346_.m_25352_(3, new SpiderSelfDefenseGoal(this));
        this.f_21346_.m_25352_(4, new SpiderFactionTargetGoal(this));
    }
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData spawnData,
                                  @Nullable CompoundTag dataTag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, spawnData, dataTag);
        // The loop runs over a copy because it changes the passenger list while iterating. Each
        // AbstractSkeleton passenger gets m_8127_ and m_146870_.
        for (Entity passenger : new ArrayList<>(m_20197_())) {
            if (passenger instanceof AbstractSkeleton) {
                passenger.m_8127_();
                passenger.m_146870_();
            }
        }
        return result;
    }

    @Override
    public void m_8119_() {
        /* A spider already flagged dead must not keep positive health. */
        if (!m_9236_().f_46443_ && this.f_20890_
                && m_21223_() > 0.0f) {
            // Runs before super.m_8119_(), so the parent's tick sees zero health on a spider whose
            // f_20890_ is already set.
            m_21153_(0.0f);
        }
        super.m_8119_();
        // The rest of the tick runs on the server only; clients rely on the synced entries.
        if (m_9236_().f_46443_) return;

        // While counting down, the synced end time is set to 0 once the counter runs out. It is
        // also written when it is still 0 with ticks left, as after loading from NBT. For example,
        // 100 ticks left at game time 5000 gives an end of 5100.
        if (abilityCooldownTicks > 0) {
            abilityCooldownTicks--;
            if (abilityCooldownTicks <= 0) {
                syncAbilityCooldownEnd(0);
            } else if (this.m_20088_().m_135370_(DATA_ABILITY_COOLDOWN_END).intValue() == 0) {
                syncAbilityCooldownEnd((int) (this.m_9236_().m_46467_() + abilityCooldownTicks));
            }
        } else if (this.m_20088_().m_135370_(DATA_ABILITY_COOLDOWN_END).intValue() != 0) {
            syncAbilityCooldownEnd(abilityCooldownTicks <= 0
                    ? 0
                    : (int) (this.m_9236_().m_46467_() + abilityCooldownTicks));
        }
        // Runs every tick. It captures base health once and reapplies the rank modifiers, which
        // returns early when nothing changed.
        syncVeterancy();
        // Regeneration happens only on multiples of REGENERATION_INTERVAL_TICKS, and only while
        // health is above 0 and below its maximum.
        if (getRank().hasRegeneration() && this.f_19797_ % SpiderRank.REGENERATION_INTERVAL_TICKS == 0
                && m_21223_() > 0.0f && m_21223_() < m_21233_()) {
            m_5634_(SpiderRank.REGENERATION_AMOUNT);
        }

        if (this.explosionGraceTicks > 0) {
            this.explosionGraceTicks--;
        }

        /* The combat grace counts down once fighting stops and is refilled while fighting. */
        if (this.combatReturnGraceTicks > 0) {
            // The countdown runs before the refill, so after the last fighting tick the counter
            // goes 60, 59 and so on, reaching 0 sixty ticks later.
            this.combatReturnGraceTicks--;
        }
        boolean fighting = m_5448_() != null || getForcedTarget() != null;
        if (fighting) {
            this.combatReturnGraceTicks = COMBAT_RETURN_GRACE_TICKS;
        } else if (this.combatReturnGraceTicks > COMBAT_RETURN_GRACE_TICKS) {
            this.combatReturnGraceTicks = COMBAT_RETURN_GRACE_TICKS;
        }

        // Each sync method below writes its data entry only when the value differs, so unchanged
        // state sends nothing.
        trackFollowRoster();
        syncOwnerData();
        syncOrderData();
        syncTaskData();

        /* A forced target that can no longer be attacked is dropped. */
        if (this.forcedTarget != null && !SpiderMinionTargeting.isAttackable(this, this.forcedTarget)) {
            clearForcedTarget();
        }

        /* A move order ends when its anchor is unloaded or the owner is too far away. */
        if (this.temporaryCommand == SpiderTemporaryCommand.MOVE_TO) {
            Player queen = getOwnerPlayer();
            // Also covers a missing anchor. The leash applies only when the owner is found in this
            // level; with no owner present, the move order stays.
            if (this.moveAnchor == null
                    || !m_9236_().m_46805_(this.moveAnchor)
                    || (queen != null && m_20280_(queen)
                            > TEMP_MOVE_OWNER_LEASH * TEMP_MOVE_OWNER_LEASH)) {
                clearTemporaryCommand();
            }
        }
    }

    protected static AttributeSupplier.Builder createMinionAttributes(double maxHealth, double attackDamage) {
        // Subclasses pass in their own health and damage. Speed is fixed at MOVEMENT_SPEED, and
        // two more attributes are set to 0.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, maxHealth)
                .m_22268_(Attributes.f_22281_, attackDamage)
                .m_22268_(Attributes.f_22279_, MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22278_, 0.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers every synced entry with the defaults a fresh spider has: no owner, FOLLOW, no
        // task, default rank, no cooldown.
        this.m_20088_().m_135372_(DATA_ABILITY_COOLDOWN_END, 0);
        this.m_20088_().m_135372_(DATA_OWNER, Optional.empty());
        this.m_20088_().m_135372_(DATA_ORDER, SpiderOrderMode.FOLLOW.ordinal());
        this.m_20088_().m_135372_(DATA_TASK, SpiderTemporaryCommand.NONE.ordinal());
        this.m_20088_().m_135372_(DATA_RANK, SpiderRank.DEFAULT.ordinal());
    }

    /** Set the owning player. null = wild. A changed owner drops the spider from the old owner's roster. */
    public void setOwnerUUID(@Nullable UUID uuid) {
        UUID previous = this.owner;
        this.owner = uuid;
        if (!m_9236_().f_46443_) {
            this.m_20088_().m_135381_(DATA_OWNER, Optional.ofNullable(uuid));
        }
        /* Remove this spider from the previous owner's follow roster. */
        if (!m_9236_().f_46443_ && previous != null && !previous.equals(uuid)
                && m_9236_().m_7654_() != null) {
            var prev = m_9236_().m_7654_().m_6846_().m_11259_(previous);
            if (prev != null) {
                QueenDataCapability.get(prev)
                        .ifPresent(d -> d.followRoster().remove(m_20148_()));
            }
        }
    }

    /** Ticks left before a spider that stopped fighting counts as out of combat. */
    public int getCombatReturnGraceTicks() {
        return combatReturnGraceTicks;
    }

    /** Spares this spider from explosions for at least the given number of ticks. */
    public void grantExplosionGrace(int ticks) {
        // Taking the max means a shorter grant never shortens a longer one already running.
        this.explosionGraceTicks = Math.max(this.explosionGraceTicks, ticks);
    }

    /** Whether explosion grace is still running. */
    public boolean isSparedByExplosions() {
        return explosionGraceTicks > 0;
    }

    /** A live or forced target counts as combat, and so does the remaining combat grace. */
    @Override
    public boolean isInCombat() {
        return m_5448_() != null
                || getForcedTarget() != null
                || combatReturnGraceTicks > 0;
    }

    /**
     * Keeps the owner's follow roster current: following spiders are added
     * or touched, others are removed.
     */
    private void trackFollowRoster() {
        // Runs once every ROSTER_UPDATE_TICKS values of f_19797_ and only when the owner is found
        // in this level.
        if (this.f_19797_ % ROSTER_UPDATE_TICKS != 0) {
            return;
        }
        Player queen = getOwnerPlayer();
        if (queen == null) {
            return;
        }
        QueenDataCapability.get(queen).ifPresent(data -> {
            if (orderMode == SpiderOrderMode.FOLLOW) {
                // Following spiders are recorded with the level key and m_146902_(). Any other
                // order mode removes the spider, so the roster lists only followers.
                data.followRoster().addOrTouch(m_20148_(),
                        m_9236_().m_46472_(),
                        m_146902_());
            } else {
                data.followRoster().remove(m_20148_());
            }
        });
    }

    /** A destroyed spider leaves its owner's follow roster. */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Runs on the server only and only when reason.m_146965_() is true. The roster is cleared
        // only if the owner is found through getOwnerPlayer.
        if (!m_9236_().f_46443_
                && reason.m_146965_()) {
            Player queen = getOwnerPlayer();
            if (queen != null) {
                QueenDataCapability.get(queen).ifPresent(
                        d -> d.followRoster().remove(m_20148_()));
            }
        }
        super.m_142687_(reason);
    }

    public @Nullable UUID getOwnerUUID() {
        // Clients read the synced entry; the server reads the field, which is its source of truth.
        return m_9236_().f_46443_ ? this.m_20088_().m_135370_(DATA_OWNER).orElse(null) : this.owner;
    }

    @Override
    public @Nullable UUID getQueenOwnerUUID() {
        // Returns the field on both sides, without the client-side fallback to synced data that
        // getOwnerUUID uses.
        return owner;
    }


    @Override
    public boolean isOwnedBy(Player player) {
        return isOwnedBy(player.m_20148_());
    }

    public boolean isOwnedBy(@Nullable UUID playerId) {
        UUID owner = getOwnerUUID();
        // A wild spider or a null playerId both give false.
        return owner != null && owner.equals(playerId);
    }

    /** Creative players may collect any spider; others only their own. */
    public boolean canBeCollectedBy(Player player) {
        return player.m_7500_() || isOwnedBy(player);
    }

    /* ---- command state (server truth, synced to the client) ---- */

    @Override
    public SpiderOrderMode getOrderMode() {
        if (m_9236_().f_46443_) {
            int ordinal = this.m_20088_().m_135370_(DATA_ORDER).intValue();
            // An ordinal outside the enum is clamped: a negative value maps to the first mode and
            // one past the end to the last.
            return SpiderOrderMode.values()[Math.max(0, Math.min(ordinal, SpiderOrderMode.values().length - 1))];
        }
        return orderMode;
    }

    @Override
    @Nullable
    public Player getOwnerPlayer() {
        UUID owner = getOwnerUUID();
        // Resolved through the level with m_46003_, so this can be null even while an owner UUID
        // is set.
        return owner == null ? null : m_9236_().m_46003_(owner);
    }

    @Override
    @Nullable
    public BlockPos getOrderAnchor() {
        if (orderAnchor == null || orderAnchorDimension == null) {
            return null;
        }
        // Hiding an anchor from another dimension keeps the hold and patrol goals from walking to
        // coordinates meant for a different world.
        return orderAnchorDimension.equals(m_9236_().m_46472_()) ? orderAnchor : null;
    }

    @Override
    public void setOrderMode(SpiderOrderMode mode) {
        // Every new order ends a rally. A mode that does not need an anchor also wipes the anchor
        // and its dimension.
        this.rallying = false;
        this.orderMode = mode;
        if (!mode.needsAnchor()) {
            this.orderAnchor = null;
            this.orderAnchorDimension = null;
        }
    }


    /** Advances to the next order; going from FOLLOW to HOLD anchors at the current position. */
    @Override
    public SpiderOrderMode cycleOrder() {
        var next = this.orderMode.next();
        // Only FOLLOW to HOLD records the current position. The anchor is set before setOrderMode,
        // which keeps it because HOLD needs an anchor. Other changes keep whatever anchor exists.
        if (next == SpiderOrderMode.HOLD && this.orderMode == SpiderOrderMode.FOLLOW) {
            this.orderAnchor = m_20183_();
            this.orderAnchorDimension = m_9236_().m_46472_();
        }
        setOrderMode(next);
        return this.orderMode;
    }

    /** FREE_ATTACK order, anchored here unless a valid anchor in this dimension exists. */
    @Override
    public void freeAttackHere() {
        this.rallying = false;
        // An existing anchor in this dimension is reused, so a spider that had been holding fights
        // around its old post.
        if (orderAnchor == null || orderAnchorDimension == null
                || !orderAnchorDimension.equals(m_9236_().m_46472_())) {
            this.orderAnchor = m_20183_();
            this.orderAnchorDimension = m_9236_().m_46472_();
        }
        // The mode is set directly, bypassing setOrderMode, so the anchor just chosen is kept.
        this.orderMode = SpiderOrderMode.FREE_ATTACK;
    }

    public boolean isFreeAttacking() {
        return this.orderMode == SpiderOrderMode.FREE_ATTACK;
    }

    /** Holds at the given position in the current dimension. */
    @Override
    public void holdAt(BlockPos pos) {
        this.rallying = false;
        this.orderAnchor = pos.m_7949_();
        this.orderAnchorDimension = m_9236_().m_46472_();
        this.orderMode = SpiderOrderMode.HOLD;
    }

    /** Only FREE_ATTACK returns to FOLLOW. */
    @Override
    public boolean leaveFreeAttack() {
        if (!isFreeAttacking()) {
            return false;
        }
        setOrderMode(SpiderOrderMode.FOLLOW);
        return true;
    }

    /** Clears posts, temporary commands and targets, then follows the Queen. */
    @Override
    public void rally() {
        // setOrderMode resets rallying, so rallying must be set to true after it.
        setOrderMode(SpiderOrderMode.FOLLOW);
        clearTemporaryCommand();
        clearForcedTarget();
        // A null target always passes the suppression check in m_6710_.
        m_6710_(null);
        m_21573_().m_26573_();
        this.rallying = true;
        m_6703_(null);
    }

    /* ---- active ability: the base spider has none; subclasses opt in ---- */

    @Nullable
    public SpiderAbility getAbility() {
        // Every ability getter below treats null as no ability: null names, zero cooldown, never
        // ready or active.
        return null;
    }

    public boolean hasAbility() {
        return getAbility() != null;
    }

    @Nullable
    public String getAbilityId() {
        var ability = getAbility();
        return ability == null ? null : ability.id();
    }

    @Nullable
    public Component getAbilityDisplayName() {
        var ability = getAbility();
        return ability == null ? null : ability.displayName();
    }

    public int getAbilityCooldownTotal() {
        var ability = getAbility();
        return ability == null ? 0 : ability.cooldownTicks();
    }

    public int getAbilityCooldownRemaining() {
        return abilityCooldownTicks;
    }

    public boolean isAbilityReady() {
        return getAbility() != null && abilityCooldownTicks <= 0;
    }

    public void setAbilityCooldownRemaining(int ticks) {
        // Negative input is clamped to 0. On the server the absolute end time is synced as the
        // game time plus the remaining ticks, or 0 when none remain.
        this.abilityCooldownTicks = Math.max(0, ticks);
        if (!m_9236_().f_46443_) {
            syncAbilityCooldownEnd(abilityCooldownTicks <= 0
                    ? 0
                    : (int) (m_9236_().m_46467_() + abilityCooldownTicks));
        }
    }

    public int getAbilityCooldownEndGameTime() {
        return this.m_20088_().m_135370_(DATA_ABILITY_COOLDOWN_END).intValue();
    }

    public int getAbilityCooldownRemainingNow() {
        if (!m_9236_().f_46443_) {
            return abilityCooldownTicks;
        }
        int end = getAbilityCooldownEndGameTime();
        // Clients derive the remaining time from the synced end. An end of 5100 at game time 5040
        // gives 60; a past or zero end gives 0.
        return end <= 0 ? 0 : Math.max(0, end - (int) m_9236_().m_46467_());
    }

    public boolean isAbilityReadyNow() {
        return hasAbility() && getAbilityCooldownRemainingNow() <= 0;
    }

    public boolean isAbilityActive() {
        var ability = getAbility();
        return ability != null && ability.isActive(this);
    }

    private void syncAbilityCooldownEnd(int endGameTime) {
        // Writes only on change, so repeated calls with the same end time do not resend it.
        if (this.m_20088_().m_135370_(DATA_ABILITY_COOLDOWN_END).intValue() != endGameTime) {
            this.m_20088_().m_135381_(DATA_ABILITY_COOLDOWN_END, endGameTime);
        }
    }

    private void syncOwnerData() {
        Optional<UUID> synced = this.m_20088_().m_135370_(DATA_OWNER);
        // A null owner counts as dirty only if the synced value is present. A set owner is dirty
        // when it differs from the synced UUID or none is synced.
        boolean dirty = owner == null ? synced.isPresent() : !owner.equals(synced.orElse(null));
        if (dirty) {
            this.m_20088_().m_135381_(DATA_OWNER, Optional.ofNullable(owner));
        }
    }

    private void syncOrderData() {
        if (this.m_20088_().m_135370_(DATA_ORDER).intValue() != orderMode.ordinal()) {
            this.m_20088_().m_135381_(DATA_ORDER, orderMode.ordinal());
        }
    }

    private void syncTaskData() {
        if (this.m_20088_().m_135370_(DATA_TASK).intValue() != temporaryCommand.ordinal()) {
            this.m_20088_().m_135381_(DATA_TASK, temporaryCommand.ordinal());
        }
    }

    /**
     * Server-side activation. Checks the cooldown, the target requirement
     * and the ability's own conditions; the cooldown starts only when the
     * ability actually fired.
     */
    public boolean tryActivateAbility(SpiderAbilityContext context) {
        var ability = getAbility();
        // Always false on the client or while the cooldown runs.
        if (ability == null || m_9236_().f_46443_ || abilityCooldownTicks > 0) {
            return false;
        }
        if (!ability.targetRequirement().isSatisfiedBy(context)
                || !ability.canActivate(this, context)) {
            return false;
        }
        if (!ability.activate(this, context)) {
            return false;
        }
        // The cooldown starts only after activate returned true, so a failed activation costs
        // nothing.
        abilityCooldownTicks = ability.cooldownTicks();
        syncAbilityCooldownEnd((int) (m_9236_().m_46467_() + abilityCooldownTicks));
        return true;
    }

    @Nullable
    public Component getAbilityStateDetail() {
        var ability = getAbility();
        return ability == null ? null : ability.stateDetail(this);
    }

    /* ---- veterancy: rank progression and combat scaling ---- */

    @Override
    public SpiderRank getRank() {
        // Read from the synced entry on both sides, so the server rank only changes after
        // syncRankData.
        return SpiderRank.byId(this.m_20088_().m_135370_(DATA_RANK).intValue());
    }

    @Override
    @Nullable
    public Component getUnitAbilityName() {
        return hasAbility() ? getAbilityDisplayName() : null;
    }

    @Override
    public boolean isUnitAbilityActive() {
        return hasAbility() && isAbilityActive();
    }

    @Override
    public int getUnitAbilityCooldownSeconds() {
        // Rounds up to whole seconds: 21 ticks give 2, 20 give 1, and 0 gives 0.
        return hasAbility()
                ? (getAbilityCooldownRemainingNow() + 19) / 20
                : 0;
    }

    @Override
    @Nullable
    public Component getUnitAbilityDetail() {
        return getAbilityStateDetail();
    }

    public int getBaseHealth() {
        return veterancy.baseHealth();
    }

    public int getKillExperience() {
        return veterancy.killExperience();
    }

    public int getExperienceToNextRank() {
        SpiderRank current = getRank();
        // The highest rank has no next rank, so 0 is returned.
        if (current.ordinal() + 1 >= SpiderRank.VALUES.length) {
            return 0;
        }
        SpiderRank next = SpiderRank.VALUES[current.ordinal() + 1];
        // The experience the next rank requires for this base health, minus what has been earned,
        // never below 0.
        return Math.max(0, SpiderVeterancyData.experienceFor(next, getBaseHealth())
                - veterancy.killExperience());
    }

    public void addKillExperience(int experience) {
        // Client calls and non-positive amounts are ignored.
        if (m_9236_().f_46443_ || experience <= 0) {
            return;
        }
        // promote runs only when addExperience returns true.
        if (veterancy.addExperience(experience)) {
            promote();
        }
    }

    private void promote() {
        /* A dying spider is not healed or given rank attributes. */
        if (m_21224_() || f_20890_) {
            FensaTor.LOGGER.debug(
                    "[BROOD_PROMOTION] a dying spider was not promoted, its death stays final");
            return;
        }
        // The heal follows the modifiers, so health fills the new, higher maximum.
        syncRankData();
        applyRankAttributes();
        m_21153_(m_21233_());
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12432_, SoundSource.NEUTRAL, 0.9f, 1.6f);
    }

    private void syncRankData() {
        int ordinal = veterancy.rank().ordinal();
        if (this.m_20088_().m_135370_(DATA_RANK).intValue() != ordinal) {
            this.m_20088_().m_135381_(DATA_RANK, ordinal);
        }
    }

    private void syncVeterancy() {
        // Base health is captured once, rounded from the current max-health value; 16.4 would
        // become 16.
        if (!veterancy.hasBaseHealth()) {
            veterancy.setBaseHealth((int) Math.round(m_21133_(Attributes.f_22276_)));
        }
        syncRankData();
        applyRankAttributes();
    }

    private void applyRankAttributes() {
        SpiderRank rank = veterancy.rank();
        applyRankAttribute(Attributes.f_22276_, RANK_HEALTH_ID, rank.healthMultiplier());
        applyRankAttribute(Attributes.f_22281_, RANK_DAMAGE_ID, rank.damageMultiplier());
        applyRankAttribute(Attributes.f_22279_, RANK_SPEED_ID, rank.speedMultiplier());
    }

    private void applyRankAttribute(Attribute attribute, UUID modifierId, double multiplier) {
        AttributeInstance instance = m_21051_(attribute);
        if (instance == null) {
            return;
        }
        // A multiplier of 1.5 gives a MULTIPLY_TOTAL modifier of 0.5. A multiplier of 1.0 gives 0,
        // so no modifier is added and any old one is removed.
        double amount = multiplier - 1d;
        AttributeModifier existing = instance.m_22111_(modifierId);
        if (existing != null) {
            // An identical existing modifier makes the method return early, which keeps the
            // per-tick call cheap. A different one is removed and replaced.
            if (Math.abs(existing.m_22218_() - amount) < 1.0e-6d) {
                return;
            }
            instance.m_22120_(modifierId);
        }
        if (Math.abs(amount) > 1.0e-6d) {
            instance.m_22118_(new AttributeModifier(modifierId, "spider rank", amount,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /** Veterancy data as a standalone tag. */
    public CompoundTag writeVeterancyTag() {
        // Written into a fresh tag, separate from the entity's own save data.
        CompoundTag tag = new CompoundTag();
        veterancy.save(tag);
        return tag;
    }

    public void readVeterancyTag(@Nullable CompoundTag tag) {
        if (tag == null) {
            return;
        }
        // After loading, the synced rank and the modifiers are brought up to date at once rather
        // than on the next tick.
        veterancy.load(tag);
        syncRankData();
        applyRankAttributes();
    }

    /* ---- temporary commands: volatile, never saved to NBT ---- */

    public SpiderTemporaryCommand getTemporaryCommand() {
        if (m_9236_().f_46443_) {
            int ordinal = this.m_20088_().m_135370_(DATA_TASK).intValue();
            return SpiderTemporaryCommand.values()[
                    Math.max(0, Math.min(ordinal, SpiderTemporaryCommand.values().length - 1))];
        }
        return temporaryCommand;
    }

    @Nullable
    public BlockPos getMoveAnchor() {
        // Outside a MOVE_TO command a leftover anchor is never exposed.
        return temporaryCommand == SpiderTemporaryCommand.MOVE_TO ? moveAnchor : null;
    }

    /** Current move command id, or 0 without a MOVE_TO command. */
    public int getMoveCommandId() {
        return temporaryCommand == SpiderTemporaryCommand.MOVE_TO
                ? moveCommandId : 0;
    }

    /** True while farther than 2.5 blocks from the move anchor. */
    public boolean isScoutTravelling() {
        BlockPos anchor = getMoveAnchor();
        // 6.25 is 2.5 squared. The distance is measured to the block's horizontal centre at its
        // lower face.
        return anchor != null && m_20275_(anchor.m_123341_() + 0.5,
                anchor.m_123342_(), anchor.m_123343_() + 0.5) > 6.25;
    }

    /**
     * On the client this follows the synced task; on the server it is
     * true while the spider is still travelling to its move anchor.
     */
    @Override
    public boolean isMovingToPost() {
        // The client has no move anchor, so it treats any synced MOVE_TO task as travelling.
        return m_9236_().f_46443_
                ? getTemporaryCommand() == SpiderTemporaryCommand.MOVE_TO
                : isScoutTravelling();
    }

    @Override
    public void setMoveTo(BlockPos navigationTarget, int commandId) {
        this.rallying = false;
        // Clears the forced target, stops navigation and drops the current target before recording
        // the new anchor, so the old path and fight do not carry over.
        m_6703_(null);
        clearForcedTarget();
        m_21573_().m_26573_();
        m_6710_(null);
        temporaryCommand = SpiderTemporaryCommand.MOVE_TO;
        moveAnchor = navigationTarget.m_7949_();
        moveCommandId = commandId;
        // A new command re-arms the one-time arrival report.
        moveArrivalReported = false;
    }

    @Override
    public void clearTemporaryCommand() {
        // Also drops the forced target. The current target is cleared only if it fails m_6084_.
        forcedTarget = null;
        temporaryCommand = SpiderTemporaryCommand.NONE;
        moveAnchor = null;
        moveCommandId = 0;
        moveArrivalReported = false;
        if (m_5448_() != null && !m_5448_().m_6084_()) {
            m_6710_(null);
        }
    }

    /** Notifies the connected Queen exactly once for the current MOVE_TO command. */
    public void reportMoveArrival() {
        if (moveArrivalReported
                || temporaryCommand != SpiderTemporaryCommand.MOVE_TO) {
            return;
        }
        moveArrivalReported = true;
        // Sent only to a ServerPlayer owner whose f_8906_ is set; the flag is set either way, so
        // no retry follows.
        if (getOwnerPlayer() instanceof ServerPlayer owner
                && owner.f_8906_ != null) {
            HungryCraftNetwork
                    .sendToPlayer(
                            S2CQueenScepterPacket
                                    .arrived(moveCommandId), owner);
        }
    }

    @Override
    @Nullable
    public LivingEntity getForcedTarget() {
        // Re-validated on each read, so a target that became invalid reads as null before the tick
        // clears it.
        return SpiderMinionTargeting.isAttackable(this, forcedTarget) ? forcedTarget : null;
    }

    @Override
    public void setForcedTarget(@Nullable LivingEntity target) {
        this.rallying = false;
        // An invalid target leaves the temporary command unchanged and stores null. A valid one
        // replaces any MOVE_TO and its anchor.
        LivingEntity valid = SpiderMinionTargeting.isAttackable(this, target) ? target : null;
        if (valid != null) {
            temporaryCommand = SpiderTemporaryCommand.FORCED_ATTACK;
            moveAnchor = null;
            moveCommandId = 0;
            moveArrivalReported = false;
            m_21573_().m_26573_();
        }
        forcedTarget = valid;
    }

    public void clearForcedTarget() {
        forcedTarget = null;
        // Only a fight command is reset, so a MOVE_TO survives clearing the forced target.
        if (temporaryCommand.isFight()) {
            temporaryCommand = SpiderTemporaryCommand.NONE;
        }
        if (m_5448_() != null && !m_5448_().m_6084_()) {
            m_6710_(null);
        }
    }

    /** Brood minions never despawn and cannot be leashed. */
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    protected boolean m_8028_() {
        return false;
    }

    public boolean m_6935_(Player player) {
        return false;
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Food is handled before collection, and only when the player owns the spider.
        int food = BroodFood.nutritionOf(stack, this);
        if (food > 0 && isOwnedBy(player)) {
            return feedFrom(player, stack, food);
        }
        if (hand == InteractionHand.MAIN_HAND && stack.m_41619_()) {
            // The client reports success at once; the server decides.
            if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
            if (!canBeCollectedBy(player)) {
                player.m_5661_(Component.m_237115_(
                        "message.spiderqueen_hungrycraft.not_my_spider"), true);
                return InteractionResult.PASS;
            }
            ItemStack carrier = SpiderCarrierItem.of(this);
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_12432_, SoundSource.NEUTRAL, 0.8f, 1.4f);
            // The entity is removed before the carrier is given. If m_36054_ returns false, the
            // carrier is dropped with m_36176_ instead.
            m_146870_();
            if (!player.m_150109_().m_36054_(carrier)) {
                player.m_36176_(carrier, false);
            }
            return InteractionResult.CONSUME;
        }
        return super.m_6071_(player, hand);
    }

    private InteractionResult feedFrom(Player player, ItemStack stack, int food) {
        if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
        // At full health nothing is eaten, yet SUCCESS is returned.
        if (m_21223_() >= m_21233_()) {
            if (player instanceof ServerPlayer sp) {
                sp.m_5661_(Component.m_237115_(
                        "message.spiderqueen_hungrycraft.brood_not_hungry"), true);
            }
            return InteractionResult.SUCCESS;
        }
        m_5634_(food);
        // The item is used up unless player.m_150110_().f_35937_ is set.
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11912_, SoundSource.NEUTRAL, 0.8f, 1.2f);
        if (m_9236_() instanceof ServerLevel sl) {
            // Three particles appear at 70% of m_20206_() above the spider's position.
            sl.m_8767_(ParticleTypes.f_123750_,
                    m_20185_(), m_20186_() + m_20206_() * 0.7, m_20189_(),
                    3, 0.3, 0.2, 0.3, 0.0);
        }
        return InteractionResult.CONSUME;
    }

    /** Hooks for subclasses to write and read carried gear. Base = no-op. */
    public void writeCarriedGear(CompoundTag out) {}

    public void readCarriedGear(CompoundTag in) {}

    @Override
    public void m_7380_(CompoundTag tag) {
        // Veterancy is written into the same tag as the entity data, so its keys share that
        // namespace.
        super.m_7380_(tag);
        if (owner != null) {
            tag.m_128362_(KEY_OWNER, owner);
        }
        tag.m_128359_(KEY_ORDER, orderMode.id());
        if (orderAnchor != null) {
            tag.m_128356_(KEY_ANCHOR, orderAnchor.m_121878_());
        }
        if (orderAnchorDimension != null) {
            tag.m_128359_(KEY_ANCHOR_DIMENSION, orderAnchorDimension.m_135782_().toString());
        }
        if (abilityCooldownTicks > 0) {
            tag.m_128405_(KEY_ABILITY_COOLDOWN, abilityCooldownTicks);
        }
        veterancy.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_(KEY_OWNER)) {
            // Without a stored owner the field keeps its current value.
            owner = tag.m_128342_(KEY_OWNER);
        }
        // A missing order key passes null to SpiderOrderMode.byId.
        orderMode = SpiderOrderMode.byId(
                tag.m_128441_(KEY_ORDER) ? tag.m_128461_(KEY_ORDER) : null);
        orderAnchor = tag.m_128441_(KEY_ANCHOR) ? BlockPos.m_122022_(tag.m_128454_(KEY_ANCHOR)) : null;
        orderAnchorDimension = tag.m_128441_(KEY_ANCHOR_DIMENSION)
                ? dimensionOf(tag.m_128461_(KEY_ANCHOR_DIMENSION)) : null;
        // The synced end time is rebuilt on the next tick, when the countdown finds the entry
        // still at 0.
        abilityCooldownTicks = Math.max(0, tag.m_128451_(KEY_ABILITY_COOLDOWN));
        veterancy.load(tag);
        applyRankAttributes();
        syncRankData();
        // Temporary commands are never saved, so a loaded spider starts with none.
        forcedTarget = null;
        temporaryCommand = SpiderTemporaryCommand.NONE;
        moveAnchor = null;
        moveCommandId = 0;
        moveArrivalReported = false;
    }

    @Nullable
    private static ResourceKey<Level> dimensionOf(String id) {
        // If parsing yields null, no dimension is stored, and getOrderAnchor then returns null.
        ResourceLocation location = ResourceLocation.m_135820_(id);
        return location == null ? null
                : ResourceKey.m_135785_(Registries.f_256858_, location);
    }
}
