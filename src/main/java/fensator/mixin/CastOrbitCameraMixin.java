/*
 * Replaces the camera's position and rotation after its normal setup on the client whenever the
 * camera entity is a player with the CAST_ORBIT effect. The camera sits on a circle of radius 3.4
 * around the player's m_20185_/m_20189_ coordinates, 1.5 above m_20186_. Its angle grows with the
 * level's m_46467_ value plus partialTicks, so the orbit advances smoothly between ticks.
 */
package fensator.mixin;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import fensator.registry.HungryCraftEffects;

/** Client-side camera that circles a player under the cast-orbit effect and looks at them. */
@Mixin(Camera.class)
public abstract class CastOrbitCameraMixin {
    @Shadow protected abstract void setPosition(Vec3 position);
    @Shadow protected abstract void setRotation(float yaw, float pitch);

    /**
     * require = 0 lets loading go on if setup is not matched. Because it injects at TAIL, these
     * values override whatever setup computed.
     */
    @Inject(method = "setup", at = @At("TAIL"), require = 0)
    private void hungrycraft$orbit(BlockGetter level, Entity cameraEntity, boolean detached,
                                   boolean thirdPerson, float partialTicks, CallbackInfo callback) {
        if (!(cameraEntity instanceof Player player) || !player.m_21023_(HungryCraftEffects.CAST_ORBIT.get())) {
            return;
        }
        // At 0.02 radians per tick, one full turn takes 2π / 0.02 ≈ 314 ticks.
        double angle = (player.m_9236_().m_46467_() + partialTicks) * 0.02D;
        double radius = 3.4D;
        double x = player.m_20185_() + Math.cos(angle) * radius;
        double z = player.m_20189_() + Math.sin(angle) * radius;
        double y = player.m_20186_() + 1.5D;
        setPosition(new Vec3(x, y, z));
        // The look point is 1.25 above m_20186_ against a camera at 1.5, so dy is −0.25. flat
        // always equals the radius 3.4, so the pitch is degrees(atan2(0.25, 3.4)) ≈ 4.2 at every
        // angle.
        double dx = player.m_20185_() - x;
        double dy = player.m_20186_() + 1.25D - y;
        double dz = player.m_20189_() - z;
        double flat = Math.sqrt(dx * dx + dz * dz);
        setRotation((float) Math.toDegrees(Math.atan2(-dx, dz)),
                (float) Math.toDegrees(-Math.atan2(dy, flat)));
    }
}
