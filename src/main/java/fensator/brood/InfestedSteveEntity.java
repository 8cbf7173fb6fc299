package fensator.brood;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.network.NetworkHooks;

import fensator.brood.ability.SelfSlaughterAbility;
import fensator.brood.ability.SpiderAbility;
import fensator.brood.goal.BroodBodyCombatGoal;
import fensator.config.HungryCraftConfig;
import fensator.registry.HungryCraftEntities;

/**
 * A steve-shaped brood body that carries a sword and a bow on its belt and fights through the shared
 * {@link BroodBodyCombatGoal} instead of the generic spider melee goals. It can inherit a prey's
 * gear, heal itself with its own carried golden apples, and slaughter itself on demand; when it dies
 * it spawns three imp spiders (see {@link #slaughterItself()}).
 */
public class InfestedSteveEntity extends SpiderMinionEntity implements BroodBodyFighter {

    /** Imp spiders it spawns when it dies ("Brood of the Corpse"). */
    public static final int BROOD_ON_DEATH = 3;
    /** Radius around it the brood spawns in. */
    public static final double BROOD_SPAWN_RADIUS = 0.85;

    /** 10 hearts. */
    public static final double MAX_HEALTH = 20.0;
    /** 2 hearts a hit before the weapon bonus. */
    public static final double ATTACK_DAMAGE = 4.0;

    /** Human hitbox: a player is 0.6 x 1.8 blocks. */
    public static final float COLLISION_WIDTH = 0.6f;
    public static final float COLLISION_HEIGHT = 1.8f;
    /** Standing eye height, the same as a player's. */
    public static final float EYE_HEIGHT = 1.62f;

    /**
     * These three keys are shared by the entity save and the carried-gear tag.
     */
    private static final String TAG_MELEE_WEAPON = "MeleeWeapon";
    private static final String TAG_BOW_WEAPON = "BowWeapon";
    private static final String TAG_GOLDEN_APPLES = "GoldenApples";

    // The same list keys a zombie saves, so one reader takes both.
    private static final String TAG_ARMOR_ITEMS = "ArmorItems";
    private static final String TAG_HAND_ITEMS = "HandItems";

    private final BroodBodyBrain brain = new BroodBodyBrain();

    /** The carried sword; a copy of it is put in the main hand to fight. */
    private ItemStack meleeWeapon = ItemStack.f_41583_;
    /** The carried bow; a copy of it is put in the main hand to shoot. */
    private ItemStack bowWeapon = ItemStack.f_41583_;
    /** Golden apples in its own carry, at most 64. */
    private int goldenApples;
    /** The apple count synced to the client. */
    private static final EntityDataAccessor<Integer> DATA_GOLDEN_APPLES =
            SynchedEntityData.m_135353_(InfestedSteveEntity.class, EntityDataSerializers.f_135028_);


    /** Places a carried piece can go; pickup cooldowns are kept per place. */
    private enum GearPlace {HEAD, CHEST, LEGS, FEET, OFFHAND, BELT_BOW, BELT_MELEE}

    /** Ticks until each place may take gear again. */
    private final int[] gearCooldowns = new int[GearPlace.values().length];

    /** Out-of-combat apple eating: the bite timer (counting up), negative when not eating. */
    private int recoveryBiteTicks = -1;
    /** Ticks until the next bite may start. */
    private int recoveryCooldownTicks;

    public InfestedSteveEntity(EntityType<? extends InfestedSteveEntity> type, Level level) {
        super(type, level);
        // The plain mob move control.
        this.f_21342_ = new MoveControl(this);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Drop the inherited melee and leap goals; the shared combat goal replaces them.
        this.f_21345_.m_262460_(g -> g instanceof MeleeAttackGoal || g instanceof LeapAtTargetGoal);
        // It runs at priority 1.
        this.f_21345_.m_25352_(1, new BroodBodyCombatGoal(this));
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client side stops here.
        if (this.m_9236_().f_46443_) {
            return;
        }
        // Cooldowns, the synced apple count and apple eating run on the server only.
        this.tickGearCooldowns();
        this.syncGoldenApples();
        this.tickRecovery();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.m_20088_().m_135372_(DATA_GOLDEN_APPLES, 0);
    }

