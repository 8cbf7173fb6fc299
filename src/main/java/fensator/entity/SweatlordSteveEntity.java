/*
 * Defines a player-like fighter whose combat logic lives outside the entity: the virtual loadout
 * and combat brain are built with each instance, the combat goal at priority 1 drives fighting
 * ahead of the idle goals, and each server tick advances projectile guidance and the brain's
 * ranged rounds. Blocking asks the brain's instant guard as a second chance after the normal
 * shield check. Synced data carries the skin variant and a debug snapshot of the brain to clients,
 * while only the skin variant is saved to NBT. A spawn picks a random skin and equips the combat
 * grip.
 */
package fensator.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.ToolActions;

import fensator.faction.OwnFactionTargeting;
import fensator.human.TranscendentHuman;
import fensator.sweatlord.EnvironmentSafety;
import fensator.sweatlord.MovingTargetBallistics;
import fensator.sweatlord.PlayerLikeActions;
import fensator.sweatlord.SweatlordCombatBrain;
import fensator.sweatlord.SweatlordCombatGoal;
import fensator.sweatlord.SweatlordCombatState;
import fensator.sweatlord.VirtualLoadout;

public class SweatlordSteveEntity extends PathfinderMob implements TranscendentHuman, OwnFactionTargeting {
    /**
     * Values fed into the attribute builder below; MELEE_REACH is instead reported by attackReach.
     */
    public static final double MAX_HEALTH = 40.0;
    public static final double ATTACK_DAMAGE = 1.0;
    public static final double MOVEMENT_SPEED = 0.32;
    public static final double FOLLOW_RANGE = 48.0;
    public static final double MELEE_REACH = 3.0;
    public static final float COLLISION_WIDTH = 0.6F;
    public static final float COLLISION_HEIGHT = 1.8F;
    public static final int SKIN_VARIANTS = 9;
    /**
     * The constructor sets each of these slots to a drop chance of zero, so held and worn items
     * are not dropped on death.
     */
    private static final EquipmentSlot[] DROP_SLOTS = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /**
     * Synced keys registered on this class; defaults are set in defineSynchedData and the server
     * writes them through setSkinVariant and syncDebugState, so clients can read them.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN_VARIANT = SynchedEntityData.m_135353_(SweatlordSteveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<String> DATA_STATE = SynchedEntityData.m_135353_(SweatlordSteveEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> DATA_SKILL = SynchedEntityData.m_135353_(SweatlordSteveEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> DATA_ENCOUNTER = SynchedEntityData.m_135353_(SweatlordSteveEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_ENC_GAPPLE_USED = SynchedEntityData.m_135353_(SweatlordSteveEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_PROJECTILE_THREAT = SynchedEntityData.m_135353_(SweatlordSteveEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<String> DATA_PEARL_MODE = SynchedEntityData.m_135353_(SweatlordSteveEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Built once per entity with this mob passed in; the getters below hand them to goals and
     * helpers.
     */
    private final VirtualLoadout loadout = new VirtualLoadout(this);
    private final SweatlordCombatBrain brain = new SweatlordCombatBrain(this);
    /**
     * Counts crits reported through recordCrit; kept only in memory and shown in getDebugState.
     */
    private int crits;
    /**
     * Reason of the last state change set by markTransition; starts as spawned and is not saved.
     */
    private String lastTransitionReason = "spawned";

    /**
     * Base reward of 5, tripled by the XP override to 15; each drop slot gets chance zero.
     */
    public SweatlordSteveEntity(EntityType<? extends SweatlordSteveEntity> entityType, Level level) { super(entityType, level); this.f_21364_ = 5; for (EquipmentSlot slot : DROP_SLOTS) this.m_21409_(slot, 0.0F); }

    // 3x XP (xpReward = 5)
    @Override public int m_213860_() { return 3 * super.m_213860_(); }

    /**
     * Health 40, attack 1, speed 0.32, follow range 48 and a knockback resistance of 0.1 on top of
     * the mob defaults.
     */
    public static AttributeSupplier.Builder createAttributes() { return Mob.m_21552_().m_22268_(Attributes.f_22276_, MAX_HEALTH).m_22268_(Attributes.f_22281_, ATTACK_DAMAGE).m_22268_(Attributes.f_22279_, MOVEMENT_SPEED).m_22268_(Attributes.f_22277_, FOLLOW_RANGE).m_22268_(Attributes.f_22278_, 0.1); }

