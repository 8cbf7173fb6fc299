/*
 * Defines a spider minion subtype that builds its attributes from the shared minion builder with
 * its own two base values, adds armor on top, and reports the shared egg-laying ability as its
 * ability.
 */
package fensator.brood;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import fensator.brood.ability.LayEggAbility;
import fensator.brood.ability.SpiderAbility;

/**
 * The matriarch: a sturdier spider minion whose ability is laying eggs.
 */
public class SpiderMatriarchEntity extends SpiderMinionEntity {
    public SpiderMatriarchEntity(EntityType<? extends SpiderMatriarchEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Attribute builder for this type: the values 40 and 6 go to the shared minion builder, and
     * four armor is then added on top of it.
     */
    public static AttributeSupplier.Builder m_33815_() {
        return SpiderMinionEntity.createMinionAttributes(40.0D, 6.0D)
                .m_22268_(Attributes.f_22284_, 4.0D);     // extra armor
    }

    @Override
    public SpiderAbility getAbility() {
        return LayEggAbility.INSTANCE;
    }
}
