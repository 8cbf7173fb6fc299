// Stand-in for Forge 1.20.1's net.minecraftforge.common.ForgeMod: Forge's own registered fluid types and reach attributes.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(Registries.f_256728_, "forge");
    private static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "forge");

    /**
     * Not made syncable, unlike Forge's reach attributes, which call setSyncable(true) so clients
     * receive their values.
     */
    public static final RegistryObject<Attribute> BLOCK_REACH = ATTRIBUTES.register("block_reach",
            () -> new RangedAttribute("forge.block_reach", 4.5D, 0.0D, 1024.0D));
    public static final RegistryObject<Attribute> ENTITY_REACH = ATTRIBUTES.register("entity_reach",
            () -> new RangedAttribute("forge.entity_reach", 3.0D, 0.0D, 1024.0D));
    public static final RegistryObject<FluidType> WATER_TYPE = FLUID_TYPES.register("water",
            FluidType::new);
    public static final RegistryObject<FluidType> LAVA_TYPE = FLUID_TYPES.register("lava",
            FluidType::new);

    // Forge's own entries join the registry events of the mod bus that the launcher fires.
    public static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
        FLUID_TYPES.register(modBus);
    }
}