    /** Pushes the carried apple count into the synced field. */
    private void syncGoldenApples() {
        // The value is compared first, so an unchanged count writes nothing each tick.
        if (this.m_20088_().m_135370_(DATA_GOLDEN_APPLES) != this.goldenApples) {
            this.m_20088_().m_135381_(DATA_GOLDEN_APPLES, this.goldenApples);
        }
    }

    /** Counts every gear pickup cooldown down by one tick. */
    private void tickGearCooldowns() {
        for (int i = 0; i < this.gearCooldowns.length; i++) {
            // Counts stop at 0 and never go negative.
            if (this.gearCooldowns[i] > 0) this.gearCooldowns[i]--;
        }
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12323_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12322_;
    }

    /** No ambient sound. */
    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        return null;
    }

    public static AttributeSupplier.Builder m_33815_() {
        return SpiderMinionEntity.createMinionAttributes(MAX_HEALTH, ATTACK_DAMAGE);
    }

    @Override
    public void m_33819_(boolean climbing) {
        // False is passed whatever is asked.
        super.m_33819_(false); // it walks on two feet
    }

    /** Never climbs walls. */
    @Override
    public boolean m_6147_() {
        return false;
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions dims) {
        return EYE_HEIGHT;
    }

    @Override
    public BroodBodyBrain brain() {
        return this.brain;
    }

    @Override
    public SpiderAbility getAbility() {
        return SelfSlaughterAbility.INSTANCE;
    }

    /** "Slaughter Itself": kills itself at once with more damage than its health and absorption,
     *  so its death spawns the brood. */
    public boolean slaughterItself() {
        // Off a server level, or when either state check holds, it returns false with no sound and
        // no damage.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || this.m_213877_() || this.m_21224_()) return false;
        serverLevel.m_6263_(null, this.m_20185_(), this.m_20188_(), this.m_20189_(),
                SoundEvents.f_12317_, this.m_5720_(), 1.0f, 1.0f);
        // Damage is health plus absorption plus one, floored at 1, so the hit always exceeds what
        // it can soak. With 12 health and 4 absorption it deals 17.
        float lethal = Math.max(1.0f, this.m_21223_() + this.m_6103_() + 1.0f);
        // The result of the damage call is returned, so a refused hit reports false.
        return this.m_6469_(InfestedSteveDamageTypes.selfSlaughter(serverLevel), lethal);
    }

    // -- combat seam (BroodBodyFighter) ------------------------------------------------------------

    /** Shielded when it carries a shield in the off-hand. */
    @Override
    public boolean hasShield() {
        // Only the shield item counts here, while isShieldGuardUp accepts any item that can block.
        return this.m_6844_(EquipmentSlot.OFFHAND).m_150930_(Items.f_42740_);
    }

    @Override
    public boolean hasBow() {
        return !this.bowWeapon.m_41619_();
    }

    /** Whether a sword is carried. */
    @Override
    public boolean hasMeleeWeapon() {
        return !this.meleeWeapon.m_41619_();
    }

    /** Fights in melee with a sword, or bare-handed when it has no bow either. */
    @Override
    public boolean canFightInMelee() {
        // A bow without a sword gives false and leaves it to ranged; with neither it fights
        // bare-handed.
        return this.hasMeleeWeapon() || !this.hasBow();
    }

    @Override
    public ItemStack meleeWeapon() {
        return this.meleeWeapon; // empty = fights bare-handed
    }

    @Override
    public ItemStack bowWeapon() {
        return this.bowWeapon; // empty = no bow
    }

    @Override
    public AbstractArrow newArrow() {
        return new SpiderArrow(this.m_9236_(), this);
    }

    @Override
    public boolean mayFight(LivingEntity target) {
        return SpiderMinionTargeting.isAttackable(this, target);
    }

    @Override
    public void equipBow() {
        if (!this.bowWeapon.m_41619_()) {
            // The hand is replaced only when it differs from the carried bow, so repeated calls
            // leave the held copy alone. The carried stack stays separate from the one in hand.
            if (!ItemStack.m_41728_(this.m_21205_(), this.bowWeapon)) {
                this.m_8061_(EquipmentSlot.MAINHAND, this.bowWeapon.m_41777_());
            }
        }
    }

    /** Puts a copy of the sword in the main hand, or empties the hand when it carries no sword. */
    @Override
    public void equipMeleeWeapon() {
        if (this.meleeWeapon.m_41619_()) {
            // With no sword the hand is emptied. This also clears a held bow or apple.
            if (!this.m_21205_().m_41619_()) {
                this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            }
            return;
        }
        // The hand is replaced only when it differs from the carried sword, so repeated calls
        // leave the held copy alone.
        if (!ItemStack.m_41728_(this.m_21205_(), this.meleeWeapon)) {
            this.m_8061_(EquipmentSlot.MAINHAND, this.meleeWeapon.m_41777_());
        }
    }

    @Override
    public void swingMainHand() {
        // Restart any swing in progress and broadcast it to tracking players.
        this.f_20911_ = false;
        this.f_20913_ = 0;
        this.m_21011_(InteractionHand.MAIN_HAND, true);
    }

    // -- guard & bow draw ------------------------------------------------------------------------

    /** Drawing the bow: item-use in the main hand holding a bow. */
    public boolean isDrawingBow() {
        return this.m_6117_()
                && this.m_7655_() == InteractionHand.MAIN_HAND
                && this.m_21205_().m_150930_(Items.f_42411_);
    }

    /** Guarding: item-use in the off-hand with an item that can block like a shield. */
    public boolean isShieldGuardUp() {
        return this.m_6117_()
                && this.m_7655_() == InteractionHand.OFF_HAND
                && this.m_21206_().canPerformAction(ToolActions.SHIELD_BLOCK);
    }

    @Override
    public boolean performMeleeAttack(LivingEntity target) {
        // The base attribute is added to the held item's attack modifiers. Every modifier amount
        // is summed whatever its operation, so 4 base with a +6 sword deals 10.
        float damage = (float) this.m_21133_(Attributes.f_22281_) + this.heldWeaponDamageBonus();
        boolean dealt = target.m_6469_(this.m_269291_().m_269333_(this), damage);
        // The push and the remembered target apply only when the hit lands.
        if (dealt) {
            float yaw = this.m_146908_() * 0.017453292F; // degrees to radians
            target.m_147240_(0.4, Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
            this.m_21335_(target); // remember the last mob it hurt
        }
        return dealt;
    }

    // -- golden apples ---------------------------------------------------------------------------

    /** Golden apples in its own carry. */
    @Override
    public int goldenAppleCount() {
        return this.goldenApples;
    }

    public int visibleGoldenAppleCount() {
        // This reads the synced field, which the server refreshes each tick and
        // setGoldenAppleStock refreshes at once.
        return this.m_20088_().m_135370_(DATA_GOLDEN_APPLES);
    }

    /** Takes one apple out of its own carry. */
    @Override
    public boolean consumeGoldenApple() {
        if (this.goldenApples <= 0) return false;
        this.goldenApples--;
        return true;
    }

    /** Attack damage bonus summed from the main-hand item's modifiers. */
    private float heldWeaponDamageBonus() {
        double bonus = 0.0d;
        for (AttributeModifier modifier : this.m_21205_()
                .m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) {
            bonus += modifier.m_22218_();
        }
        return (float) bonus;
    }

    // -- pickup and gear -------------------------------------------------------------------------

    @Override
    public boolean m_21531_() {
        return true;
    }

    @Override
    public boolean m_7243_(ItemStack stack) {
        return isGoldenApple(stack); // golden apples are the only loot it takes
    }

    @Override
    protected void m_7581_(ItemEntity item) {
        ItemStack stack = item.m_32055_();
        if (!stack.m_41619_() && isGoldenApple(stack)) {
            // The carry is capped at 64 and only what fits is taken. With 60 carried, a stack of 10
            // sets the count to 64 and leaves 6 on the ground.
            int taken = Math.min(InfestedSteveGear.MAX_APPLES - this.goldenApples, stack.m_41613_());
            if (taken <= 0) return;
            this.goldenApples += taken;
            stack.m_41774_(taken);
            if (stack.m_41619_()) item.m_146870_();
            return;
        }
    }

    /** Whether the candidate piece should replace the worn one. */
    private boolean wantsToWear(ItemStack candidate, ItemStack worn) {
        return this.m_7808_(candidate, worn);
    }

    /** Wears a piece in its slot, starts that place's cooldown and drops whatever it took off. */
    private void wearPiece(EquipmentSlot slot, ItemStack piece) {
        // The old piece is read before the slot is overwritten so it can still be dropped.
        ItemStack swapped = this.m_6844_(slot);
        this.m_8061_(slot, piece);
        this.armGearCooldown(placeOf(slot));
        if (!swapped.m_41619_()) {
            this.m_19983_(swapped);
        }
    }

    /** Hangs a weapon on the belt (grasping it at once if it is a sword) and drops the one it replaces. */
    private void hangOnBelt(boolean ranged, ItemStack finding) {
        // The old weapon is read before the field changes so it can be dropped.
        ItemStack old = ranged ? this.bowWeapon : this.meleeWeapon;
        if (ranged) {
            this.bowWeapon = finding;
        } else {
            this.meleeWeapon = finding;
            // This runs after the field is set, so the hand takes the new sword. A new bow is not
            // put in hand until equipBow.
            this.equipMeleeWeapon();
        }
        this.armGearCooldown(ranged ? GearPlace.BELT_BOW : GearPlace.BELT_MELEE);
        if (!old.m_41619_()) {
            this.m_19983_(old);
        }
    }

    /** Starts the pickup cooldown for a place; does nothing for no place. */
    private void armGearCooldown(@Nullable GearPlace place) {
        if (place != null) {
            // The config is read at each arming, so a changed value applies from the next pickup.
            this.gearCooldowns[place.ordinal()] = HungryCraftConfig.infestedSteveGearPickupCooldownTicks();
        }
    }

    /** The armour slot a piece is worn in, if it is armour for one. */
    @Nullable
    private static EquipmentSlot armourSlotOf(ItemStack stack) {
        if (stack.m_41720_() instanceof ArmorItem armour) {
            EquipmentSlot slot = armour.m_40402_();
            return slot.m_20743_() == EquipmentSlot.Type.ARMOR ? slot : null;
        }
        return null;
    }

    private static boolean isWeapon(ItemStack stack) {
        // Anything with a main-hand attack-damage modifier counts as a weapon, not only swords.
        return !stack.m_41638_(EquipmentSlot.MAINHAND)
                .get(Attributes.f_22281_).isEmpty();
    }

    /** The place a worn slot maps to; null for the main hand. */
    @Nullable
    private static GearPlace placeOf(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> GearPlace.HEAD;
            case CHEST -> GearPlace.CHEST;
            case LEGS -> GearPlace.LEGS;
            case FEET -> GearPlace.FEET;
            case OFFHAND -> GearPlace.OFFHAND;
            // The main hand has no place. armGearCooldown ignores null, so arming it does nothing.
            default -> null;
        };
    }

    /** The place a piece of that kind goes; null for anything that is not gear. */
    @Nullable
    private static GearPlace placeOf(ItemStack stack) {
        EquipmentSlot worn = armourSlotOf(stack);
        if (worn != null) return placeOf(worn);
        if (stack.m_150930_(Items.f_42740_)) return GearPlace.OFFHAND;
        if (stack.m_41720_() instanceof BowItem) return GearPlace.BELT_BOW;
        // The order matters here: armour, then shield, then bow, then anything with an
        // attack-damage modifier. A bow carrying such a modifier still goes to the bow belt.
        return isWeapon(stack) ? GearPlace.BELT_MELEE : null;
    }

    private static boolean isGoldenApple(ItemStack stack) {
        return stack.m_150930_(Items.f_42436_);
    }

    // -- out-of-combat recovery: eating its own golden apples ------------------------------------

    /** Counts the cooldown down, advances a bite in progress, or starts a new one when allowed. */
    private void tickRecovery() {
        // The cooldown ticks down first, so a bite can start on the tick it reaches 0.
        if (this.recoveryCooldownTicks > 0) this.recoveryCooldownTicks--;
        if (this.recoveryBiteTicks >= 0) {
            this.tickRecoveryBite();
            return;
        }
        if (this.canStartRecoveryBite()) {
            this.startRecoveryBite();
        }
    }

    /** An apple is only eaten alive, off cooldown, not using an item, out of a fight and below the
     *  configured health ratio. */
    private boolean canStartRecoveryBite() {
        // The check is strictly below the threshold. With max 20 and a ratio of 0.5, eating starts
        // at 9.5 health, not at 10.
        return this.m_6084_()
                && this.goldenApples > 0
                && this.recoveryCooldownTicks <= 0
                && !this.m_6117_()
                && !this.fightHoldsTheBody()
                && this.m_21223_() < this.m_21233_() * HungryCraftConfig.infestedSteveOutOfCombatHealRatio();
    }

    /** True while the combat goal runs or it is in combat. */
    private boolean fightHoldsTheBody() {
        // The running goal is checked as well as isInCombat, so it does not eat while the goal is
        // still active.
        if (this.f_21345_.m_25386_()
                .anyMatch(running -> running.m_26015_() instanceof BroodBodyCombatGoal)) return true;
        return this.isInCombat();
    }

    /** Opens a bite: one apple out of its own carry, into the main hand, and starts eating it. */
    private void startRecoveryBite() {
        // With no apple the bite never opens and the timer stays negative.
        if (!this.consumeGoldenApple()) return;
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42436_));
        this.m_6672_(InteractionHand.MAIN_HAND);
        this.recoveryBiteTicks = 0;
    }

    /** Counts an open bite on and ends it once eaten, interrupted by a fight, or no longer in use. */
    private void tickRecoveryBite() {
        this.recoveryBiteTicks++;
        // The bite ends on any of three conditions: a fight takes the body, the time is up, or
        // item use stopped elsewhere.
        if (this.fightHoldsTheBody() || this.recoveryBiteTicks >= BroodBodyBrain.GOLDEN_APPLE_USE_TICKS || !this.m_6117_()) {
            this.finishRecoveryBite();
        }
    }

    /** Ends the bite: starts the cooldown, stops using the item, finishes eating an apple still in
     *  hand, and gives the sword its hand back. */
    private void finishRecoveryBite() {
        // The timer is cleared first, so the next tick does not re-enter the bite.
        this.recoveryBiteTicks = -1;
        this.recoveryCooldownTicks = HungryCraftConfig.infestedSteveOutOfCombatHealCooldownTicks();
        if (this.m_6117_()) {
            this.m_5810_();
        }
        // An apple still in hand is finished through the item's own call, and its result is put
        // back in the hand.
        if (this.m_21205_().m_150930_(Items.f_42436_)) {
            ItemStack eaten = this.m_21205_().m_41671_(this.m_9236_(), this);
            this.m_8061_(EquipmentSlot.MAINHAND, eaten);
        }
        // This replaces whatever the apple left behind. The hand ends up with a sword copy, or
        // empty when no sword is carried.
        this.equipMeleeWeapon();
    }

    /** Takes over the gear saved in a prey's tag, then wears it all down. */
    public void inheritGearFrom(CompoundTag zombieNbt) {
        this.applyGearFrom(zombieNbt);
        // The gear is applied first so the wear hits the inherited pieces. The stacks are changed
        // in place.
        this.wearDownInheritedGear();
    }

    /** Wears down every worn piece and both carried weapons. */
    private void wearDownInheritedGear() {
        // The main hand is left out because it holds only a copy. The carried weapons are worn
        // down through their fields below.
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.OFFHAND}) {
            this.m_8061_(slot, wornDown(this.m_6844_(slot)));
        }
        this.meleeWeapon = wornDown(this.meleeWeapon);
        this.bowWeapon = wornDown(this.bowWeapon);
    }

    /** Sets a damageable stack's damage to 80% of its maximum. Untouched when nothing can wear. */
    private static ItemStack wornDown(ItemStack stack) {
        // Empty stacks, undamageable ones and those with no maximum are returned unchanged.
        if (stack.m_41619_() || !stack.m_41763_() || stack.m_41776_() <= 0) return stack;
        // A maximum of 250 becomes a damage of 200.
        int damage = (int) Math.round(stack.m_41776_() * 0.8d);
        stack.m_41721_(damage);
        return stack;
    }

    // -- sneak-use opens the gear menu -----------------------------------------------------------

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only the main-hand sneak-use opens the menu.
        if (hand == InteractionHand.MAIN_HAND && player.m_6144_()) {
            if (player instanceof ServerPlayer sp) {
                if (this.canOpenGear(sp)) {
                    this.openGearMenu(sp);
                } else {
                    sp.m_5661_(Component
                            .m_237115_("message.spiderqueen_hungrycraft.not_my_spider"), true);
                }
            }
            // The sneak-use is consumed even when the menu is refused, so the superclass handler
            // never sees it.
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    /** Anyone may open an unowned body; otherwise only its owner. */
    public boolean canOpenGear(Player player) {
        // A body with no owner can be opened by anyone.
        return this.getOwnerUUID() == null || this.isOwnedBy(player);
    }

    /** Opens the gear menu for this body, sending its entity id to the client. */
    public void openGearMenu(ServerPlayer player) {
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (id, inv, p) -> new InfestedSteveMenu(id, inv, this),
                Component
                        .m_237115_("container.spiderqueen_hungrycraft.infested_steve")),
                buf -> buf.m_130130_(this.m_19879_()));
    }

    // -- carried weapon slots --------------------------------------------------------------------

    public ItemStack getMeleeWeapon() {
        return this.meleeWeapon;
    }

    public ItemStack getBowWeapon() {
        return this.bowWeapon;
    }

    /** Sets the carried sword (a single item); if the hand was empty or held the old sword, the
     *  hand is updated to match. */
    public void setMeleeWeapon(ItemStack stack) {
        // Null and empty both clear the slot; anything else is cut to a single item.
        ItemStack set = stack != null && !stack.m_41619_() ? stack.m_255036_(1) : ItemStack.f_41583_;
        // This is decided against the old sword before the field is replaced. An empty hand counts
        // as grasping, so a new sword also fills an idle hand.
        boolean grasping = this.m_21205_().m_41619_()
                || (!this.meleeWeapon.m_41619_()
                        && ItemStack.m_150942_(this.m_21205_(), this.meleeWeapon));
        this.meleeWeapon = set;
        if (grasping) {
            // Item use in the main hand is stopped before its stack is swapped out.
            if (this.m_6117_() && this.m_7655_() == InteractionHand.MAIN_HAND) {
                this.m_5810_();
            }
            this.m_8061_(EquipmentSlot.MAINHAND, set.m_41619_() ? ItemStack.f_41583_ : set.m_41777_());
        }
    }

    /** Sets the carried bow (a single item); if the hand held the old bow, the hand is updated to match. */
    public void setBowWeapon(ItemStack stack) {
        // Null and empty both clear the slot; anything else is cut to a single item.
        ItemStack set = stack != null && !stack.m_41619_() ? stack.m_255036_(1) : ItemStack.f_41583_;
        // Only a hand holding the old bow is updated. Unlike the sword, an empty hand stays empty.
        boolean drawing = !this.bowWeapon.m_41619_()
                && ItemStack.m_150942_(this.m_21205_(), this.bowWeapon);
        this.bowWeapon = set;
        if (drawing) {
            if (this.m_6117_() && this.m_7655_() == InteractionHand.MAIN_HAND) {
                this.m_5810_();
            }
            this.m_8061_(EquipmentSlot.MAINHAND, set.m_41619_() ? ItemStack.f_41583_ : set.m_41777_());
        }
    }

    // -- golden-apple stock ----------------------------------------------------------------------

    public int getGoldenAppleStock() {
        return this.goldenApples;
    }

    public void setGoldenAppleStock(int count) {
        // The count is clamped to 0..64: -5 becomes 0 and 100 becomes 64.
        this.goldenApples = Mth.m_14045_(count, 0, InfestedSteveGear.MAX_APPLES);
        // The count is synced at once rather than on the next tick.
        this.syncGoldenApples();
    }

    // -- carry persistence -----------------------------------------------------------------------

    /** Writes the gear in zombie-shaped lists plus the carried weapons and apples. */
    @Override
    public void writeCarriedGear(CompoundTag nbt) {
        ListTag armour = new ListTag();
        // Armour goes in feet, legs, chest, head order at indices 0 to 3. applyGearFrom reads the
        // same indices, so both must change together.
        armour.add(this.m_6844_(EquipmentSlot.FEET).m_41739_(new CompoundTag()));
        armour.add(this.m_6844_(EquipmentSlot.LEGS).m_41739_(new CompoundTag()));
        armour.add(this.m_6844_(EquipmentSlot.CHEST).m_41739_(new CompoundTag()));
        armour.add(this.m_6844_(EquipmentSlot.HEAD).m_41739_(new CompoundTag()));
        nbt.m_128365_(TAG_ARMOR_ITEMS, armour);

        ListTag hands = new ListTag();
        // The main hand is written empty on purpose. It only ever holds a copy of a carried weapon
        // or an apple, and the weapons are saved under their own keys. Index 0 is the hand slot in
        // this layout, and applyGearFrom never reads it.
        hands.add(ItemStack.f_41583_.m_41739_(new CompoundTag()));
        hands.add(this.m_6844_(EquipmentSlot.OFFHAND).m_41739_(new CompoundTag()));
        nbt.m_128365_(TAG_HAND_ITEMS, hands);

        if (!this.meleeWeapon.m_41619_()) nbt.m_128365_(TAG_MELEE_WEAPON, this.meleeWeapon.m_41739_(new CompoundTag()));
        if (!this.bowWeapon.m_41619_()) nbt.m_128365_(TAG_BOW_WEAPON, this.bowWeapon.m_41739_(new CompoundTag()));
        nbt.m_128405_(TAG_GOLDEN_APPLES, this.goldenApples);
    }

    @Override
    public void readCarriedGear(CompoundTag nbt) {
        // Reading goes through the same path as inheriting, so the sword is grasped after loading.
        this.applyGearFrom(nbt);
    }

    /** Applies a zombie-shaped gear tag: the "ArmorItems"/"HandItems" lists plus the carried weapons
     *  and apples if present, then grasps the sword. */
    private void applyGearFrom(CompoundTag nbt) {
        this.m_8061_(EquipmentSlot.FEET, listStack(nbt, TAG_ARMOR_ITEMS, 0));
        this.m_8061_(EquipmentSlot.LEGS, listStack(nbt, TAG_ARMOR_ITEMS, 1));
        this.m_8061_(EquipmentSlot.CHEST, listStack(nbt, TAG_ARMOR_ITEMS, 2));
        this.m_8061_(EquipmentSlot.HEAD, listStack(nbt, TAG_ARMOR_ITEMS, 3));
        this.m_8061_(EquipmentSlot.OFFHAND, listStack(nbt, TAG_HAND_ITEMS, 1));

        if (nbt.m_128441_(TAG_MELEE_WEAPON)) this.meleeWeapon = ItemStack.m_41712_(nbt.m_128469_(TAG_MELEE_WEAPON));
        if (nbt.m_128441_(TAG_BOW_WEAPON)) this.bowWeapon = ItemStack.m_41712_(nbt.m_128469_(TAG_BOW_WEAPON));
        // Apples are replaced only when the key is present, so a tag without it keeps the current
        // count.
        if (nbt.m_128441_(TAG_GOLDEN_APPLES)) this.goldenApples = Math.max(0, nbt.m_128451_(TAG_GOLDEN_APPLES));
        this.equipMeleeWeapon();
    }

    @Override
    public void m_7380_(CompoundTag nbt) {
        super.m_7380_(nbt);
        if (!this.meleeWeapon.m_41619_()) nbt.m_128365_(TAG_MELEE_WEAPON, this.meleeWeapon.m_41739_(new CompoundTag()));
        if (!this.bowWeapon.m_41619_()) nbt.m_128365_(TAG_BOW_WEAPON, this.bowWeapon.m_41739_(new CompoundTag()));
        nbt.m_128405_(TAG_GOLDEN_APPLES, this.goldenApples);
    }

    @Override
    public void m_7378_(CompoundTag nbt) {
        super.m_7378_(nbt);
        if (nbt.m_128441_(TAG_MELEE_WEAPON)) this.meleeWeapon = ItemStack.m_41712_(nbt.m_128469_(TAG_MELEE_WEAPON));
        if (nbt.m_128441_(TAG_BOW_WEAPON)) this.bowWeapon = ItemStack.m_41712_(nbt.m_128469_(TAG_BOW_WEAPON));
        // Unlike applyGearFrom, the apple count is read here without a presence check. Only the
        // lower bound is enforced; the 64 cap comes from pickup and setGoldenAppleStock, not from
        // loading.
        this.goldenApples = Math.max(0, nbt.m_128451_(TAG_GOLDEN_APPLES));
    }

    /** The stack at an index of a list of compounds; empty when the list is missing or short. */
    private static ItemStack listStack(CompoundTag nbt, String key, int index) {
        // A missing key or a non-list value yields an empty stack.
        if (!nbt.m_128425_(key, 9 /* list */)) return ItemStack.f_41583_;
        ListTag list = nbt.m_128437_(key, 10 /* compound */);
        return index < list.size() ? ItemStack.m_41712_(list.m_128728_(index)) : ItemStack.f_41583_;
    }

    @Override
    public void m_6667_(DamageSource source) {
        if (!this.m_9236_().f_46443_) {
            // Take the carried weapons off first so each is dropped exactly once.
            ItemStack beltSword = this.meleeWeapon;
            ItemStack bowWeapon = this.bowWeapon;
            this.meleeWeapon = ItemStack.f_41583_;
            this.bowWeapon = ItemStack.f_41583_;
            this.dropSlot(EquipmentSlot.HEAD);
            this.dropSlot(EquipmentSlot.CHEST);
            this.dropSlot(EquipmentSlot.LEGS);
            this.dropSlot(EquipmentSlot.FEET);
            this.dropSlot(EquipmentSlot.OFFHAND);
            // The hand is compared with the saved weapon stacks, because the fields were already
            // emptied above.
            ItemStack held = this.m_6844_(EquipmentSlot.MAINHAND);
            if (!held.m_41619_()) {
                // A main-hand copy of a carried weapon is cleared, not dropped; anything else drops.
                boolean phantomBeltCopy = (!beltSword.m_41619_() && ItemStack.m_150942_(held, beltSword))
                        || (!bowWeapon.m_41619_() && ItemStack.m_150942_(held, bowWeapon));
                if (phantomBeltCopy) {
                    this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                } else {
                    this.dropSlot(EquipmentSlot.MAINHAND);
                }
            }
            this.dropPiece(beltSword);
            this.dropPiece(bowWeapon);
            // All apples drop as one stack. The count is then zeroed so they cannot drop twice.
            if (this.goldenApples > 0) {
                this.dropPiece(new ItemStack(Items.f_42436_, this.goldenApples));
                this.goldenApples = 0;
            }
            // The drops and the brood happen before the superclass call, and only on the server.
            this.spawnBroodOfTheCorpse();
        }
        super.m_6667_(source);
    }

    /** Empties a slot and drops what was in it. */
    private void dropSlot(EquipmentSlot slot) {
        ItemStack piece = this.m_6844_(slot);
        if (!piece.m_41619_()) {
            this.m_8061_(slot, ItemStack.f_41583_);
            this.dropPiece(piece);
        }
    }

    private void dropPiece(ItemStack piece) {
        if (!piece.m_41619_()) this.m_19983_(piece);
    }

    /** Spawns its brood where it fell ("Brood of the Corpse"): imp spiders in a circle, handed the
     *  body's owner, veterancy and standing orders. */
    private void spawnBroodOfTheCorpse() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        for (int i = 0; i < BROOD_ON_DEATH; i++) {
            ImpSpiderEntity imp = HungryCraftEntities.IMP_SPIDER.get().m_20615_(serverLevel);
            // A failed create skips that imp, so fewer than BROOD_ON_DEATH may spawn.
            if (imp == null) continue;
            // Imps are spread evenly around the body. With 3 the angles are 0, 2π/3 and 4π/3, so
            // the first lands 0.85 blocks along +x.
            double angle = 2.0d * Math.PI / BROOD_ON_DEATH * i;
            imp.m_7678_(this.m_20185_() + Math.cos(angle) * BROOD_SPAWN_RADIUS, this.m_20186_(),
                    this.m_20189_() + Math.sin(angle) * BROOD_SPAWN_RADIUS, this.m_146908_(), 0.0f);
            imp.setOwnerUUID(this.getOwnerUUID());
            // Veterancy is handed over through the tag the body writes for itself.
            imp.readVeterancyTag(this.writeVeterancyTag());
            imp.setOrderMode(this.getOrderMode());
            if (this.getOrderAnchor() != null) imp.holdAt(this.getOrderAnchor());
            // A forced target wins over a pending move order. The move is only copied when no
            // target is forced.
            if (this.getForcedTarget() != null) imp.setForcedTarget(this.getForcedTarget());
            else if (this.getTemporaryCommand() == SpiderTemporaryCommand.MOVE_TO && this.getMoveAnchor() != null) {
                imp.setMoveTo(this.getMoveAnchor(), this.getMoveCommandId());
            }
            serverLevel.m_7967_(imp);
        }
    }
}
