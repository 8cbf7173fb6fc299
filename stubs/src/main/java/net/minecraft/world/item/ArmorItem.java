// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ArmorItem: only what the mod calls.
package net.minecraft.world.item;

import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ArmorItem extends Item {

    private final ArmorMaterial material;
    private final Type type;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public ArmorItem(ArmorMaterial material, Type type, Item.Properties properties) {
        // Reads values by casting to the game's own enum, so a material of another class throws
        // ClassCastException here, while the game asks the material interface.
        super(properties.m_41503_(((ArmorMaterials) material).durability(type)));
        this.material = material;
        this.type = type;
        ArmorMaterials values = (ArmorMaterials) material;
        // One fixed id per armour slot.
        UUID id = UUID.nameUUIDFromBytes(("armor " + type.name()).getBytes());
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        builder.put(Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", values.defence(type),
                AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", values.toughness(),
                AttributeModifier.Operation.ADDITION));
        if (values.knockbackResistance() > 0.0F) {
            builder.put(Attributes.f_22278_, new AttributeModifier(id, "Armor knockback resistance",
                    values.knockbackResistance(), AttributeModifier.Operation.ADDITION));
        }
        this.modifiers = builder.build();
    }

    public ArmorMaterial m_40401_() {
        return material;
    }

    public EquipmentSlot m_40402_() {
        return type.slot;
    }

    @Override
    public int m_6473_() {
        return ((ArmorMaterials) material).enchantmentValue();
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return slot == type.slot ? modifiers : super.getAttributeModifiers(slot, stack);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD),
        CHESTPLATE(EquipmentSlot.CHEST),
        LEGGINGS(EquipmentSlot.LEGS),
        BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }

        int index() {
            return BOOTS.ordinal() - ordinal();
        }
    }
}
