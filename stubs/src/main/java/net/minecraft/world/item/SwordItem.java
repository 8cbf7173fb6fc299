// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.SwordItem: only what the mod calls.
package net.minecraft.world.item;

import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class SwordItem extends TieredItem {
    // One fixed id per kind, so holding another weapon replaces the modifier instead of adding to it.
    static final UUID DAMAGE_MODIFIER = UUID.nameUUIDFromBytes("weapon attack damage".getBytes());
    /**
     * Both ids are derived from names here, so they differ from the constant ids the real Item
     * class uses.
     */
    static final UUID SPEED_MODIFIER = UUID.nameUUIDFromBytes("weapon attack speed".getBytes());

    private final Multimap<Attribute, AttributeModifier> modifiers;

    public SwordItem(Tier tier, int damage, float speed, Item.Properties properties) {
        super(tier, properties);
        this.modifiers = weaponModifiers(damage + tier.m_6631_(), speed);
    }

    static Multimap<Attribute, AttributeModifier> weaponModifiers(float damage, float speed) {
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        builder.put(Attributes.f_22281_, new AttributeModifier(DAMAGE_MODIFIER, "Weapon modifier", damage,
                AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22283_, new AttributeModifier(SPEED_MODIFIER, "Weapon modifier", speed,
                AttributeModifier.Operation.ADDITION));
        return builder.build();
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The empty callback skips the main-hand break event that the real sword broadcasts.
        stack.m_41622_(1, attacker, broken -> {
        });
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return slot == EquipmentSlot.MAINHAND ? modifiers : super.getAttributeModifiers(slot, stack);
    }
}
