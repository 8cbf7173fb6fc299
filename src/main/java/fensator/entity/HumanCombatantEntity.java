/*
 * Builds a pathfinding humanoid fighter whose gear, golden-apple supply, skin variant, tier and
 * spawn origin are set when it spawns and saved in its tag. At spawn it rolls a skin and derives
 * the origin from the spawn reason. Prepared types then roll a tiered loadout through
 * HumanLoadoutManager, while the plain combatant gets a fixed kit, and m_8119_ retries the roll
 * for prepared humans that still have none. The melee and bow stacks live in fields apart from the
 * hand slot, and equipMeleeWeapon and equipBow copy one into the main hand, which lets the combat
 * goals switch weapons through HumanoidFighter. On death, prepared humans may drop copies of their
 * gear with randomized durability, plus their remaining apples, under the loaded table's drop
 * rules.
 */
package fensator.entity;

import java.util.Map;

import javax.annotation.Nullable;

import com.google.common.collect.Multimap;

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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.ToolActions;

import fensator.ai.HumanCombatBrain;
import fensator.ai.HumanCombatGoal;
import fensator.ai.HumanoidFighter;
import fensator.config.HungryCraftConfig;
import fensator.human.spawn.HumanSpawnOrigin;
import fensator.loadout.HumanLoadout;
import fensator.loadout.HumanLoadoutManager;
import fensator.loadout.HumanLoadoutTable;
import fensator.loadout.HumanTier;
import fensator.registry.HungryCraftEntities;

public class HumanCombatantEntity extends PathfinderMob implements HumanoidFighter {
    public static final double MAX_HEALTH = 20.0;
    public static final double ATTACK_DAMAGE = 1.0;
    public static final double MOVEMENT_SPEED = 0.26;
    public static final double FOLLOW_RANGE = 32.0;
    public static final float COLLISION_WIDTH = 0.6F;
    public static final float COLLISION_HEIGHT = 1.8F;
    /**
     * The apple count starts at 3. A tiered loadout or a saved tag can only set it within 0..8,
     * and consumeGoldenApple only lowers it, so the count stays in that range.
     */
    public static final int STARTING_GOLDEN_APPLES = 3;
    public static final int MAX_GOLDEN_APPLES = 8;
    /**
     * Lists all six slots. Only applyTierLoadout walks this array, passing a 0.0F chance for each
     * slot to m_21409_; the standard-kit path never does.
     */
    private static final EquipmentSlot[] DROP_SLOTS = new EquipmentSlot[]{
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
    };

    /**
     * Valid variants are 0..8. Spawn rolls a value below 9, and setSkinVariant clamps anything
     * else, so a saved 12 becomes 8 and -1 becomes 0.
     */
    public static final int SKIN_VARIANTS = 9;

    private static final String TAG_GOLDEN_APPLES = "GoldenApples";
    private static final String TAG_SKIN_VARIANT = "SkinVariant";

    /**
     * These are the keys m_7380_ writes and m_7378_ reads back. Each read is guarded by a presence
     * check, so renaming a key makes existing saves load with that field left at its current
     * value.
     */
    private static final String TAG_TIER = "Tier";
    private static final String TAG_MELEE_WEAPON = "MeleeWeapon";
    private static final String TAG_BOW_WEAPON = "BowWeapon";
    private static final String TAG_LOADOUT_GENERATED = "LoadoutGenerated";
    private static final String TAG_SPAWN_ORIGIN = "SpawnOrigin";

