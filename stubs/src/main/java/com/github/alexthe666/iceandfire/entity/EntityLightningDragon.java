// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.EntityLightningDragon: a lightning dragon.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityLightningDragon extends EntityDragonBase {
    public EntityLightningDragon(EntityType<? extends EntityLightningDragon> type, Level level) {
        super(type, level, DragonType.LIGHTNING);
    }
}
