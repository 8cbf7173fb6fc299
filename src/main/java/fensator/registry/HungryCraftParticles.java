/*
 * Declares five simple particle types, two gastric and three soulfire, on a deferred register for
 * the spiderqueen_hungrycraft namespace, created lazily during the registry event once register
 * has attached it to the mod bus.
 */
package fensator.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class HungryCraftParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.f_256890_, "spiderqueen_hungrycraft");

    /**
     * The false argument leaves each particle subject to the client's normal particle limit
     * instead of forcing it to always spawn; the same applies to the others here.
     */
    public static final RegistryObject<SimpleParticleType> GASTRIC_DROPLET =
            PARTICLE_TYPES.register("gastric_droplet", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> GASTRIC_DRIP =
            PARTICLE_TYPES.register("gastric_drip", () -> new SimpleParticleType(false));

    /**
     * Private so the holder is never instantiated. Its position between the field declarations
     * does not affect the registration order, which follows the field order.
     */
    private HungryCraftParticles() {
    }

    public static final RegistryObject<SimpleParticleType> SOULFIRE_BREATH =
            PARTICLE_TYPES.register("soulfire_breath", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> SOULFIRE_MOTE =
            PARTICLE_TYPES.register("soulfire_mote", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> SOULFIRE_DRIP =
            PARTICLE_TYPES.register("soulfire_drip", () -> new SimpleParticleType(false));

    /**
     * Until this runs on the mod event bus, the particle RegistryObjects stay empty and calling
     * get() on them fails.
     */
    public static void register(IEventBus modEventBus) {
        PARTICLE_TYPES.register(modEventBus);
    }
}
