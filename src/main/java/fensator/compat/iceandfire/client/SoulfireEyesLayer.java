/*
 * Draws two small fullbright square quads for the dragon's eyes on top of the skeleton model,
 * placed in the Head bone's local space. The render method gets the parent's Tabula model and
 * finds its Head cube. It applies each bone transform from the root down to that cube, then emits
 * one quad per eye through drawEye, which builds four corners and passes each to vertex. Nothing
 * is drawn until the model has loaded and has a Head cube.
 */
package fensator.compat.iceandfire.client;

import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.github.alexthe666.citadel.client.model.TabulaModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import fensator.soulfire.SoulfireDragonEntity;

@OnlyIn(Dist.CLIENT)
public final class SoulfireEyesLayer extends RenderLayer<SoulfireDragonEntity, SoulfireIafTabulaModel> {
    /**
     * Glow texture sampled by both eye quads; with EYE_SIZE as a half size, each quad has a side
     * of 0.06 units.
     */
    private static final ResourceLocation EYE_TEX = new ResourceLocation("spiderqueen_hungrycraft", "textures/entity/soulfire_eye_glow.png");

    // Eye anchor in the local space of the Head cube.
    private static final float EYE_X = 0.130f;   // Left(-)->Right(+) half spacing
    private static final float EYE_Y = 0.055f;   // up(+) = eye sockets
    private static final float EYE_Z = -0.190f;  // Z-=nose/forward, Z+=back of head
    private static final float EYE_SIZE = 0.030f;                    // half width/height

    public SoulfireEyesLayer(final RenderLayerParent<SoulfireDragonEntity, SoulfireIafTabulaModel> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(final PoseStack pose, final MultiBufferSource buffers, final int packedLight,
                        final SoulfireDragonEntity dragon, final float limbSwing, final float limbSwingAmount,
                        final float partialTicks, final float ageInTicks, final float netHeadYaw, final float headPitch) {
        // Returns early while the Tabula model is null, that is, before a load has succeeded or
        // after it has failed.
        final TabulaModel tabula = m_117386_().tabula();
        if (tabula == null) {
            return;
        }
        final AdvancedModelBox head = tabula.getCube("Head");
        if (head == null) {
            return;
        }

        // Apply the bone transforms from the root down to the head, parent before child,
        // so the eyes follow the head bone.
        final List<AdvancedModelBox> chain = new ArrayList<>();
        // Follows parent links upward from Head, so the list runs child first and ends at the
        // root; reversing it applies each bone's transform under its parent's, which keeps the
        // eyes attached as the neck and body move.
        for (AdvancedModelBox b = head; b != null; b = (AdvancedModelBox) b.getParent()) {
            chain.add(b);
        }
        Collections.reverse(chain);

        // The pushed pose keeps the bone transforms to the eyes and is popped after both quads, so
        // later layers start again from the entity's pose.
        pose.m_85836_();
        for (final AdvancedModelBox b : chain) {
            b.translateAndRotate(pose);
        }
        // Both eyes share one consumer; the same quad is mirrored across the head's centre line at
        // -EYE_X and +EYE_X.
        final VertexConsumer eyeConsumer = buffers.m_6299_(RenderType.m_110488_(EYE_TEX));
        drawEye(pose, eyeConsumer, -EYE_X);
        drawEye(pose, eyeConsumer, +EYE_X);
        pose.m_85849_();
    }

    private void drawEye(final PoseStack pose, final VertexConsumer consumer, final float cx) {
        final Matrix4f mat = pose.m_85850_().m_252922_();
        final Matrix3f nrm = pose.m_85850_().m_252943_();
        // Quad with normal -Z in full white; the glow comes from the eye texture.
        final float x0 = cx - EYE_SIZE;
        final float x1 = cx + EYE_SIZE;
        final float y0 = EYE_Y - EYE_SIZE;
        final float y1 = EYE_Y + EYE_SIZE;
        // Bottom corners take v = 1 and top corners v = 0, so the texture's top row lands on the
        // upper edge of the quad.
        vertex(consumer, mat, nrm, x0, y0, EYE_Z, 0f, 1f);
        vertex(consumer, mat, nrm, x1, y0, EYE_Z, 1f, 1f);
        vertex(consumer, mat, nrm, x1, y1, EYE_Z, 1f, 0f);
        vertex(consumer, mat, nrm, x0, y1, EYE_Z, 0f, 0f);
    }

    private void vertex(final VertexConsumer consumer, final Matrix4f mat, final Matrix3f nrm,
                        final float x, final float y, final float z, final float u, final float v) {
        // Position goes through the pose matrix and the normal through its normal matrix, so the
        // quad follows the head bone's rotation; white colour leaves the texture's colours
        // unchanged and the overlay is set to none.
        consumer.m_252986_(mat, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)        // fullbright
                .m_252939_(nrm, 0f, 0f, -1f)
                .m_5752_();
    }

}
