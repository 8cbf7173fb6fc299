/*
 * Registers two sound events for the spiderqueen_hungrycraft namespace on a deferred register,
 * each built by SoundEvent.m_262824_ from a ResourceLocation that repeats its registry name.
 */
package fensator.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class HungryCraftSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.f_256840_, "spiderqueen_hungrycraft");

    /**
     * The location passed to m_262824_ repeats the namespace and the registry name, so renaming
     * the entry means changing both strings together.
     */
    public static final RegistryObject<SoundEvent> STOMACH_RUMBLE =
            SOUND_EVENTS.register("stomach_rumble", () -> SoundEvent.m_262824_(
                    ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "stomach_rumble")
            ));

    public static final RegistryObject<SoundEvent> FIND_SOUL =
            SOUND_EVENTS.register("find_soul", () -> SoundEvent.m_262824_(
                    ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "find_soul")
            ));

    private HungryCraftSounds() {
    }

    /**
     * Attaches the sound register to the mod bus; until then, both RegistryObjects stay empty.
     */
    public static void register(IEventBus modEventBus) {
        SOUND_EVENTS.register(modEventBus);
    }
}