    /**
     * The skin variant is held in synced entity data rather than a plain field, so its value
     * travels with the entity's data. It starts at 0 in m_8097_.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN_VARIANT =
            SynchedEntityData.m_135353_(HumanCombatantEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Each entity has its own brain, which the combat goals reach through brain().
     */
    private final HumanCombatBrain brain = new HumanCombatBrain();
    private int goldenApples = STARTING_GOLDEN_APPLES;
    /**
     * The stored weapons are kept apart from the main-hand slot, and an empty stack means the
     * entity lacks that weapon. The equip methods place copies in the hand, so the stored stacks
     * are never the ones held.
     */
    private ItemStack meleeWeapon = ItemStack.f_41583_;
    private ItemStack bowWeapon = ItemStack.f_41583_;
    /**
     * This stays empty until applyTierLoadout sets it. tier() uses it only when HumanTier.byId
     * resolves it, and otherwise falls back to the entity type.
     */
    private String tierId = "";
    /**
     * rollLoadoutOnce always sets this, whether a tiered loadout was applied or the fallback kit
     * was chosen. It is saved, so neither a reload nor the tick retry rolls again.
     */
    private boolean loadoutGenerated;
    /**
     * This is UNKNOWN until resolveSpawnOrigin or setSpawnOrigin changes it. m_6785_ returns true
     * only for NATURAL_SURFACE.
     */
    private HumanSpawnOrigin spawnOrigin = HumanSpawnOrigin.UNKNOWN;

    public HumanCombatantEntity(final EntityType<? extends HumanCombatantEntity> entityType, final Level level) {
        super(entityType, level);
        this.f_21364_ = 0;
    }

    /**
     * Base attributes for the type. performMeleeAttack adds the held item's attack-damage
     * modifiers on top of the attack value set here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22281_, ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22279_, MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22277_, FOLLOW_RANGE);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // 0 is the lowest valid variant; m_6518_ replaces it with a random roll.
        this.f_19804_.m_135372_(DATA_SKIN_VARIANT, 0);
    }

    @Override
    protected void m_8099_() {
        // A lower number means a higher priority. Floating comes first, then combat, then the post
        // goal, and wandering and looking around come last. Players (1) are listed ahead of
        // monsters (2) among the target goals.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new HumanCombatGoal(this));
        this.f_21345_.m_25352_(2, new HumanPostGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HumanCombatantTargetGoal(this));
        // The config is read when these goals are registered, so a later change does not add or
        // remove this goal on existing entities. isHostileMonster still checks the same setting on
        // every call.
        if (!HungryCraftConfig.humanCombatantIgnoresMonsters()) {
            this.f_21346_.m_25352_(2, new HumanCombatantMonsterTargetGoal(this));
        }
    }

    @Override
    public HumanCombatBrain brain() {
        return this.brain;
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    @Override
    public SpawnGroupData m_6518_(
            final ServerLevelAccessor level,
            final DifficultyInstance difficulty,
            final MobSpawnType reason,
            @Nullable final SpawnGroupData spawnData,
            @Nullable final CompoundTag dataTag) {
        // The loadout choice depends only on entity type, not on the spawn reason. The super call
        // comes last, so its returned group data is what callers get.
        this.setSkinVariant(this.m_217043_().m_188503_(SKIN_VARIANTS));
        this.resolveSpawnOrigin(reason);
        if (this.isPreparedHuman()) {
            this.rollLoadoutOnce();
        } else {
            this.equipStandardLoadout();
        }
        return super.m_6518_(level, difficulty, reason, spawnData, dataTag);
    }

    /** Derives the spawn origin from the spawn reason, unless one was already set. */
    private void resolveSpawnOrigin(final MobSpawnType reason) {
        // An origin set before spawn is kept. Any reason other than the four listed leaves
        // UNKNOWN, which m_6785_ treats like every origin other than NATURAL_SURFACE.
        if (this.spawnOrigin != HumanSpawnOrigin.UNKNOWN) {
            return;
        }
        if (reason == MobSpawnType.SPAWN_EGG) {
            this.spawnOrigin = HumanSpawnOrigin.SPAWN_EGG;
        } else if (reason == MobSpawnType.COMMAND) {
            this.spawnOrigin = HumanSpawnOrigin.COMMAND;
        } else if (reason == MobSpawnType.STRUCTURE) {
            this.spawnOrigin = HumanSpawnOrigin.VILLAGE_GARRISON;
        } else if (reason == MobSpawnType.NATURAL) {
            this.spawnOrigin = HumanSpawnOrigin.NATURAL_SURFACE;
        }
    }

