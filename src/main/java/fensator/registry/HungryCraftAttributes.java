/*
 * Declares a bounded numeric entity attribute in a deferred register and attaches it to one entity
 * type through the mod event bus. Pass the mod bus to register during setup: the attribute is only
 * built when registration fires, and VISCERAL_ARMOR.get() works only after that.
 */
package fensator.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HungryCraftAttributes {
    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(Registries.f_256728_, "spiderqueen_hungrycraft");

    /**
     * The default of 15 lies inside the 0 to 30 range given to the constructor, and the ranged
     * attribute clamps values outside that range.
     */
    public static final double VISCERAL_ARMOR_DEFAULT = 15.0;
    public static final double VISCERAL_ARMOR_MAX = 30.0;

    public static final RegistryObject<Attribute> VISCERAL_ARMOR = ATTRIBUTES.register("visceral_armor",
            () -> new RangedAttribute(
                    "attribute.spiderqueen_hungrycraft.visceral_armor",
                    VISCERAL_ARMOR_DEFAULT,
                    0.0,
                    VISCERAL_ARMOR_MAX
            ).m_22084_(true));

    private HungryCraftAttributes() {
    }

    @SubscribeEvent
    public static void onEntityAttributeModification(EntityAttributeModificationEvent event) {
        // This handler runs on the mod bus after registration, so VISCERAL_ARMOR.get() already
        // resolves here.
        event.add(EntityType.f_20532_, VISCERAL_ARMOR.get());
    }

    public static void register(IEventBus modEventBus) {
        ATTRIBUTES.register(modEventBus);
    }
}
