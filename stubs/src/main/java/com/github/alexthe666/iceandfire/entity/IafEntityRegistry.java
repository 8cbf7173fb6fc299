// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.IafEntityRegistry: the dragon entity types.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class IafEntityRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.f_256939_, "iceandfire");

    public static final RegistryObject<EntityType<EntityFireDragon>> FIRE_DRAGON = ENTITIES.register("fire_dragon",
            () -> EntityType.Builder.m_20704_(EntityFireDragon::new, MobCategory.CREATURE)
                    .m_20699_(0.78F, 1.2F).m_20712_("fire_dragon"));
    public static final RegistryObject<EntityType<EntityIceDragon>> ICE_DRAGON = ENTITIES.register("ice_dragon",
            () -> EntityType.Builder.m_20704_(EntityIceDragon::new, MobCategory.CREATURE)
                    .m_20699_(0.78F, 1.2F).m_20712_("ice_dragon"));
    public static final RegistryObject<EntityType<EntityLightningDragon>> LIGHTNING_DRAGON =
            ENTITIES.register("lightning_dragon",
                    () -> EntityType.Builder.m_20704_(EntityLightningDragon::new, MobCategory.CREATURE)
                            .m_20699_(0.78F, 1.2F).m_20712_("lightning_dragon"));

    private IafEntityRegistry() {
    }
}
