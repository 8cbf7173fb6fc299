/*
 * Holds one fixed size for the beast form and builds boxes from it.
 */
package fensator.beast;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.phys.AABB;

public final class QueenBeastDimensions {
    /**
     * Built once, so dimensions() always returns the same instance.
     */
    private static final EntityDimensions BEAST_DIMENSIONS = EntityDimensions.m_20395_(
            QueenBeastConstants.BEAST_WIDTH,
            QueenBeastConstants.BEAST_HEIGHT
    );

    private QueenBeastDimensions() {
    }

    public static EntityDimensions dimensions() {
        return BEAST_DIMENSIONS;
    }

    /**
     * Centres the beast size on the point m_20182_ returns for the entity.
     */
    public static AABB beastBox(Entity entity) {
        return BEAST_DIMENSIONS.m_20393_(entity.m_20182_());
    }
}
