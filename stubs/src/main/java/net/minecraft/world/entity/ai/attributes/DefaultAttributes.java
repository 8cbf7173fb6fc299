// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.DefaultAttributes: only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        put(EntityType.f_20532_, LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
                .m_22266_(Attributes.f_22283_).m_22265_());
        AttributeSupplier zombie = Zombie.createAttributes().m_22265_();
        for (EntityType<?> type : new EntityType<?>[] {EntityType.f_20501_, EntityType.f_20458_, EntityType.f_20562_,
                EntityType.f_20530_}) {
            put(type, zombie);
        }
        AttributeSupplier monster = Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22276_, 24.0).m_22265_();
        for (EntityType<?> type : new EntityType<?>[] {EntityType.f_20513_, EntityType.f_20493_, EntityType.f_20568_,
                EntityType.f_20495_, EntityType.f_20566_}) {
            put(type, monster);
        }
        // The game's blaze keeps the default 20 health of a monster.
        put(EntityType.f_20551_, Monster.m_33035_().m_22268_(Attributes.f_22281_, 6.0).m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22277_, 48.0).m_22265_());
        put(EntityType.f_20524_, AbstractSkeleton.m_32166_().m_22265_());
        put(EntityType.f_20481_, AbstractSkeleton.m_32166_().m_22265_());
        put(EntityType.f_20558_, Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25).m_22265_());
        put(EntityType.f_20460_, IronGolem.m_28883_().m_22265_());
        AttributeSupplier animal = Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0).m_22268_(Attributes.f_22279_, 0.2).m_22265_();
        for (EntityType<?> type : new EntityType<?>[] {EntityType.f_20557_, EntityType.f_20555_, EntityType.f_20510_}) {
            put(type, animal);
        }
        put(EntityType.f_20499_, Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22276_, 8.0)
                .m_22268_(Attributes.f_22281_, 2.0).m_22265_());
        put(EntityType.f_20492_, Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.5).m_22268_(Attributes.f_22277_, 48.0).m_22265_());
        put(EntityType.f_20457_, AbstractHorse.createBaseHorseAttributes().m_22265_());
        put(EntityType.f_20469_, AbstractHorse.createBaseHorseAttributes().m_22265_());
        put(EntityType.f_20529_, LivingEntity.m_21183_().m_22265_());
    }

    /**
     * The game's table is an immutable map without this method; here any type can be added or
     * replaced at any time, and addAttribute changes it the same way.
     */
    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static void addAttribute(EntityType<?> type, Attribute attribute) {
        Map<Attribute, Double> values = new LinkedHashMap<>();
        AttributeSupplier current = SUPPLIERS.get(type);
        if (current != null) {
            values.putAll(current.values());
        }
        values.putIfAbsent(attribute, attribute.getDefaultValue());
        SUPPLIERS.put(type, new AttributeSupplier(values));
    }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        return SUPPLIERS.get(type);
    }
}
