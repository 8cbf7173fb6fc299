// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.TridentItem: only what the mod calls.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Unlike the real trident, this stub cannot be charged or thrown.
 */
public class TridentItem extends Item {
    private final Multimap<Attribute, AttributeModifier> modifiers = SwordItem.weaponModifiers(8.0F, -2.9F);

    public TridentItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return slot == EquipmentSlot.MAINHAND ? modifiers : super.getAttributeModifiers(slot, stack);
    }
}
