// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.ai.DragonAIMate: a dragon goal the mod detaches by class.
package com.github.alexthe666.iceandfire.entity.ai;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;

import net.minecraft.world.entity.ai.goal.Goal;

public class DragonAIMate extends Goal {
    protected final EntityDragonBase dragon;

    public DragonAIMate(EntityDragonBase dragon) {
        this.dragon = dragon;
    }

    @Override
    public boolean m_8036_() {
        return false;
    }
}
