// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.IafDragonFlightManager: picks where a flying dragon goes.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public class IafDragonFlightManager {
    private final EntityDragonBase dragon;
    private Vec3 target;

    public IafDragonFlightManager(EntityDragonBase dragon) {
        this.dragon = dragon;
    }

    /**
     * Called each tick while the dragon flies on its own: it picks a point up to 16 blocks away once it has
     * none or has reached it, and flies there. A ridden dragon is steered by its rider instead.
     */
    public void update() {
        if (!dragon.m_20197_().isEmpty()) {
            return;
        }
        Vec3 here = dragon.m_20182_();
        if (target == null || here.m_82557_(target) < 4.0D) {
            RandomSource random = dragon.m_217043_();
            target = here.m_82520_(random.m_188503_(33) - 16, random.m_188503_(9) - 4, random.m_188503_(33) - 16);
        }
        dragon.m_21566_().m_6849_(target.f_82479_, target.f_82480_, target.f_82481_, 1.0D);
    }
}
