// Stand-in for Forge 1.20.1's net.minecraftforge.common.util.ITeleporter: places an entity in the level it travels to.
package net.minecraftforge.common.util;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;

public interface ITeleporter {
    default Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw,
            Function<Boolean, Entity> repositionEntity) {
        return repositionEntity.apply(true);
    }

    /**
     * Always the default; Forge keeps the entity in place for non-vanilla teleporters.
     */
    default PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld,
            Function<ServerLevel, PortalInfo> defaultPortalInfo) {
        return defaultPortalInfo.apply(destWorld);
    }
}
