// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity: only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public boolean f_20890_;
    public float f_20900_;
    public float yya;
    public float f_20902_;
    public boolean f_20911_;
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;
    public int f_20913_;
    public int f_20916_;
    public int f_20917_;
    public int f_20919_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    protected boolean jumping;
    private float speed;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private Player lastHurtByPlayer;
    private int lastHurtByPlayerTime;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private int useItemDuration;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private float attackAnim;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        this.attributes = new AttributeMap(supplier != null ? supplier : m_21183_().m_22265_());
        this.health = m_21233_();
        this.f_20883_ = m_146908_();
        this.f_20885_ = m_146908_();
    }

    /**
     * Only these five attributes are added here; Forge's builder for living bodies also adds its
     * swim speed, name-tag distance, gravity and step-height attributes.
     */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    // ----- health -----

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Mth.m_14036_(health, 0.0F, m_21233_());
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        amount = event.getAmount();
        if (amount > 0.0F && m_21223_() > 0.0F) {
            m_21153_(m_21223_() + amount);
        }
    }

    public boolean m_21224_() {
        return m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    public float m_6103_() {
        return absorptionAmount;
    }

    public void m_7911_(float amount) {
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    public int m_21230_() {
        return Mth.m_14107_(m_21133_(Attributes.f_22284_));
    }

    // ----- attributes -----

    public AttributeMap m_21204_() {
        return attributes;
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.getInstance(attribute);
    }

    public double m_21133_(Attribute attribute) {
        return attributes.getValue(attribute);
    }

    public boolean m_6162_() {
        return false;
    }

    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    public boolean m_21222_() {
        return m_6336_() == MobType.UNDEAD;
    }

    // ----- effects -----

    public boolean m_7292_(MobEffectInstance instance) {
        return m_147207_(instance, null);
    }

    /**
     * No MobEffectEvent.Added is posted here, while Forge posts it whenever an effect is added or
     * updated.
     */
    public boolean m_147207_(MobEffectInstance instance, Entity source) {
        if (!m_7301_(instance)) {
            return false;
        }
        MobEffectInstance current = activeEffects.get(instance.m_19544_());
        if (current == null) {
            activeEffects.put(instance.m_19544_(), instance);
            instance.m_19544_().addAttributeModifiers(this, attributes, instance.m_19564_());
            return true;
        }
        int oldAmplifier = current.m_19564_();
        if (current.update(instance)) {
            current.m_19544_().removeAttributeModifiers(this, attributes, oldAmplifier);
            current.m_19544_().addAttributeModifiers(this, attributes, current.m_19564_());
            return true;
        }
        return false;
    }

    public boolean m_7301_(MobEffectInstance instance) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, instance);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() != Event.Result.DEFAULT) {
            return event.getResult() == Event.Result.ALLOW;
        }
        MobEffect effect = instance.m_19544_();
        if (m_6336_() == MobType.UNDEAD && (effect == MobEffects.f_19605_ || effect == MobEffects.f_19614_)) {
            return false;
        }
        return true;
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> m_21220_() {
        return activeEffects.values();
    }

    public MobEffectInstance m_6234_(MobEffect effect) {
        return activeEffects.remove(effect);
    }

    /**
     * Forge posts a cancelable MobEffectEvent.Remove before removing; this stub removes at once,
     * so no listener can keep the effect.
     */
    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = m_6234_(effect);
        if (removed != null) {
            effect.removeAttributeModifiers(this, attributes, removed.m_19564_());
            return true;
        }
        return false;
    }

    /**
     * Expired effects are dropped without the MobEffectEvent.Expired that Forge posts for each.
     */
    protected void tickEffects() {
        Iterator<MobEffectInstance> iterator = activeEffects.values().iterator();
        List<MobEffectInstance> expired = new ArrayList<>();
        while (iterator.hasNext()) {
            MobEffectInstance instance = iterator.next();
            if (!instance.tick(this, () -> { })) {
                expired.add(instance);
            }
        }
        for (MobEffectInstance instance : expired) {
            if (activeEffects.get(instance.m_19544_()) == instance) {
                activeEffects.remove(instance.m_19544_());
                instance.m_19544_().removeAttributeModifiers(this, attributes, instance.m_19564_());
            }
        }
    }

    // ----- equipment -----

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public Iterable<ItemStack> m_6167_() {
        return List.of(m_21205_(), m_21206_());
    }

    public Iterable<ItemStack> m_6168_() {
        List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                armor.add(m_6844_(slot));
            }
        }
        return armor;
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /**
     * Only an ArmorItem gets its own slot here; the game also asks the stack and any Equipable
     * item, so an elytra lands in the main hand here but on the chest in the game.
     */
    public static EquipmentSlot m_147233_(ItemStack stack) {
        if (stack.m_41720_() instanceof ArmorItem armor) {
            return armor.m_40402_();
        }
        return stack.canPerformAction(ToolActions.SHIELD_BLOCK) ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
    }

    /**
     * No LivingEquipmentChangeEvent is posted and no equipment update goes to clients, unlike the
     * game's change check.
     */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack previous = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack current = m_6844_(slot);
            if (ItemStack.m_41728_(previous, current)) {
                continue;
            }
            if (!previous.m_41619_()) {
                previous.m_41638_(slot).forEach((attribute, modifier) -> attributes.getInstance(attribute).m_22120_(modifier.getId()));
            }
            if (!current.m_41619_()) {
                current.m_41638_(slot).forEach((attribute, modifier) -> {
                    AttributeInstance instance = attributes.getInstance(attribute);
                    instance.m_22120_(modifier.getId());
                    instance.addTransientModifier(modifier);
                });
            }
            lastEquipment.put(slot, current.m_41777_());
        }
    }

    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    public void m_21190_(InteractionHand hand) {
    }

    // ----- using items -----

    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    public ItemStack m_21211_() {
        return useItem;
    }

    public InteractionHand m_7655_() {
        return usedItemHand;
    }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) {
            return;
        }
        // The use time is a fixed guess here, 32 ticks for food and 72000 otherwise, where the
        // game asks the item for its own use duration.
        int duration = stack.getFoodProperties(this) != null ? 32 : 72000;
        LivingEntityUseItemEvent.Start event = new LivingEntityUseItemEvent.Start(this, stack, duration);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getDuration() <= 0) {
            return;
        }
        useItem = stack;
        useItemRemaining = event.getDuration();
        useItemDuration = event.getDuration();
        usedItemHand = hand;
    }

    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    protected void completeUsingItem() {
        if (useItem.m_41619_()) {
            return;
        }
        ItemStack used = useItem.m_41777_();
        ItemStack result = useItem.m_41671_(m_9236_(), this);
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, used, useItemRemaining, result);
        MinecraftForge.EVENT_BUS.post(event);
        result = event.getResultStack();
        if (result != useItem) {
            m_21008_(usedItemHand, result);
        }
        m_5810_();
    }

    /**
     * Only the count runs here: no use-tick event, no per-tick call into the item, and items meant
     * to act on release still finish when the count runs out, unlike the game.
     */
    private void updatingUsingItem() {
        if (!m_6117_()) {
            return;
        }
        if (!ItemStack.m_41728_(m_21120_(usedItemHand), useItem)) {
            m_5810_();
            return;
        }
        if (--useItemRemaining <= 0 && !m_9236_().f_46443_) {
            completeUsingItem();
        }
    }

    public boolean m_21093_(Predicate<ItemStack> test) {
        return test.test(m_21205_()) || test.test(m_21206_());
    }

    public float m_6100_() {
        return m_6162_() ? (m_217043_().m_188501_() - m_217043_().m_188501_()) * 0.2F + 1.5F
                : (m_217043_().m_188501_() - m_217043_().m_188501_()) * 0.2F + 1.0F;
    }

    public boolean m_21254_() {
        // As the game's: a raised shield blocks only after five ticks of use (its wind-up).
        return m_6117_() && useItem.canPerformAction(ToolActions.SHIELD_BLOCK) && useItemDuration - useItemRemaining >= 5;
    }

    /**
     * A piercing arrow is blocked here too, unlike the game, where an arrow with piercing passes a
     * raised shield.
     */
    public boolean m_21275_(DamageSource source) {
        if (!m_21254_() || source.m_269533_(DamageTypeTags.f_276146_)) {
            return false;
        }
        Vec3 from = source.getSourcePosition();
        if (from == null) {
            return false;
        }
        Vec3 view = Vec3.m_82498_(0.0F, m_6080_());
        Vec3 toMe = m_20182_().m_82546_(from);
        toMe = new Vec3(toMe.f_82479_, 0.0, toMe.f_82481_).m_82541_();
        return toMe.m_82526_(view) < 0.0;
    }

    // ----- swinging -----

    public void swing(InteractionHand hand) {
        m_21011_(hand, false);
    }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        // The swing lasts a fixed six ticks here; the game lengthens or shortens it with
        // mining-fatigue and haste effects and sends a swing packet to nearby players.
        if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) {
            f_20913_ = -1;
            f_20911_ = true;
            f_20912_ = hand;
        }
    }

    public float m_21324_(float partialTick) {
        return attackAnim;
    }

    protected void m_21203_() {
        if (f_20911_) {
            f_20913_++;
            if (f_20913_ >= 6) {
                f_20913_ = 0;
                f_20911_ = false;
            }
        } else {
            f_20913_ = 0;
        }
        attackAnim = f_20913_ / 6.0F;
    }

    // ----- combat memory -----

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    public void m_6703_(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = f_19797_;
    }

    public void m_6598_(Player player) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerTime = f_19797_;
    }

    public LivingEntity m_21214_() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void m_21335_(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
        } else {
            this.lastHurtMob = null;
        }
        this.lastHurtMobTimestamp = f_19797_;
    }

    public LivingEntity m_21232_() {
        if (lastHurtByPlayer != null) {
            return lastHurtByPlayer;
        }
        return lastHurtByMob;
    }

    public boolean m_6779_(LivingEntity target) {
        return !(target instanceof Player player && m_9236_().m_46791_() == Difficulty.PEACEFUL)
                && target.m_5789_();
    }

    public boolean m_5789_() {
        return !m_20147_() && m_142066_();
    }

    @Override
    public boolean m_142066_() {
        return !m_5833_() && m_6084_();
    }

    public boolean m_142582_(Entity target) {
        if (target.m_9236_() != m_9236_()) {
            return false;
        }
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_());
        Vec3 to = new Vec3(target.m_20185_(), target.m_20188_(), target.m_20189_());
        if (to.m_82554_(from) > 128.0) {
            return false;
        }
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    public boolean m_7327_(Entity target) {
        m_21335_(target);
        return false;
    }

    // ----- damage -----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) {
            return false;
        }
        if (source.m_269533_(DamageTypeTags.f_268745_) && m_21023_(MobEffects.f_19607_)) {
            return false;
        }
        boolean blocked = false;
        if (amount > 0.0F && m_21275_(source)) {
            ShieldBlockEvent event = new ShieldBlockEvent(this, source, amount);
            if (!MinecraftForge.EVENT_BUS.post(event)) {
                amount -= event.getBlockedDamage();
                blocked = true;
                if (!source.m_269533_(DamageTypeTags.f_268524_) && source.m_7640_() instanceof LivingEntity attacker) {
                    attacker.m_147240_(0.5, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
                }
            }
        }
        boolean hurtNow = true;
        if (f_19802_ > 10 && !source.m_269533_(DamageTypeTags.f_273918_)) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            hurtNow = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        Entity attacker = source.m_7639_();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living) {
                m_6703_(living);
            }
            if (attacker instanceof Player player) {
                m_6598_(player);
            }
        }
        if (hurtNow) {
            f_19864_ = true;
            Entity direct = source.m_7640_();
            if (!blocked && direct != null && !source.m_269533_(DamageTypeTags.f_268415_)) {
                double dx = direct.m_20185_() - m_20185_();
                double dz = direct.m_20189_() - m_20189_();
                m_147240_(0.4, dx, dz);
            }
        }
        // Death comes at once here; the game first lets a held totem of undying save the body and
        // plays its death sound.
        if (m_21224_()) {
            m_6667_(source);
        }
        return !blocked || amount > 0.0F;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (m_6673_(source)) {
            return;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) {
            return;
        }
        amount = hurt.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        if (!source.m_269533_(DamageTypeTags.f_268490_)) {
            // Armor lowers the damage but is not worn down, and protection enchantments give no
            // cut, unlike the game.
            amount = CombatRules.m_19272_(amount, m_21230_(), (float) m_21133_(Attributes.f_22285_));
        }
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && !source.m_269533_(DamageTypeTags.f_268630_)) {
            amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        }
        float afterAbsorption = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - afterAbsorption));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return;
        }
        amount = damage.getAmount();
        if (amount != 0.0F) {
            m_21153_(m_21223_() - amount);
        }
    }

    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        strength = event.getStrength() * (1.0 - m_21133_(Attributes.f_22278_));
        if (strength <= 0.0) {
            return;
        }
        f_19812_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(event.getRatioX(), 0.0, event.getRatioZ()).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - push.f_82481_);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        // The jump-boost effect does not raise the safe fall height here as it does in the game,
        // and no landing sound plays.
        int damage = Mth.m_14167_((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage > 0) {
            m_6469_(source, damage);
            return true;
        }
        return false;
    }

    // ----- death -----

    // As the game's: killing a living body hurts it to death (its death hooks run) instead of only removing it.
    @Override
    public void m_6074_() {
        m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE);
    }

    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        if (m_213877_() || f_20890_) {
            return;
        }
        f_20890_ = true;
        if (m_9236_() instanceof ServerLevel level) {
            Entity attacker = source.m_7639_();
            if (attacker != null) {
                // The result of this call is ignored, so loot always drops; the game drops loot
                // only when there is no attacker or that call returns true.
                attacker.m_214076_(level, this);
            }
            m_6668_(source);
        }
        setPose(Pose.DYING);
    }

    protected void m_6668_(DamageSource source) {
        Entity attacker = source.m_7639_();
        // Looting is always 0 and no loot table is rolled here; the game takes the killer's
        // looting level and rolls the body's loot table when the mob-loot rule allows.
        int looting = 0;
        captureDrops(new ArrayList<>());
        boolean recentlyHit = lastHurtByPlayer != null && f_19797_ - lastHurtByPlayerTime < 100;
        m_7472_(source, looting, recentlyHit);
        dropEquipment();
        dropExperience();
        Collection<ItemEntity> drops = captureDrops(null);
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, looting, recentlyHit);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            drops.forEach(item -> m_9236_().m_7967_(item));
        }
    }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    protected void dropEquipment() {
    }

    private void dropExperience() {
        // As the game's: a player always drops its experience, any other body only when a player hurt it lately.
        if (!(m_9236_() instanceof ServerLevel level) || !(lastHurtByPlayer != null || this instanceof Player)) {
            return;
        }
        LivingExperienceDropEvent event = new LivingExperienceDropEvent(this, lastHurtByPlayer, m_213860_());
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        ExperienceOrb.m_147082_(level, m_20182_(), event.getDroppedExperience());
    }

    public int m_213860_() {
        return 0;
    }

    protected void tickDeath() {
        f_20919_++;
        if (f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    // ----- sounds -----

    protected SoundEvent m_7975_(DamageSource source) {
        // Null here and in the next method; the game's living body plays the generic hurt and
        // death sounds.
        return null;
    }

    protected SoundEvent m_5592_() {
        return null;
    }

    // ----- movement -----

    @Override
    public float m_6080_() {
        return f_20885_;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    @Override
    public void m_5618_(float yBodyRot) {
        this.f_20883_ = yBodyRot;
    }

    public float getSpeed() {
        return speed;
    }

    public void m_7910_(float speed) {
        this.speed = speed;
    }

    public void m_6862_(boolean jumping) {
        this.jumping = jumping;
    }

    /**
     * Jump power is a fixed 0.42 here, with no jump-boost, block jump factor, sprint boost or
     * LivingJumpEvent, unlike the game.
     */
    protected void jumpFromGround() {
        Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_, 0.42, motion.f_82481_);
        f_19812_ = true;
    }

    /**
     * These three always give false here, so no body counts as gliding, sleeping or on a ladder or
     * vine, as the game's checks could report.
     */
    public boolean m_21255_() {
        return false;
    }

    public boolean m_5803_() {
        return false;
    }

    public boolean m_6147_() {
        return false;
    }

    public boolean m_21515_() {
        return !m_9236_().f_46443_;
    }

    // As the game's: a body no player drives is moved here only when its AI runs here (a mob without AI stays put).
    @Override
    public boolean m_6109_() {
        return m_6688_() instanceof Player ? super.m_6109_() : m_21515_();
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    @Override
    public boolean m_6094_() {
        return m_6084_() && !m_5833_() && !m_6147_();
    }

    public void m_7023_(Vec3 input) {
        if (m_6688_() instanceof Player rider && m_6084_()) {
            m_274498_(rider, input);
        }
        if (m_21515_() || m_6109_()) {
            double gravity = m_20068_() || this instanceof Player player && player.m_150110_().f_35935_ ? 0.0 : 0.08;
            // Friction is fixed at an ordinary block's (0.6 × 0.91 = 0.546, cubed 0.16277136), so
            // ice makes no difference, and water, lava and gliding have no motion of their own
            // here, unlike the game.
            float speed = m_20096_() ? getSpeed() * 0.21600002F / 0.16277136F : 0.02F;
            m_19920_(speed, input);
            m_6478_(MoverType.SELF, m_20184_());
            Vec3 motion = m_20184_();
            float friction = m_20096_() ? 0.546F : 0.91F;
            m_20334_(motion.f_82479_ * friction, (motion.f_82480_ - gravity) * 0.98, motion.f_82481_ * friction);
        }
        m_267651_(false);
    }

    protected void m_274498_(Player rider, Vec3 input) {
    }

    public void m_267651_(boolean flying) {
        double dx = m_20185_() - f_19854_;
        double dy = flying ? m_20186_() - f_19855_ : 0.0;
        double dz = m_20189_() - f_19856_;
        float distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0F;
        f_267362_.update(Math.min(distance, 1.0F), 0.4F);
    }

    public void m_8107_() {
        // Here x and z are zeroed only when both are small and y never is; the game zeroes each
        // axis below 0.003 on its own.
        if (Math.abs(m_20184_().f_82479_) < 0.003 && Math.abs(m_20184_().f_82481_) < 0.003) {
            m_20334_(0.0, m_20184_().f_82480_, 0.0);
        }
        if (m_21224_()) {
            jumping = false;
            f_20900_ = 0.0F;
            f_20902_ = 0.0F;
        } else if (m_21515_()) {
            serverAiStep();
        }
        if (jumping && m_20096_()) {
            jumpFromGround();
        }
        f_20900_ *= 0.98F;
        f_20902_ *= 0.98F;
        m_7023_(new Vec3(f_20900_, yya, f_20902_));
        if (!m_9236_().f_46443_) {
            pushEntities();
        }
    }

    private void pushEntities() {
        for (Entity other : m_9236_().m_6249_(this, m_20191_(), entity -> entity.m_6094_())) {
            if (m_6094_()) {
                other.m_7334_(this);
            }
        }
    }

    protected void serverAiStep() {
    }

    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.m_8119_();
        updatingUsingItem();
        if (!m_9236_().f_46443_) {
            detectEquipmentUpdates();
            tickEffects();
        }
        m_8107_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (f_20916_ > 0) {
            f_20916_--;
        }
        if (f_19802_ > 0) {
            f_19802_--;
        }
        if (m_6084_() && !m_9236_().f_46443_) {
            BlockPos eyes = BlockPos.m_274561_(m_20185_(), m_20188_(), m_20189_());
            boolean underWater = m_9236_().m_6425_(eyes).isFluid(Fluids.f_76193_);
            boolean mayBreathe = this instanceof Player player && player.m_150110_().invulnerable;
            // Undead bodies and holders of water breathing still lose air here, and Respiration
            // does not slow the loss, unlike the game.
            if (underWater && !mayBreathe) {
                m_20301_(m_20146_() - 1);
                if (m_20146_() <= -20) {
                    m_20301_(0);
                    m_6469_(m_269291_().drown(), 2.0F);
                }
            } else if (m_20146_() < 300) {
                m_20301_(Math.min(m_20146_() + 4, 300));
            }
        }
        if (m_21224_() && m_9236_().m_46749_(m_20183_())) {
            tickDeath();
        }
        // The last mob attacker is never cleared here; the game forgets it after 100 ticks or when
        // it dies.
        if (lastHurtByPlayer != null && f_19797_ - lastHurtByPlayerTime > 100) {
            lastHurtByPlayer = null;
        }
    }

    // ----- save -----

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128405_("HurtTime", f_20916_);
        tag.m_128405_("DeathTime", f_20919_);
        tag.m_128350_("AbsorptionAmount", m_6103_());
        tag.m_128365_("Attributes", attributes.m_22180_());
        ListTag effects = new ListTag();
        for (MobEffectInstance instance : activeEffects.values()) {
            ResourceLocation id = MobEffect.keyOf(instance.m_19544_());
            if (id == null) {
                continue;
            }
            CompoundTag effect = new CompoundTag();
            effect.m_128359_("Id", id.toString());
            effect.m_128405_("Amplifier", instance.m_19564_());
            effect.m_128405_("Duration", instance.m_19557_());
            effect.m_128379_("Ambient", instance.m_19571_());
            effect.m_128379_("ShowParticles", instance.m_19572_());
            effect.m_128379_("ShowIcon", instance.m_19575_());
            effects.add(effect);
        }
        if (!effects.isEmpty()) {
            tag.m_128365_("ActiveEffects", effects);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // As the game's: the saved attributes come back first, so that the health is not cut to a smaller maximum.
        if (tag.m_128425_("Attributes", 9) && m_9236_() != null && !m_9236_().f_46443_) {
            attributes.load(tag.m_128437_("Attributes", 10));
        }
        if (tag.m_128425_("Health", 99)) {
            m_21153_(tag.m_128457_("Health"));
        }
        f_20916_ = tag.m_128451_("HurtTime");
        f_20919_ = tag.m_128451_("DeathTime");
        m_7911_(tag.m_128457_("AbsorptionAmount"));
        if (tag.m_128441_("ActiveEffects")) {
            ListTag effects = tag.m_128437_("ActiveEffects", 10);
            for (int i = 0; i < effects.size(); i++) {
                CompoundTag effect = effects.m_128728_(i);
                ResourceLocation id = ResourceLocation.m_135820_(effect.m_128461_("Id"));
                MobEffect type = id == null ? null : MobEffect.byKey(id);
                if (type != null) {
                    activeEffects.put(type, new MobEffectInstance(type, effect.m_128451_("Duration"), effect.m_128451_("Amplifier"),
                            effect.m_128471_("Ambient"), effect.m_128471_("ShowParticles"), effect.m_128471_("ShowIcon")));
                }
            }
        }
    }
}
