/*
 * Spider lower body built from a baked tree with two branches. The "spider_root" branch becomes
 * the SpiderModel root, and the separate "body" branch holds a single slanted chest cube.
 * createLayer defines that mesh on a 64 by 64 texture under LAYER, which the registration class
 * adds to the model layers. The animation override resets the root, passes zero head angles to the
 * spider animation, and adds a 2-unit root offset when the player's m_6047_ check holds.
 * renderChest draws the chest branch alone, posed from a supplied body part, so the chest can be
 * drawn apart from the spider root.
 */
package fensator.client.appearance;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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

/** Spider lower body drawn on the player, with a separate chest part. */
public final class SpiderQueenLowerModel extends SpiderModel<AbstractClientPlayer> {
	/**
	 * The same location is used to register the layer definition and to bake the model.
	 */
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "player_spider_queen"), "main");

	/**
	 * The chest lies outside the spider_root tree, so it is drawn only through renderChest.
	 */
	private final ModelPart chestAnchor;

	public SpiderQueenLowerModel(ModelPart baked) {
		// spider_root provides the head and the eight leg children under the names SpiderModel
		// looks up; the head is empty, so no spider head appears.
		super(baked.m_171324_("spider_root"));
		this.chestAnchor = baked.m_171324_("body");
	}

	public static LayerDefinition createLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();
		PartDefinition body = partdefinition.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		// The chest is offset from the body and tilted by 0.2094 rad, about 12 degrees.
		PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, 2.7F, -1.8F, 0.2094F, 0.0F, 0.0F));
		// The chest cube adds a further 0.3491 rad, about 20 degrees, for roughly 32 degrees of
		// total tilt; its UV starts at (0, 54) on the 64 by 64 texture.
		chest.m_171599_("chest_slanted_single_block_r1", CubeListBuilder.m_171558_().m_171514_(0, 54).m_171488_(-3.65F, -0.3F, -2.5F, 7.3F, 3.2F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -2.3F, 0.7F, 0.3491F, 0.0F, 0.0F));
		// The whole spider hangs from a root offset 12 units on Y; the thorax sits at that origin.
		PartDefinition spiderRoot = partdefinition.m_171599_("spider_root", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 12.0F, 0.0F));
		spiderRoot.m_171599_("thorax", CubeListBuilder.m_171558_().m_171514_(0, 28).m_171488_(-4.0F, -2.0F, -3.0F, 8.0F, 6.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
		// The abdomen is offset 5 units along Z, and its 14-deep cube spans z -2 to 12 in its own
		// space.
		PartDefinition abdomen = spiderRoot.m_171599_("abdomen", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-6.0F, -6.5F, -2.0F, 12.0F, 11.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 5.0F));
		// The two tails mirror each other: x is plus or minus 2.3, and yaw is plus or minus 0.0873
		// rad, about 5 degrees, both at z 11.5 near the abdomen's back face.
		abdomen.m_171599_("tail_right", CubeListBuilder.m_171558_().m_171514_(40, 46).m_171488_(-1.0F, -1.5F, -0.2F, 2.0F, 3.0F, 2.2F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.3F, 0.5F, 11.5F, 0.1745F, 0.0873F, 0.0F));
		abdomen.m_171599_("tail_left", CubeListBuilder.m_171558_().m_171514_(40, 46).m_171488_(-1.0F, -1.5F, -0.2F, 2.0F, 3.0F, 2.2F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.3F, 0.5F, 11.5F, 0.1745F, -0.0873F, 0.0F));
		// Left legs reach from x -1 to 15 and right legs from -15 to 1. Leg pairs sit at z 5, 3, 1
		// and -1 from hind to front, with mirrored rotations.
		spiderRoot.m_171599_("left_hind_leg", CubeListBuilder.m_171558_().m_171514_(0, 46).m_171488_(-1.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(4.0F, 3.25F, 5.0F, 0.0F, -0.7854F, 0.7854F));
		spiderRoot.m_171599_("right_hind_leg", CubeListBuilder.m_171558_().m_171514_(0, 46).m_171488_(-15.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-4.0F, 3.25F, 5.0F, 0.0F, 0.7854F, -0.7854F));
		spiderRoot.m_171599_("left_middle_hind_leg", CubeListBuilder.m_171558_().m_171514_(0, 46).m_171488_(-1.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(4.0F, 3.25F, 3.0F, 0.0F, -0.3927F, 0.5812F));
		spiderRoot.m_171599_("right_middle_hind_leg", CubeListBuilder.m_171558_().m_171514_(0, 46).m_171488_(-15.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-4.0F, 3.25F, 3.0F, 0.0F, 0.3927F, -0.5812F));
		spiderRoot.m_171599_("left_middle_front_leg", CubeListBuilder.m_171558_().m_171514_(0, 46).m_171488_(-1.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(4.0F, 3.25F, 1.0F, 0.0F, 0.3927F, 0.5812F));
		spiderRoot.m_171599_("right_middle_front_leg", CubeListBuilder.m_171558_().m_171514_(0, 46).m_171488_(-15.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-4.0F, 3.25F, 1.0F, 0.0F, -0.3927F, -0.5812F));
		spiderRoot.m_171599_("left_front_leg", CubeListBuilder.m_171558_().m_171514_(0, 46).m_171488_(-1.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(4.0F, 3.25F, -1.0F, 0.0F, 0.7854F, 0.7854F));
		spiderRoot.m_171599_("right_front_leg", CubeListBuilder.m_171558_().m_171514_(0, 46).m_171488_(-15.0F, -1.0F, -1.0F, 16.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-4.0F, 3.25F, -1.0F, 0.0F, -0.7854F, -0.7854F));
		// The head exists only because the parent model needs a part by this name.
		spiderRoot.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		return LayerDefinition.m_171565_(meshdefinition, 64, 64);
	}

	@Override
	public void m_6973_(AbstractClientPlayer player, float swing, float amount, float age, float yaw, float pitch) {
		// The root is reset before animating. The += below relies on this, otherwise the 2-unit
		// offset would build up on every frame.
		this.m_142109_().m_233569_();
		// Yaw and pitch are passed as 0, so the spider parts never turn with the player's view.
		super.m_6973_(player, swing, amount, age, 0, 0);
		if (player.m_6047_()) this.m_142109_().f_104202_ += 2.0F;
	}

	/**
	 * The chest takes the given body part's pose and is then drawn with full RGB and the caller's
	 * alpha.
	 */
	public void renderChest(ModelPart body, PoseStack poses, VertexConsumer vertices, int light, int overlay, float alpha) {
		this.chestAnchor.m_104315_(body);
		this.chestAnchor.m_104306_(poses, vertices, light, overlay, 1, 1, 1, alpha);
	}
}
