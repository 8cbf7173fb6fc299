/*
 * Runs a tamable, rideable dragon whose shared state lives in synced data slots seeded in m_8097_,
 * so server and client read the same stage, flight flags, breath stance, head angles, bite
 * progress and landing blend. Owner commands pass through acceptCommand, which bumps
 * commandVersion and clears the previous order; flyTo and landTo then act only for the current
 * version, and travelAirborne steers toward that target while the ground move control handles
 * walking. The update override drives growth, rider checks, body-yaw syncing, landing progress,
 * contract expiry, bite and aim timers, the idle glance and the placement of the six part
 * hitboxes. Breath and aim work as leases that callers must renew every few ticks through
 * pumpBreath or aimAt, or tickAim drops them and eases the head back. Saving writes growth, flags,
 * owner, contract and temporary orders; loading sets loadingGrowth so setStage does not apply
 * growth before the record is read.
 */
package fensator.soulfire;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.fluids.FluidType;

import fensator.FensaTor;
import fensator.brood.SpiderOrderMode;
import fensator.brood.SpiderRank;
import fensator.diagnostics.SoulfireDiagnostics;
import fensator.faction.QueenOwnedEntity;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CQueenScepterPacket;
import fensator.soulfire.goal.SoulfireCommandGoal;
import fensator.soulfire.goal.SoulfireFreeAttackGoal;
import fensator.stomach.StomachPardon;

/** The soulfire dragon: a tamable, rideable multipart animal that walks, flies,
 *  bites and breathes on command. */
public class SoulfireDragonEntity extends TamableAnimal implements QueenOwnedEntity {

    /**
     * Origins are saved by name in m_7380_ and synced by ordinal, so renaming a constant makes
     * older saves load through byName's fallback.
     */
    public enum Origin { FIRE, ICE, LIGHTNING;
        /**
         * Matches case-insensitively, so "ice" gives ICE; null or any name that matches no
         * constant gives FIRE.
         */
        public static Origin byName(@Nullable String name) {
            if (name != null) {
                for (Origin o : values()) if (o.name().equalsIgnoreCase(name)) return o;
            }
            return FIRE;
        }
    }

    /** What the body is doing right now. Grounded walking is legal only in
     *  {@link #GROUNDED}/{@link #WALKING}; the other states fly. */
    public enum MoveState { GROUNDED, WALKING, FLYING, LANDING, HOVERING }

    /** How the dragon is breathing: not at all, on the ground, or in the air. */
    public enum BreathStance {
        /**
         * The air flag is the only data: isGround is true for GROUND_STILL and GROUND_WALK, isAir
         * for the two AIR stances, and NONE is neither, so isBreathing is simply "not NONE".
         */
        NONE(false),
        GROUND_STILL(false),
        GROUND_WALK(false),
        AIR_HOVER(true),
        AIR_FLIGHT(true);

        private final boolean air;

        BreathStance(boolean air) {
            this.air = air;
        }

        public boolean isAir() { return air; }

        public boolean isGround() { return this != NONE && !air; }

        public boolean isBreathing() { return this != NONE; }
    }

