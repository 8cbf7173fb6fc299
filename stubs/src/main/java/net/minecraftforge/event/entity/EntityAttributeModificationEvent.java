// Stand-in for Forge 1.20.1's net.minecraftforge.event.entity.EntityAttributeModificationEvent (mod bus): attributes added to existing types.
package net.minecraftforge.event.entity;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeModificationEvent extends Event {
    private final Map<EntityType<? extends LivingEntity>, List<Attribute>> added;

    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, List<Attribute>> added) {
        this.added = added;
    }

    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        // Records only the attribute, whereas Forge adds it to the type's attributes at its
        // default value.
        added.computeIfAbsent(entityType, t -> new java.util.ArrayList<>()).add(attribute);
    }
}
