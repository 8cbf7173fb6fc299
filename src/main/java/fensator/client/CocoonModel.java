package fensator.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

import fensator.cocoon.CocoonEntity;

/**
 * Cocoon pod mesh, authored in block-model pixel units (1 block = 16 units). The renderer scales and
 * rotates the whole pod; the parts carry no pose of their own.
 */
public class CocoonModel extends EntityModel<CocoonEntity> {

    /**
     * CocoonRenderer bakes its part from this location, so it must name the same layer that
     * createBodyLayer is registered under.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath(
                    "spiderqueen_hungrycraft", "cocoon"), "main");

    /**
     * The UV offsets assume this 64×64 sheet. The bottom box unwraps to 5+14 = 19 rows and the
     * body to 6+16 = 22 more, so the top starts at row 41 and ends at 60. The 16-wide body unwraps
     * to exactly 64 columns.
     */
    private static final int TEXTURE_WIDTH = 64;
    private static final int TEXTURE_HEIGHT = 64;

    private final ModelPart root;

    public CocoonModel(ModelPart root) {
        this.root = root;
    }

    /**
     * Three stacked boxes from Y 0 to Y 16: a 14-wide bottom, a 16-wide body and a 14-wide top.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Bottom: Y 0–5.
        root.m_171599_("bottom", CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171481_(-7.0f, 0.0f, -7.0f, 14.0f, 5.0f, 14.0f), PartPose.f_171404_);
        // Body: the wider middle band, Y 5–11.
        root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 19)
                .m_171481_(-8.0f, 5.0f, -8.0f, 16.0f, 6.0f, 16.0f), PartPose.f_171404_);
        // Top: Y 11–16.
        root.m_171599_("top", CubeListBuilder.m_171558_()
                .m_171514_(0, 41)
                .m_171481_(-7.0f, 11.0f, -7.0f, 14.0f, 5.0f, 14.0f), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    @Override
    public void m_6973_(CocoonEntity cocoon, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // The renderer handles all motion, so no part animates on its own.
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        // Every part has a zero pose, so rendering the root draws all three boxes in the caller's
        // pose as set by the renderer.
        root.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
