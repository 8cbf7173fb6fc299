// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.ai.DragonAITarget: a dragon target goal the mod detaches by class.
package com.github.alexthe666.iceandfire.entity.ai;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;

import net.minecraft.world.entity.ai.goal.Goal;

public class DragonAITarget extends Goal {
    protected final EntityDragonBase dragon;

    public DragonAITarget(EntityDragonBase dragon) {
        this.dragon = dragon;
    }

    @Override
    public boolean m_8036_() {
        return false;
    }
}
