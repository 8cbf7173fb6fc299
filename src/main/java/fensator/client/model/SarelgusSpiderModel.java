/*
 * Builds the part tree for a spiked spider and exposes it as a renderer model that reuses the
 * stock spider model's posing. createBodyLayer assembles named parts. Head, body0, body1 and eight
 * legs hang from the root, and every spike or mandible hangs from one of those, so it follows its
 * parent's offset and any rotation given to the parent. The constructor receives the root baked
 * from that definition and hands it to SpiderModel, which looks parts up by name. The part names
 * here and the names the superclass expects must therefore agree. LAYER_LOCATION is the key that
 * ties the definition to the baked root.
 */
package fensator.client.model;

import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/**
 * 스파이크가 달린 커스텀 스파이더 모델.
 *
 * 구조(대략):
 * - head
 *   - head_spike_c
 *   - head_spike_l1, head_spike_r1
 *   - head_spike_l2, head_spike_r2
 *   - mandible_l, mandible_r   (입틱)
 * - body0 (작은 흉부)
 * - body1 (복부 + 복부 스파이크들)
 * - 다리 8개 (각 다리마다 스파이크 2개)
 *
 * 텍스처 크기: 256x64
 */
public final class SarelgusSpiderModel extends SpiderModel<AbstractClientPlayer> {
    /**
     * Key made of the namespace spiderqueen_hungrycraft, the path sarelgus_spider and the layer
     * name main. The layer system stores a LayerDefinition under a key and later bakes a ModelPart
     * by looking up the same key. Registering and baking stay in step only if both go through this
     * constant, so changing any of the three strings is safe only when every user refers to the
     * constant and not to a copy of the strings.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(
                    new ResourceLocation("spiderqueen_hungrycraft", "sarelgus_spider"),
                    "main"
            );

    /**
     * Takes the root part baked from the layer stored under LAYER_LOCATION. It keeps no state of
     * its own. Every field and all posing come from SpiderModel, with AbstractClientPlayer as the
     * entity type it is posed from.
     */
    public SarelgusSpiderModel(final ModelPart root) {
        // SpiderModel fetches head and the eight leg parts from root by their exact names. A root
        // baked from a different layer, or one missing any of those names, fails while this model
        // is built, before anything is drawn.
        super(root);
    }

    /**
     * 256x64 텍스처에 맞춘 레이어 정의를 만든다.
     */
    public static LayerDefinition createBodyLayer() {
        // Holds the whole part tree. The calls below fill it in place, and it is wrapped with the
        // texture size only at the return, so any new part must be attached before that line.
        final MeshDefinition mesh = new MeshDefinition();
        // Exactly eleven parts are attached directly to this root: head, body0, body1 and the
        // eight legs. Everything else is attached to head, body1 or a leg. Its pivot and angles
        // are therefore measured from that parent, and it moves whenever the parent is posed. The
        // head alone carries seven children: five spikes and two mandibles.
        final PartDefinition root = mesh.m_171576_();

        // 머리 + 머리 스파이크 + 턱
        final PartDefinition head = root.m_171599_(
                "head",
                CubeListBuilder.m_171558_()
                        // head 본체
                        .m_171514_(32, 4)
                        .m_171488_(-4.0F, -4.0F, -8.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 15.0F, -3.0F)
        );

        // 중앙 스파이크 (head_spike_c 1/2/3)
        head.m_171599_(
                "head_spike_c",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-1.2F, -2.16F, -1.2F, 2.4F, 2.46F, 2.4F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.744F, -3.6F, -0.744F, 1.488F, 1.44F, 1.488F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.336F, -4.8F, -0.336F, 0.672F, 1.2F, 0.672F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, -4.0F, -1.5F, -0.4189F, 0.0F, 0.0F)
        );

        // 좌측 스파이크 (head_spike_l1 1/2/3)
        head.m_171599_(
                "head_spike_l1",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-1.0F, -1.8F, -1.0F, 2.0F, 2.1F, 2.0F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.62F, -3.0F, -0.62F, 1.24F, 1.2F, 1.24F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.28F, -4.0F, -0.28F, 0.56F, 1.0F, 0.56F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(2.6F, -4.0F, -2.0F, -0.3665F, 0.0F, -0.2443F)
        );

