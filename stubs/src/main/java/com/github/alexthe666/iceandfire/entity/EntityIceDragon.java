// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.EntityIceDragon: an ice dragon.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityIceDragon extends EntityDragonBase {
    public EntityIceDragon(EntityType<? extends EntityIceDragon> type, Level level) {
        super(type, level, DragonType.ICE);
    }
}