    /**
     * Each accessor below is registered against this class and gets its starting value in m_8097_;
     * the getters read the slot, and the server-side setters write it so clients follow.
     */
    private static final EntityDataAccessor<Integer> DATA_ORIGIN =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STAGE =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_FLYING =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_HOVERING =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_SITTING =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Holds a SpiderOrderMode ordinal; m_7378_ clamps the saved value into the enum's range before
     * writing it here.
     */
    private static final EntityDataAccessor<Integer> DATA_ORDER =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_BREATHING =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135035_);
    /** The breath stance, synced so every client renders the same stance. */
    private static final EntityDataAccessor<Integer> DATA_BREATH_STANCE =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Head yaw relative to the body, wrapped to degrees, written by syncHeadRotation and read by
     * updateSoulfireParts to swing the head part around the body.
     */
    private static final EntityDataAccessor<Float> DATA_HEAD_YAW =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HEAD_PITCH =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135029_);
    /**
     * -1 while no bite runs, otherwise the elapsed bite ticks; isBiting and biteProgress read only
     * this slot, so clients see bites without the server-only biteTicks field.
     */
    private static final EntityDataAccessor<Integer> DATA_BITE_TICKS =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135028_);

    /** The body's yaw as the server sees it; the client eases its displayed
     *  body yaw toward this value. */
    private static final EntityDataAccessor<Float> DATA_BODY_YAW =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135029_);
    /** Synced bank angle, degrees. */
    private static final EntityDataAccessor<Float> DATA_AIR_BANK =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135029_);
    /** Rider control bits: bit 0 = rise, bit 1 = descend. */
    private static final EntityDataAccessor<Byte> DATA_RIDER_CONTROL =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135027_);
    /**
     * Per-dragon rider state handed out through riderState(); this class only creates it and hands
     * it to SoulfireRiderController.
     */
    private final SoulfireRiderController.State riderState = new SoulfireRiderController.State();
    /** Whether the dragon is landing; {@link #DATA_LANDING_BLEND} is the 0..0.96
     *  progress of the descent toward the landing spot. */
    private static final EntityDataAccessor<Boolean> DATA_LANDING =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_LANDING_BLEND =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135029_);

    // ---- flight dynamics tuning -------------------------------------------
    /** Max turn per tick in the air. */
    private static final float MAX_AIR_TURN_DEGREES = 8.0F;
    /** Horizontal acceleration per tick toward the cruise speed. */
    private static final double MAX_AIR_ACCEL = 0.06;
    /** Horizontal deceleration per tick. */
    private static final double MAX_AIR_DECEL = 0.35;
    /** Speed cap while still turning sharply. */
    private static final double TURN_CRAWL = 0.18;
    private static final double AIR_ARRIVAL_DECEL = 0.12;
    /** Climb acceleration per tick (upward). */
    private static final double MAX_CLIMB_ACCEL = 0.05;
    /** Climb deceleration per tick (downward). */
    private static final double MAX_CLIMB_DECEL = 0.08;

    /**
     * tickBite ends the bite when its counter reaches this, and biteProgress divides by it, so
     * tick 9 shows 0.5.
     */
    public static final int BITE_TICKS = 18;
    /** Tick of the bite on which the jaws close and deal damage. */
    public static final int BITE_HIT_TICK = 9;

    /**
     * Cruise speed in blocks per tick for travelAirborne, and also the flying-speed attribute base
     * in createAttributes.
     */
    public static final double FLY_SPEED = 0.55;
    /** Grounded travel speed. */
    public static final double WALK_SPEED = 0.28;
    public static final double FLY_DISTANCE = 15.0;
    public static final double MAX_CLIMB = 0.35;
    public static final double ARRIVE_DISTANCE = 3.0;
    public static final double MELEE_REACH = 5.0;
    public static final double BREATH_RANGE = 24.0;
    public static final double HOVER_HEIGHT = 15.0;
    public static final int SKY_HEIGHT = 25;

    /**
     * Kept alongside the tamable owner set through m_21816_ whenever a contract begins, becomes
     * permanent or a save loads.
     */
    @Nullable private UUID ownerUuid;
    /** Game time the contract ends; 0 = no contract. */
    private long expiresAt;
    /** The growth/evolution record. */
    @Nullable final SoulfireGrowth growth = new SoulfireGrowth();
    /** True while {@link #m_7378_} restores a save, so {@link #setStage} does not
     *  apply growth mid-load. */
    private boolean loadingGrowth;
    /** The growth rank as a synced int. */
    private static final EntityDataAccessor<Integer> DATA_GROWTH_RANK =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The bone tag saved under OriginalBone; together with originalBoneUuid it must be present for
     * m_6667_ to call SoulfireRising.onDeath.
     */
    private CompoundTag originalBone;
    @Nullable private UUID originalBoneUuid;
    /** Cached permanent contract; resolved lazily by {@link #permanent()}. */
    @Nullable private SoulfirePermanentContract permanentContract;
    /** Bumped by every accepted command so stale orders can be told apart. */
    private int commandVersion;
    /**
     * Centre of the block named by the last move order; with forcedTargetUuid and breathTarget it
     * makes up the temporary command that refreshInspectTask summarises.
     */
    @Nullable private Vec3 moveTarget;
    /**
     * The id supplied with the move order, sent back unchanged in the arrival packet.
     */
    private int moveCommandId;
    /**
     * Makes reportMoveArrival send once per move order; acceptCommand and clearTemporaryCommand
     * clear it.
     */
    private boolean moveArrivalReported;
    /**
     * Resolved on each getForcedTarget call, so a victim that has died or is not loaded reads as
     * null while the UUID itself is kept and saved.
     */
    @Nullable private UUID forcedTargetUuid;
    @Nullable private Vec3 breathTarget;
    /**
     * Counter advanced and reset by callers; every accepted command, breath order and breath stop
     * resets it to 0.
     */
    private int breathTicks;

    /**
     * Stored as an ordinal in DATA_GROWTH_RANK and turned back into a rank through
     * SpiderRank.byId, so clients read the same rank the server set.
     */
    public SpiderRank getRank() { return SpiderRank.byId(f_19804_.m_135370_(DATA_GROWTH_RANK)); }
    void syncGrowthRank(SpiderRank rank) { f_19804_.m_135381_(DATA_GROWTH_RANK, rank.ordinal()); }

    /** Feeds kill experience into the growth record. */
    public void addKillExperience(int xp) { growth.kill(this, xp); }
    /** The breath damage as scaled by the dragon's growth. */
    public float getBreathDamage() { return growth.breathDamage(this); }

    /**
     * Tick of the last breathing stance set on the server; -1000 starts it long expired. tickAim
     * stops the breath once f_19797_ is more than BREATH_LEASE_TICKS past it: renewed at 100,
     * still breathing at 104, cut at 105.
     */
    private int breathLease = -1000;
    /** The world point the head points at; null when no aim is held. */
    @Nullable private Vec3 aimPoint;
    /**
     * Tick of the last aimAt; -1000 means lapsed. An aim renewed at tick 50 keeps isAiming true
     * through tick 53 and lapses at 54.
     */
    private int aimLease = -1000;
    /**
     * Absolute head yaw and pitch as turned so far; turnHeadTowards steps them toward the wanted
     * angles, and a fresh aim seeds them from the head's current pose so the turn starts where the
     * head is.
     */
    private float aimYaw;
    private float aimPitch;
    /** Ease-back window after the aim lapses, so the neck doesn't snap back
     *  to straight ahead. */
    private boolean returning;
    /**
     * Tick after which the ease-back stops; endAim sets it AIM_RETURN_TICKS ahead, so an aim ended
     * at tick 100 eases back through tick 140.
     */
    private int returnUntil;
    /**
     * Consecutive server updates on and off the ground; each one resets the other, and
     * airborneTicks feeds the grace in canHoldGroundStance.
     */
    private int groundedTicks;
    private int airborneTicks;
    /**
     * With airborneTicks at 12 a held ground stance is still legal, at 13 it is not.
     */
    public static final int GROUND_STANCE_GRACE = 12;
    /** How far the head may turn off the body before the body has to follow. */
    public static final float MAX_AIM_YAW = 55.0F;
    /**
     * Pitch limit in both directions, and also the pitch used when the aim point is straight above
     * or below the eyes.
     */
    public static final float MAX_AIM_PITCH = 45.0F;
    /** Head turn rates, degrees per tick. */
    private static final float AIM_YAW_SPEED = 6.0F;
    private static final float AIM_PITCH_SPEED = 5.0F;
    /** Max body turn per tick while walking and breathing. */
    private static final float BREATH_WALK_TURN_SPEED = 12.0F;
    /** Body turn per tick while breathing on the ground with the target
     *  outside the neck's reach. */
    private static final float GROUND_BODY_TURN = 4.0F;
    /** Ticks an aim or breath stays alive without being renewed. */
    private static final int AIM_LEASE = 3;
    private static final int BREATH_LEASE_TICKS = 4;
    /**
     * Length of the head's ease-back after an aim ends, in ticks.
     */
    private static final int AIM_RETURN_TICKS = 40;

    /** The post the dragon holds; null = following the owner. */
    @Nullable private BlockPos anchor;
    /** Steering waypoint chosen by flight avoidance; not a command. */
    private @Nullable Vec3 detourWaypoint;
    /**
     * Copied from flightAvoidance.age() on each airborne step; stopFlight resets it to 0.
     */
    private int detourTicks;

    public int groundedTicks() {
        return groundedTicks;
    }

    public int airborneTicks() {
        return airborneTicks;
    }

    /** A ground stance is legal while on the ground, or briefly off it while a
     *  ground breath stance is already held. */
    public boolean canHoldGroundStance() {
        // Any flying state rules out a ground stance, whatever the grace counter says.
        if (isLanding() || isFlying() || isHovering()) {
            return false;
        }
        return m_20096_() || (breathStance().isGround()
            && airborneTicks <= GROUND_STANCE_GRACE);
    }

    /**
     * An out-of-range ordinal reads as NONE rather than throwing.
     */
    public BreathStance breathStance() {
        int raw = f_19804_.m_135370_(DATA_BREATH_STANCE);
        return raw >= 0 && raw < BreathStance.values().length
            ? BreathStance.values()[raw] : BreathStance.NONE;
    }

    /** Sets the synced stance. On the server a ground stance is refused while
     *  the body is flying, hovering or landing; a breathing stance renews the
     *  breath lease. */
    public void setBreathStance(BreathStance requested) {
        // The client writes the stance without checks or lease, since the lease and the refusal
        // are kept only on the server.
        if (m_9236_().f_46443_) {
            f_19804_.m_135381_(DATA_BREATH_STANCE, requested.ordinal());
            f_19804_.m_135381_(DATA_BREATHING, requested.isBreathing());
            return;
        }
        // The server refuses here rather than changing flight, so callers must pick a stance from
        // the body's state, as stanceItIsReallyIn does.
        if (requested.isGround()
            && (isFlying() || isHovering() || isLanding())) {
            FensaTor.LOGGER.error(
                "[Soulfire8B] STANCE_REFUSED a ground breath stance on an airborne animal: {} flying={} hovering={} landing={} - the stance follows the flight, never the other way round",
                requested, isFlying(), isHovering(), isLanding());
            return;
        }
        f_19804_.m_135381_(DATA_BREATH_STANCE, requested.ordinal());
        f_19804_.m_135381_(DATA_BREATHING, requested.isBreathing());
        // Only a breathing stance renews the lease; setting NONE leaves breathLease as it was.
        if (requested.isBreathing()) breathLease = f_19797_;
    }

    /** Per-tick pump: sets the stance and renews the aim together. */
    public void pumpBreath(BreathStance stance, Vec3 worldPoint) {
        setBreathStance(stance);
        aimAt(worldPoint);
    }

    /** Keeps the current breathing stance, or picks the one matching the body. */
    public void pumpBreath(Vec3 worldPoint) {
        // A stance already breathing is kept as it is; otherwise the stance comes from the body's
        // current movement.
        pumpBreath(breathStance().isBreathing() ? breathStance() : stanceItIsReallyIn(), worldPoint);
    }

    public boolean isBreathingFire() { return breathStance().isBreathing(); }

    /** Server-only: points the head at a world target and renews the aim lease. */
    public void aimAt(@Nullable Vec3 worldPoint) {
        // A null point is ignored instead of clearing the aim, so a caller with no target simply
        // lets the lease run out.
        if (m_9236_().f_46443_ || worldPoint == null) return;
        // Checked before aimPoint is overwritten: only an aim that had already lapsed reseeds
        // aimYaw and aimPitch.
        boolean fresh = !isAiming();
        aimPoint = worldPoint;
        aimLease = f_19797_;
        if (fresh) {
            aimYaw = m_6080_();
            aimPitch = m_146909_();
        }
        // A renewed aim cancels any ease-back still running.
        returning = false;
    }

    public void stopAiming() {
        aimPoint = null;
        aimLease = -1000;
        returning = false;
    }

    public boolean isAiming() { return aimPoint != null && f_19797_ - aimLease <= AIM_LEASE; }
    @Nullable public Vec3 getAimPoint() { return aimPoint; }

    /**
     * Keeps its own steering state between steps; stopFlight resets it so each new flight starts
     * without an old detour.
     */
    private final SoulfireFlightAvoidance flightAvoidance =
        new SoulfireFlightAvoidance();

    /** The commanded flight destination, valid only for {@link #flightVersion}. */
    @Nullable private Vec3 flightTarget;
    /**
     * -1 after stopFlight; isFlightActive and travelAirborne ignore flightTarget unless this
     * equals commandVersion, so any newer command retires an older flight without touching it.
     */
    private int flightVersion = -1;
    /**
     * Server-side landing flag; setLandingFlag mirrors it into DATA_LANDING, which isLanding reads
     * on clients.
     */
    private boolean landing;
    /**
     * Landing updates counted in the update override; past 180 the landing is given up and the
     * dragon hovers.
     */
    private int landingTicks;

    /**
     * Array order sets the part ids in setPartIds: head gets body id + 1, then neck, body, left
     * wing, right wing and tail up to + 6.
     */
    private SoulfireDragonPart[] dragonParts;
    private SoulfireDragonPart headPart, neckPart, bodyPart,
        leftWingPart, rightWingPart, tailPart;

    /**
     * The controls are replaced and the parts built in the constructor, so getParts, setPartIds
     * and the move and look controls are in place before any update runs.
     */
    public SoulfireDragonEntity(EntityType<? extends SoulfireDragonEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.f_21342_ = new SoulfireMoveControl(this);
        this.f_21365_ = new SoulfireLookControl(this);
        initSoulfireParts();
    }

    /** Look control that yields to a rider and eases the pitch back to level
     *  when nothing is being looked at or aimed. */
    private static final class SoulfireLookControl extends LookControl {
        private final SoulfireDragonEntity dragon;
        private SoulfireLookControl(SoulfireDragonEntity dragon) {
            super(dragon);
            this.dragon = dragon;
        }
        @Override protected boolean m_8106_() { return false; }
        /**
         * With a driver aboard nothing runs, keeping the rider's angles. Otherwise, after the
         * usual update, when m_186069_ is false and no aim is alive the pitch steps toward 0 by at
         * most 10 degrees per call.
         */
        @Override public void m_8128_() {
            if (dragon.isRiderControlled()) return;
            super.m_8128_();
            if (!this.m_186069_() && !dragon.isAiming()) {
                dragon.m_146926_(this.m_24956_(
                    dragon.m_146909_(), 0.0F, 10.0F));
            }
        }
    }

    /** Move control that only drives grounded movement; while breathing the
     *  body turns at most {@link #BREATH_WALK_TURN_SPEED} per tick. */
    private static final class SoulfireMoveControl extends MoveControl {
        private final SoulfireDragonEntity dragon;
        private SoulfireMoveControl(SoulfireDragonEntity dragon) {
            super(dragon);
            this.dragon = dragon;
        }
        /**
         * With a driver or any flying state the control does nothing; flight is steered by
         * travelAirborne and riding by the rider controller.
         */
        @Override
        public void m_8126_() {
            if (dragon.isRiderControlled()) {
                return;
            }
            if (dragon.isFlying() || dragon.isHovering() || dragon.isLanding()) return;
            // The yaw is read before the base update so the turn it made can be measured; if it
            // turned 30 degrees while breathing, the yaw is reset to before + 12.
            float before = dragon.m_146908_();
            super.m_8126_();
            if (dragon.isBreathing()) {
                float turned = Mth.m_14177_(dragon.m_146908_() - before);
                if (Math.abs(turned) > BREATH_WALK_TURN_SPEED) {
                    dragon.m_146922_(before + Mth.m_14036_(
                        turned, -BREATH_WALK_TURN_SPEED, BREATH_WALK_TURN_SPEED));
                }
            }
        }
    }

    /**
     * Movement speed starts at WALK_SPEED and flying speed at FLY_SPEED; the other values are
     * fixed base stats.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 160.0)
            .m_22268_(Attributes.f_22284_, 12.0)
            .m_22268_(Attributes.f_22279_, WALK_SPEED)
            .m_22268_(Attributes.f_22281_, 10.0)
            .m_22268_(Attributes.f_22280_, FLY_SPEED)
            .m_22268_(Attributes.f_22277_, 48.0)
            .m_22268_(Attributes.f_22278_, 0.6);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_ORIGIN, Origin.FIRE.ordinal());
        // Stage starts at 4, the same stage m_7378_ uses for a save whose Stage is 0, giving a
        // soul scale of 1.0 and a model scale of 4.5.
        f_19804_.m_135372_(DATA_STAGE, 4);
        f_19804_.m_135372_(DATA_FLYING, false);
        f_19804_.m_135372_(DATA_HOVERING, false);
        f_19804_.m_135372_(DATA_SITTING, false);
        f_19804_.m_135372_(DATA_ORDER, SpiderOrderMode.FOLLOW.ordinal());
        f_19804_.m_135372_(DATA_BREATHING, false);
        f_19804_.m_135372_(DATA_BREATH_STANCE, BreathStance.NONE.ordinal());
        f_19804_.m_135372_(DATA_HEAD_YAW, 0.0F);
        f_19804_.m_135372_(DATA_HEAD_PITCH, 0.0F);
        // -1 here means no bite is running.
        f_19804_.m_135372_(DATA_BITE_TICKS, -1);
        f_19804_.m_135372_(DATA_BODY_YAW, 0.0F);
        f_19804_.m_135372_(DATA_AIR_BANK, 0.0F);
        f_19804_.m_135372_(DATA_RIDER_CONTROL, (byte) 0);
        f_19804_.m_135372_(DATA_LANDING, false);
        f_19804_.m_135372_(DATA_LANDING_BLEND, 0.0F);
        f_19804_.m_135372_(DATA_INSPECT_TASK, 0);
        f_19804_.m_135372_(DATA_GROWTH_RANK, 0);
    }

    /**
     * InspectTask ordinal for clients; only refreshInspectTask writes it, and only on the server.
     */
    private static final EntityDataAccessor<Integer> DATA_INSPECT_TASK =
        SynchedEntityData.m_135353_(SoulfireDragonEntity.class, EntityDataSerializers.f_135028_);
    private static final int GLANCE_PERIOD = 140;   // 7s between glances
    private static final int GLANCE_LENGTH = 50;    // a ~2.5s turn-and-look
    private static final double GLANCE_RANGE = 32;

    /** The temporary command the dragon is currently carrying out. */
    public enum InspectTask { NONE, MOVE, ATTACK, BOMBARD }

    /**
     * An out-of-range ordinal reads as NONE.
     */
    public InspectTask getInspectTask() {
        int raw = f_19804_.m_135370_(DATA_INSPECT_TASK);
        return raw >= 0 && raw < InspectTask.values().length ? InspectTask.values()[raw] : InspectTask.NONE;
    }

    /** Syncs the inspect task from the temporary command fields. */
    private void refreshInspectTask() {
        if (m_9236_().f_46443_) return;
        // Breath outranks attack, which outranks move: a save holding both a move target and a
        // forced target shows ATTACK. Commands clear the other fields through acceptCommand, so
        // normally only one is set.
        InspectTask task = breathTarget != null ? InspectTask.BOMBARD
            : forcedTargetUuid != null ? InspectTask.ATTACK
            : moveTarget != null ? InspectTask.MOVE : InspectTask.NONE;
        f_19804_.m_135381_(DATA_INSPECT_TASK, task.ordinal());
    }

    @Override
    protected void m_8099_() {
        // The float goal at priority 0 outranks the command goal at 2; the free-attack goal sits
        // at 3 in the second selector, f_21346_.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new SoulfireCommandGoal(this));
        this.f_21346_.m_25352_(3, new SoulfireFreeAttackGoal(this));
    }

    // === Origin + Stage ===

    public Origin getOrigin() {
        // The synced ordinal is used as an index directly; setOrigin writes only ordinals of
        // existing constants.
        return Origin.values()[this.f_19804_.m_135370_(DATA_ORIGIN)];
    }

    public void setOrigin(Origin origin) {
        this.f_19804_.m_135381_(DATA_ORIGIN, origin.ordinal());
    }

    public int getStage() {
        return this.f_19804_.m_135370_(DATA_STAGE);
    }

    public void setStage(int stage) {
        // The stage is clamped to 1..5, so 7 becomes 5 and 0 becomes 1; parts are resized before
        // growth is applied.
        f_19804_.m_135381_(DATA_STAGE, Math.max(1, Math.min(5, stage)));
        resizeSoulfireParts();
        // Server only, and never while a save is being restored.
        if (!this.m_9236_().f_46443_ && !loadingGrowth && growth != null) growth.apply(this);
    }

    /**
     * When DATA_STAGE changes, including when a client receives it, the parts are resized;
     * dragonParts is null until the constructor builds them, so changes reported earlier are
     * skipped.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_STAGE.equals(key) && dragonParts != null) {
            resizeSoulfireParts();
        }
    }

    /** Part-size scale per stage. */
    public float getSoulScale() {
        // Stage 5, or any stage outside 1..4, gives 1.3333.
        return switch (getStage()) {
            case 1 -> 0.20F;
            case 2 -> 0.40F;
            case 3 -> 0.6667F;
            case 4 -> 1.0F;
            default -> 1.3333F;
        };
    }

    /**
     * Each part gets its name and base width and height, then is scaled, placed around the body,
     * and given ids after the body's current id.
     */
    private void initSoulfireParts() {
        headPart = new SoulfireDragonPart(this, "head", 1.70F, 1.20F);
        neckPart = new SoulfireDragonPart(this, "neck", 1.30F, 1.10F);
        bodyPart = new SoulfireDragonPart(this, "body", 4.00F, 2.80F);
        leftWingPart = new SoulfireDragonPart(this, "left_wing", 5.50F, 1.20F);
        rightWingPart = new SoulfireDragonPart(this, "right_wing", 5.50F, 1.20F);
        tailPart = new SoulfireDragonPart(this, "tail", 3.40F, 1.20F);
        dragonParts = new SoulfireDragonPart[] {
            headPart, neckPart, bodyPart, leftWingPart, rightWingPart, tailPart
        };
        resizeSoulfireParts();
        updateSoulfireParts();
        setPartIds(this.m_19879_());
    }

    private void resizeSoulfireParts() {
        if (dragonParts == null) return;
        // Every part shares the one soul scale of the current stage.
        float soul = getSoulScale();
        for (SoulfireDragonPart part : dragonParts) part.resize(soul);
    }

    @Override
    public void m_20234_(int id) {
        // The parts are renumbered whenever the body's id is set, so they stay directly after it.
        super.m_20234_(id);
        setPartIds(id);
    }

    /** Parts take the ids directly after the body's. */
    private void setPartIds(int baseId) {
        if (dragonParts == null) return;
        for (int i = 0; i < dragonParts.length; i++) {
            dragonParts[i].m_20234_(baseId + i + 1);
        }
    }

    @Override
    public boolean isMultipartEntity() { return true; }

    @Override
    public PartEntity<?>[] getParts() { return dragonParts; }

    /**
     * Places every part around the body from the displayed body yaw. At stage 4 the model scale is
     * 4.5: the neck sits 4.77 ahead and 3.015 up, the tail 7.065 behind and 1.62 up, each wing
     * 6.39 to its side and 3.105 up, and the head 7.24 ahead along its own yaw and 3.105 up.
     */
    void updateSoulfireParts() {
        if (dragonParts == null) return;
        double soul = getSoulScale();
        double model = stageScale();
        double yaw = Math.toRadians(f_20883_);
        // fwd points along the body yaw, (0, 0, 1) at yaw 0; side is fwd turned a quarter turn,
        // (1, 0, 0) at yaw 0, and the wings sit at minus and plus side.
        Vec3 fwd = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 side = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
        Vec3 origin = m_20182_();
        // The body part never sits lower than 0.39 of the model scale, even when the entity's own
        // height is smaller.
        positionPart(bodyPart, origin.m_82520_(0.0,
            Math.max(m_20206_() * 0.52, model * 0.39), 0.0));
        positionPart(neckPart, origin.m_82549_(fwd.m_82490_(model * 1.06))
            .m_82520_(0.0, model * 0.67, 0.0));
        // The head follows the synced head yaw, not just the body.
        double headYaw = Math.toRadians(f_20883_ + syncedHeadYaw());
        Vec3 head = new Vec3(-Math.sin(headYaw), 0.0, Math.cos(headYaw));
        positionPart(headPart, origin.m_82549_(head.m_82490_(
            model * 1.72 - soul * 0.5)).m_82520_(
            0.0, model * 0.79 - soul * 0.45, 0.0));
        positionPart(tailPart, origin.m_82546_(fwd.m_82490_(model * 1.57))
            .m_82520_(0.0, model * 0.36, 0.0));
        positionPart(leftWingPart, origin.m_82546_(fwd.m_82490_(model * 0.12))
            .m_82549_(side.m_82490_(-model * 1.42))
            .m_82520_(0.0, model * 0.69, 0.0));
        positionPart(rightWingPart, origin.m_82546_(fwd.m_82490_(model * 0.12))
            .m_82549_(side.m_82490_(model * 1.42))
            .m_82520_(0.0, model * 0.69, 0.0));
    }

    /** Places a part so that its box is centred on the given point. */
    private void positionPart(SoulfireDragonPart part, Vec3 centreOnGround) {
        // Half the part's height is taken off the y so the given point ends up at the box's
        // vertical middle, with the position at the box's bottom.
        part.m_6034_(centreOnGround.f_82479_, centreOnGround.f_82480_
            - part.m_20206_() * 0.5, centreOnGround.f_82481_);
    }

    /** The body box followed by every part box, built fresh on each call. */
    public List<AABB> occupancyBoxes() {
        // Builds the parts on demand if they are missing, so callers always get the body box plus
        // six part boxes, seven in all.
        if (dragonParts == null) initSoulfireParts();
        List<AABB> boxes = new ArrayList<>(7);
        boxes.add(m_20191_());
        if (dragonParts != null) {
            for (SoulfireDragonPart part : dragonParts) boxes.add(part.m_20191_());
        }
        return boxes;
    }

    /** The smallest box enclosing {@link #occupancyBoxes()}. */
    public AABB occupancyEnvelope() {
        // The body box is read first; each part box is then merged into it with m_82367_.
        AABB envelope = m_20191_();
        if (dragonParts == null) initSoulfireParts();
        if (dragonParts != null) {
            for (SoulfireDragonPart part : dragonParts) envelope = envelope.m_82367_(part.m_20191_());
        }
        return envelope;
    }

    /** Warns about parts the server level cannot find by id. */
    private void verifyPartIndex() {
        // Runs on the server only; for each part the level is asked to resolve the part's id, and
        // a miss or a different object is logged.
        if (!(m_9236_() instanceof ServerLevel level) || dragonParts == null) return;
        for (SoulfireDragonPart part : dragonParts) {
            if (level.m_143317_(part.m_19879_()) != part) {
                FensaTor.LOGGER.warn(
                    "[Soulfire7I] PART_INDEX_MISSING dragon={} bodyId={} part={} id={}",
                    m_20148_(), m_19879_(), part.getPartName(), part.m_19879_());
            }
        }
    }

    /** Box grown to the wingspan of the current stage. */
    @Override
    public AABB m_6921_() {
        // At stage 4 (scale 4.5) the box grows by 14.175 sideways and 8.1 up and down; at stage 1
        // the products, 2.835 and 1.62, fall below the floors of 5 and 4.
        double horizontal = Math.max(5.0, stageScale() * 3.15);
        double vertical = Math.max(4.0, stageScale() * 1.80);
        return m_20191_().m_82377_(horizontal, vertical, horizontal);
    }

    /** Centre of the head part, or an estimate before the parts exist. */
    public Vec3 getHeadHitboxCentre() {
        // Before the parts exist the centre is estimated at three quarters of the body height
        // above its position.
        return headPart == null ? m_20182_().m_82520_(0.0, m_20206_() * 0.75, 0.0)
            : headPart.m_20191_().m_82399_();
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // On the server m_20153_ runs and every part is removed before the body itself goes.
        if (!m_9236_().f_46443_) {
            m_20153_();
        }
        if (!m_9236_().f_46443_ && dragonParts != null) {
            for (SoulfireDragonPart part : dragonParts) part.m_146870_();
        }
        super.m_142687_(reason);
    }

    @Nullable
    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    public boolean isOwnedBy(@Nullable Entity entity) {
        // Only a player whose UUID equals ownerUuid counts; any other entity, or no owner, gives
        // false.
        return entity instanceof Player p
            && ownerUuid != null && ownerUuid.equals(p.m_20148_());
    }

    /**
     * Ownership for the tamable checks goes through ownerUuid, so only the contract owner counts.
     */
    @Override public boolean m_21830_(LivingEntity entity) { return isOwnedBy(entity); }
    @Override @Nullable public UUID getQueenOwnerUUID() { return ownerUuid; }

    public int breathTicks() {
        return breathTicks;
    }

    public void advanceBreathTicks() {
        breathTicks++;
    }

    public void resetBreathTicks() {
        breathTicks = 0;
    }

    /** Assigns the owner and the game time the contract expires. */
    public void beginContract(UUID owner, long expiresAtGameTime) {
        this.ownerUuid = owner;
        this.expiresAt = expiresAtGameTime;
        this.m_21816_(owner);
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public boolean hasContract() {
        // Permanent contracts set expiresAt to Long.MAX_VALUE, so they count as contracts but game
        // time never reaches the expiry.
        return ownerUuid != null && expiresAt > 0L;
    }

    /**
     * Goes through permanent(), which caches only a found contract, so each call on a dragon
     * without one asks SoulfirePermanentContract.of again.
     */
    public boolean isPermanent() { return permanent() != null; }

    /** The permanent contract, read once from the entity and then cached. */
    @Nullable
    public SoulfirePermanentContract permanent() {
        SoulfirePermanentContract cached = permanentContract;
        if (cached != null) return cached;
        // The lookup result is cached only when present; an empty result returns null and leaves
        // the cache empty.
        return SoulfirePermanentContract.of(this).map(contract -> {
            permanentContract = contract;
            return contract;
        }).orElse(null);
    }

    @Nullable public UUID getContractId() {
        var contract = permanent();
        return contract == null ? null : contract.contractId();
    }

    @Nullable public UUID getPermanentOwner() {
        var contract = permanent();
        return contract == null ? null : contract.owner();
    }

    public boolean isPermanentOwner(@Nullable Entity entity) {
        var contract = permanent();
        return contract != null && entity != null && contract.isOwner(entity.m_20148_());
    }

    /** Mints a permanent contract for the owner, or returns the existing one. */
    public SoulfirePermanentContract makePermanent(UUID owner) {
        // An existing contract is returned untouched, so repeated calls mint only once.
        SoulfirePermanentContract existing = permanent();
        if (existing != null) return existing;
        // The new contract is cached, made the owner with an endless expiry, written onto the
        // entity and followed by a growth update.
        SoulfirePermanentContract minted = SoulfirePermanentContract.mint(owner);
        permanentContract = minted;
        ownerUuid = owner;
        expiresAt = Long.MAX_VALUE;
        m_21816_(owner);
        minted.write(this);
        growth.apply(this);
        return minted;
    }

    /**
     * Replaces any current contract with the given one, then sets owner, endless expiry, the
     * tamable owner and growth just as makePermanent does.
     */
    public void adoptPermanentContract(SoulfirePermanentContract contract) {
        permanentContract = contract;
        ownerUuid = contract.owner();
        expiresAt = Long.MAX_VALUE;
        m_21816_(contract.owner());
        contract.write(this);
        growth.apply(this);
    }

    /** Stores the bone this dragon was raised from and, on the server, seeds
     *  the growth record from it. */
    public void setOriginalBone(@Nullable CompoundTag remains, @Nullable UUID identity) {
        originalBone = remains;
        originalBoneUuid = identity;
        // Clients only store the bone; on the server a non-null bone is imported into the growth
        // record and applied at once.
        if (!m_9236_().f_46443_ && remains != null) {
            growth.importBone(this, remains);
            growth.apply(this);
        }
    }

    @Nullable public CompoundTag getOriginalBone() { return originalBone; }

    @Nullable public UUID getOriginalBoneUuid() { return originalBoneUuid; }

    public boolean isFlying() {
        return f_19804_.m_135370_(DATA_FLYING);
    }

    public void setFlying(boolean flying) {
        // The flag saved as NoGravity is set while either flying or hovering is set, so clearing
        // one flag keeps it while the other holds.
        f_19804_.m_135381_(DATA_FLYING, flying);
        m_20242_(flying || isHovering());
        // Taking off drops a ground breath on the server, matching setBreathStance, which refuses
        // a ground stance in the air; m_183634_ also runs here, as in the fall-damage override.
        if (flying && !m_9236_().f_46443_ && breathStance().isGround()) {
            setBreathing(false);
        }
        m_183634_();
    }

    public boolean isHovering() {
        return f_19804_.m_135370_(DATA_HOVERING);
    }

    public void setHovering(boolean hovering) {
        // Mirrors setFlying, with the roles of the two flags swapped.
        f_19804_.m_135381_(DATA_HOVERING, hovering);
        m_20242_(hovering || isFlying());
        if (hovering && !m_9236_().f_46443_ && breathStance().isGround()) {
            setBreathing(false);
        }
        m_183634_();
    }

    public boolean isSitting() {
        return f_19804_.m_135370_(DATA_SITTING);
    }

    public void setSitting(boolean sitting) {
        f_19804_.m_135381_(DATA_SITTING, sitting);
    }

    public boolean isBreathing() {
        return breathStance().isBreathing();
    }

    public void setBreathing(boolean breathing) {
        // Clients just write the flag; the stance itself comes from the server.
        if (m_9236_().f_46443_) {
            f_19804_.m_135381_(DATA_BREATHING, breathing);
            return;
        }
        // Stopping goes through NONE and endAim, so the head eases back instead of snapping.
        if (!breathing) {
            setBreathStance(BreathStance.NONE);
            endAim();
            return;
        }
        // Starting keeps a breathing stance already held, or picks one from what the body is
        // doing.
        setBreathStance(breathStance().isBreathing() ? breathStance() : stanceItIsReallyIn());
    }

    /** The breath stance that matches what the body is doing now. */
    public BreathStance stanceItIsReallyIn() {
        // Landing counts as hovering, so a dragon landing always gets AIR_HOVER.
        if (isLanding() || isHovering()) {
            return BreathStance.AIR_HOVER;
        }
        if (isFlying()) {
            return BreathStance.AIR_FLIGHT;
        }
        // The 0.0025 threshold on m_165925_ of the motion is higher than moveState's 0.0001, so a
        // slowly moving body can be WALKING while breathing in GROUND_STILL.
        return m_20184_().m_165925_() > 0.0025 ? BreathStance.GROUND_WALK : BreathStance.GROUND_STILL;
    }

    /** Drops the aim; on the server the head then eases back for a while. */
    public void endAim() {
        aimPoint = null;
        aimLease = -1000;
        // Clients only clear the aim; the ease-back window is kept on the server.
        if (m_9236_().f_46443_) return;
        returning = true;
        returnUntil = f_19797_ + AIM_RETURN_TICKS;
    }

    public SpiderOrderMode getOrderMode() {
        // The synced ordinal is used as an index directly; m_7378_ clamps it on load.
        return SpiderOrderMode.values()[f_19804_.m_135370_(DATA_ORDER)];
    }

    public void setOrderMode(SpiderOrderMode mode) {
        f_19804_.m_135381_(DATA_ORDER, mode.ordinal());
        // Any order change also stands the dragon up.
        setSitting(false);
    }

    /**
     * Server-side bite counter mirrored into DATA_BITE_TICKS; -1 means idle.
     */
    private int biteTicks = -1;
    /**
     * The victim is kept by UUID and looked up when the jaws close, so a victim that died, was
     * unloaded or moved out of reach takes no damage.
     */
    private UUID biteVictim;
    private boolean biteDealt;
    /**
     * Updates left before the next glance, and updates left in the current one.
     */
    private int glanceCountdown = GLANCE_PERIOD;
    private int glanceLeft;
    /**
     * Last living attacker and the game time after which getRetaliationTarget forgets it.
     */
    private LivingEntity retaliationTarget;
    private long retaliationUntil;
    /**
     * The same forward and upward offsets, 1.72 and 0.79, that updateSoulfireParts uses for the
     * head, scaled by the model scale.
     */
    private static final double MUZZLE_FORWARD = 1.72;
    private static final double MUZZLE_UP = 0.79;

    public boolean isBiting() {
        return f_19804_.m_135370_(DATA_BITE_TICKS) >= 0;
    }

    public float biteProgress() {
        int ticks = f_19804_.m_135370_(DATA_BITE_TICKS);
        // With the synced counter at 9 this returns 9 / 18 = 0.5; the clamp keeps it within 0..1.
        return ticks < 0 ? 0.0F : Mth.m_14036_(ticks / (float) BITE_TICKS, 0.0F, 1.0F);
    }

    public float syncedHeadYaw() {
        return f_19804_.m_135370_(DATA_HEAD_YAW);
    }

    public float syncedHeadPitch() {
        return f_19804_.m_135370_(DATA_HEAD_PITCH);
    }

    /** Server-only: starts a bite on a living, huntable victim. */
    public boolean startBite(@Nullable LivingEntity victim) {
        // Only one bite runs at a time; a dead, unhuntable or null victim, or a call on the
        // client, starts nothing.
        if (m_9236_().f_46443_ || isBiting() || victim == null || !victim.m_6084_()
            || !SoulfireTargeting.isHuntable(this, victim)) {
            return false;
        }
        biteTicks = 0;
        biteDealt = false;
        biteVictim = victim.m_20148_();
        f_19804_.m_135381_(DATA_BITE_TICKS, 0);
        return true;
    }

    public void endBite() {
        // Returns early when both the field and the slot are already idle, so repeated calls write
        // nothing.
        if (biteTicks < 0 && f_19804_.m_135370_(DATA_BITE_TICKS) < 0) return;
        biteTicks = -1;
        biteDealt = false;
        biteVictim = null;
        f_19804_.m_135381_(DATA_BITE_TICKS, -1);
    }

    public float syncedBodyYaw() {
        return f_19804_.m_135370_(DATA_BODY_YAW);
    }

    public float syncedAirBank() {
        return f_19804_.m_135370_(DATA_AIR_BANK);
    }

    public float landingAnimationProgress() {
        return f_19804_.m_135370_(DATA_LANDING_BLEND);
    }

    private void tickBite() {
        // The counter goes 1..18: the jaws close on tick 9 and the bite ends on tick 18, after
        // which the slot reads -1 again.
        if (m_9236_().f_46443_ || biteTicks < 0) return;
        biteTicks++;
        f_19804_.m_135381_(DATA_BITE_TICKS, biteTicks);
        if (biteTicks == BITE_HIT_TICK) closeJaws();
        if (biteTicks >= BITE_TICKS) endBite();
    }

    /** Deals the bite once, if the victim is still valid and in reach. */
    private void closeJaws() {
        UUID aimed = biteVictim;
        // biteDealt is set before the checks, so a bite that fails them is not retried later in
        // the same bite.
        if (biteDealt || aimed == null) return;
        biteDealt = true;
        if (m_9236_() instanceof ServerLevel server
            && server.m_8791_(aimed) instanceof LivingEntity victim
            && victim.m_6084_()
            && SoulfireTargeting.isHuntable(this, victim)
            && (m_20270_(victim) <= 6.5 || StomachPardon.isHostileCore(this, victim))) {
            m_7327_(victim);
        }
    }

    /** Syncs the head's offset from the body, skipping changes under half a degree. */
    private void syncHeadRotation() {
        // The yaw is the head's offset from the body, so the client can rebuild the head on its
        // own body; changes of half a degree or less are not sent.
        if (m_9236_().f_46443_) return;
        float yaw = Mth.m_14177_(m_6080_() - f_20883_);
        float pitch = Mth.m_14177_(m_146909_());
        if (Math.abs(yaw - f_19804_.m_135370_(DATA_HEAD_YAW)) > 0.5F) {
            f_19804_.m_135381_(DATA_HEAD_YAW, yaw);
        }
        if (Math.abs(pitch - f_19804_.m_135370_(DATA_HEAD_PITCH)) > 0.5F) {
            f_19804_.m_135381_(DATA_HEAD_PITCH, pitch);
        }
    }

    private void tickAim() {
        // A driver controls the angles, and clients get the result through the synced slots, so
        // only the server runs this.
        if (isRiderControlled()) return;
        if (m_9236_().f_46443_) return;
        // The breath stops once its lease is no longer renewed.
        if (breathStance().isBreathing() && f_19797_ - breathLease > BREATH_LEASE_TICKS) {
            // The stance is cleared straight through the slots rather than setBreathStance, which
            // would refuse nothing here but also would not end the aim.
            f_19804_.m_135381_(DATA_BREATH_STANCE, BreathStance.NONE.ordinal());
            f_19804_.m_135381_(DATA_BREATHING, false);
            endAim();
        }
        if (!isAiming()) {
            // With no aim the head only eases back to the body's heading and level pitch until
            // returnUntil passes.
            if (!returning) return;
            if (f_19797_ > returnUntil) {
                returning = false;
                return;
            }
            turnHeadTowards(f_20883_, 0.0F);
            return;
        }
        // Aims from the eye position; the yaw follows atan2(-x, z) like the body yaw, and a
        // positive pitch points down.
        Vec3 towards = aimPoint.m_82492_(m_20185_(), m_20188_(), m_20189_());
        double flat = Math.sqrt(towards.f_82479_ * towards.f_82479_ + towards.f_82481_ * towards.f_82481_);
        // A target at the eyes keeps the current head yaw; one straight above gives -45 and one
        // straight below 45.
        float wantedYaw = flat < 1e-05 && Math.abs(towards.f_82480_) < 1e-05 ? aimYaw
            : (float) Math.toDegrees(Math.atan2(-towards.f_82479_, towards.f_82481_));
        float wantedPitch = flat < 1e-05 ? (towards.f_82480_ > 0.0 ? -MAX_AIM_PITCH : MAX_AIM_PITCH)
            : (float) Math.toDegrees(-Math.atan2(towards.f_82480_, flat));
        float pitch = Mth.m_14036_(wantedPitch, -MAX_AIM_PITCH, MAX_AIM_PITCH);
        // On a ground stance the body takes the excess beyond the neck's 55 degrees, at most 4
        // degrees a tick: a target 70 degrees off the body gives a step of 15, clamped to 4.
        if (breathStance().isGround()) {
            // On the ground the body turns once the target leaves the neck's reach.
            float offBody = Mth.m_14177_(wantedYaw - f_20883_);
            if (Math.abs(offBody) > MAX_AIM_YAW) {
                float step = Mth.m_14036_(offBody - Math.signum(offBody) * MAX_AIM_YAW,
                    -GROUND_BODY_TURN, GROUND_BODY_TURN);
                float heading = Mth.m_14177_(m_146908_() + step);
                m_146922_(heading);
                f_20883_ = heading;
            }
        }
        // The head bearing stays within 55 degrees of the body, so a target further round is only
        // followed as far as the neck reaches while the body catches up.
        float bearing = f_20883_ + Mth.m_14036_(Mth.m_14177_(wantedYaw - f_20883_), -MAX_AIM_YAW, MAX_AIM_YAW);
        turnHeadTowards(bearing, pitch);
    }

    /** Turns the head at a fixed rate toward the bearing and pitch and points
     *  the look control at a spot 8 blocks out along it. */
    private void turnHeadTowards(float bearing, float pitch) {
        // Turns at most 6 degrees of yaw and 5 of pitch per call: with aimYaw 0 and a bearing of
        // 20, it reaches 6, then 12, 18, 20.
        aimYaw = Mth.m_14177_(aimYaw + Mth.m_14036_(Mth.m_14177_(bearing - aimYaw), -AIM_YAW_SPEED, AIM_YAW_SPEED));
        aimPitch = Mth.m_14036_(aimPitch + Mth.m_14036_(pitch - aimPitch, -AIM_PITCH_SPEED, AIM_PITCH_SPEED),
            -MAX_AIM_PITCH, MAX_AIM_PITCH);
        double radians = Math.toRadians(aimYaw);
        double pitchRadians = Math.toRadians(aimPitch);
        double reach = 8.0;
        double x = m_20185_() - Math.sin(radians) * reach * Math.cos(pitchRadians);
        double z = m_20189_() + Math.cos(radians) * reach * Math.cos(pitchRadians);
        // The point lies 8 blocks out along the head direction, lowered for positive pitch.
        double y = m_20188_() - Math.sin(pitchRadians) * reach;
        // Both rate arguments are 360, leaving the pacing to the stepped aimYaw and aimPitch.
        m_21563_().m_24950_(x, y, z, 360.0F, 360.0F);
    }

    /** Now and then glances at the owner while idle on the ground. */
    private void tickIdleGlance() {
        if (isRiderControlled()) return;
        // Any aim, ease-back, bite or target suppresses the glance, as does a dead or ridden
        // dragon.
        if (m_9236_().f_46443_ || m_21224_()) return;
        if (isAiming() || returning || isBiting() || m_5448_() != null) return;
        Player queen = getOwnerUuid() == null ? null : m_9236_().m_46003_(getOwnerUuid());
        boolean busy = isFlying() || isHovering() || isLanding() || isBreathing();
        // During a glance the look control tracks the owner each update; if the owner is missing,
        // beyond 32 blocks or the dragon is flying or breathing, the glance ends early.
        if (glanceLeft > 0) {
            glanceLeft--;
            if (queen != null && !busy && m_20270_(queen) <= GLANCE_RANGE) {
                m_21563_().m_24960_(queen, 30.0F, 30.0F);
            } else {
                glanceLeft = 0;
            }
            return;
        }
        // The countdown runs only between glances: 140 updates of waiting, then a 50-update
        // glance.
        if (--glanceCountdown <= 0) {
            glanceCountdown = GLANCE_PERIOD;
            glanceLeft = GLANCE_LENGTH;
        }
    }

    @Nullable
    public BlockPos getAnchor() {
        return anchor;
    }

    public void setAnchor(@Nullable BlockPos post) {
        anchor = post;
    }

    public int getCommandVersion() {
        return commandVersion;
    }

    public void setMoveTo(BlockPos target, int commandId) {
        // The move target is the centre of the block, set after acceptCommand has cleared the
        // previous order.
        acceptCommand();
        moveTarget = Vec3.m_82539_(target);
        moveCommandId = commandId;
        refreshInspectTask();
    }

    @Nullable
    public Vec3 getMoveTarget() {
        return moveTarget;
    }

    public int getMoveCommandId() {
        return moveCommandId;
    }

    /** Reports arrival at the move target to the owner once per move order. */
    public boolean reportMoveArrival() {
        // Reports are marked as sent even when no packet can go out; the packet needs the owner
        // online as a ServerPlayer with a connection, f_8906_.
        if (m_9236_().f_46443_ || moveTarget == null || moveArrivalReported) return false;
        moveArrivalReported = true;
        if (m_269323_() instanceof ServerPlayer queen && queen.f_8906_ != null) {
            HungryCraftNetwork.sendToPlayer(S2CQueenScepterPacket.arrived(moveCommandId), queen);
        }
        return true;
    }

    public boolean hasReportedMoveArrival() {
        return moveArrivalReported;
    }

    @Nullable
    public LivingEntity getRetaliationTarget() {
        // The target is dropped once game time reaches retaliationUntil or it stops being
        // huntable; a cleared target stays cleared.
        if (m_9236_().m_46467_() >= retaliationUntil || !SoulfireTargeting.isHuntable(this, retaliationTarget)) {
            retaliationTarget = null;
        }
        return retaliationTarget;
    }

    /** Remembers a huntable attacker as a retaliation target for 200 ticks. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean accepted = super.m_6469_(source, amount);
        // Only accepted damage above zero from a living, huntable source counts; a hit at game
        // time 1000 keeps the attacker until 1200.
        if (accepted && amount > 0.0F && !m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity attacker
            && SoulfireTargeting.isHuntable(this, attacker)) {
            retaliationTarget = attacker;
            retaliationUntil = m_9236_().m_46467_() + 200L;
        }
        return accepted;
    }

    /** Never targets a friend. */
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // A friend passed as target becomes null, so no code path can set one.
        super.m_6710_(target != null && SoulfireTargeting.isFriendOf(this, target) ? null : target);
    }

    public boolean setForcedTarget(@Nullable LivingEntity victim) {
        // A friend is refused before acceptCommand, so a refused order leaves the current command
        // in place.
        if (victim != null && SoulfireTargeting.isFriendOf(this, victim)) return false;
        acceptCommand();
        // A null victim clears the forced target as a fresh command; the target set just above is
        // already null from acceptCommand.
        forcedTargetUuid = victim == null ? null : victim.m_20148_();
        refreshInspectTask();
        if (victim != null) m_6710_(victim);
        return true;
    }

    @Nullable
    public LivingEntity getForcedTarget() {
        if (forcedTargetUuid != null && m_9236_() instanceof ServerLevel server) {
            Entity victim = server.m_8791_(forcedTargetUuid);
            // A victim that is not living, dead or removed reads as null.
            return victim instanceof LivingEntity living && living.m_6084_() && !living.m_213877_() ? living : null;
        }
        return null;
    }

    public boolean hasBreathOrder() {
        return breathTarget != null;
    }

    @Nullable
    public Vec3 getBreathTarget() {
        return breathTarget;
    }

    public void breatheAt(BlockPos target) {
        // acceptCommand resets the stance first, so setBreathing(true) picks a fresh stance from
        // the body's state.
        acceptCommand();
        breathTarget = Vec3.m_82539_(target);
        refreshInspectTask();
        breathTicks = 0;
        setBreathing(true);
    }

    public void stopBreathOrder() {
        // Ends the breath through setBreathing(false), which also starts the head's ease-back.
        breathTarget = null;
        breathTicks = 0;
        setBreathing(false);
        refreshInspectTask();
    }

    public void holdAt(BlockPos post) {
        acceptCommand();
        anchor = post;
        // Stops navigation after the command so the dragon stays at the post; setOrderMode also
        // stands it up.
        m_21573_().m_26573_();
        setOrderMode(SpiderOrderMode.HOLD);
    }

    public void leaveFreeAttack() {
        if (getOrderMode() == SpiderOrderMode.FREE_ATTACK) {
            // The order left behind depends only on the anchor: with a post the dragon holds,
            // otherwise it follows.
            setOrderMode(anchor == null ? SpiderOrderMode.FOLLOW : SpiderOrderMode.HOLD);
        }
    }

    public void clearTemporaryCommand() {
        // Unlike acceptCommand, commandVersion, flight and landing are left as they are, so a
        // flight in progress continues.
        moveTarget = null;
        moveArrivalReported = false;
        forcedTargetUuid = null;
        m_6710_(null);
        stopBreathOrder();
        endBite();
    }

    public void cycleOrder() {
        acceptCommand();
        // Entering a mode that needs an anchor without one uses the current block; entering one
        // that does not needs none, so the anchor is dropped.
        SpiderOrderMode next = getOrderMode().next();
        if (next.needsAnchor() && anchor == null) {
            anchor = m_20183_();
        }
        if (!next.needsAnchor()) {
            anchor = null;
        }
        setOrderMode(next);
    }

    public void followOrder() {
        acceptCommand();
        anchor = null;
        setOrderMode(SpiderOrderMode.FOLLOW);
    }

    public void huntOrder() {
        acceptCommand();
        // A post already set is kept as the hunt's centre; otherwise the current block is used.
        if (anchor == null) {
            anchor = m_20183_();
        }
        setOrderMode(SpiderOrderMode.FREE_ATTACK);
    }

    public void rally() {
        acceptCommand();
        anchor = null;
        setOrderMode(SpiderOrderMode.FOLLOW);
    }

    public void interrupt() {
        // Clears the command fields without bumping the version, then stops navigation and flight;
        // clearing both flags restores gravity.
        clearTemporaryCommand();
        m_21573_().m_26573_();
        stopFlight();
        if (isFlying() || isHovering()) {
            setFlying(false);
            setHovering(false);
        }
    }

    /** Starts a new command: bumps the version and clears everything the
     *  previous one left behind. */
    private void acceptCommand() {
        commandVersion++;
        retaliationTarget = null;
        retaliationUntil = 0L;
        // Everything the previous command could have started is stopped before the new one takes
        // effect.
        m_21573_().m_26573_();
        stopFlight();
        setLandingFlag(false);
        landingTicks = 0;
        m_6710_(null);
        moveTarget = null;
        forcedTargetUuid = null;
        breathTarget = null;
        moveArrivalReported = false;
        breathTicks = 0;
        // setBreathing(false) goes through NONE and endAim, so the head eases back after an
        // interrupted breath.
        setBreathing(false);
        setSitting(false);
        endBite();
        refreshInspectTask();
    }

    /** Flies toward the target if the version is the current command's. */
    public void flyTo(Vec3 target, int version) {
        // A stale version is ignored, so an order issued before the last acceptCommand cannot
        // redirect the dragon.
        if (version != commandVersion) return;
        flightTarget = target;
        flightVersion = version;
        // A grounded dragon drops its path and takes off; one already flying or hovering only gets
        // the new target.
        if (!isFlying() && !isHovering()) {
            m_21573_().m_26573_();
            setFlying(true);
        }
    }

    public boolean isFlightActive() {
        return flightTarget != null && flightVersion == commandVersion;
    }

    public void stopFlight() {
        flightTarget = null;
        flightVersion = -1;
        detourWaypoint = null;
        detourTicks = 0;
        flightAvoidance.reset();
    }

    public void holdStill() {
        stopFlight();
        m_21573_().m_26573_();
        boolean airborne = isFlying() || isHovering();
        // In the air all three axes are halved; on the ground only the horizontal motion is cut to
        // a fifth, leaving the vertical motion to gravity.
        double damping = airborne ? 0.5 : 0.2;
        m_20256_(m_20184_().m_82542_(damping, airborne ? 0.5 : 1.0, damping));
    }

    public MoveState moveState() {
        // Priority is LANDING, then HOVERING, then FLYING; only a grounded body is split into
        // WALKING and GROUNDED by its motion.
        if (landing) return MoveState.LANDING;
        if (isHovering()) return MoveState.HOVERING;
        if (isFlying()) return MoveState.FLYING;
        return m_20184_().m_165925_() > 0.0001 ? MoveState.WALKING : MoveState.GROUNDED;
    }

    public boolean isLanding() {
        // Clients read the synced flag; the server reads its own field.
        return m_9236_().f_46443_ ? f_19804_.m_135370_(DATA_LANDING) : landing;
    }

    private void setLandingFlag(boolean value) {
        // Clearing the flag on the server also resets the landing blend to 0.
        landing = value;
        if (!m_9236_().f_46443_) {
            f_19804_.m_135381_(DATA_LANDING, value);
            if (!value) {
                f_19804_.m_135381_(DATA_LANDING_BLEND, 0.0F);
            }
        }
    }

    /** Flies down to the spot; finishes at once if already on the ground. */
    public void landTo(Vec3 spot, int version) {
        if (version != commandVersion || spot == null) return;
        // A dragon already on the ground finishes at once without flying.
        if (m_20096_()) {
            finishLanding();
            return;
        }
        // Repeating the same landing while it is active does not restart its 180-update timeout.
        if (landing && isFlightActive()) return;
        setLandingFlag(true);
        landingTicks = 0;
        // The dragon switches from hovering to flying, and the landing then steers like any flight
        // toward the spot.
        setHovering(false);
        setFlying(true);
        flyTo(spot, version);
    }

    public boolean requestWalkTo(Vec3 target) {
        // Refused in any flying state; otherwise navigation heads for the point at speed modifier
        // 1.0.
        if (isFlying() || isHovering() || landing) return false;
        m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 1.0);
        return true;
    }

    public void cancelLandingForFollow() {
        // The flying flags stay set, so the dragon remains airborne without a target until
        // something else moves it.
        if (!m_9236_().f_46443_ && landing) {
            setLandingFlag(false);
            landingTicks = 0;
            stopFlight();
        }
    }

    private void finishLanding() {
        setLandingFlag(false);
        landingTicks = 0;
        stopFlight();
        setHovering(false);
        setFlying(false);
        // Horizontal motion is cut to a quarter and vertical motion zeroed so the body settles
        // where it touched down.
        m_20256_(m_20184_().m_82542_(0.25, 0.0, 0.25));
        m_183634_();
    }

    /** No fall damage. */
    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        m_183634_();
        return false;
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
        // A driver takes over: on the controlling side the dragon faces the rider's yaw and either
        // walks on the rider's ground input or flies through travelAirborne's rider counterpart;
        // elsewhere its motion is zeroed.
        Player rider = SoulfireRiderController.driver(this);
        if (rider != null) {
            if (m_6109_()) {
                m_146922_(rider.m_146908_());
                if (!isFlying() && !isHovering()) {
                    SoulfireRiderController.GroundInput input = SoulfireRiderController.input(this, rider, travelVector);
                    m_7910_(input.speed());
                    super.m_7023_(input.vector());
                } else {
                    m_146926_(rider.m_146909_());
                    SoulfireRiderController.travelAir(this, rider);
                }
                m_146872_();
            } else {
                m_20256_(Vec3.f_82478_);
            }
            return;
        }
        // Without a driver, grounded movement uses the base travel, and flying states use
        // travelAirborne.
        if (!isFlying() && !isHovering()) {
            super.m_7023_(travelVector);
            return;
        }
        travelAirborne();
    }

    /** Steers toward the flight target (or an avoidance detour) with bounded
     *  turn, speed and climb changes; without a target the motion decays. */
    private void travelAirborne() {
        Vec3 velocity = m_20184_();
        // Without a live target for the current version, motion decays by 0.6 per step: 0.55,
        // 0.33, about 0.198.
        if (!m_21515_() || flightTarget == null || flightVersion != commandVersion) {
            m_20256_(velocity.m_82490_(0.6));
            return;
        }
        // Detours are skipped while landing so the dragon descends straight to its spot.
        detourWaypoint = landing ? null : flightAvoidance.steer(this, flightTarget, flightVersion);
        detourTicks = flightAvoidance.age();
        Vec3 steerAt = detourWaypoint != null ? detourWaypoint : flightTarget;
        Vec3 toTarget = steerAt.m_82546_(m_20182_());
        double horizontal = Math.sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_);
        float heading = m_146908_();
        float remaining = 0.0F;
        // Turns at most 8 degrees a step; the bank is 1.75 times the turn, so a full 8-degree turn
        // banks exactly 14.
        if (horizontal > 0.05) {
            float desiredYaw = (float) Math.toDegrees(Math.atan2(-toTarget.f_82479_, toTarget.f_82481_));
            float turn = Mth.m_14036_(Mth.m_14177_(desiredYaw - m_146908_()), -MAX_AIR_TURN_DEGREES, MAX_AIR_TURN_DEGREES);
            heading = Mth.m_14177_(m_146908_() + turn);
            remaining = Math.abs(Mth.m_14177_(desiredYaw - heading));
            f_19804_.m_135381_(DATA_AIR_BANK, Mth.m_14036_(turn * 1.75F, -14.0F, 14.0F));
        } else {
            f_19804_.m_135381_(DATA_AIR_BANK, 0.0F);
        }
        m_146922_(heading);
        f_20883_ = heading;
        f_19804_.m_135381_(DATA_BODY_YAW, heading);
        // While landing, cruise shrinks with distance: 2 blocks away gives 0.44.
        double cruise = landing ? Math.min(FLY_SPEED, horizontal * 0.22) : FLY_SPEED;
        // With more than 60 degrees still to turn the dragon stops to turn on the spot; between 25
        // and 60 it crawls at up to 0.18.
        double allowed = remaining > 60.0F ? 0.0 : remaining > 25.0F ? Math.min(cruise, TURN_CRAWL) : cruise;
        // The square-root cap binds only within about 1.26 blocks, where sqrt(0.24 * d) drops
        // below 0.55; at 0.5 blocks it allows about 0.35.
        allowed = Math.min(allowed, Math.sqrt(0.24 * Math.max(0.0, horizontal)));
        double speed = approach(velocity.m_165924_(), allowed, MAX_AIR_ACCEL, MAX_AIR_DECEL);
        // Climb aims at a quarter of the height gap, capped at 0.35, so a target 10 blocks up
        // gives 0.35 and one 0.8 up gives 0.2.
        double wantedClimb = Mth.m_14008_(toTarget.f_82480_ * 0.25, -MAX_CLIMB, MAX_CLIMB);
        // Near the landing spot the dragon sinks by at least 0.14 per step so it reaches the
        // ground and the update can finish the landing.
        if (landing && horizontal < 1.2 && Math.abs(toTarget.f_82480_) < 0.8) {
            wantedClimb = Math.min(wantedClimb, -0.14);
        }
        double climb = approach(velocity.f_82480_, wantedClimb, MAX_CLIMB_ACCEL, MAX_CLIMB_DECEL);
        double radians = Math.toRadians(heading);
        Vec3 motion = new Vec3(-Math.sin(radians) * speed, climb, Math.cos(radians) * speed);
        m_20256_(motion);
        // Motion is both stored and applied at once through m_6478_ with MoverType.SELF.
        m_6478_(MoverType.SELF, motion);
    }

    /** Moves {@code current} toward {@code wanted} by at most rise or fall. */
    private static double approach(double current, double wanted, double rise, double fall) {
        // Rising is limited by rise and falling by fall: from 0.1 toward 0.55 with rise 0.06 gives
        // 0.16; from 0.55 toward 0 with fall 0.35 gives 0.2.
        if (wanted > current) {
            return Math.min(wanted, current + rise);
        }
        return Math.max(wanted, current - fall);
    }

    /** Model scale per stage. */
    public static float stageScale(int stage) {
        // Stage 5, or any stage outside 1..4, gives 6.0; stageScale and getSoulScale move
        // together, 4.5 and 1.0 at stage 4.
        return switch (stage) {
            case 1 -> 0.9F;
            case 2 -> 1.8F;
            case 3 -> 3.0F;
            case 4 -> 4.5F;
            default -> 6.0F;
        };
    }

    public float stageScale() {
        return stageScale(getStage());
    }

    /** Where the breath leaves the mouth. */
    public Vec3 getMuzzlePosition() {
        // While ridden, SoulfireRidingMuzzle's mouth position wins whenever it gives one.
        Vec3 ridingMouth = SoulfireRidingMuzzle.position(this);
        if (ridingMouth != null) return ridingMouth;
        float scale = stageScale();
        double yaw = Math.toRadians(m_6080_());
        double pitch = Math.toRadians(m_146909_());
        // Facing comes from the head yaw and pitch, so the muzzle follows the head rather than the
        // body.
        Vec3 facing = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        return m_20182_().m_82549_(facing.m_82490_(MUZZLE_FORWARD * scale)).m_82520_(0.0, MUZZLE_UP * scale, 0.0);
    }

    private final SoulfireFlightAnimation flightAnimation = new SoulfireFlightAnimation();

    public SoulfireFlightAnimation flightAnimation() {
        return flightAnimation;
    }

    @Override
    public void m_8119_() {
        if (!m_9236_().f_46443_) {
            // Growth is reapplied on every server update.
            growth.apply(this);
            // A permanent dragon whose rank has regeneration heals 1 point every 20 ticks while
            // alive.
            if (isPermanent() && getRank().hasRegeneration() && m_6084_() && f_19797_ > 0 && f_19797_ % 20 == 0) {
                m_5634_(1.0F);
            }
        }
        SoulfireRiderController.validate(this);
        // The displayed body yaw is taken before the base update so the client's easing starts
        // from last update's value.
        float previousDisplayedBodyYaw = f_20883_;
        boolean diagnostic = SoulfireDiagnostics.watching(this);
        float diagnosticEntryBody = diagnostic ? f_20883_ : 0.0F;
        int diagnosticEntryTick = diagnostic ? f_19797_ : 0;
        if (diagnostic) {
            SoulfireDiagnostics.tick(this, "tick_entry", flightTarget, landingTicks, diagnosticEntryBody,
                diagnosticEntryTick);
        }
        super.m_8119_();
        SoulfireRiderController.updateRider(this);
        if (diagnostic) {
            SoulfireDiagnostics.tick(this, "after_super", flightTarget, landingTicks, diagnosticEntryBody,
                diagnosticEntryTick);
        }
        if (m_9236_().f_46443_) {
            flightAnimation.tick(isFlying() || breathStance() == BreathStance.AIR_FLIGHT,
                isHovering() || breathStance() == BreathStance.AIR_HOVER);
            // The client eases the displayed body toward the synced body yaw.
            f_20884_ = previousDisplayedBodyYaw;
            // With the 0.6 factor, a body shown at 0 with synced yaw 90 moves to 54 this update
            // and 75.6 the next.
            f_20883_ = Mth.m_14189_(0.6F, previousDisplayedBodyYaw, syncedBodyYaw());
            // In flight the client also sets the entity yaw to the eased body yaw so both turn
            // together.
            if (isFlying() || isHovering() || isLanding()) {
                m_146922_(f_20883_);
            }
        } else {
            // On the ground bank is zeroed; in the air the body yaw is set equal to the entity
            // yaw.
            if (!isFlying() && !isHovering() && !landing) {
                f_19804_.m_135381_(DATA_AIR_BANK, 0.0F);
            } else {
                f_20883_ = m_146908_();
            }
            float current = f_19804_.m_135370_(DATA_BODY_YAW);
            // Body yaw is synced only when it moved more than 0.25 degrees.
            if (Math.abs(Mth.m_14177_(f_20883_ - current)) > 0.25F) {
                f_19804_.m_135381_(DATA_BODY_YAW, f_20883_);
            }
            if (landing && flightTarget != null) {
                float downDistance = (float) Math.abs(m_20186_() - flightTarget.f_82480_);
                // Progress rises as the height gap shrinks: 3.5 blocks gives 0.5, 7 or more gives
                // 0, and about 0.28 or less gives 0.96.
                float progress = Mth.m_14036_((7.0F - downDistance) / 7.0F, 0.0F, 0.96F);
                // The blend is synced only when it moved more than 0.035.
                if (Math.abs(progress - f_19804_.m_135370_(DATA_LANDING_BLEND)) > 0.035F) {
                    f_19804_.m_135381_(DATA_LANDING_BLEND, progress);
                }
            }
        }
        // Permanent contracts never reach this, since their expiry is Long.MAX_VALUE.
        if (m_9236_() instanceof ServerLevel server && hasContract() && server.m_46467_() >= expiresAt) {
            SoulfireRising.expire(this);
        }
        if (!m_9236_().f_46443_) {
            if (m_20096_()) {
                groundedTicks++;
                airborneTicks = 0;
            } else {
                airborneTicks++;
                groundedTicks = 0;
            }
        }
        // The bite advances first, then the aim, so the head sync and the part placement below use
        // this update's head pose.
        tickBite();
        tickAim();
        if (diagnostic) {
            SoulfireDiagnostics.tick(this, "after_tickAim", flightTarget, landingTicks, diagnosticEntryBody,
                diagnosticEntryTick);
        }
        syncHeadRotation();
        SoulfireRidingBreath.tick(this);
        tickIdleGlance();
        updateSoulfireParts();
        if (!m_9236_().f_46443_ && f_19797_ % 200 == 0) {
            verifyPartIndex();
        }
        // Touching ground ends the landing on either side; on the server a landing running past
        // 180 updates is dropped and the dragon hovers in place with no motion.
        if (landing && m_20096_()) {
            finishLanding();
        } else if (!m_9236_().f_46443_ && landing && ++landingTicks > 180) {
            FensaTor.LOGGER.warn(
                "[Soulfire7F] landing timed out for dragon {} near {} - retrying safe ground search",
                m_20148_(), m_20183_());
            setLandingFlag(false);
            landingTicks = 0;
            stopFlight();
            setHovering(true);
            setFlying(false);
            m_20256_(Vec3.f_82478_);
        }
        // Once neither flag is set, a no-gravity flag still on is cleared along with any landing.
        if (!isFlying() && !isHovering() && m_20068_()) {
            m_20242_(false);
            setLandingFlag(false);
        }
        if ((isFlying() || isHovering()) && f_19789_ > 0.0F) {
            m_183634_();
        }
        if (diagnostic) {
            SoulfireDiagnostics.tick(this, "tick_end", flightTarget, landingTicks, diagnosticEntryBody,
                diagnosticEntryTick);
        }
    }

    /**
     * The bone and its id must both be set, on the server and before removal, for
     * SoulfireRising.onDeath to run.
     */
    @Override
    public void m_6667_(DamageSource cause) {
        if (m_9236_() instanceof ServerLevel && !m_213877_() && getOriginalBone() != null
            && getOriginalBoneUuid() != null) {
            SoulfireRising.onDeath(this);
        }
        super.m_6667_(cause);
    }

    /** Contract and orb items handle themselves; an empty-handed player who may
     *  ride mounts the dragon. */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // The availability check comes first, then contract and orb items handle themselves before
        // any mounting.
        if (!SoulfireAvailability.allow(player)) {
            return InteractionResult.FAIL;
        }
        ItemStack held = player.m_21120_(hand);
        if (held.m_41720_() instanceof SoulfireContractItem || held.m_41720_() instanceof SoulfireOrbItem) {
            return held.m_41647_(player, this, hand);
        }
        // Mounting needs m_6144_ false, the used hand and the main hand both empty, and canMount
        // to agree.
        if (!player.m_6144_() && player.m_21120_(hand).m_41619_() && player.m_21205_().m_41619_()
            && SoulfireRiderController.canMount(this, player)) {
            if (!m_9236_().f_46443_) {
                // A refused mount fails; a successful one stops navigation and flight, keeps the
                // current flying flags for the rider, and ends sitting, breath and bite.
                if (!player.m_7998_(this, true)) {
                    return InteractionResult.FAIL;
                }
                player.m_20260_(false);
                m_21573_().m_26573_();
                stopFlight();
                setRiderFlight(isFlying(), isHovering());
                setSitting(false);
                setBreathing(false);
                endBite();
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        // Only players that SoulfireRiderController.canMount accepts may board.
        return passenger instanceof Player player && SoulfireRiderController.canMount(this, player);
    }

    /** The owner climbing on as driver switches the dragon to follow. */
    @Override
    protected void m_20348_(Entity passenger) {
        super.m_20348_(passenger);
        // Only the owner boarding as m_146895_ switches the dragon to follow; any other passenger
        // leaves the order as it is.
        if (!m_9236_().f_46443_ && passenger == m_146895_() && passenger instanceof Player player && m_21830_(player)) {
            followOrder();
        }
    }

    public boolean isRiderControlled() {
        return SoulfireRiderController.driver(this) != null;
    }

    public SoulfireRiderController.State riderState() {
        return riderState;
    }

    public boolean riderUp() {
        // Bit 0 is rise and bit 1 descend; setRiderControl keeps only these two bits, so 5 is
        // stored as 1 and 3 sets both.
        return (f_19804_.m_135370_(DATA_RIDER_CONTROL) & 1) != 0;
    }

    public boolean riderDown() {
        return (f_19804_.m_135370_(DATA_RIDER_CONTROL) & 2) != 0;
    }

    public void setRiderControl(int control) {
        f_19804_.m_135381_(DATA_RIDER_CONTROL, (byte) (control & 3));
    }

    public void setRiderFlight(boolean flying, boolean hovering) {
        // Landing is cleared first so a rider's flight is not mistaken for a landing.
        setLandingFlag(false);
        setFlying(flying);
        setHovering(hovering);
    }

    @Nullable
    @Override
    public LivingEntity m_6688_() {
        return SoulfireRiderController.driver(this);
    }

    @Override
    protected void m_274498_(Player rider, Vec3 input) {
        // Takes the rider's yaw and pitch; only the server also turns the body yaw.
        m_146922_(rider.m_146908_());
        m_5616_(rider.m_146908_());
        m_146926_(rider.m_146909_());
        if (!m_9236_().f_46443_) {
            f_20883_ = rider.m_146908_();
        }
    }

    /** The driver faces the dragon's way and sits on the seat position. */
    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction move) {
        // Only the driving player is placed on the seat; any other passenger uses the base
        // placement.
        if (passenger instanceof Player rider && passenger == m_6688_()) {
            m_146922_(rider.m_146908_());
            m_5616_(rider.m_146908_());
            m_146926_(rider.m_146909_());
            if (!m_9236_().f_46443_) {
                f_20883_ = rider.m_146908_();
                // The server syncs the body yaw at once so clients ease toward the rider's
                // heading.
                f_19804_.m_135381_(DATA_BODY_YAW, f_20883_);
            }
            Vec3 seat = SoulfireRiderController.seat(this, rider);
            move.m_20372_(passenger, seat.f_82479_, seat.f_82480_, seat.f_82481_);
        } else {
            super.m_19956_(passenger, move);
        }
    }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        // No offspring is ever created.
        return null;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_6094_() {
        // True only when neither flying nor hovering is set.
        return !isFlying() && !isHovering();
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12423_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12381_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12424_;
    }

    public double breathReach() {
        return BREATH_RANGE;
    }

    /** Can be ridden through water but not through lava. */
    @Override
    public boolean canBeRiddenUnderFluidType(FluidType type, Entity rider) {
        // Water is always allowed and lava never; other fluids go to the base rule.
        if (type == ForgeMod.WATER_TYPE.get()) {
            return true;
        }
        if (type == ForgeMod.LAVA_TYPE.get()) {
            return false;
        }
        return super.canBeRiddenUnderFluidType(type, rider);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Growth is applied on the server before saving so the stored record matches the current
        // state.
        if (!this.m_9236_().f_46443_) {
            growth.apply(this);
        }
        tag.m_128365_("SoulfireGrowth", growth.save());
        tag.m_128359_("Origin", getOrigin().name());
        tag.m_128405_("Stage", getStage());
        tag.m_128405_("Order", getOrderMode().ordinal());
        tag.m_128379_("SoulSitting", isSitting());
        tag.m_128405_("CommandVersion", commandVersion);
        tag.m_128379_("Flying", isFlying());
        tag.m_128379_("Hovering", isHovering());
        // The landing flag is saved, but m_7378_ always clears it, so a reload never resumes a
        // landing.
        tag.m_128379_("Landing", landing);
        tag.m_128379_("NoGravity", m_20068_());
        if (ownerUuid != null) {
            tag.m_128362_("Owner", ownerUuid);
        }
        if (expiresAt > 0L) {
            tag.m_128356_("ExpiresAt", expiresAt);
        }
        if (originalBone != null) {
            tag.m_128365_("OriginalBone", originalBone);
        }
        if (originalBoneUuid != null) {
            tag.m_128362_("OriginalBoneId", originalBoneUuid);
        }
        if (moveTarget != null) {
            tag.m_128347_("MoveX", moveTarget.f_82479_);
            tag.m_128347_("MoveY", moveTarget.f_82480_);
            tag.m_128347_("MoveZ", moveTarget.f_82481_);
            tag.m_128405_("MoveCommand", moveCommandId);
        }
        if (forcedTargetUuid != null) tag.m_128362_("ForcedTarget", forcedTargetUuid);
        if (breathTarget != null) {
            tag.m_128347_("BreathX", breathTarget.f_82479_);
            tag.m_128347_("BreathY", breathTarget.f_82480_);
            tag.m_128347_("BreathZ", breathTarget.f_82481_);
        }
        // The anchor is stored as a packed long and read back with BlockPos.m_122022_.
        if (anchor != null) tag.m_128356_("Anchor", anchor.m_121878_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Keep setStage from applying growth while the save is restored.
        this.loadingGrowth = true;
        super.m_7378_(tag);
        setOrigin(Origin.byName(tag.m_128461_("Origin")));
        // A missing or zero Stage loads as 4, the default stage.
        setStage(tag.m_128451_("Stage") == 0 ? 4 : tag.m_128451_("Stage"));
        this.f_19804_.m_135381_(DATA_ORDER, Math.max(0,
            Math.min(SpiderOrderMode.values().length - 1, tag.m_128451_("Order"))));
        setSitting(tag.m_128471_("SoulSitting"));
        this.commandVersion = tag.m_128451_("CommandVersion");
        // Restoring the flags also restores the no-gravity flag; the landing and flight target are
        // dropped, so a dragon loaded in flight has no target and its motion decays.
        setFlying(tag.m_128471_("Flying"));
        setHovering(tag.m_128471_("Hovering"));
        setLandingFlag(false);
        this.landingTicks = 0;
        stopFlight();
        m_183634_();
        this.ownerUuid = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        this.expiresAt = tag.m_128454_("ExpiresAt");
        this.m_21816_(ownerUuid);
        this.originalBone = tag.m_128425_("OriginalBone", 10) ? tag.m_128469_("OriginalBone") : null;
        this.originalBoneUuid = tag.m_128403_("OriginalBoneId") ? tag.m_128342_("OriginalBoneId") : null;
        // The contract cache is cleared so permanent() reads it from the entity again.
        this.permanentContract = null;
        this.moveTarget = tag.m_128441_("MoveX") ? new Vec3(tag.m_128459_("MoveX"),
            tag.m_128459_("MoveY"), tag.m_128459_("MoveZ")) : null;
        this.moveCommandId = tag.m_128451_("MoveCommand");
        this.forcedTargetUuid = tag.m_128403_("ForcedTarget") ? tag.m_128342_("ForcedTarget") : null;
        this.breathTarget = tag.m_128441_("BreathX") ? new Vec3(tag.m_128459_("BreathX"),
            tag.m_128459_("BreathY"), tag.m_128459_("BreathZ")) : null;
        this.anchor = tag.m_128441_("Anchor") ? BlockPos.m_122022_(tag.m_128454_("Anchor")) : null;
        refreshInspectTask();

        // Read the growth record; a save without one is seeded from the
        // original bone, or from the tag itself when there is no bone.
        growth.load(tag.m_128469_("SoulfireGrowth"));
        // Without a saved record, growth is seeded from the original bone, or from the save tag
        // when there is no bone.
        if (!tag.m_128441_("SoulfireGrowth")) {
            growth.initialize(this, originalBone == null ? tag : originalBone);
        }
        this.loadingGrowth = false;
        if (!this.m_9236_().f_46443_) {
            growth.apply(this);
            // Health is read again once growth has been applied and capped at m_21233_.
            if (tag.m_128425_("Health", 99)) {
                m_21153_(Math.min(tag.m_128457_("Health"), m_21233_()));
            }
        }
    }
}