        // 우측 스파이크 (head_spike_r1 1/2/3)
        head.m_171599_(
                "head_spike_r1",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-1.0F, -1.8F, -1.0F, 2.0F, 2.1F, 2.0F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.62F, -3.0F, -0.62F, 1.24F, 1.2F, 1.24F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.28F, -4.0F, -0.28F, 0.56F, 1.0F, 0.56F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-2.6F, -4.0F, -2.0F, -0.3665F, 0.0F, 0.2443F)
        );

        // 좌측 바깥 스파이크 (head_spike_l2 1/2/3)
        head.m_171599_(
                "head_spike_l2",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.9F, -1.53F, -0.9F, 1.8F, 1.83F, 1.8F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.558F, -2.55F, -0.558F, 1.116F, 1.02F, 1.116F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.252F, -3.4F, -0.252F, 0.504F, 0.85F, 0.504F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(4.0F, -2.5F, -2.4F, -0.2793F, 0.0F, -0.733F)
        );

        // 우측 바깥 스파이크 (head_spike_r2 1/2/3)
        head.m_171599_(
                "head_spike_r2",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.9F, -1.53F, -0.9F, 1.8F, 1.83F, 1.8F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.558F, -2.55F, -0.558F, 1.116F, 1.02F, 1.116F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.252F, -3.4F, -0.252F, 0.504F, 0.85F, 0.504F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-4.0F, -2.5F, -2.4F, -0.2793F, 0.0F, 0.733F)
        );

        // 좌우 입틱(mandible)
        head.m_171599_(
                "mandible_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 8)
                        .m_171488_(-1.0F, -1.2F, -2.2F, 1.6F, 1.8F, 1.8F, new CubeDeformation(0.0F))
                        .m_171514_(80, 8)
                        .m_171488_(-0.7F, 0.3F, -1.8F, 1.0F, 1.2F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(1.4F, 3.6F, -7.2F, -1.0123F, 0.0F, 0.2793F)
        );
        // Right mandible. Its boxes mirror mandible_l's across zero. The left first box starts at
        // -1.0 and runs 1.6 to reach 0.6, while this one starts at -0.6 and reaches 1.0. The small
        // boxes likewise span -0.7 to 0.3 and -0.3 to 0.7. The pivots are not plain negatives of
        // each other: 1.4 and 3.6 on the left against -1.7 and 3.5 here, while the third angle is
        // flipped. Edit the pair together by comparing both sets of values rather than negating
        // one side. Both sit at -7.2 on the third axis, inside the head box's -8.0 start.
        head.m_171599_(
                "mandible_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 8)
                        .m_171488_(-0.6F, -1.2F, -2.2F, 1.6F, 1.8F, 1.8F, new CubeDeformation(0.0F))
                        .m_171514_(80, 8)
                        .m_171488_(-0.3F, 0.3F, -1.8F, 1.0F, 1.2F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-1.7F, 3.5F, -7.2F, -1.0123F, 0.0F, -0.2793F)
        );

        // 몸통: body0(작은 흉부) + body1(복부 + 스파이크)
        root.m_171599_(
                "body0",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 15.0F, 0.0F)
        );

        // Abdomen, kept in a variable because fourteen spikes are attached to it. Its box spans -6
        // to 6, -5 to 5 and -7 to 7 around a pivot at 0.0, 10.7, 9.0, with 0.3491 as the first
        // angle. The spikes inherit that tilt, so their own angles are relative to the tilted
        // abdomen. The spike pivots are placed against the box bounds: -5.0 is the lower bound on
        // the second axis, ±6.0 the bounds on the first, and 6.2 to 6.4 lie just inside 7.0 on the
        // third.
        final PartDefinition body1 = root.m_171599_(
                "body1",
                CubeListBuilder.m_171558_()
                        .m_171514_(128, 0)
                        .m_171488_(-6.0F, -5.0F, -7.0F, 12.0F, 10.0F, 14.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, 10.7F, 9.0F, 0.3491F, 0.0F, 0.0F)
        );

        // 복부 중앙 스파이크 (abd_spike_c1~3)
        body1.m_171599_(
                "abd_spike_c1",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-1.3F, -2.025F, -1.3F, 2.6F, 2.325F, 2.6F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.806F, -3.375F, -0.806F, 1.612F, 1.35F, 1.612F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.364F, -4.5F, -0.364F, 0.728F, 1.125F, 0.728F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, -5.0F, -3.5F, -0.2443F, 0.0F, 0.0F)
        );
        // Largest of the three centre spikes. Every spike in this model is three stacked boxes
        // derived from one tip value L. The boxes start at -0.45L, -0.75L and -L on the second
        // axis, with extents 0.45L + 0.3, 0.3L and 0.25L. Here L = 5.5, which gives -2.475 with
        // 2.775, -4.125 with 1.65, and -5.5 with 1.375. Each upper box ends where the one below
        // starts (-4.125 + 1.65 = -2.475), and the lowest box reaches 0.3 past the pivot.
        body1.m_171599_(
                "abd_spike_c2",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-1.5F, -2.475F, -1.5F, 3.0F, 2.775F, 3.0F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.93F, -4.125F, -0.93F, 1.86F, 1.65F, 1.86F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.42F, -5.5F, -0.42F, 0.84F, 1.375F, 0.84F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, -5.0F, 0.5F, -0.1396F, 0.0F, 0.0F)
        );
        // Rear centre spike. It is the only abdomen spike given a three-value pose instead of the
        // six-value form the others use. Its box values are the tip template at L = 4.0 (-1.8,
        // -3.0, -4.0), the same heights as head_spike_l1 but with a wider first box of 2.6.
        body1.m_171599_(
                "abd_spike_c3",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-1.3F, -1.8F, -1.3F, 2.6F, 2.1F, 2.6F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.806F, -3.0F, -0.806F, 1.612F, 1.2F, 1.612F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.364F, -4.0F, -0.364F, 0.728F, 1.0F, 0.728F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, -5.0F, 4.5F)
        );

        // 좌측 복부 스파이크 (abd_spike_l1~4)
        body1.m_171599_(
                "abd_spike_l1",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-1.1F, -1.71F, -1.1F, 2.2F, 2.01F, 2.2F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.682F, -2.85F, -0.682F, 1.364F, 1.14F, 1.364F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.308F, -3.8F, -0.308F, 0.616F, 0.95F, 0.616F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(4.0F, -5.0F, -1.5F, -0.1745F, 0.0F, -0.2793F)
        );
        // Second left spike. Its pivot at 4.2 lies inside the side bound of 6.0, and only its
        // third angle, -0.4538, is non-zero. The widths follow the ratio every spike keeps: the
        // second and third boxes are 0.62 and 0.28 times the first, so 2.0 gives 1.24 and 0.56.
        // Each box starts at minus half its width, so the stack stays centred on its pivot on the
        // first and third axes.
        body1.m_171599_(
                "abd_spike_l2",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-1.0F, -1.53F, -1.0F, 2.0F, 1.83F, 2.0F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.62F, -2.55F, -0.62F, 1.24F, 1.02F, 1.24F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.28F, -3.4F, -0.28F, 0.56F, 0.85F, 0.56F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(4.2F, -4.6F, 3.6F, 0.0F, 0.0F, -0.4538F)
        );
        // Side spike. The pivot's 6.0 matches body1's upper bound on the first axis, and -2.0 lies
        // inside its -5 to 5 range on the second. Its third angle, -1.2566, is steeper than l2's
        // -0.4538. It reuses l2's box values exactly (tip L = 3.4).
        body1.m_171599_(
                "abd_spike_l3",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-1.0F, -1.53F, -1.0F, 2.0F, 1.83F, 2.0F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.62F, -2.55F, -0.62F, 1.24F, 1.02F, 1.24F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.28F, -3.4F, -0.28F, 0.56F, 0.85F, 0.56F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(6.0F, -2.0F, 0.0F, 0.0F, 0.0F, -1.2566F)
        );
        // Lowest left spike, at 6.0, 0.5, 4.0, with the largest third angle of the left row,
        // -1.7453. Its boxes follow the template at L = 3.0: -1.35 with 1.65, -2.25 with 0.9, and
        // -3.0 with 0.75. The widths are 1.8, 1.116 and 0.504.
        body1.m_171599_(
                "abd_spike_l4",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.9F, -1.35F, -0.9F, 1.8F, 1.65F, 1.8F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.558F, -2.25F, -0.558F, 1.116F, 0.9F, 1.116F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.252F, -3.0F, -0.252F, 0.504F, 0.75F, 0.504F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(6.0F, 0.5F, 4.0F, 0.0F, 0.0F, -1.7453F)
        );

        // 우측 복부 스파이크 (abd_spike_r1~4)
        body1.m_171599_(
                "abd_spike_r1",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-1.1F, -1.71F, -1.1F, 2.2F, 2.01F, 2.2F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.682F, -2.85F, -0.682F, 1.364F, 1.14F, 1.364F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.308F, -3.8F, -0.308F, 0.616F, 0.95F, 0.616F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-4.0F, -5.0F, -1.5F, -0.1745F, 0.0F, 0.2793F)
        );
        // Mirror of abd_spike_l2. The box values are identical, while the first pivot value (4.2
        // to -4.2) and the third angle (-0.4538 to 0.4538) are negated. Every left and right spike
        // pair on the head and abdomen follows this rule, so a change on one side needs the same
        // values with those two sign flips on the other.
        body1.m_171599_(
                "abd_spike_r2",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-1.0F, -1.53F, -1.0F, 2.0F, 1.83F, 2.0F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.62F, -2.55F, -0.62F, 1.24F, 1.02F, 1.24F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.28F, -3.4F, -0.28F, 0.56F, 0.85F, 0.56F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-4.2F, -4.6F, 3.6F, 0.0F, 0.0F, 0.4538F)
        );
        // Mirror of abd_spike_l3, placed at -6.0 (body1's lower bound on the first axis), with
        // third angle 1.2566.
        body1.m_171599_(
                "abd_spike_r3",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-1.0F, -1.53F, -1.0F, 2.0F, 1.83F, 2.0F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.62F, -2.55F, -0.62F, 1.24F, 1.02F, 1.24F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.28F, -3.4F, -0.28F, 0.56F, 0.85F, 0.56F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-6.0F, -2.0F, 0.0F, 0.0F, 0.0F, 1.2566F)
        );
        // Mirror of abd_spike_l4, at -6.0, 0.5, 4.0 with angle 1.7453. Like every abdomen spike it
        // is attached to body1, not to root, so its position is measured from body1's pivot and
        // includes body1's tilt.
        body1.m_171599_(
                "abd_spike_r4",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.9F, -1.35F, -0.9F, 1.8F, 1.65F, 1.8F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.558F, -2.25F, -0.558F, 1.116F, 0.9F, 1.116F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.252F, -3.0F, -0.252F, 0.504F, 0.75F, 0.504F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-6.0F, 0.5F, 4.0F, 0.0F, 0.0F, 1.7453F)
        );

        // 후방 복부 스파이크 (abd_spike_b1 + 좌우 b2/b3)
        body1.m_171599_(
                "abd_spike_b1",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-1.2F, -2.16F, -1.2F, 2.4F, 2.46F, 2.4F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.744F, -3.6F, -0.744F, 1.488F, 1.44F, 1.488F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.336F, -4.8F, -0.336F, 0.672F, 1.2F, 0.672F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, -3.5F, 6.4F, -0.733F, 0.0F, 0.0F)
        );
        // Left rear spike, mirrored by abd_spike_b3. Its pivot at 3.2, -3.0, 6.2 sits inside
        // body1's 7.0 bound on the third axis, beside abd_spike_b1 at 6.4. Its tip value is L =
        // 3.8 (-1.71, -2.85, -3.8), shorter than b1's 4.8.
        body1.m_171599_(
                "abd_spike_b2",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-1.0F, -1.71F, -1.0F, 2.0F, 2.01F, 2.0F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.62F, -2.85F, -0.62F, 1.24F, 1.14F, 1.24F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.28F, -3.8F, -0.28F, 0.56F, 0.95F, 0.56F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(3.2F, -3.0F, 6.2F, -0.6632F, 0.0F, -0.3142F)
        );
        // Mirror of abd_spike_b2, with first pivot value -3.2 and third angle 0.3142. The first
        // angle, -0.6632, is the same on both sides, as in every mirrored pair, where only the
        // first pivot value and the third angle change sign.
        body1.m_171599_(
                "abd_spike_b3",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-1.0F, -1.71F, -1.0F, 2.0F, 2.01F, 2.0F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.62F, -2.85F, -0.62F, 1.24F, 1.14F, 1.24F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.28F, -3.8F, -0.28F, 0.56F, 0.95F, 0.56F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-3.2F, -3.0F, 6.2F, -0.6632F, 0.0F, 0.3142F)
        );

        // 다리 8개: right_hind/left_hind/right_middle_hind/left_middle_hind/ right_middle_front/left_middle_front/ right_front/left_front
        // 각 다리에는 spike1/2 가 붙어 있음. SpiderModel 이 찾는 다리 이름은
        // right_front_leg / left_front_leg / right_middle_front_leg / left_middle_front_leg /
        // right_middle_hind_leg / left_middle_hind_leg / right_hind_leg / left_hind_leg 이다.

        // 우측 뒷다리 (right_hind_leg)
        final PartDefinition right_hind_leg = root.m_171599_(
                "right_hind_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(18, 0)
                        .m_171488_(-15.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-4.0F, 15.0F, 2.0F)
        );
        // First spike on the right hind leg. Right legs extend toward negative values: the leg box
        // starts at -15.0 with length 16.0, so it spans -15 to 1 around the pivot. The spikes at
        // -4.5 and -9.5 lie along that span, one unit above it at -1.0. Every right-leg spike uses
        // third angle -0.2094, and every left-leg spike +0.2094.
        right_hind_leg.m_171599_(
                "right_hind_leg_spike1",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.95F, -1.44F, -0.95F, 1.9F, 1.74F, 1.9F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.589F, -2.4F, -0.589F, 1.178F, 0.96F, 1.178F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.266F, -3.2F, -0.266F, 0.532F, 0.8F, 0.532F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-4.5F, -1.0F, 0.0F, 0.0F, 0.0F, -0.2094F)
        );
        // Second, smaller spike. Its tip value is L = 2.8 against spike1's 3.2, so the lowest box
        // starts at -1.26 against -1.44, with widths 1.7 against 1.9. All eight legs repeat this
        // pair with identical box values, so a size change must be copied into sixteen spike
        // blocks.
        right_hind_leg.m_171599_(
                "right_hind_leg_spike2",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.85F, -1.26F, -0.85F, 1.7F, 1.56F, 1.7F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.527F, -2.1F, -0.527F, 1.054F, 0.84F, 1.054F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.238F, -2.8F, -0.238F, 0.476F, 0.7F, 0.476F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-9.5F, -1.0F, 0.0F, 0.0F, 0.0F, -0.2094F)
        );

        // 좌측 뒷다리 (left_hind_leg)
        final PartDefinition left_hind_leg = root.m_171599_(
                "left_hind_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(184, 0)
                        .m_171488_(-1.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(4.0F, 15.0F, 2.0F)
        );
        // Left legs run the other way: their box starts at -1.0 and reaches 15.0. This spike
        // therefore sits at +4.5, the negation of the right leg's -4.5, and takes the opposite
        // third angle.
        left_hind_leg.m_171599_(
                "left_hind_leg_spike1",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.95F, -1.44F, -0.95F, 1.9F, 1.74F, 1.9F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.589F, -2.4F, -0.589F, 1.178F, 0.96F, 1.178F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.266F, -3.2F, -0.266F, 0.532F, 0.8F, 0.532F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(4.5F, -1.0F, 0.0F, 0.0F, 0.0F, 0.2094F)
        );
        // Left spike2 at +9.5, five units beyond spike1, matching the right legs' spacing from
        // -4.5 to -9.5.
        left_hind_leg.m_171599_(
                "left_hind_leg_spike2",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.85F, -1.26F, -0.85F, 1.7F, 1.56F, 1.7F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.527F, -2.1F, -0.527F, 1.054F, 0.84F, 1.054F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.238F, -2.8F, -0.238F, 0.476F, 0.7F, 0.476F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(9.5F, -1.0F, 0.0F, 0.0F, 0.0F, 0.2094F)
        );

        // 중간 좌/우 뒷다리 (right_middle_hind_leg / left_middle_hind_leg)
        final PartDefinition right_middle_hind_leg = root.m_171599_(
                "right_middle_hind_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(18, 0)
                        .m_171488_(-15.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-4.0F, 15.0F, 1.0F)
        );
        // Same pose and boxes as right_hind_leg_spike1. The right legs differ only in the third
        // value of the leg pivot (2.0, 1.0, 0.0 and -1.0 from hind to front). The spikes pick up
        // that difference through their parent, so their own third value stays 0.0.
        right_middle_hind_leg.m_171599_(
                "right_middle_hind_leg_spike1",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.95F, -1.44F, -0.95F, 1.9F, 1.74F, 1.9F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.589F, -2.4F, -0.589F, 1.178F, 0.96F, 1.178F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.266F, -3.2F, -0.266F, 0.532F, 0.8F, 0.532F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-4.5F, -1.0F, 0.0F, 0.0F, 0.0F, -0.2094F)
        );
        // Spike2 of the right middle hind leg, identical to the other right legs' spike2: -9.5 and
        // -0.2094.
        right_middle_hind_leg.m_171599_(
                "right_middle_hind_leg_spike2",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.85F, -1.26F, -0.85F, 1.7F, 1.56F, 1.7F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.527F, -2.1F, -0.527F, 1.054F, 0.84F, 1.054F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.238F, -2.8F, -0.238F, 0.476F, 0.7F, 0.476F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-9.5F, -1.0F, 0.0F, 0.0F, 0.0F, -0.2094F)
        );

        // Left middle hind leg at 4.0, 15.0, 1.0, the mirror of right_middle_hind_leg at -4.0.
        // Left legs are given the coordinate pair 184, 0 and right legs 18, 0, so the two sides
        // use different areas of the 256 by 64 texture. Its name must match the one SpiderModel
        // fetches.
        final PartDefinition left_middle_hind_leg = root.m_171599_(
                "left_middle_hind_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(184, 0)
                        .m_171488_(-1.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(4.0F, 15.0F, 1.0F)
        );
        // Spike1 of the left middle hind leg, at +4.5 with +0.2094 like every left-leg spike1.
        left_middle_hind_leg.m_171599_(
                "left_middle_hind_leg_spike1",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.95F, -1.44F, -0.95F, 1.9F, 1.74F, 1.9F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.589F, -2.4F, -0.589F, 1.178F, 0.96F, 1.178F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.266F, -3.2F, -0.266F, 0.532F, 0.8F, 0.532F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(4.5F, -1.0F, 0.0F, 0.0F, 0.0F, 0.2094F)
        );
        // Spike2 of the left middle hind leg, at +9.5 with the same size as every other spike2.
        left_middle_hind_leg.m_171599_(
                "left_middle_hind_leg_spike2",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.85F, -1.26F, -0.85F, 1.7F, 1.56F, 1.7F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.527F, -2.1F, -0.527F, 1.054F, 0.84F, 1.054F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.238F, -2.8F, -0.238F, 0.476F, 0.7F, 0.476F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(9.5F, -1.0F, 0.0F, 0.0F, 0.0F, 0.2094F)
        );

        // 중간 앞다리 (right_middle_front_leg / left_middle_front_leg)
        final PartDefinition right_middle_front_leg = root.m_171599_(
                "right_middle_front_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(18, 0)
                        .m_171488_(-15.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-4.0F, 15.0F, 0.0F)
        );
        // Spike1 of the right middle front leg. This leg's pivot has 0.0 as its third value, in
        // line with body0's pivot on that axis, with the hind pair behind at 1.0 and 2.0.
        right_middle_front_leg.m_171599_(
                "right_middle_front_leg_spike1",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.95F, -1.44F, -0.95F, 1.9F, 1.74F, 1.9F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.589F, -2.4F, -0.589F, 1.178F, 0.96F, 1.178F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.266F, -3.2F, -0.266F, 0.532F, 0.8F, 0.532F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-4.5F, -1.0F, 0.0F, 0.0F, 0.0F, -0.2094F)
        );
        // Spike2 of the right middle front leg, identical to the other right legs' spike2.
        right_middle_front_leg.m_171599_(
                "right_middle_front_leg_spike2",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.85F, -1.26F, -0.85F, 1.7F, 1.56F, 1.7F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.527F, -2.1F, -0.527F, 1.054F, 0.84F, 1.054F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.238F, -2.8F, -0.238F, 0.476F, 0.7F, 0.476F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-9.5F, -1.0F, 0.0F, 0.0F, 0.0F, -0.2094F)
        );

        // Mirror of right_middle_front_leg at 4.0, 15.0, 0.0. Its second value of 15.0 matches
        // head and body0, so the legs, body0 and head share one height while body1 sits at 10.7.
        final PartDefinition left_middle_front_leg = root.m_171599_(
                "left_middle_front_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(184, 0)
                        .m_171488_(-1.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(4.0F, 15.0F, 0.0F)
        );
        // Spike1 of the left middle front leg, placed and sized exactly like the other left legs'
        // spike1.
        left_middle_front_leg.m_171599_(
                "left_middle_front_leg_spike1",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.95F, -1.44F, -0.95F, 1.9F, 1.74F, 1.9F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.589F, -2.4F, -0.589F, 1.178F, 0.96F, 1.178F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.266F, -3.2F, -0.266F, 0.532F, 0.8F, 0.532F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(4.5F, -1.0F, 0.0F, 0.0F, 0.0F, 0.2094F)
        );
        // Spike2 of the left middle front leg at +9.5 with +0.2094.
        left_middle_front_leg.m_171599_(
                "left_middle_front_leg_spike2",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.85F, -1.26F, -0.85F, 1.7F, 1.56F, 1.7F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.527F, -2.1F, -0.527F, 1.054F, 0.84F, 1.054F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.238F, -2.8F, -0.238F, 0.476F, 0.7F, 0.476F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(9.5F, -1.0F, 0.0F, 0.0F, 0.0F, 0.2094F)
        );

        // 앞다리 (right_front_leg / left_front_leg)
        final PartDefinition right_front_leg = root.m_171599_(
                "right_front_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(18, 0)
                        .m_171488_(-15.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-4.0F, 15.0F, -1.0F)
        );
        // Spike1 of the right front leg. Front legs take -1.0 as the third pivot value, which
        // keeps the one-unit step between neighbouring leg pairs from 2.0 down to -1.0.
        right_front_leg.m_171599_(
                "right_front_leg_spike1",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.95F, -1.44F, -0.95F, 1.9F, 1.74F, 1.9F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.589F, -2.4F, -0.589F, 1.178F, 0.96F, 1.178F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.266F, -3.2F, -0.266F, 0.532F, 0.8F, 0.532F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-4.5F, -1.0F, 0.0F, 0.0F, 0.0F, -0.2094F)
        );
        // Spike2 of the right front leg, completing the eight right-leg spikes, which all share
        // -0.2094.
        right_front_leg.m_171599_(
                "right_front_leg_spike2",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.85F, -1.26F, -0.85F, 1.7F, 1.56F, 1.7F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.527F, -2.1F, -0.527F, 1.054F, 0.84F, 1.054F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.238F, -2.8F, -0.238F, 0.476F, 0.7F, 0.476F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-9.5F, -1.0F, 0.0F, 0.0F, 0.0F, -0.2094F)
        );

        // Last of the eight leg names SpiderModel fetches. It mirrors right_front_leg at 4.0,
        // 15.0, -1.0 and uses the left-leg pair 184, 0.
        final PartDefinition left_front_leg = root.m_171599_(
                "left_front_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(184, 0)
                        .m_171488_(-1.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(4.0F, 15.0F, -1.0F)
        );
        // Spike1 of the left front leg, at +4.5 with +0.2094.
        left_front_leg.m_171599_(
                "left_front_leg_spike1",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.95F, -1.44F, -0.95F, 1.9F, 1.74F, 1.9F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.589F, -2.4F, -0.589F, 1.178F, 0.96F, 1.178F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.266F, -3.2F, -0.266F, 0.532F, 0.8F, 0.532F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(4.5F, -1.0F, 0.0F, 0.0F, 0.0F, 0.2094F)
        );
        // Spike2 of the left front leg, the last of the sixteen leg spikes.
        left_front_leg.m_171599_(
                "left_front_leg_spike2",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0)
                        .m_171488_(-0.85F, -1.26F, -0.85F, 1.7F, 1.56F, 1.7F, new CubeDeformation(0.0F))
                        .m_171514_(80, 0)
                        .m_171488_(-0.527F, -2.1F, -0.527F, 1.054F, 0.84F, 1.054F, new CubeDeformation(0.0F))
                        .m_171514_(96, 0)
                        .m_171488_(-0.238F, -2.8F, -0.238F, 0.476F, 0.7F, 0.476F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(9.5F, -1.0F, 0.0F, 0.0F, 0.0F, 0.2094F)
        );

        // Wraps the finished mesh with the 256 by 64 texture size named in the class comment.
        // Every coordinate pair used above falls inside it: the largest first values are 184 for
        // the left legs and 128 for body1, and the largest second value is 8, for the mandibles.
        // Every spike reuses the same three pairs (64, 80 and 96 with 0), so they all share one
        // texture area.
        return LayerDefinition.m_171565_(mesh, 256, 64);
    }
}