    /**
     * Defaults for every synced key: skin 0, the idle state id, skill and pearl mode none, all
     * flags false; keys must be defined here before any get or set.
     */
    @Override protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(DATA_SKIN_VARIANT, 0); this.f_19804_.m_135372_(DATA_STATE, SweatlordCombatState.IDLE.id()); this.f_19804_.m_135372_(DATA_SKILL, "none"); this.f_19804_.m_135372_(DATA_ENCOUNTER, false); this.f_19804_.m_135372_(DATA_ENC_GAPPLE_USED, false); this.f_19804_.m_135372_(DATA_PROJECTILE_THREAT, false); this.f_19804_.m_135372_(DATA_PEARL_MODE, "none"); }

    @Override protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Lower numbers are tried first, so the combat goal wins over strolling and looking
        // around, while floating at 0 still comes first.
        this.f_21345_.m_25352_(1, new SweatlordCombatGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    @Override public MobType m_6336_() { return MobType.f_21640_; }
    /**
     * Advances swing progress each AI step before the normal step, so swings started by
     * swingMainHand play out.
     */
    @Override public void m_8107_() { this.m_21203_(); super.m_8107_(); }
    @Override public void m_8119_() {
        super.m_8119_();
        // Guidance and ranged rounds run only on the server side, after the normal tick.
        if (!this.m_9236_().f_46443_) {
            MovingTargetBallistics.tickGuidance(this);
            this.brain.rangedRounds().tick(this);
        }
    }

    /**
     * Blockt wie üblich, oder wenn der Sofort-Guard des Kampfhirns diesen Treffer
     * abwehren darf.
     */
    @Override public boolean m_21275_(net.minecraft.world.damagesource.DamageSource source) {
        // A hit counts as blocked if the normal shield rule already blocks it, or else if the
        // instant guard allows it; the guard is not asked when the first holds.
        return super.m_21275_(source)
                || this.brain.instantGuard().allowsInstantBlock(this, source);
    }

    /**
     * Der Reflex-Guard ist aktiv und der Schild wird gerade benutzt.
     */
    public boolean reflexGuardReady() {
        // Needs both an active guard and a shield currently in use; either alone gives false.
        return this.brain.instantGuard().isActive()
                && PlayerLikeActions.holdsShieldInUse(this);
    }

    /** Gelenkte Schüsse dieses Sweatlords; nicht gespeichert. */
    private final List<MovingTargetBallistics.GuidedShot> guidedShots =
            new ArrayList<>();

    /**
     * Returns the field itself, so callers add and remove shots directly; the list starts empty
     * after each load.
     */
    public List<MovingTargetBallistics.GuidedShot> guidedShots() {
        return this.guidedShots;
    }

    /**
     * Picks a skin from 0 to 8 with the mob's random, equips the combat grip, then runs the normal
     * spawn setup and returns its data.
     */
    @Nullable @Override public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) { this.setSkinVariant(this.m_217043_().m_188503_(SKIN_VARIANTS)); this.loadout.equipCombatGrip(); return super.m_6518_(level, difficulty, reason, spawnData, dataTag); }
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("SkinVariant", this.skinVariant()); }
    /**
     * A missing SkinVariant reads as 0; any stored value is clamped by setSkinVariant.
     */
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); this.setSkinVariant(tag.m_128451_("SkinVariant")); }

    // Never despawns when far away.
    @Override public boolean m_6785_(double distanceToClosestPlayer) { return false; }
    @Override protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) { super.m_7472_(source, looting, hitByPlayer); }

    public VirtualLoadout loadout() { return this.loadout; }
    public SweatlordCombatBrain brain() { return this.brain; }
    public double attackReach() { return MELEE_REACH; }

    /**
     * Adds up the amounts of every attack-damage modifier the main-hand item gives in the main
     * hand, whatever their operation; one modifier of 6 yields 6, an empty hand 0.
     */
    public float heldWeaponDamageBonus() { float bonus = 0.0F; for (AttributeModifier modifier : this.m_21205_().m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) bonus += (float)modifier.m_22218_(); return bonus; }
    /**
     * Clears the swinging flag and swing time first, so a new swing starts from the beginning even
     * while one is running.
     */
    public void swingMainHand() { this.f_20911_ = false; this.f_20913_ = 0; this.m_21011_(InteractionHand.MAIN_HAND, true); }
    /**
     * True only while an item is in use from the off hand and that item can perform the
     * shield-block action.
     */
    public boolean isShieldGuardUp() { return this.m_6117_() && this.m_7655_() == InteractionHand.OFF_HAND && this.m_21206_().canPerformAction(ToolActions.SHIELD_BLOCK); }
    public void recordCrit(boolean crit) { if (crit) this.crits++; }
    public int crits() { return this.crits; }
    public boolean isDrawingBow() { return this.m_6117_() && this.m_7655_() == InteractionHand.MAIN_HAND && this.m_21205_().m_150930_(Items.f_42411_); }
    public int skinVariant() { return this.f_19804_.m_135370_(DATA_SKIN_VARIANT); }
    /**
     * Clamps into 0..8: 12 is stored as 8 and -3 as 0.
     */
    public void setSkinVariant(int variant) { this.f_19804_.m_135381_(DATA_SKIN_VARIANT, Mth.m_14045_(variant, 0, SKIN_VARIANTS - 1)); }
    /**
     * Writes the brain's current state, skill, flags and pearl mode into the synced keys, so
     * clients and getDebugState show the server's view.
     */
    public void syncDebugState(SweatlordCombatState state, String skill, boolean encounter, boolean enchantendGappleUsed, boolean projectileThreat, String pearlMode) { this.f_19804_.m_135381_(DATA_STATE, state.id()); this.f_19804_.m_135381_(DATA_SKILL, skill); this.f_19804_.m_135381_(DATA_ENCOUNTER, encounter); this.f_19804_.m_135381_(DATA_ENC_GAPPLE_USED, enchantendGappleUsed); this.f_19804_.m_135381_(DATA_PROJECTILE_THREAT, projectileThreat); this.f_19804_.m_135381_(DATA_PEARL_MODE, pearlMode); }
    public String debugState() { return this.f_19804_.m_135370_(DATA_STATE); }
    public String debugSkill() { return this.f_19804_.m_135370_(DATA_SKILL); }
    public boolean debugEncounter() { return this.f_19804_.m_135370_(DATA_ENCOUNTER); }
    public boolean debugEnchantedGappleUsed() { return this.f_19804_.m_135370_(DATA_ENC_GAPPLE_USED); }
    public boolean debugProjectileThreat() { return this.f_19804_.m_135370_(DATA_PROJECTILE_THREAT); }
    public String debugPearlMode() { return this.f_19804_.m_135370_(DATA_PEARL_MODE); }
    public void markTransition(String reason) { this.lastTransitionReason = reason; }
    public String lastTransitionReason() { return this.lastTransitionReason; }

    /**
     * Builds a one-line status from the synced debug values, gear, health to one decimal, crits,
     * last transition, pearl rejection, target and distance, guard and ranged summaries, fluid
     * danger and cooldowns; Locale.ROOT keeps the decimal point a dot.
     */
    public String getDebugState() {
        return "Sweatlord[" + this.m_19879_() + "] state=" + this.debugState()
                + " skill=" + this.debugSkill()
                + " encounter=" + this.debugEncounter()
                + " encGappleUsed=" + this.debugEnchantedGappleUsed()
                + " projectileThreat=" + this.debugProjectileThreat()
                + " pearlMode=" + this.debugPearlMode() + " main=" + this.m_21205_().m_41720_() + " off=" + this.m_21206_().m_41720_()
                + " hp=" + String.format(Locale.ROOT, "%.1f", this.m_21223_()) + "/" + this.m_21233_()
                + " crits=" + this.crits + " lastTransition=" + this.lastTransitionReason
                + " lastPearlRejection=" + this.brain.lastPearlRejection()
                + " target=" + this.m_5448_() + " targetDistance=" + (this.m_5448_() == null ? "-" : String.format(Locale.ROOT, "%.1f", this.m_20270_(this.m_5448_())))
                + " usingItem=" + this.m_6117_() + " blocking=" + this.m_21254_()
                + " guard=" + this.brain.instantGuard().describe()
                + " ranged=" + this.brain.rangedRounds().describe()
                + " envDanger=" + EnvironmentSafety.isInDangerousFluid(this)
                + " cooldowns={" + this.brain.describeCooldowns() + "}";
    }
}