    /** Rolls a tiered loadout once per entity; falls back to the standard kit when none can be rolled. */
    public void rollLoadoutOnce() {
        // loadoutGenerated is restored from the tag, so a reloaded human keeps its saved gear
        // instead of rolling again.
        if (this.loadoutGenerated) {
            return;
        }
        final HumanTier tier = this.tier();
        final HumanLoadout loadout = HumanLoadoutManager.roll(tier, this.m_217043_());
        // When the manager returns null, the fixed kit is used and the flag is set so the tick
        // retry stops. tierId stays unset here, so tier() keeps deriving the tier from the entity
        // type.
        if (loadout == null) {
            this.equipStandardLoadout();
            this.loadoutGenerated = true;
            return;
        }
        // applyTierLoadout sets both tierId and loadoutGenerated itself.
        this.applyTierLoadout(tier, loadout);
    }

    /** Equips the fixed standard kit and resets the golden apple supply. */
    public void equipStandardLoadout() {
        // Drop chances are not changed here, unlike applyTierLoadout. The main hand is filled from
        // meleeWeapon by equipMeleeWeapon, and the apple count goes back to 3 even if some were
        // eaten.
        this.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
        this.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42469_));
        this.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42470_));
        this.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42471_));
        this.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42740_));
        this.meleeWeapon = new ItemStack(Items.f_42383_);
        this.bowWeapon = new ItemStack(Items.f_42411_);
        this.equipMeleeWeapon();
        this.goldenApples = STARTING_GOLDEN_APPLES;
    }

    @Override
    public boolean hasShield() {
        // This compares the offhand against the one item the standard kit puts there, so another
        // blocking item does not count. isShieldGuardUp instead accepts anything with the
        // SHIELD_BLOCK tool action.
        return this.m_6844_(EquipmentSlot.OFFHAND).m_150930_(Items.f_42740_);
    }

    @Override
    public boolean hasBow() {
        return !this.bowWeapon.m_41619_();
    }

    @Override
    public boolean hasMeleeWeapon() {
        return !this.meleeWeapon.m_41619_();
    }

    /**
     * Only a bow with no melee weapon returns false. An entity with neither weapon still closes in
     * to fight barehanded.
     */
    @Override
    public boolean canFightInMelee() {
        // Melee-priority humans always close in even when they also carry a bow; bow-only NPCs stay at range.
        return this.hasMeleeWeapon() || !this.hasBow();
    }

    @Override
    public ItemStack meleeWeapon() {
        return this.meleeWeapon;
    }

    @Override
    public ItemStack bowWeapon() {
        return this.bowWeapon;
    }

    /**
     * True only while m_6117_ holds, the used hand is the main hand, and the held item is the same
     * item as the standard kit's bow. A tiered bow of a different item does not count.
     */
    public boolean isDrawingBow() {
        return this.m_6117_()
                && this.m_7655_() == InteractionHand.MAIN_HAND
                && this.m_21205_().m_150930_(Items.f_42411_);
    }

    /**
     * Each call makes a new arrow owned by this entity, for the HumanoidFighter combat code to aim
     * and launch.
     */
    @Override
    public AbstractArrow newArrow() {
        return new Arrow(this.m_9236_(), this);
    }

    @Override
    public boolean mayFight(final LivingEntity target) {
        return HumanCombatantTargeting.isTargetStillAllowed(this, target);
    }

    /**
     * A resolvable saved tier id comes first, then the mid or high prepared entity type. Anything
     * else, including the plain combatant, is LOW.
     */
    public HumanTier tier() {
        final HumanTier saved = HumanTier.byId(this.tierId);
        if (saved != null) {
            return saved;
        }
        if (this.m_6095_() == HungryCraftEntities.MID_PREPARED_HUMAN.get()) {
            return HumanTier.MID;
        }
        if (this.m_6095_() == HungryCraftEntities.HIGH_PREPARED_HUMAN.get()) {
            return HumanTier.HIGH;
        }
        return HumanTier.LOW;
    }

    /**
     * Every type other than the plain combatant counts as prepared, including any type that tier()
     * does not name.
     */
    public boolean isPreparedHuman() {
        return this.m_6095_() != HungryCraftEntities.HUMAN_COMBATANT.get();
    }

    public boolean isLoadoutGenerated() {
        return this.loadoutGenerated;
    }

    public HumanSpawnOrigin spawnOrigin() {
        return this.spawnOrigin;
    }

    public void setSpawnOrigin(final HumanSpawnOrigin origin) {
        // Null is stored as UNKNOWN, so this path never leaves a null for m_7380_ to call id() on.
        this.spawnOrigin = origin == null ? HumanSpawnOrigin.UNKNOWN : origin;
    }

    /**
     * Only the armor slots in the loadout's map are overwritten; slots missing from it keep their
     * current item. The offhand is always replaced by the loadout's shield, even an empty one.
     */
    public void applyTierLoadout(final HumanTier tier, final HumanLoadout loadout) {
        this.tierId = tier.id();
        this.loadoutGenerated = true;
        for (final Map.Entry<EquipmentSlot, ItemStack> entry : loadout.armor().entrySet()) {
            this.m_8061_(entry.getKey(), entry.getValue());
        }
        this.m_8061_(EquipmentSlot.OFFHAND, loadout.shield());
        this.meleeWeapon = loadout.meleeWeapon();
        this.bowWeapon = loadout.bow();
        // The count is clamped, so a loadout of 12 gives 8 and -2 gives 0.
        this.goldenApples = Mth.m_14045_(loadout.goldenApples(), 0, MAX_GOLDEN_APPLES);
        // The main hand gets the melee weapon first, then the bow, and is emptied when the loadout
        // has neither.
        if (!this.meleeWeapon.m_41619_()) {
            this.equipMeleeWeapon();
        } else if (!this.bowWeapon.m_41619_()) {
            this.equipBow();
        } else {
            this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        }
        for (EquipmentSlot slot : DROP_SLOTS) {
            this.m_21409_(slot, 0.0F);
        }
    }

    public int skinVariant() {
        // The skin is read back from synced data, not from a field.
        return this.f_19804_.m_135370_(DATA_SKIN_VARIANT);
    }

    public void setSkinVariant(final int variant) {
        this.f_19804_.m_135381_(DATA_SKIN_VARIANT, Mth.m_14045_(variant, 0, SKIN_VARIANTS - 1));
    }

    @Override
    public int goldenAppleCount() {
        return this.goldenApples;
    }

    @Override
    public boolean consumeGoldenApple() {
        // Returns false at zero without changing anything, so the count never goes negative;
        // callers should check the result.
        if (this.goldenApples <= 0) {
            return false;
        }
        this.goldenApples--;
        return true;
    }

    @Override
    public boolean performMeleeAttack(final LivingEntity target) {
        // Damage is the m_21133_ attack value plus the summed modifiers of the held item. The hit
        // is dealt as a damage source attributed to this entity.
        final float damage = (float) this.m_21133_(Attributes.f_22281_) + this.heldWeaponDamageBonus();
        final boolean hurt = target.m_6469_(this.m_269291_().m_269333_(this), damage);
        if (hurt) {
            // Converts yaw from degrees to radians (π/180) to get the knockback direction.
            // Knockback is applied only when the hit landed; for example, yaw 0 gives components 0
            // and -1 at strength 0.4.
            final float yaw = this.m_146908_() * 0.017453292F;
            target.m_147240_(0.4, Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
            this.m_21335_(target);
        }
        return hurt;
    }

    @Override
    public void swingMainHand() {
        this.f_20911_ = false;
        this.f_20913_ = 0;
        this.m_21011_(InteractionHand.MAIN_HAND, true);
    }

    /**
     * Any offhand item with the SHIELD_BLOCK action counts, provided the offhand is the hand in
     * use.
     */
    public boolean isShieldGuardUp() {
        return this.m_6117_()
                && this.m_7655_() == InteractionHand.OFF_HAND
                && this.m_21206_().canPerformAction(ToolActions.SHIELD_BLOCK);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Retries the roll each tick while the level's f_46443_ is false, for prepared humans that
        // never went through m_6518_'s roll. It stops for good because rollLoadoutOnce sets the
        // flag on both of its paths.
        this.m_21203_();
        if (!this.m_9236_().f_46443_ && this.isPreparedHuman() && !this.loadoutGenerated) {
            this.rollLoadoutOnce();
        }
    }

    @Override
    public void equipMeleeWeapon() {
        // With no stored melee weapon, the hand is emptied, which also removes a held bow.
        // Otherwise a copy is placed only when the held item type differs, so an already-held copy
        // keeps its state.
        if (this.meleeWeapon.m_41619_()) {
            if (!this.m_21205_().m_41619_()) {
                this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            }
            return;
        }
        if (this.m_21205_().m_41720_() != this.meleeWeapon.m_41720_()) {
            this.m_8061_(EquipmentSlot.MAINHAND, this.meleeWeapon.m_41777_());
        }
    }

    @Override
    public void equipBow() {
        // Without a stored bow the hand is left untouched. Otherwise a copy goes in unless the
        // hand already holds the standard bow item.
        if (this.bowWeapon.m_41619_()) {
            return;
        }
        if (!this.m_21205_().m_150930_(Items.f_42411_)) {
            this.m_8061_(EquipmentSlot.MAINHAND, this.bowWeapon.m_41777_());
        }
    }

    /**
     * Adds up the raw amounts of every attack-damage modifier on the held item's main-hand
     * modifiers, whatever their operation. For example, modifiers of 5.0 and 1.5 give 6.5, and an
     * empty hand gives 0.
     */
    private float heldWeaponDamageBonus() {
        double bonus = 0.0;
        final Multimap<Attribute, AttributeModifier> modifiers =
                this.m_21205_().m_41638_(EquipmentSlot.MAINHAND);
        for (final AttributeModifier modifier : modifiers.get(Attributes.f_22281_)) {
            bonus += modifier.m_22218_();
        }
        return (float) bonus;
    }

    @Override
    public void m_7380_(final CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_(TAG_GOLDEN_APPLES, this.goldenApples);
        tag.m_128405_(TAG_SKIN_VARIANT, this.skinVariant());
        tag.m_128359_(TAG_TIER, this.tierId);
        tag.m_128379_(TAG_LOADOUT_GENERATED, this.loadoutGenerated);
        tag.m_128359_(TAG_SPAWN_ORIGIN, this.spawnOrigin.id());
        if (!this.meleeWeapon.m_41619_()) {
            tag.m_128365_(TAG_MELEE_WEAPON, this.meleeWeapon.m_41739_(new CompoundTag()));
        }
        if (!this.bowWeapon.m_41619_()) {
            tag.m_128365_(TAG_BOW_WEAPON, this.bowWeapon.m_41739_(new CompoundTag()));
        }
    }

    @Override
    public void m_7378_(final CompoundTag tag) {
        super.m_7378_(tag);
        // Each value is read only when its key is present. Apples are clamped to 0..8, and the
        // skin goes through setSkinVariant's clamp to 0..8.
        if (tag.m_128441_(TAG_GOLDEN_APPLES)) {
            this.goldenApples = Mth.m_14045_(
                    tag.m_128451_(TAG_GOLDEN_APPLES), 0, MAX_GOLDEN_APPLES);
        }
        if (tag.m_128441_(TAG_SKIN_VARIANT)) {
            this.setSkinVariant(tag.m_128451_(TAG_SKIN_VARIANT));
        }
        if (tag.m_128441_(TAG_TIER)) {
            this.tierId = tag.m_128461_(TAG_TIER);
        }
        if (tag.m_128441_(TAG_LOADOUT_GENERATED)) {
            this.loadoutGenerated = tag.m_128471_(TAG_LOADOUT_GENERATED);
        }
        if (tag.m_128441_(TAG_SPAWN_ORIGIN)) {
            this.spawnOrigin = HumanSpawnOrigin.byId(tag.m_128461_(TAG_SPAWN_ORIGIN));
        }
        if (tag.m_128441_(TAG_MELEE_WEAPON)) {
            this.meleeWeapon = ItemStack.m_41712_(tag.m_128469_(TAG_MELEE_WEAPON));
        }
        if (tag.m_128441_(TAG_BOW_WEAPON)) {
            this.bowWeapon = ItemStack.m_41712_(tag.m_128469_(TAG_BOW_WEAPON));
        }
    }

    @Override
    protected void m_7472_(
            final DamageSource source,
            final int looting,
            final boolean hitByPlayer) {
        super.m_7472_(source, looting, hitByPlayer);
        // Only prepared humans use the table's drop rules; the plain combatant drops only what the
        // super call produces.
        if (!this.isPreparedHuman()) {
            return;
        }
        // Without a loaded table, nothing extra drops.
        final HumanLoadoutTable table = HumanLoadoutManager.table();
        if (table == null) {
            return;
        }
        final HumanLoadoutTable.DropRules rules = table.dropRules();
        this.dropEquipmentPiece(this.m_6844_(EquipmentSlot.HEAD), rules);
        this.dropEquipmentPiece(this.m_6844_(EquipmentSlot.CHEST), rules);
        this.dropEquipmentPiece(this.m_6844_(EquipmentSlot.LEGS), rules);
        this.dropEquipmentPiece(this.m_6844_(EquipmentSlot.FEET), rules);
        this.dropEquipmentPiece(this.m_6844_(EquipmentSlot.OFFHAND), rules);
        // Weapons drop from the stored fields, not from the hand, and each piece gets its own
        // independent roll.
        this.dropEquipmentPiece(this.meleeWeapon, rules);
        this.dropEquipmentPiece(this.bowWeapon, rules);
        // A single roll decides whether all remaining apples drop as one stack. For example, 3
        // apples left with a chance of 0.25 gives a 25% chance of a stack of 3.
        if (this.goldenApples > 0
                && rules.medicineDropChance() > 0.0F
                && this.f_19796_.m_188501_() < rules.medicineDropChance()) {
            this.m_19983_(new ItemStack(Items.f_42436_, this.goldenApples));
        }
    }

    /** Drops a copy of {@code piece} when the equipment-drop roll passes, with durability between the rules' min and max. */
    private void dropEquipmentPiece(
            final ItemStack piece,
            final HumanLoadoutTable.DropRules rules) {
        // A roll at or above equipmentDropChance skips the piece, so a chance of 0 never drops it
        // and 1 always does.
        if (piece.m_41619_() || this.f_19796_.m_188501_() >= rules.equipmentDropChance()) {
            return;
        }
        final ItemStack drop = piece.m_41777_();
        final int maxDamage = drop.m_41776_();
        if (maxDamage > 0) {
            // remaining is the kept share of durability, chosen at random between the rules' min
            // and max. Damage is max × (1 − remaining), capped at max − 1: for max 250, remaining
            // 0.6 gives 100 damage, and remaining 0 gives 250, capped to 249. Items with no
            // durability drop unchanged.
            final float remaining = Mth.m_14179_(
                    this.f_19796_.m_188501_(),
                    rules.durabilityMin(),
                    rules.durabilityMax());
            final int damage = (int) (maxDamage * (1.0F - remaining));
            drop.m_41721_(Mth.m_14045_(damage, 0, maxDamage - 1));
        }
        this.m_19983_(drop);
    }

    /**
     * UNKNOWN, SPAWN_EGG, COMMAND and VILLAGE_GARRISON all return false.
     */
    @Override
    public boolean m_6785_(final double distanceToClosestPlayer) {
        // Village garrison (and other non-natural) humans persist once spawned; wild naturals use vanilla despawn rules.
        return this.spawnOrigin == HumanSpawnOrigin.NATURAL_SURFACE;
    }

    /**
     * The possible results are 9, 12 or 15.
     */
    @Override
    public int m_213860_() {
        // Experience dropped on death: three times a roll of 3 to 5.
        return 3 * (3 + this.f_19796_.m_188503_(3));
    }
}
