package fensator.soulfire.skill;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;

import fensator.soulfire.burning.SoulfireBurning;

/**
 * The Soulfire Longsword: a sword with extra block and entity reach that sets
 * struck targets burning with {@code SoulfireBurning}.
 */
public class SoulfireLongswordItem extends SwordItem {

    /**
     * The longsword's tool tier. Durability matches stone; mining speed, damage
     * bonus, harvest level and enchantability match diamond. It has no repair
     * ingredient.
     */
    public enum LongswordTier implements Tier {
        INSTANCE;

        @Override public int m_6609_() { return Tiers.STONE.m_6609_(); }          // stone durability
        @Override public float m_6624_() { return Tiers.DIAMOND.m_6624_(); }      // diamond mining speed
        @Override public float m_6631_() { return Tiers.DIAMOND.m_6631_(); }      // diamond damage bonus
        @Override public int m_6604_() { return Tiers.DIAMOND.m_6604_(); }        // diamond harvest level
        @Override public int m_6601_() { return Tiers.DIAMOND.m_6601_(); }        // diamond enchantability
        @Override public Ingredient m_6282_() { return Ingredient.f_43901_; }
    }

    /**
     * A fixed id gives every call the same modifier identity, so re-equipping replaces the bonus
     * instead of stacking a second one.
     */
    private static final UUID REACH_MODIFIER_ID = UUID.fromString("8f0b0d92-3c5e-4a71-9a1f-6c2d5b74e0a3");
    /**
     * This is added flat to both reach attributes. For example, block reach 4.5 becomes 5.5 and
     * entity reach 3.0 becomes 4.0.
     */
    private static final double REACH_BONUS = 1.0;

    public SoulfireLongswordItem(Item.Properties properties) {
        // Damage is 3 plus the diamond bonus of 3.0, so +6, and a hit deals 7 with the player's
        // base of 1. Speed is -2.4 from the base 4.0, giving 1.6 attacks per second.
        super(LongswordTier.INSTANCE, 3, -2.4F, properties);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Sets the target burning with soul fire for 100 ticks, credited to the attacker.
        SoulfireBurning.apply(target, SoulfireSkillConstants.LONGSWORD_BURN_TICKS, attacker);
        // The burn is applied first, so it still lands on the hit that uses up the last
        // durability. With stone durability that is about 131 hits.
        return super.m_7579_(stack, target, attacker);
    }

    /** Adds block and entity reach while the longsword is held in either hand. */
    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> modifiers = super.getAttributeModifiers(slot, stack);
        // Armour slots get the parent modifiers unchanged; the reach bonus applies only in the two
        // hands.
        if (slot != EquipmentSlot.MAINHAND && slot != EquipmentSlot.OFFHAND) {
            return modifiers;
        }
        // Same AttributeModifier instance for both reach attributes.
        AttributeModifier reach = new AttributeModifier(
                REACH_MODIFIER_ID, "soulfire longsword reach", REACH_BONUS,
                AttributeModifier.Operation.ADDITION);
        // The parent modifiers are copied in first, so the sword's damage and speed entries stay
        // alongside the reach entries.
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        builder.putAll(modifiers);
        builder.put(ForgeMod.BLOCK_REACH.get(), reach);
        builder.put(ForgeMod.ENTITY_REACH.get(), reach);
        return builder.build();
    }

    @Override
    public boolean m_142095_() {
        return false;
    }

    /** Adds a grey hint line to the tooltip. */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.spiderqueen_hungrycraft.soulfire_longsword.hint")
                .m_130940_(ChatFormatting.GRAY));
    }
}
