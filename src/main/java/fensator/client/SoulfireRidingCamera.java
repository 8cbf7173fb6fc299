/*
 * Computes a replacement third-person camera position for when the local player drives a soulfire
 * dragon, or returns null so the vanilla camera stays as it is. It gives up unless the player is
 * the camera entity, the view is third-person back, the config enables it and none of three listed
 * camera mods is loaded. It also gives up when the vanilla camera already sits off the look axis.
 * Otherwise it places the camera behind, above and beside the eye, scaled by dragon stage, then
 * shortens that offset with eight block ray casts.
 */
package fensator.client;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

import fensator.config.SoulfireCameraConfig;
import fensator.soulfire.SoulfireDragonEntity;

public final class SoulfireRidingCamera {
    private SoulfireRidingCamera() {
    }

    /**
     * A null return means no override was computed for this frame.
     */
    public static Vec3 position(Camera camera, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        SoulfireDragonEntity dragon = SoulfireRidingCombatClient.dragon();
        if (dragon == null || minecraft.f_91073_ == null || minecraft.m_91288_() != minecraft.f_91074_ || camera.m_90592_() != minecraft.f_91074_ || minecraft.f_91066_.m_92176_() != CameraType.THIRD_PERSON_BACK || !SoulfireCameraConfig.ENABLED.get()) {
            return null;
        }
        ModList modList = ModList.get();
        boolean thirdPersonModLoaded = modList.isLoaded("leawind_third_person") || modList.isLoaded("betterthirdperson") || modList.isLoaded("freecam");
        if (thirdPersonModLoaded) {
            return null;
        }
        Vec3 forward = new Vec3(camera.m_253058_());
        Vec3 right = new Vec3(camera.m_252775_());
        Vec3 eye = minecraft.f_91074_.m_20318_(partialTick).m_82520_(0.0, minecraft.f_91074_.m_20192_(), 0.0);
        Vec3 vanillaCamera = camera.m_90583_();
        Vec3 vanillaOffset = vanillaCamera.m_82546_(eye);
        // Skip when another camera adjustment already moved the camera off the look axis
        Vec3 vanillaHorizontal = vanillaOffset.m_82546_(forward.m_82490_(vanillaOffset.m_82526_(forward)));
        // The squared length is compared with 0.04, so the camera is left alone once the vanilla
        // camera sits more than 0.2 blocks to the side of the look axis.
        if (vanillaHorizontal.m_82556_() > 0.04) {
            return null;
        }
        // The stage scale is divided by 3, so stageScale 6 doubles every configured offset.
        double scale = SoulfireCameraConfig.SCALE_WITH_DRAGON.get() ? dragon.stageScale() / 3.0 : 1.0;
        // The fixed 4 blocks of back distance are never scaled. With a back setting of 2 and a
        // scale of 2, the camera sits 8 blocks behind the eye.
        Vec3 desired = eye
                .m_82520_(0.0, SoulfireCameraConfig.HEIGHT_OFFSET.get() * scale, 0.0)
                .m_82546_(forward.m_82490_(4.0 + SoulfireCameraConfig.BACK_DISTANCE.get() * scale))
                .m_82549_(right.m_82490_(SoulfireCameraConfig.SHOULDER_OFFSET.get() * scale));
        Vec3 offset = desired.m_82546_(eye);
        double fraction = 1.0;
        // Cast from each corner of a small box so the camera does not clip into blocks
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i pick the sign on x, y and z, giving the eight corners of a
            // 0.3-block cube.
            Vec3 corner = new Vec3((i & 1) == 0 ? -0.15 : 0.15, (i & 2) == 0 ? -0.15 : 0.15, (i & 4) == 0 ? -0.15 : 0.15);
            BlockHitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(eye.m_82549_(corner), desired.m_82549_(corner),
                    ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, minecraft.f_91074_));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                // Each hit gives a fraction: its distance minus a 0.2 margin, over the full offset
                // length, floored at 0. The minimum keeps the nearest hit, so an 8-block offset
                // hit at 4.2 gives 0.5.
                fraction = Math.min(fraction, Math.max(0.0, (eye.m_82549_(corner).m_82554_(hit.m_82450_()) - 0.2) / offset.m_82553_()));
            }
        }
        // With no hits the fraction stays 1 and the full desired position is used.
        return eye.m_82549_(offset.m_82490_(fraction));
    }
}
