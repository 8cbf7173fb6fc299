package fensator.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

import fensator.beast.BeastSkin;
import fensator.beast.QueenBeastConstants;
import fensator.beast.QueenBeastState;
import fensator.client.model.SarelgusSpiderModel;

/**
 * Renders the queen's beast form as a scaled-up spider model using the texture of the chosen
 * {@link BeastSkin}. The walk animation is driven by the player's own walk animation state.
 */
public final class QueenBeastRenderer {
    /** Vertical offset applied in model space after flipping and scaling the spider model. */
    private static final float MODEL_GROUND_TRANSLATION = -1.501F;
    /** Caps the walk-animation swing amount. */
    private static final float MAX_WALK_ANIMATION_SPEED = 1.0F;
    /** Model parts whose pose is adjusted while the bite lunge is active. */
    private static final String[] LUNGE_PARTS = {"head", "body0", "body1", "right_front_leg", "left_front_leg"};
    /**
     * These indexes must match the order of LUNGE_PARTS, since LungePose looks parts up by
     * position.
     */
    private static final int HEAD = 0;
    private static final int BODY0 = 1;
    private static final int BODY1 = 2;
    private static final int RIGHT_FRONT_LEG = 3;
    private static final int LEFT_FRONT_LEG = 4;
    /**
     * Example: 22 degrees × 0.017453292 ≈ 0.384 radians.
     */
    private static final float DEGREES_TO_RADIANS = 0.017453292F;

    /**
     * One model per skin, shared by every player and by the GUI preview, so any pose change must
     * be undone after drawing.
     */
    private static final Map<BeastSkin, SpiderModel<AbstractClientPlayer>> MODELS = new EnumMap<>(BeastSkin.class);

    private QueenBeastRenderer() {}

    /**
     * Draws the beast spider for {@code player} in the current pose space.
     */
    public static void render(
        AbstractClientPlayer player,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight
    ) {
        BeastSkin skin = BeastSkin.byIdOrDefault(QueenBeastState.skinOf(player));
        SpiderModel<AbstractClientPlayer> model = model(skin);

        float bodyYaw = Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_);
        // Head yaw is stored relative to the body yaw, not as an absolute angle.
        float headYaw = Mth.m_14189_(partialTick, player.f_20886_, player.f_20885_) - bodyYaw;
        float headPitch = Mth.m_14179_(partialTick, player.f_19860_, player.m_146909_());
        float limbSwing = player.f_267362_.m_267590_(partialTick);
        // The swing amount is capped at 1.0, so fast movement cannot overextend the legs.
        float limbSwingAmount = Math.min(player.f_267362_.m_267711_(partialTick), MAX_WALK_ANIMATION_SPEED);
        // Current bite lunge amount for this entity.
        float lunge = QueenBeastBiteClient.lungeAmount(player.m_19879_(), partialTick);

        poseStack.m_85836_();
        // Face the direction of the body yaw.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        // Slight lift while lunging.
        if (lunge != 0.0F) {
            // Applied before the flip and scale, so at lunge 1.0 the shift is 0.07 units of the
            // incoming pose space.
            poseStack.m_252880_(0.0F, -lunge * QueenBeastConstants.BEAST_BITE_BODY_DIP, 0.0F);
        }
        // Flip into the model's coordinate space (Y down).
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        // The ground translation below comes after both scales, so in the incoming space it is
        // -1.501 × -4 ≈ 6.0 units.
        poseStack.m_85841_(QueenBeastConstants.BEAST_RENDER_SCALE, QueenBeastConstants.BEAST_RENDER_SCALE, QueenBeastConstants.BEAST_RENDER_SCALE);
        poseStack.m_252880_(0.0F, MODEL_GROUND_TRANSLATION, 0.0F);

