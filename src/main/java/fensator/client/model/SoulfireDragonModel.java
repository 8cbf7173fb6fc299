/*
 * Builds and animates a client-only dragon model. createBodyLayer defines a named tree of boxes
 * with texture offsets and pivots; the constructor looks those parts up by the same names into
 * fields; m_6973_ rewrites their rotations each frame. A pose is built in a fixed order: per-part
 * reset, look rotation, then either the airborne or the ground branch, then sitting overrides,
 * then breathing additions, so each later stage overwrites or adds to the earlier ones.
 */
package fensator.client.model;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import fensator.soulfire.SoulfireDragonEntity;

@OnlyIn(Dist.CLIENT)
public class SoulfireDragonModel extends HierarchicalModel<SoulfireDragonEntity> {

    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("spiderqueen_hungrycraft", "soulfire_dragon"), "main");

    /**
     * Passed to LayerDefinition at the end of createBodyLayer, so every texture offset below must
     * fit inside a 128 by 128 sheet.
     */
    private static final int TEXTURE_WIDTH = 128;
    private static final int TEXTURE_HEIGHT = 128;

    /**
     * The mouth and both eyes all start at this offset, so they sample the same texture area.
     */
    private static final int GLOW_U = 96;
    private static final int GLOW_V = 0;
    private static final int MEMBRANE_U = 0;
    private static final int MEMBRANE_V = 96;

    /**
     * Fraction of the look angle given to the head; neckTip adds 0.22 of the yaw and 0.18 of the
     * pitch, so the head ends up turned about 0.77 of the yaw overall.
     */
    private static final float HEAD_LOOK_SHARE = 0.55F;
    private static final float WING_BEAT = 0.8F;
    /**
     * Radians of z rotation on the wing arms whenever the dragon is neither flying nor hovering.
     */
    private static final float WING_FOLDED = 1.05F;
    private static final float WING_SPREAD = 0.25F;
    private static final float JAW_OPEN = 0.62F;
    /**
     * Added to body's y after the ground branch, so it moves the whole body subtree, including
     * legs, neck and wings.
     */
    private static final float SIT_DROP = 5.0F;

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart chest;
    private final ModelPart neck;
    private final ModelPart neckTip;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart tail;
    private final ModelPart tailTip;
    private final ModelPart wingLeft;
    private final ModelPart wingRight;
    private final ModelPart wingMembraneLeft;
    private final ModelPart wingMembraneRight;
    private final ModelPart legFrontLeft;
    private final ModelPart legFrontRight;
    private final ModelPart legBackLeft;
    private final ModelPart legBackRight;

    /**
     * Each lookup is made on its parent part, so the names and nesting must match createBodyLayer
     * exactly; both membranes are called "membrane" and differ only by which wing they are looked
     * up from.
     */
    public SoulfireDragonModel(ModelPart bakedRoot) {
        this.root = bakedRoot.m_171324_("root");
        this.body = root.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.neck = body.m_171324_("neck");
        this.neckTip = neck.m_171324_("neck_tip");
        this.head = neckTip.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
        this.tail = body.m_171324_("tail");
        this.tailTip = tail.m_171324_("tail_tip");
        this.wingLeft = body.m_171324_("wing_left");
        this.wingRight = body.m_171324_("wing_right");
        this.wingMembraneLeft = wingLeft.m_171324_("membrane");
        this.wingMembraneRight = wingRight.m_171324_("membrane");
        this.legFrontLeft = body.m_171324_("leg_front_left");
        this.legFrontRight = body.m_171324_("leg_front_right");
        this.legBackLeft = body.m_171324_("leg_back_left");
        this.legBackRight = body.m_171324_("leg_back_right");
    }

    /**
     * Returns the "root" child rather than the part passed to the constructor, so the pose
     * traversal in m_6973_ starts below the mesh root.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Children are placed by pivot so each one sits on a face of its parent: the body box spans z
     * from -14 to 12, the neck pivots at -14 and the tail at 12.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The 24 y offset combines with body's -10, putting the body pivot at y 14.
        PartDefinition rootPart = root.m_171599_(
                "root",
                CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));

        PartDefinition body = rootPart.m_171599_(
                "body",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-6.0F, -6.0F, -14.0F, 12.0F, 12.0F, 26.0F),
                PartPose.m_171419_(0.0F, -10.0F, 0.0F));

        body.m_171599_(
                "chest",
                CubeListBuilder.m_171558_().m_171514_(40, 0).m_171481_(-7.0F, -8.0F, -8.0F, 14.0F, 14.0F, 12.0F),
                PartPose.m_171419_(0.0F, 2.0F, -9.0F));

        // Neck, neckTip and head each extend 7 or more units toward -z and each child pivots 7
        // units forward, so every segment hinges at the front face of the one before it.
        PartDefinition neck = body.m_171599_(
                "neck",
                CubeListBuilder.m_171558_().m_171514_(0, 40).m_171481_(-3.0F, -3.0F, -7.0F, 6.0F, 6.0F, 7.0F),
                PartPose.m_171419_(0.0F, -3.0F, -14.0F));

        PartDefinition neckTip = neck.m_171599_(
                "neck_tip",
                CubeListBuilder.m_171558_().m_171514_(40, 40).m_171481_(-3.0F, -3.0F, -7.0F, 6.0F, 6.0F, 7.0F),
                PartPose.m_171419_(0.0F, 0.0F, -7.0F));

        PartDefinition headPart = neckTip.m_171599_(
                "head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 56)
                        .m_171481_(-4.0F, -4.0F, -11.0F, 8.0F, 8.0F, 11.0F),
                PartPose.m_171419_(0.0F, -1.0F, -7.0F));

        // Pivoted 3 units below the head origin, so raising its x rotation in m_6973_ swings it
        // open below the head.
        headPart.m_171599_(
                "jaw",
                CubeListBuilder.m_171558_()
                        .m_171514_(56, 68)
                        .m_171481_(-3.5F, 0.0F, -8.0F, 7.0F, 2.0F, 8.0F),
                PartPose.m_171419_(0.0F, 3.0F, -2.0F));

        headPart.m_171599_(
                "mouth",
                CubeListBuilder.m_171558_()
                        .m_171514_(GLOW_U, GLOW_V)
                        .m_171481_(-3.0F, -1.0F, -5.0F, 6.0F, 2.0F, 5.0F),
                PartPose.m_171419_(0.0F, 1.0F, -6.0F));

        headPart.m_171599_(
                "eye_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(GLOW_U, GLOW_V)
                        .m_171481_(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.m_171419_(-2.8F, -2.0F, -9.0F));

        headPart.m_171599_(
                "eye_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(GLOW_U, GLOW_V)
                        .m_171481_(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.m_171419_(2.8F, -2.0F, -9.0F));

        headPart.m_171599_(
                "horn_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 80)
                        .m_171481_(-1.0F, -6.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.m_171419_(-2.0F, -4.0F, -8.0F));

        headPart.m_171599_(
                "horn_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 80)
                        .m_171481_(-1.0F, -6.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.m_171419_(2.0F, -4.0F, -8.0F));

        // The tail box runs 0 to 8 in z and tail_tip pivots at 8, its rear end, so the tip bends
        // from there.
        PartDefinition tail = body.m_171599_(
                "tail",
                CubeListBuilder.m_171558_()
                        .m_171514_(40, 56)
                        .m_171481_(-3.0F, -3.0F, 0.0F, 6.0F, 6.0F, 8.0F),
                PartPose.m_171419_(0.0F, -2.0F, 12.0F));

        tail.m_171599_(
                "tail_tip",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 96)
                        .m_171481_(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 8.0F),
                PartPose.m_171419_(0.0F, 1.0F, 8.0F));

        // The arm box runs x from -20 to 0 from a pivot at x -5, and the membrane pivots at -20,
        // the arm's outer end, so it hinges off the wing tip.
        PartDefinition wingLeft = body.m_171599_(
                "wing_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 24)
                        .m_171481_(-20.0F, -1.5F, -2.0F, 20.0F, 3.0F, 6.0F),
                PartPose.m_171419_(-5.0F, -8.0F, -8.0F));

        wingLeft.m_171599_(
                "membrane",
                CubeListBuilder.m_171558_()
                        .m_171514_(MEMBRANE_U, MEMBRANE_V)
                        .m_171481_(-22.0F, -0.5F, -13.0F, 22.0F, 1.0F, 26.0F),
                PartPose.m_171419_(-20.0F, 0.0F, 0.0F));

        // The right side adds one builder call before its box and starts boxes at x 0 extending
        // +20 and +22, the reverse of the left side's -20 and -22 starts.
        PartDefinition wingRight = body.m_171599_(
                "wing_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 24)
                        .m_171480_()
                        .m_171481_(0.0F, -1.5F, -2.0F, 20.0F, 3.0F, 6.0F),
                PartPose.m_171419_(5.0F, -8.0F, -8.0F));

        wingRight.m_171599_(
                "membrane",
                CubeListBuilder.m_171558_()
                        .m_171514_(MEMBRANE_U, MEMBRANE_V)
                        .m_171480_()
                        .m_171481_(0.0F, -0.5F, -13.0F, 22.0F, 1.0F, 26.0F),
                PartPose.m_171419_(20.0F, 0.0F, 0.0F));

        body.m_171599_(
                "leg_front_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 80)
                        .m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F),
                PartPose.m_171419_(-4.0F, 2.0F, -10.0F));

        body.m_171599_(
                "leg_front_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 80)
                        .m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F),
                PartPose.m_171419_(4.0F, 2.0F, -10.0F));

        // Back legs are 5 units wide against 4 for the front and pivot at z 9 instead of -10.
        body.m_171599_(
                "leg_back_left",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 80)
                        .m_171481_(-2.5F, 0.0F, -2.5F, 5.0F, 8.0F, 5.0F),
                PartPose.m_171419_(-4.0F, 2.0F, 9.0F));

        body.m_171599_(
                "leg_back_right",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 80)
                        .m_171481_(-2.5F, 0.0F, -2.5F, 5.0F, 8.0F, 5.0F),
                PartPose.m_171419_(4.0F, 2.0F, 9.0F));

        return LayerDefinition.m_171565_(mesh, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    /**
     * Yaw and pitch arrive in degrees; 0.017453292 is pi over 180, so 30 degrees of yaw becomes
     * 0.524 radians, giving the head 0.288 and neckTip 0.115.
     */
    @Override
    public void m_6973_(SoulfireDragonEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Runs on every part before any value is set; later lines add to head, neckTip and body
        // with +=, and those sums would otherwise carry over from the previous frame.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        head.f_104204_ += netHeadYaw * 0.017453292F * HEAD_LOOK_SHARE;
        head.f_104203_ += headPitch * 0.017453292F * HEAD_LOOK_SHARE;
        neckTip.f_104204_ += netHeadYaw * 0.017453292F * 0.22F;
        neckTip.f_104203_ += headPitch * 0.017453292F * 0.18F;

        // Hovering counts as flight, so a hovering dragon gets spread wings, tucked legs and the
        // faster beat.
        boolean airborne = entity.isFlying() || entity.isHovering();
        // Beat speed depends only on ageInTicks, 0.42 per tick in the air against 0.18 on the
        // ground; on the ground beat is computed but not used by the later lines.
        float beat = Mth.m_14089_(ageInTicks * (airborne ? 0.42F : 0.18F)) * WING_BEAT;

        if (airborne) {
            body.f_104203_ = 0.10F;
            neck.f_104203_ = -0.18F;
            // Wings mirror each other through opposite signs; at beat 0 they rest at 0.25 radians,
            // and the membranes move at 0.45 of the arm's beat.
            wingLeft.f_104205_ = WING_SPREAD + beat;
            wingRight.f_104205_ = -WING_SPREAD - beat;
            wingMembraneLeft.f_104205_ = beat * 0.45F;
            wingMembraneRight.f_104205_ = -beat * 0.45F;

            // All four legs share one fixed angle in flight, so they ignore limbSwing.
            legFrontLeft.f_104203_ = 1.25F;
            legFrontRight.f_104203_ = 1.25F;
            legBackLeft.f_104203_ = 1.25F;
            legBackRight.f_104203_ = 1.25F;

            tail.f_104203_ = -0.12F;
            // The tip uses the same rate shifted by 0.6, so it sways slightly behind the tail
            // base.
            tail.f_104204_ = Mth.m_14089_(ageInTicks * 0.12F) * 0.10F;
            tailTip.f_104204_ = Mth.m_14089_(ageInTicks * 0.12F + 0.6F) * 0.14F;
        } else {
            // Diagonal pairs share a sign, front left with back right, so opposite corners step
            // together; with limbSwingAmount 0 the stride is 0 and the legs stand straight.
            float stride = Mth.m_14089_(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
            legFrontLeft.f_104203_ = stride;
            legFrontRight.f_104203_ = -stride;
            legBackLeft.f_104203_ = -stride;
            legBackRight.f_104203_ = stride;

            // Folded values are fixed here and do not follow beat.
            wingLeft.f_104205_ = WING_FOLDED;
            wingRight.f_104205_ = -WING_FOLDED;
            wingMembraneLeft.f_104205_ = 0.35F;
            wingMembraneRight.f_104205_ = -0.35F;

            // Every tail term is scaled by limbSwingAmount, so a standing dragon's tail stays at
            // 0.06 pitch with no yaw.
            tail.f_104203_ = 0.06F + Mth.m_14089_(limbSwing * 0.3F) * 0.05F * limbSwingAmount;
            tail.f_104204_ = Mth.m_14031_(limbSwing * 0.3F) * 0.18F * limbSwingAmount;
            tailTip.f_104204_ = Mth.m_14031_(limbSwing * 0.3F + 0.5F) * 0.22F * limbSwingAmount;
        }

        // Requires not airborne, so a sitting flag has no effect in flight; it overwrites the
        // ground branch's leg and wing angles but keeps its membrane and tail values.
        if (entity.isSitting() && !airborne) {
            body.f_104201_ += SIT_DROP;
            legFrontLeft.f_104203_ = 1.35F;
            legFrontRight.f_104203_ = 1.35F;
            legBackLeft.f_104203_ = 1.45F;
            legBackRight.f_104203_ = 1.45F;
            wingLeft.f_104205_ = 1.25F;
            wingRight.f_104205_ = -1.25F;
        }

        // Checked last and independent of flight or sitting, so the jaw opens to the fixed
        // JAW_OPEN angle and 0.16 is added on top of the head's look pitch.
        if (entity.isBreathing()) {
            jaw.f_104203_ = JAW_OPEN;
            head.f_104203_ += 0.16F;
        }
    }
}
