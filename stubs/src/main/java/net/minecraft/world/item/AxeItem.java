// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.AxeItem: only what the mod calls.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Adds no log stripping on use and no mining speed, both of which the game's axe has.
 */
public class AxeItem extends TieredItem {
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public AxeItem(Tier tier, float damage, float speed, Item.Properties properties) {
        super(tier, properties);
        this.modifiers = SwordItem.weaponModifiers(damage + tier.m_6631_(), speed);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return slot == EquipmentSlot.MAINHAND ? modifiers : super.getAttributeModifiers(slot, stack);
    }
}
