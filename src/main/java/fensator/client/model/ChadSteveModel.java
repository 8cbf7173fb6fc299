/*
 * Defines and animates a client-only hierarchical model for ChadSteveEntity. createBodyLayer
 * builds a named, nested part tree: root, then body, with head, both arms and both legs under
 * body, and a hammer chain of anchor, handle and head under the left arm. The constructor fetches
 * each part from the baked tree by those names along the same nesting. Each frame m_6973_ applies
 * m_233569_ across the tree, plays the idle, walk and hammer-slam animations, and then adds the
 * look angles to the head.
 */
package fensator.client.model;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import fensator.client.animation.ChadSteveAnimations;
import fensator.entity.ChadSteveEntity;

@OnlyIn(Dist.CLIENT)
public class ChadSteveModel extends HierarchicalModel<ChadSteveEntity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "chad_steve"),
            "main"
    );

    private static final int TEXTURE_WIDTH = 64;
    private static final int TEXTURE_HEIGHT = 64;
    /**
     * 0.2618 rad is about 15 degrees (15 × π / 180). The body is tilted by it, and each part posed
     * directly under the body gets COUNTER_LEAN_RADIANS in the same rotation slot. The two tilts
     * cancel, so those parts keep their own orientation while their pivots still move with the
     * leaning body.
     */
    private static final float BODY_LEAN_RADIANS = 0.2618F;
    private static final float COUNTER_LEAN_RADIANS = -0.2618F;
    private static final float DEGREES_TO_RADIANS = ((float) Math.PI / 180F);
    private static final float WALK_SPEED_SCALE = 5.5F;
    private static final float WALK_SPEED_SCALE_MIN = 0.8F;
    private static final float WALK_SPEED_SCALE_MAX = 1.6F;
    private static final float HEAD_LOOK_SCALE = 1.0F;

    /**
     * Holds the "root" child of the baked tree rather than the tree passed in; m_142109_ returns
     * it, so the per-frame pass in m_6973_ covers this subtree.
     */
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;
    private final ModelPart hammerAnchor;
    private final ModelPart hammerHandle;
    private final ModelPart hammerHead;

    /**
     * Looks parts up by the same names and nesting that createBodyLayer builds; renaming or
     * re-parenting a part there has to be matched here.
     */
    public ChadSteveModel(ModelPart bakedRoot) {
        this.root = bakedRoot.m_171324_("root");
        this.body = this.root.m_171324_("body");
        this.head = this.body.m_171324_("head");
        this.leftArm = this.body.m_171324_("left_arm");
        this.rightArm = this.body.m_171324_("right_arm");
        this.leftLeg = this.body.m_171324_("left_leg");
        this.rightLeg = this.body.m_171324_("right_leg");
        this.hammerAnchor = this.leftArm.m_171324_("hammer_anchor");
        this.hammerHandle = this.hammerAnchor.m_171324_("hammer_handle");
        this.hammerHead = this.hammerHandle.m_171324_("hammer_head");
    }

    /**
     * Pose offsets are relative to the parent: root at (0, 24, 0), body at (0, -18, 0) from root,
     * head at -30 on the body, arms at ±13.5 sideways and legs at ±4.5.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition meshRoot = mesh.m_171576_();

        // The root has no cubes and only a pose, serving as the pivot every other part hangs from.
        PartDefinition root = meshRoot.m_171599_("root", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));

        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(36, 41)
                        .m_171496_(-9.0F, -30.0F, -4.5F, 18.0F, 30.0F, 9.0F,
                                CubeDeformation.f_171458_,
                                2.25F, 2.5F),
                PartPose.m_171423_(0.0F, -18.0F, 0.0F, BODY_LEAN_RADIANS, 0.0F, 0.0F));

        body.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171496_(-5.75F, -6.5F, -9.75F, 11.5F, 11.5F, 11.5F,
                                CubeDeformation.f_171458_,
                                1.4375F, 1.4375F),
                PartPose.m_171423_(0.0F, -30.0F, 0.0F, COUNTER_LEAN_RADIANS, 0.0F, 0.0F));

        PartDefinition leftArm = body.m_171599_("left_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(72, 117)
                        .m_171496_(-4.5F, -3.6F, -4.5F, 9.0F, 29.0F, 9.0F,
                                CubeDeformation.f_171458_,
                                2.25F, 2.4166667F),
                PartPose.m_171423_(13.5F, -25.0F, 0.0F, COUNTER_LEAN_RADIANS, 0.0F, 0.0F));

        // The anchor also has no cubes; its pose (2, 21, 0) in the left arm's frame places the
        // pivot for the handle, whose own pose is zero.
        PartDefinition hammerAnchor = leftArm.m_171599_("hammer_anchor",
                CubeListBuilder.m_171558_(),
                PartPose.m_171419_(2.0F, 21.0F, 0.0F));

        PartDefinition hammerHandle = hammerAnchor.m_171599_("hammer_handle",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 264)
                        .m_171496_(-1.5F, -2.0F, -33.0F, 3.0F, 4.0F, 44.0F,
                                CubeDeformation.f_171458_,
                                8.0F, 8.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        hammerHandle.m_171599_("hammer_head",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 328)
                        .m_171496_(-4.5F, -9.0F, -4.5F, 9.0F, 17.0F, 9.0F,
                                CubeDeformation.f_171458_,
                                8.0F, 8.0F),
                PartPose.m_171419_(0.0F, 0.0F, -25.5F));

        body.m_171599_("right_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(90, 39)
                        .m_171496_(-4.5F, -3.6F, -4.5F, 9.0F, 29.0F, 9.0F,
                                CubeDeformation.f_171458_,
                                2.25F, 2.4166667F),
                PartPose.m_171423_(-13.5F, -26.0F, 0.0F, COUNTER_LEAN_RADIANS, 0.0F, 0.0F));

        body.m_171599_("left_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(36, 69)
                        .m_171496_(-4.5F, 0.0F, -4.5F, 9.0F, 18.0F, 9.0F,
                                CubeDeformation.f_171458_,
                                2.25F, 1.5F),
                PartPose.m_171423_(4.5F, 0.0F, 0.0F, COUNTER_LEAN_RADIANS, 0.0F, 0.0F));

        body.m_171599_("right_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 21)
                        .m_171496_(-4.5F, 0.0F, -4.5F, 9.0F, 18.0F, 9.0F,
                                CubeDeformation.f_171458_,
                                2.25F, 1.5F),
                PartPose.m_171423_(-4.5F, 0.0F, 0.0F, COUNTER_LEAN_RADIANS, 0.0F, 0.0F));

        return LayerDefinition.m_171565_(mesh, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    @Override
    public void m_6973_(ChadSteveEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Applies m_233569_ to every part reached from the root before any animation runs; the
        // three animation calls and the additive head lines below all act on the state it leaves.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // Animations play in fixed order idle, walk, slam, all timed by ageInTicks; only walk gets
        // a speed factor.
        this.m_233381_(entity.idleAnimationState, ChadSteveAnimations.IDLE, ageInTicks);
        this.m_233385_(entity.walkAnimationState, ChadSteveAnimations.WALK, ageInTicks, walkSpeedScale(entity));
        this.m_233381_(entity.slamAnimationState, ChadSteveAnimations.HAMMER_SLAM, ageInTicks);

        // Look angles arrive in degrees, e.g. netHeadYaw 45 adds about 0.7854 rad at
        // HEAD_LOOK_SCALE 1.0. Using += keeps what the animations wrote to these head fields this
        // frame and adds the look on top.
        this.head.f_104204_ += netHeadYaw * DEGREES_TO_RADIANS * HEAD_LOOK_SCALE;
        this.head.f_104203_ += headPitch * DEGREES_TO_RADIANS * HEAD_LOOK_SCALE;
    }

    /**
     * Multiplies the value from entity.m_20184_().m_165924_() by 5.5: 0.2 gives 1.1, inside the
     * 0.8 and 1.6 bounds; products outside them go to Mth.m_14036_ together with those two bounds.
     */
    private static float walkSpeedScale(ChadSteveEntity entity) {
        float speed = (float) entity.m_20184_().m_165924_();
        return Mth.m_14036_(speed * WALK_SPEED_SCALE, WALK_SPEED_SCALE_MIN, WALK_SPEED_SCALE_MAX);
    }

    @Override
    public ModelPart m_142109_() {
        return this.root;
    }
}
