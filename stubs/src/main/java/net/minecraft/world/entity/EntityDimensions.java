// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityDimensions: only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntityDimensions {
    public final float width;
    public final float height;

    private EntityDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static EntityDimensions m_20395_(float width, float height) {
        return new EntityDimensions(width, height);
    }

    /**
     * Same as m_20395_ here; the game marks these dimensions fixed, so scaling leaves them
     * unchanged.
     */
    public static EntityDimensions m_20398_(float width, float height) {
        return new EntityDimensions(width, height);
    }

    public AABB m_20384_(double x, double y, double z) {
        double half = width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }

    public AABB m_20393_(Vec3 pos) {
        double half = width / 2.0;
        return new AABB(pos.f_82479_ - half, pos.f_82480_, pos.f_82481_ - half, pos.f_82479_ + half, pos.f_82480_ + height, pos.f_82481_ + half);
    }
}
