/*
 * Draws a SoulfireBallProjectile as one textured square turned toward the camera. It then hands
 * over to the inherited render for anything that adds.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import fensator.soulfire.skill.SoulfireBallProjectile;

/** Billboard quad that always faces the camera. */
public class SoulfireBallRenderer extends EntityRenderer<SoulfireBallProjectile> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("spiderqueen_hungrycraft", "textures/entity/soulfire_charge.png");
    private static final float HALF = 0.26F;

    public SoulfireBallRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(SoulfireBallProjectile ball, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Camera camera = this.f_114476_.f_114358_;
        poseStack.m_85836_();
        // Rotating by the negated camera yaw about one axis, then by the camera pitch about
        // another, turns the quad's plane to face the viewer wherever the camera looks.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-camera.m_90590_()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(camera.m_90589_()));
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_234338_(TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        // Corners run top-left, top-right, bottom-right, bottom-left; with HALF at 0.26 this gives
        // a 0.52-block square. The u and v arrays map the top-left corner to texture (0, 0) and
        // the bottom-right to (1, 1).
        float[] dx = {-HALF, HALF, HALF, -HALF}, dy = {HALF, HALF, -HALF, -HALF};
        float[] u = {0.0F, 1.0F, 1.0F, 0.0F}, v = {0.0F, 0.0F, 1.0F, 1.0F};
        for (int i = 0; i < 4; i++) {
            // Every vertex is opaque white, so the texture's own colours and alpha show unchanged.
            // The light value is a fixed constant rather than packedLight.
            consumer.m_252986_(pose.m_252922_(), dx[i], dy[i], 0.0F).m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                    .m_7421_(u[i], v[i]).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                    .m_252939_(pose.m_252943_(), 0.0F, 0.0F, -1.0F).m_5752_();
        }
        poseStack.m_85849_();
        super.m_7392_(ball, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(SoulfireBallProjectile ball) {
        return TEXTURE;
    }
}
