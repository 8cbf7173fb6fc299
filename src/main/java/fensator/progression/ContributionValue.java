/*
 * Prices equipment stacks in souls. isSellable gates pricing: the stack must be non-null and pass
 * two stack checks, and then be either one of the listed weapon, tool or armor classes, or carry
 * main-hand modifiers that give positive weapon or armor performance. raw multiplies the sum of a
 * material score, a performance score and an enchantment score by a durability factor between 0.25
 * and 1. souls floors that value, caps it at MAX_BASE, multiplies it by SOUL_MULTIPLIER and never
 * returns less than 1. total adds souls over a list, and idOf and stackOf map items to and from
 * registry ids.
 */
package fensator.progression;

import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public final class ContributionValue {
    public static final int TRAY_SIZE = 9;
    public static final int SOUL_MULTIPLIER = 5;
    public static final double MAX_BASE = 250.0D;

    private ContributionValue() {
    }

    public static boolean isSellable(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_41763_()) {
            return false;
        }
        Item item = stack.m_41720_();
        if (item instanceof ArmorItem || item instanceof SwordItem || item instanceof AxeItem
                || item instanceof PickaxeItem || item instanceof ShovelItem || item instanceof BowItem
                || item instanceof CrossbowItem || item instanceof TridentItem || item instanceof TieredItem) {
            return true;
        }
        // This is the fallback for items outside the listed classes: a main-hand modifier must
        // exist and one performance score must be positive.
        return hasEquipmentAttribute(stack) && (weaponPerformance(stack) > 0.0D || armorPerformance(stack) > 0.0D);
    }

    public static long souls(ItemStack stack) {
        if (!isSellable(stack)) {
            return 0L;
        }
        // For example, a raw value of 37.8 floors to 37 and gives 185 souls. A raw value of 0.4
        // floors to 0 and still gives 1 soul. A raw value of 300 is capped at 250 and gives 1250
        // souls.
        double base = Math.min(MAX_BASE, Math.floor(raw(stack)));
        return Math.max(1L, (long) base * SOUL_MULTIPLIER);
    }

    public static long total(List<ItemStack> tray) {
        long total = 0L;
        for (ItemStack stack : tray) {
            total += souls(stack);
        }
        return total;
    }

    public static double raw(ItemStack stack) {
        stack.m_41720_();
        // Forcing max to at least 1 avoids division by zero in the durability ratio, and clamping
        // damage to max keeps that ratio from going negative.
        int max = Math.max(1, stack.m_41776_());
        int damage = Math.min(stack.m_41773_(), max);
        // Durability adds to the material score; for example, a max of 1561 adds 7.805.
        double material = materialOf(stack) + max / 200.0D;
        double performance = performanceOf(stack);
        double enchantments = enchantmentValue(stack);
        // For example, with max 250 and damage 125 the factor is 0.25 + 0.75 * 0.5 = 0.625. A
        // fully worn stack keeps a quarter of its value, and an unbreakable stack keeps all of it.
        double durability = isUnbreakable(stack) ? 1.0D : 0.25D + 0.75D * ((max - damage) / (double) max);
        return (material + performance + enchantments) * durability;
    }

    private static double materialOf(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof ArmorItem armor) {
            return armorTier(armor, Math.max(1, stack.m_41776_()));
        }
        if (item instanceof TieredItem tiered) {
            return weaponTier(tiered.m_43314_());
        }
        if (item instanceof BowItem || item instanceof CrossbowItem) {
            return 0.0D;
        }
        return 2.0D;
    }

    private static double armorTier(ArmorItem armor, int max) {
        if (armor.m_40401_() == ArmorMaterials.LEATHER) {
            return 1.0D;
        }
        if (armor.m_40401_() == ArmorMaterials.CHAIN || armor.m_40401_() == ArmorMaterials.GOLD) {
            return armor.m_40401_() == ArmorMaterials.CHAIN ? 2.0D : 3.0D;
        }
        if (armor.m_40401_() == ArmorMaterials.IRON || armor.m_40401_() == ArmorMaterials.TURTLE) {
            return 4.0D;
        }
        if (armor.m_40401_() == ArmorMaterials.DIAMOND) {
            return 12.0D;
        }
        if (armor.m_40401_() == ArmorMaterials.NETHERITE) {
            return 20.0D;
        }
        // Unlisted armor materials scale with durability. A max of 600 gives 10, and anything
        // below 120 gives the floor of 2.
        return Math.max(2.0D, max / 60.0D);
    }

    private static double weaponTier(Tier tier) {
        if (tier == Tiers.WOOD) {
            return 1.0D;
        }
        if (tier == Tiers.STONE) {
            return 2.0D;
        }
        if (tier == Tiers.GOLD) {
            return 3.0D;
        }
        if (tier == Tiers.IRON) {
            return 4.0D;
        }
        if (tier == Tiers.DIAMOND) {
            return 12.0D;
        }
        if (tier == Tiers.NETHERITE) {
            return 20.0D;
        }
        // Unlisted tiers score 2 + 3 times the tier's m_6604_ value, with a floor of 2; for
        // example, a value of 4 gives 14.
        return Math.max(2.0D, 2.0D + tier.m_6604_() * 3.0D);
    }

    private static double performanceOf(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof ArmorItem) {
            return armorPerformance(stack);
        }
        if (item instanceof BowItem || item instanceof CrossbowItem) {
            // For example, a bow with max 384 scores 2 + 1.28 = 3.28.
            return 2.0D + Math.max(1, stack.m_41776_()) / 300.0D;
        }
        if (item instanceof PickaxeItem || item instanceof ShovelItem || item instanceof HoeItem) {
            return toolPerformance(stack);
        }
        if (item instanceof SwordItem || item instanceof AxeItem || item instanceof TridentItem) {
            return weaponPerformance(stack);
        }
        if (item instanceof TieredItem) {
            double weapon = weaponPerformance(stack);
            // A generic tiered item counts as a weapon if its main-hand modifiers score above
            // zero, and as a tool otherwise.
            return weapon > 0.0D ? weapon : toolPerformance(stack);
        }
        return 0.0D;
    }

    private static double armorPerformance(ItemStack stack) {
        EquipmentSlot slot = LivingEntity.m_147233_(stack);
        Multimap<Attribute, AttributeModifier> modifiers = stack.m_41638_(slot);
        // The three armor attributes are weighted 3, 2 and 6, and the modifiers are read for the
        // slot that LivingEntity.m_147233_ assigns to the stack.
        return 3.0D * amountOf(modifiers, Attributes.f_22284_)
                + 2.0D * amountOf(modifiers, Attributes.f_22285_)
                + 6.0D * amountOf(modifiers, Attributes.f_22278_);
    }

    private static double weaponPerformance(ItemStack stack) {
        Multimap<Attribute, AttributeModifier> modifiers = stack.m_41638_(EquipmentSlot.MAINHAND);
        double damage = 1.0D + amountOf(modifiers, Attributes.f_22281_);
        double speed = 4.0D + amountOf(modifiers, Attributes.f_22283_);
        // The modifiers are offset by 1 and 4 and then reduced by 1 again. For example, +5 damage
        // and -2.4 speed give damage 6 and speed 1.6, so 2 * 5 + 0.6 = 10.6. The speed term is
        // zero only when the speed modifiers total -3 or less.
        return 2.0D * Math.max(0.0D, damage - 1.0D) + Math.max(0.0D, speed - 1.0D);
    }

    private static double toolPerformance(ItemStack stack) {
        if (stack.m_41720_() instanceof TieredItem tiered) {
            Tier tier = tiered.m_43314_();
            return 1.5D * tier.m_6624_() + 2.0D * tier.m_6604_();
        }
        // Items without a tier fall back to max / 200.
        return Math.max(0.0D, stack.m_41776_() / 200.0D);
    }

    private static double enchantmentValue(ItemStack stack) {
        int levels = 0;
        int enchantments = 0;
        for (int level : EnchantmentHelper.m_44831_(stack).values()) {
            levels += Math.max(0, level);
            enchantments++;
        }
        // For example, two enchantments at levels 3 and 1 give 5 * 4 + 3 * 2 = 26. A negative
        // level adds no levels, but the enchantment is still counted.
        return 5.0D * levels + 3.0D * enchantments;
    }

    private static boolean isUnbreakable(ItemStack stack) {
        // A stack without a tag counts as breakable.
        return stack.m_41783_() != null && stack.m_41783_().m_128471_("Unbreakable");
    }

    private static double amountOf(Multimap<Attribute, AttributeModifier> modifiers, Attribute attribute) {
        double amount = 0.0D;
        for (AttributeModifier modifier : modifiers.get(attribute)) {
            amount += modifier.m_22218_();
        }
        return amount;
    }

    public static boolean hasEquipmentAttribute(ItemStack stack) {
        return !stack.m_41638_(EquipmentSlot.MAINHAND).isEmpty();
    }

    public static ResourceLocation idOf(ItemStack stack) {
        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
    }

    public static ItemStack stackOf(ResourceLocation id) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        // An id that resolves to Items.f_41852_ yields f_41583_ instead of a stack of that item.
        return item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item);
    }
}
