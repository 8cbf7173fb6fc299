// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.animal.horse.SkeletonHorse: only what the mod calls.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class SkeletonHorse extends AbstractHorse {
    private boolean trap;

    public SkeletonHorse(EntityType<? extends SkeletonHorse> type, Level level) {
        super(type, level);
    }

    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        return (AgeableMob) m_6095_().m_20615_(level);
    }

    public void m_30923_(boolean trap) {
        // Only the flag is set; the game's also adds or removes the goal that springs the trap.
        this.trap = trap;
    }

    public static AttributeSupplier.Builder m_30918_() {
        return AbstractHorse.createBaseHorseAttributes().m_22268_(Attributes.f_22276_, 15.0).m_22268_(Attributes.f_22279_, 0.2);
    }

    @Override
    public MobType m_6336_() {
        return MobType.UNDEAD;
    }
}
