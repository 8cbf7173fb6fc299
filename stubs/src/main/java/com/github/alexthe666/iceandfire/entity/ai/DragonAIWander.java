// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.ai.DragonAIWander: an idle dragon now and then walks somewhere near.
package com.github.alexthe666.iceandfire.entity.ai;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;

import net.minecraft.world.entity.ai.goal.Goal;

public class DragonAIWander extends Goal {
    protected final EntityDragonBase dragon;
    private double x;
    private double y;
    private double z;

    public DragonAIWander(EntityDragonBase dragon) {
        this.dragon = dragon;
    }

    /** One chance in 120 per tick, for a dragon on its feet that is not sitting, asleep, ridden or fighting. */
    @Override
    public boolean m_8036_() {
        if (dragon.isFlying() || dragon.isHovering() || dragon.m_21827_() || dragon.m_5803_()
                || !dragon.m_20197_().isEmpty() || dragon.m_5448_() != null
                || dragon.m_217043_().m_188503_(120) != 0) {
            return false;
        }
        x = dragon.m_20185_() + dragon.m_217043_().m_188503_(21) - 10;
        y = dragon.m_20186_();
        z = dragon.m_20189_() + dragon.m_217043_().m_188503_(21) - 10;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return !dragon.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        dragon.m_21573_().m_26519_(x, y, z, 1.0D);
    }
}