        // Animate first, then snapshot: restore() then returns the parts to this frame's animated
        // pose, not the rest pose.
        model.m_6973_(player, limbSwing, limbSwingAmount, player.f_19797_ + partialTick, headYaw, headPitch);
        // Snapshotted even with no lunge, so restore() below always runs and stays valid.
        LungePose pose = new LungePose(model);
        if (lunge != 0.0F) {
            applyLunge(pose, lunge);
        }
        model.m_7695_(
            poseStack,
            buffer.m_6299_(RenderType.m_110458_(skin.texture())),
            packedLight,
            OverlayTexture.f_118083_,
            1.0F,
            1.0F,
            1.0F,
            1.0F
        );
        // The pose is restored after drawing and before popping, leaving the shared model as it
        // was for the next render.
        pose.restore();
        poseStack.m_85849_();
    }

    /**
     * Bends the spider model into the bite-lunge pose for {@code lunge}. Adjusts exactly the parts in
     * {@link #LUNGE_PARTS}; {@link LungePose#restore()} puts them back, so the shared model instance
     * is unchanged for other renders.
     */
    private static void applyLunge(LungePose pose, float lunge) {
        // Head: push forward and pitch down.
        ModelPart head = pose.part(HEAD);
        // At lunge 1.0 the head moves 3 units and pitches by 22 degrees.
        head.f_104202_ -= lunge * QueenBeastConstants.BEAST_BITE_HEAD_LUNGE;
        head.f_104203_ += radians(lunge * QueenBeastConstants.BEAST_BITE_HEAD_PITCH_DEGREES);
        // Main body: move forward, drop and pitch.
        float bodyForward = lunge * QueenBeastConstants.BEAST_BITE_BODY_LUNGE;
        // At lunge 1.0: forward 1.2, drop 0.8, pitch 8 degrees.
        float bodyDrop = lunge * QueenBeastConstants.BEAST_BITE_BODY_DROP;
        float bodyPitch = radians(lunge * QueenBeastConstants.BEAST_BITE_BODY_PITCH_DEGREES);
        ModelPart body0 = pose.part(BODY0);
        body0.f_104202_ -= bodyForward;
        body0.f_104201_ += bodyDrop;
        body0.f_104203_ += bodyPitch;
        // Rear body segment follows the main body; it contributes a little less.
        float follow = QueenBeastConstants.BEAST_BITE_ABDOMEN_FOLLOW;
        ModelPart body1 = pose.part(BODY1);
        // At lunge 1.0 the rear segment gets 0.66 forward, 0.44 drop and 4.4 degrees of pitch.
        body1.f_104202_ -= bodyForward * follow;
        body1.f_104201_ += bodyDrop * follow;
        body1.f_104203_ += bodyPitch * follow;
        // Front legs yaw in opposite directions to brace for the lunge.
        float brace = radians(lunge * QueenBeastConstants.BEAST_BITE_LEG_BRACE_DEGREES);
        // At lunge 1.0 each leg turns 9 degrees, about 0.157 radians.
        pose.part(RIGHT_FRONT_LEG).f_104204_ -= brace;
        pose.part(LEFT_FRONT_LEG).f_104204_ += brace;
    }

    private static float radians(float degrees) {
        return degrees * DEGREES_TO_RADIANS;
    }

    /** Snapshots the overridden model parts so {@link #restore()} can return them to their previous pose. */
    private static final class LungePose {
        private final ModelPart[] parts = new ModelPart[LUNGE_PARTS.length];
        private final float[][] saved = new float[LUNGE_PARTS.length][];

        private LungePose(SpiderModel<AbstractClientPlayer> model) {
            for (int index = 0; index < LUNGE_PARTS.length; index++) {
                ModelPart part = model.m_142109_().m_171324_(LUNGE_PARTS[index]);
                this.parts[index] = part;
                // Six values per part, in the same order restore() writes them back.
                this.saved[index] = new float[] { part.f_104200_, part.f_104201_, part.f_104202_, part.f_104203_, part.f_104204_, part.f_104205_ };
            }
        }

        private ModelPart part(int index) {
            return this.parts[index];
        }

        private void restore() {
            for (int index = 0; index < this.parts.length; index++) {
                ModelPart part = this.parts[index];
                float[] values = this.saved[index];
                part.f_104200_ = values[0];
                part.f_104201_ = values[1];
                part.f_104202_ = values[2];
                part.f_104203_ = values[3];
                part.f_104204_ = values[4];
                part.f_104205_ = values[5];
            }
        }
    }

    /**
     * Draws the beast spider for a GUI preview at ({@code x}, {@code y}) with the given scale and yaw,
     * tilted slightly for an angled view.
     */
    public static void renderPreview(
        BeastSkin skin,
        GuiGraphics graphics,
        int x,
        int y,
        float scale,
        float yaw
    ) {
        // Posing with a null entity also overwrites any pose a world render left on the shared
        // model.
        SpiderModel<AbstractClientPlayer> model = model(skin);
        // Rest pose with no entity.
        model.m_6973_(null, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 150.0F);
        // The negative Z scale mirrors depth for the GUI view.
        pose.m_85841_(scale, scale, -scale);
        // The 20-degree tilt comes before the yaw, so the tilt stays fixed on screen while the yaw
        // spins the model.
        pose.m_252781_(Axis.f_252529_.m_252977_(20.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        pose.m_85837_(0.0, -1.1, 0.0);
        Lighting.m_166384_();
        model.m_7695_(
            pose,
            graphics.m_280091_().m_6299_(RenderType.m_110458_(skin.texture())),
            15728880,
            OverlayTexture.f_118083_,
            1.0F,
            1.0F,
            1.0F,
            1.0F
        );
        graphics.m_280262_();
        Lighting.m_84931_();
        pose.m_85849_();
    }

    private static SpiderModel<AbstractClientPlayer> model(BeastSkin skin) {
        // Baked lazily on first use per skin and kept for the whole session.
        return MODELS.computeIfAbsent(skin, QueenBeastRenderer::bake);
    }

    private static SpiderModel<AbstractClientPlayer> bake(BeastSkin skin) {
        EntityModelSet models = Minecraft.m_91087_().m_167973_();
        SpiderModel<AbstractClientPlayer> model = switch (skin) {
            case CAVE_SPIDER -> new SpiderModel<>(models.m_171103_(ModelLayers.f_171274_));
            case SARELGUS -> new SarelgusSpiderModel(models.m_171103_(SarelgusSpiderModel.LAYER_LOCATION));
            // Any skin without its own case uses the default spider layer.
            default -> new SpiderModel<>(models.m_171103_(ModelLayers.f_171245_));
        };
        return model;
    }
}
