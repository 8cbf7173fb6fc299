// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.portal.PortalInfo: only what the mod calls.
package net.minecraft.world.level.portal;

import net.minecraft.world.phys.Vec3;

public class PortalInfo {

    public PortalInfo(Vec3 pos, Vec3 speed, float yRot, float xRot) {
    }
}
