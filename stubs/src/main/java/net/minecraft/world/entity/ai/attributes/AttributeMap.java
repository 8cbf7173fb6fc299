// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.AttributeMap: only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import com.google.common.collect.Multimap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();
    private final Set<Attribute> declared = new HashSet<>();

    public AttributeMap(AttributeSupplier supplier) {
        if (supplier != null) {
            supplier.values().forEach((attribute, value) -> {
                AttributeInstance instance = new AttributeInstance(attribute);
                instance.m_22100_(value);
                instances.put(attribute, instance);
                declared.add(attribute);
            });
        }
    }

    /**
     * An attribute the supplier did not declare gets a new instance at its default value here,
     * where the game's map returns null.
     */
    public AttributeInstance getInstance(Attribute attribute) {
        return instances.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public boolean m_22171_(Attribute attribute) {
        return declared.contains(attribute);
    }

    public void m_22178_(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = getInstance(attribute);
            instance.m_22120_(modifier.getId());
            instance.addTransientModifier(modifier);
        });
    }

    /**
     * Writes every modifier, transient ones too, and names each entry by description id; the game
     * saves only permanent modifiers and names attributes by registry id.
     */
    public ListTag m_22180_() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : instances.values()) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Name", instance.getAttribute().getDescriptionId());
            tag.m_128347_("Base", instance.m_22115_());
            ListTag modifiers = new ListTag();
            for (AttributeModifier modifier : instance.getModifiers()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("Name", modifier.getName());
                entry.m_128347_("Amount", modifier.m_22218_());
                entry.m_128405_("Operation", modifier.getOperation().ordinal());
                entry.m_128362_("UUID", modifier.getId());
                modifiers.add(entry);
            }
            if (!modifiers.isEmpty()) {
                tag.m_128365_("Modifiers", modifiers);
            }
            list.add(tag);
        }
        return list;
    }

    // Reads back what m_22180_ wrote: each saved attribute of this map gets its base value and its modifiers again.
    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            for (AttributeInstance instance : instances.values()) {
                if (!instance.getAttribute().getDescriptionId().equals(tag.m_128461_("Name"))) {
                    continue;
                }
                instance.m_22100_(tag.m_128459_("Base"));
                ListTag modifiers = tag.m_128437_("Modifiers", 10);
                for (int j = 0; j < modifiers.size(); j++) {
                    CompoundTag entry = modifiers.m_128728_(j);
                    if (instance.m_22111_(entry.m_128342_("UUID")) == null) {
                        instance.m_22118_(new AttributeModifier(entry.m_128342_("UUID"), entry.m_128461_("Name"),
                                entry.m_128459_("Amount"), AttributeModifier.Operation.values()[entry.m_128451_("Operation")]));
                    }
                }
            }
        }
    }

    public double getValue(Attribute attribute) {
        return getInstance(attribute).m_22135_();
    }
}
