// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.culling.Frustum: only what the mod calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** Nothing is culled: every box is in view. */
public class Frustum {
    public boolean m_113029_(AABB box) {
        return true;
    }
}
