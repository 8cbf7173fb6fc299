// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player: only what the mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    protected FoodData foodData = new FoodData();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    public int experienceLevel;
    public int f_36079_;
    public float experienceProgress;
    public int f_36101_;
    private final java.util.Map<Stat<?>, Integer> stats = new java.util.HashMap<>();

    private int attackStrengthTicker;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return switch (pose) {
            case SLEEPING -> EntityDimensions.m_20398_(0.2F, 0.2F);
            case FALL_FLYING, SWIMMING, SPIN_ATTACK -> EntityDimensions.m_20395_(0.6F, 0.6F);
            case CROUCHING -> EntityDimensions.m_20395_(0.6F, 1.5F);
            case DYING -> EntityDimensions.m_20398_(0.2F, 0.2F);
            default -> EntityDimensions.m_20395_(0.6F, 1.8F);
        };
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions dimensions) {
        return switch (pose) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.4F;
            case CROUCHING -> 1.27F;
            default -> 1.62F;
        };
    }

    public boolean m_7578_() {
        return false;
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    public FoodData m_36324_() {
        return foodData;
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !m_9236_().f_46443_) {
            foodData.addExhaustion(exhaustion);
        }
    }

    public boolean m_36326_() {
        return abilities.f_35938_;
    }

    /**
     * The position, face and stack are ignored here, so only the may-build ability counts; the
     * game also lets an item's adventure-mode place tag allow the spot.
     */
    public boolean m_36204_(BlockPos pos, Direction face, ItemStack stack) {
        return abilities.f_35938_;
    }

    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    @Override
    public boolean m_5833_() {
        return false;
    }

    public boolean m_36341_() {
        return m_6144_();
    }

    @Override
    public boolean m_5789_() {
        return !abilities.invulnerable && super.m_5789_();
    }

    /**
     * Always true in this stub, whatever the two players' teams; the game refuses harm between
     * teammates when their team turns off friendly fire.
     */
    public boolean m_7099_(Player other) {
        return true;
    }

    /**
     * Always true in this stub; the game answers from the model-part flags the client sent.
     */
    public boolean m_36170_(PlayerModelPart part) {
        return true;
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    // ----- equipment lives in the inventory -----

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return inventory.equipment(slot);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        inventory.setEquipment(slot, stack);
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        return inventory.armor;
    }

    // ----- experience -----

    public void m_6756_(int amount) {
        PlayerXpEvent.XpChange event = new PlayerXpEvent.XpChange(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        amount = event.getAmount();
        experienceProgress += (float) amount / getXpNeededForNextLevel();
        f_36079_ = Math.max(0, f_36079_ + amount);
        while (experienceProgress < 0.0F) {
            float progress = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                experienceLevel--;
                experienceProgress = 1.0F + progress / getXpNeededForNextLevel();
            } else {
                experienceLevel = 0;
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) {
            return 112 + (experienceLevel - 30) * 9;
        }
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /**
     * Gives the level-based reward even when keepInventory is on or the player is a spectator; the
     * game gives 0 in those cases.
     */
    @Override
    public int m_213860_() {
        return Math.min(experienceLevel * 7, 100);
    }

    // ----- actions -----

    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        if (m_5833_()) {
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        InteractionResult result = target.m_6096_(this, hand);
        if (result.m_19077_()) {
            return result;
        }
        ItemStack held = m_21120_(hand);
        if (!held.m_41619_() && target instanceof LivingEntity living) {
            // As the game's: the item's answer counts only when it took the action; a refusal falls through to PASS.
            InteractionResult used = held.m_41647_(this, living, hand);
            if (used.m_19077_()) {
                return used;
            }
        }
        return InteractionResult.PASS;
    }

    /**
     * Deals only the attack-damage attribute; unlike the game, there is no attack-strength
     * scaling, critical hit, enchantment bonus, knockback, sweep or fire here.
     */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) {
            return;
        }
        if (!target.m_6097_() || target.m_7313_(this)) {
            return;
        }
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (damage > 0.0F && target.m_6469_(m_269291_().m_269075_(this), damage)) {
            m_21335_(target);
            ItemStack weapon = m_21205_();
            if (!m_9236_().f_46443_ && !weapon.m_41619_() && target instanceof LivingEntity living) {
                weapon.m_41640_(living, this);
            }
            causeFoodExhaustion(0.1F);
        }
    }

    public void m_36334_() {
        this.attackStrengthTicker = 0;
    }

    public void m_36246_(Stat<?> stat) {
        awardStat(stat, 1);
    }

    /**
     * The game's Player.awardStat has an empty body and leaves stat tracking to the server player;
     * this stub keeps its own map, adding each award to the running total.
     */
    public void awardStat(Stat<?> stat, int amount) {
        stats.merge(stat, amount, Integer::sum);
    }

    public void m_36220_(ResourceLocation stat) {
        m_36246_(Stats.f_12988_.m_12902_(stat));
    }

    /**
     * Drops the entry from the stub's own map; in the game this method on Player does nothing.
     */
    public void m_7166_(Stat<?> stat) {
        stats.remove(stat);
    }

    /**
     * Rounded to an int here; the game returns the unrounded float, so 1.6 attacks per second
     * gives 13 here instead of 12.5.
     */
    public int m_36333_() {
        return (int) Math.round(1.0 / m_21133_(Attributes.f_22283_) * 20.0);
    }

    public ItemEntity m_36176_(ItemStack stack, boolean randomly) {
        ItemEntity item = drop(stack, randomly, true);
        if (item == null) {
            return null;
        }
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) {
            return null;
        }
        if (!m_9236_().f_46443_) {
            m_9236_().m_7967_(item);
        }
        return item;
    }

    /**
     * The randomly flag is ignored and no motion is set, so the item drops in place; the game
     * gives it a random spread or a throw along the look direction.
     */
    public ItemEntity drop(ItemStack stack, boolean randomly, boolean thrower) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.setPickUpDelay(40);
        if (thrower) {
            item.setThrower(m_20148_());
        }
        return item;
    }

    /**
     * Unlike the game, items with the curse of vanishing are dropped like any other instead of
     * being destroyed first.
     */
    @Override
    protected void dropEquipment() {
        if (m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) {
            return;
        }
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_41619_()) {
                ItemEntity item = drop(stack, true, false);
                if (captureDrops() != null) {
                    captureDrops().add(item);
                } else {
                    m_9236_().m_7967_(item);
                }
                inventory.m_6836_(slot, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Starts from a fixed speed of 1, whatever is held; the game first works in the tool's speed,
     * efficiency, haste, mining fatigue, water and being off the ground.
     */
    public float m_36281_(BlockState state) {
        float speed = 1.0F;
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, speed, Optional.empty());
        return MinecraftForge.EVENT_BUS.post(event) ? -1.0F : event.getNewSpeed();
    }

    /**
     * Passes on an empty hand and otherwise asks only the held item, never whether the block needs
     * a tool at all; the game passes any block that needs no tool.
     */
    public boolean hasCorrectToolForDrops(BlockState state) {
        boolean success = inventory.getSelected().m_41619_() || inventory.getSelected().m_41720_().m_8096_(state);
        PlayerEvent.HarvestCheck event = new PlayerEvent.HarvestCheck(this, state, success);
        MinecraftForge.EVENT_BUS.post(event);
        return event.canHarvest();
    }

    // ----- tick -----

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        m_21203_();
        if (f_36101_ > 0) {
            f_36101_--;
        }
        if (!m_9236_().f_46443_ && m_6084_() && !m_5833_()) {
            for (Entity touched : m_9236_().m_45933_(this, m_20191_().m_82377_(1.0, 0.5, 1.0))) {
                if (!touched.m_213877_()) {
                    touched.m_6123_(this);
                }
            }
        }
        if (!m_9236_().f_46443_) {
            foodData.tick(this);
        }
        cooldowns.tick();
        if (m_6084_()) {
            setPose(m_6144_() ? Pose.CROUCHING : Pose.STANDING);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (abilities.invulnerable && !source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    // ----- save -----

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.selected);
        tag.m_128405_("XpLevel", experienceLevel);
        tag.m_128405_("XpTotal", f_36079_);
        tag.m_128350_("XpP", experienceProgress);
        tag.m_128405_("foodLevel", foodData.m_38702_());
        tag.m_128350_("foodSaturationLevel", foodData.getSaturationLevel());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.load(tag.m_128437_("Inventory", 10));
        inventory.selected = tag.m_128451_("SelectedItemSlot");
        experienceLevel = tag.m_128451_("XpLevel");
        f_36079_ = tag.m_128451_("XpTotal");
        experienceProgress = tag.m_128457_("XpP");
        if (tag.m_128441_("foodLevel")) {
            foodData.m_38705_(tag.m_128451_("foodLevel"));
            foodData.setSaturation(tag.m_128457_("foodSaturationLevel"));
        }
    }
}
