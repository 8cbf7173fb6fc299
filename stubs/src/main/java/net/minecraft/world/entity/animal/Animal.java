// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.animal.Animal: only what the mod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;

    public Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_6785_(double distanceToPlayer) {
        return false;
    }

    public boolean m_27593_() {
        return inLove > 0;
    }

    public void m_27594_() {
        this.inLove = 0;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Love is not cleared for a nonzero age and no hearts appear, unlike Minecraft.
        if (inLove > 0) {
            inLove--;
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("InLove", inLove);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inLove = tag.m_128451_("InLove");
    }
}
