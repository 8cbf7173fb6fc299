// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Mob: only what the mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/**
 * A reduced mob base class: the constructor builds the controls and navigation, the server tick
 * runs the target and goal selectors, then navigation and controls, and the base tick checks for
 * despawning.
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected MoveControl f_21342_;
    protected LookControl f_21365_;
    protected PathNavigation navigation;
    protected int f_21364_;
    private final JumpControl jumpControl;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private int noActionTime;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21342_ = new MoveControl(this);
        this.f_21365_ = new LookControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = m_6037_(level);
        if (level != null && !level.f_46443_) {
            m_8099_();
        }
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22266_(Attributes.f_22277_);
    }

    protected void m_8099_() {
    }

    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public MoveControl m_21566_() {
        return f_21342_;
    }

    public LookControl m_21563_() {
        return f_21365_;
    }

    public JumpControl m_21569_() {
        return jumpControl;
    }

    @Override
    public LivingEntity m_6688_() {
        return !m_21525_() && m_146895_() instanceof Mob rider ? rider : null;
    }

    public int m_8132_() {
        return 40;
    }

    // ----- target -----

    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target,
                LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        this.target = event.getNewTarget();
    }

    public boolean m_6549_(EntityType<?> type) {
        return type != EntityType.f_20552_;
    }

    public boolean m_7307_(Entity other) {
        return false;
    }

    public boolean m_6573_(Player player) {
        return !m_21525_();
    }

    @Override
    public boolean m_7327_(Entity target) {
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean hurt = target.m_6469_(m_269291_().m_269333_(this), damage);
        if (hurt) {
            m_21335_(target);
        }
        return hurt;
    }

    // ----- AI switches -----

    public boolean m_21525_() {
        return noAi;
    }

    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    public void m_21530_() {
        this.persistenceRequired = true;
    }

    public boolean m_21531_() {
        // This is fixed to false here, so the pickup loop in the next method never runs, while the
        // game returns a per-mob flag.
        return false;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!m_9236_().f_46443_ && m_21531_() && m_6084_() && !f_20890_) {
            for (ItemEntity item : m_9236_().m_45976_(ItemEntity.class, m_20191_().m_82377_(1.0, 0.0, 1.0))) {
                if (!item.m_213877_() && !item.m_32055_().m_41619_() && !item.hasPickUpDelay() && m_7252_(item.m_32055_())) {
                    m_7581_(item);
                }
            }
        }
    }

    public boolean m_6785_(double distanceToPlayer) {
        return true;
    }

    public void m_6043_() {
        if (m_9236_().m_46791_() == Difficulty.PEACEFUL && m_8028_()) {
            m_146870_();
            return;
        }
        if (persistenceRequired || m_20159_()) {
            noActionTime = 0;
            return;
        }
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : m_9236_().m_6907_()) {
            double distance = player.m_20280_(this);
            if (!player.m_5833_() && distance < best) {
                best = distance;
                nearest = player;
            }
        }
        if (nearest == null) {
            return;
        }
        // The 128 and 32 block radii are fixed here, while the game reads them from the mob's
        // category.
        if (best > 128.0 * 128.0 && m_6785_(best)) {
            m_146870_();
        } else if (noActionTime > 600 && m_217043_().m_188503_(800) == 0 && best > 32.0 * 32.0 && m_6785_(best)) {
            m_146870_();
        } else if (best < 32.0 * 32.0) {
            noActionTime = 0;
        }
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (!m_9236_().f_46443_ && !m_213877_()) {
            m_6043_();
        }
    }

    protected boolean m_8028_() {
        return false;
    }

    protected boolean m_21527_() {
        return m_9236_().m_46461_() && !m_20069_();
    }

    @Override
    public boolean m_21515_() {
        return super.m_21515_() && !m_21525_();
    }

    @Override
    protected void serverAiStep() {
        noActionTime++;
        if (f_19797_ % 2 != 0 && f_19797_ > 1) {
            f_21346_.tickRunningGoals(false);
            f_21345_.tickRunningGoals(false);
        } else {
            f_21346_.tick();
            f_21345_.tick();
        }
        navigation.m_7638_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
        jumpControl.tick();
        f_20883_ = m_146908_();
    }

    /**
     * The group data is returned untouched, while the game also rolls a follow-range bonus and
     * left-handedness here.
     */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            SpawnGroupData groupData, CompoundTag tag) {
        return groupData;
    }

    // ----- items -----

    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public boolean m_7252_(ItemStack stack) {
        return m_7243_(stack);
    }

    public boolean m_7243_(ItemStack stack) {
        return true;
    }

    protected boolean m_7808_(ItemStack candidate, ItemStack current) {
        if (current.m_41619_()) {
            return true;
        }
        return candidate.m_41613_() > current.m_41613_();
    }

    /**
     * Only an empty slot is filled, while the game can also swap in a better item and drop the old
     * one.
     */
    protected void m_7581_(ItemEntity item) {
        ItemStack stack = item.m_32055_();
        EquipmentSlot slot = LivingEntity.m_147233_(stack);
        if (m_6844_(slot).m_41619_() && m_7252_(stack)) {
            m_8061_(slot, stack.m_41777_());
            item.m_146870_();
        }
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            float chance = dropChances.getOrDefault(slot, 0.085F);
            // Looting and the vanishing curse are ignored and dropped gear is not damaged, unlike
            // the game.
            if (!stack.m_41619_() && (recentlyHit || chance > 1.0F) && m_217043_().m_188501_() < chance) {
                m_19983_(stack);
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    // ----- interaction -----

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // There is no leash or spawn-egg handling, unlike the game, which tries those before the
        // mob's own interaction.
        if (!m_6084_()) {
            return InteractionResult.PASS;
        }
        return m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public int m_213860_() {
        // As the game's: a mob that gives experience gives 1 to 3 more for each piece of equipment it may drop.
        int reward = f_21364_;
        if (reward > 0) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (!m_6844_(slot).m_41619_() && dropChances.getOrDefault(slot, 0.085F) <= 1.0F) {
                    reward += 1 + f_19796_.m_188503_(3);
                }
            }
        }
        return reward;
    }

    protected SoundEvent m_7515_() {
        return null;
    }

    // ----- save -----

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Drop chances, loot pickup and left-handedness are not saved, unlike the game.
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) {
            tag.m_128379_("NoAI", true);
        }
        ListTag armor = new ListTag();
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            armor.add(m_6844_(slot).m_41739_(new CompoundTag()));
        }
        tag.m_128365_("ArmorItems", armor);
        ListTag hands = new ListTag();
        hands.add(m_6844_(EquipmentSlot.MAINHAND).m_41739_(new CompoundTag()));
        hands.add(m_6844_(EquipmentSlot.OFFHAND).m_41739_(new CompoundTag()));
        tag.m_128365_("HandItems", hands);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
        if (tag.m_128425_("ArmorItems", 9)) {
            ListTag armor = tag.m_128437_("ArmorItems", 10);
            EquipmentSlot[] slots = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
            for (int i = 0; i < slots.length && i < armor.size(); i++) {
                m_8061_(slots[i], ItemStack.m_41712_(armor.m_128728_(i)));
            }
        }
        if (tag.m_128425_("HandItems", 9)) {
            ListTag hands = tag.m_128437_("HandItems", 10);
            if (hands.size() > 0) {
                m_8061_(EquipmentSlot.MAINHAND, ItemStack.m_41712_(hands.m_128728_(0)));
            }
            if (hands.size() > 1) {
                m_8061_(EquipmentSlot.OFFHAND, ItemStack.m_41712_(hands.m_128728_(1)));
            }
        }
    }
}
