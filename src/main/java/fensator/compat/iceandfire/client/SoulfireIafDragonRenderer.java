/*
 * Draws the soulfire dragon with the Tabula skeleton when that model loads, scaling the model and
 * its shadow by growth stage. When the model is not loaded, it hands the whole frame to a separate
 * fallback renderer. Each frame asks the model whether it has loaded, and diagnostics for a
 * watched dragon are told which path was taken. After a normal draw, part-entity boxes are
 * outlined when the hitbox view is on.
 */
package fensator.compat.iceandfire.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.entity.PartEntity;

import fensator.client.renderer.SoulfireDragonRenderer;
import fensator.diagnostics.SoulfireDiagnostics;
import fensator.soulfire.SoulfireDragonEntity;

/**
 * Renders the soulfire dragon with the Ice and Fire Tabula skeleton model. If that model
 * cannot be loaded, rendering falls back to {@link SoulfireDragonRenderer}.
 *
 * The dragon is scaled by its stage.
 */
@OnlyIn(Dist.CLIENT)
public final class SoulfireIafDragonRenderer extends MobRenderer<SoulfireDragonEntity, SoulfireIafTabulaModel> {

    private final SoulfireDragonRenderer failureFallback;

    public SoulfireIafDragonRenderer(final EntityRendererProvider.Context context) {
        super(context, new SoulfireIafTabulaModel(), 0.9f);
        // Built up front so that a failed model load can switch to it on any frame without further
        // setup.
        this.failureFallback = new SoulfireDragonRenderer(context);
    }

    @Override
    protected void m_7546_(final SoulfireDragonEntity entity, final PoseStack poseStack, final float partialTicks) {
        // One factor scales the model evenly on all axes and sets the shadow radius: a stage scale
        // of 1.0 gives 0.48, and 2.0 gives 0.66.
        final float s = entity.stageScale();
        poseStack.m_85841_(s, s, s);
        this.f_114477_ = 0.3f + s * 0.18f;
    }

    /**
     * Ice and Fire fire-dragon skeleton texture for the dragon's stage, clamped to 1..5.
     */
    @Override
    public ResourceLocation m_5478_(final SoulfireDragonEntity entity) {
        // Stages outside the texture set are clamped, so stage 0 uses fire_skeleton_1 and stage 7
        // uses fire_skeleton_5.
        final int stage = Math.max(1, Math.min(5, entity.getStage()));
        return new ResourceLocation("iceandfire", "textures/models/firedragon/fire_skeleton_" + stage + ".png");
    }

    public SoulfireIafTabulaModel boneModel() {
        return this.f_115290_;
    }

    @Override
    public void m_7392_(final SoulfireDragonEntity entity, final float entityYaw, final float partialTicks,
                        final PoseStack poseStack, final MultiBufferSource buffer, final int packedLight) {
        // ensureLoaded tries loading only once, so after a failure every later frame takes this
        // branch.
        if (!this.f_115290_.ensureLoaded()) {
            if (SoulfireDiagnostics.watching(entity)) {
                SoulfireDiagnostics.render(entity, partialTicks, false);
            }
            failureFallback.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            return;
        }
        if (SoulfireDiagnostics.watching(entity)) {
            SoulfireDiagnostics.render(entity, partialTicks, true);
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        // With hitboxes shown, outline each part entity as well.
        if (Minecraft.m_91087_().m_91290_().m_114377_() && !entity.m_20145_()) {
            final VertexConsumer lines = buffer.m_6299_(RenderType.m_110504_());
            poseStack.m_85836_();
            for (final PartEntity<?> part : entity.getParts()) {
                if (part != null && !part.m_213877_()) {
                    // Part boxes are in world coordinates while the pose stack sits at the entity,
                    // so each box is shifted by the entity's negated position before being drawn
                    // as a light-blue outline.
                    final AABB box = part.m_20191_().m_82386_(-entity.m_20185_(), -entity.m_20186_(), -entity.m_20189_());
                    LevelRenderer.m_109646_(poseStack, lines, box, 0.12f, 0.82f, 1.0f, 1.0f);
                }
            }
            poseStack.m_85849_();
        }
    }
}
