// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffect: only what the mod calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;
import net.minecraftforge.registries.ForgeRegistry;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public void applyEffectTick(LivingEntity entity, int amplifier) {
    }

    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }

    public static ResourceLocation keyOf(MobEffect effect) {
        ResourceLocation key = ForgeRegistry.of(Registries.f_256929_).getKey(effect);
        return key != null ? key : BuiltInRegistries.registry(Registries.f_256929_).m_7981_(effect);
    }

    public static MobEffect byKey(ResourceLocation key) {
        MobEffect effect = ForgeRegistry.of(Registries.f_256929_).getValue(key);
        return effect != null ? effect : BuiltInRegistries.registry(Registries.f_256929_).m_7745_(key);
    }

    public String getDescriptionId() {
        ResourceLocation key = keyOf(this);
        // An unregistered effect gives effect.unregistered here, where vanilla gives
        // effect.unregistered_sadface.
        return key == null ? "effect.unregistered" : "effect." + key.m_135827_() + "." + key.m_135815_();
    }

    public Component m_19482_() {
        return Component.m_237115_(getDescriptionId());
    }

    public int getColor() {
        return color;
    }

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), "effect", amount, operation));
        return this;
    }

    /**
     * Vanilla skips an attribute the entity lacks; this stub does not check for a missing
     * instance, here or on removal.
     */
    public void addAttributeModifiers(LivingEntity entity, AttributeMap attributes, int amplifier) {
        attributeModifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = attributes.getInstance(attribute);
            instance.m_22120_(modifier.getId());
            instance.m_22118_(new AttributeModifier(modifier.getId(), modifier.getName(),
                    modifier.m_22218_() * (amplifier + 1), modifier.getOperation()));
        });
    }

    public void removeAttributeModifiers(LivingEntity entity, AttributeMap attributes, int amplifier) {
        attributeModifiers.forEach((attribute, modifier) -> attributes.getInstance(attribute).m_22120_(modifier.getId()));
    }

    // Forge: lets an effect hand its client icon renderer over; the stand-in draws no icons.
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
    }
}
