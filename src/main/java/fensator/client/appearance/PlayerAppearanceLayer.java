/*
 * Draws the custom appearance over a player: a slim-armed copy of the player model for the upper
 * body, a lower model with its own texture, silk capture, and a base chest when wildfire_gender is
 * absent. The render entry returns early unless PlayerAppearanceClientState.active holds and the
 * player passes a visibility check, then mirrors the parent model's part flags onto its copy,
 * hides the legs, picks render types by visibility and draws. Another method draws a first-person
 * arm from the same copy.
 */
package fensator.client.appearance;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraftforge.fml.ModList;

import fensator.compat.playeranimator.PlayerAppearanceAnimatorBridge;

public final class PlayerAppearanceLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public static final ResourceLocation SKIN = ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft",
            "textures/player/spider_queen_player_skin.png");
    public static final ResourceLocation SPIDER = ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft",
            "textures/player/spider_queen_spider.png");

    /**
     * A separate instance, so the flags set on it here leave the parent model's parts unchanged.
     */
    private final PlayerModel<AbstractClientPlayer> upper;
    private final SpiderQueenLowerModel lower;
    private final boolean animator;
    /**
     * Incremented once per render call that gets past the active and visibility checks.
     */
    private long rendered;

    public PlayerAppearanceLayer(PlayerRenderer renderer, EntityModelSet models) {
        super(renderer);
        // The true argument builds the slim-arm variant of PlayerModel.
        this.upper = new PlayerModel<>(models.m_171103_(ModelLayers.f_171166_), true);
        this.lower = new SpiderQueenLowerModel(models.m_171103_(SpiderQueenLowerModel.LAYER));
        // Checked once; the animator bridge is configured and called only when playeranimator is
        // loaded.
        this.animator = ModList.get().isLoaded("playeranimator");
        if (animator) PlayerAppearanceAnimatorBridge.configure(this);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netYaw,
            float headPitch) {
        if (!PlayerAppearanceClientState.active(player)) return;
        ResourceLocation skin = PlayerAppearanceTextures.texture(player, "skin");
        ResourceLocation side = PlayerAppearanceTextures.texture(player, "spider");
        var minecraft = Minecraft.m_91087_();
        boolean normal = !player.m_20145_();
        // translucent needs normal false, a local player present and m_20177_ with that player
        // false; it gives alpha 0.15.
        boolean translucent = !normal && minecraft.f_91074_ != null && !player.m_20177_(minecraft.f_91074_);
        // With neither normal nor translucent, drawing happens only when
        // minecraft.m_91314_(player) holds.
        boolean visible = normal || translucent || minecraft.m_91314_(player);
        if (!visible) return;
        float alpha = translucent ? 0.15F : 1.0F;
        int overlay = LivingEntityRenderer.m_115338_(player, 0.0F);

        PlayerModel<AbstractClientPlayer> parent = m_117386_();
        parent.m_102872_(upper);
        upper.m_6839_(player, limbSwing, limbSwingAmount, partialTick);
        upper.m_6973_(player, limbSwing, limbSwingAmount, ageInTicks, netYaw, headPitch);
        // Part flags mirror the parent's; hat, jacket and sleeves also need the player's matching
        // PlayerModelPart setting.
        upper.f_102808_.f_104207_ = parent.f_102808_.f_104207_;
        upper.f_102809_.f_104207_ = parent.f_102809_.f_104207_ && player.m_36170_(PlayerModelPart.HAT);
        upper.f_102810_.f_104207_ = parent.f_102810_.f_104207_;
        upper.f_102812_.f_104207_ = parent.f_102812_.f_104207_;
        upper.f_102811_.f_104207_ = parent.f_102811_.f_104207_;
        upper.f_103378_.f_104207_ = parent.f_103378_.f_104207_ && player.m_36170_(PlayerModelPart.JACKET);
        upper.f_103374_.f_104207_ = parent.f_103374_.f_104207_ && player.m_36170_(PlayerModelPart.LEFT_SLEEVE);
        upper.f_103375_.f_104207_ = parent.f_103375_.f_104207_ && player.m_36170_(PlayerModelPart.RIGHT_SLEEVE);
        ModelPart leftLeg = upper.f_102814_, rightLeg = upper.f_102813_;
        ModelPart leftPants = upper.f_103376_;
        upper.f_103377_.f_104207_ = false;
        leftPants.f_104207_ = false;
        rightLeg.f_104207_ = false;
        leftLeg.f_104207_ = false;

        // Upper uses m_110473_ when shown normally or translucently, else m_110491_; lower uses
        // m_110458_ for normal, m_110473_ for translucent and m_110491_ otherwise.
        RenderType upperType = normal || translucent ? RenderType.m_110473_(skin) : RenderType.m_110491_(skin);
        RenderType lowerType = !normal && !translucent ? RenderType.m_110491_(side) : translucent ?
                RenderType.m_110473_(side) : RenderType.m_110458_(side);

        upper.m_7695_(pose, buffers.m_6299_(upperType), light, overlay, 1.0F, 1.0F, 1.0F, alpha);
        // Lower model, silk and chest depend on the parent's f_102810_ flag, the same one
        // FgmCustomChestRenderer checks.
        if (parent.f_102810_.f_104207_) {
            // Zero yaw and pitch leave only limb and age values to drive the lower model.
            lower.m_6973_(player, limbSwing, limbSwingAmount, ageInTicks, 0.0F, 0.0F);
            lower.m_7695_(pose, buffers.m_6299_(lowerType), light, overlay, 1.0F, 1.0F, 1.0F, alpha);
            PlayerAppearanceSilk.capture(player, lower, pose, alpha);
            if (!ModList.get().isLoaded("wildfire_gender")) {
                // Push and pop bracket the optional animator bend so it does not carry into later
                // draws on this pose stack.
                pose.m_85836_();
                if (animator) PlayerAppearanceAnimatorBridge.bendChest(player, pose);
                PlayerAppearanceRenderHooks.fixedChestDraws++;
                // The chest draws with the lower texture's render type, placed by upper's
                // f_102810_ part.
                PlayerBaseChestRenderer.render(PlayerAppearanceClientState.selected(player.m_20148_()),
                        upper.f_102810_, pose, buffers.m_6299_(lowerType), light, overlay, alpha);
                pose.m_85849_();
            }
        }
        rendered++;
    }

    public void renderFirstPersonArm(HumanoidArm arm, AbstractClientPlayer player, PoseStack pose,
            MultiBufferSource buffers, int light) {
        ResourceLocation skin = PlayerAppearanceTextures.texture(player, "skin");
        // upper is shared with the world render, so its state is reset here: m_8009_(true), zeroed
        // f_102608_ and f_102818_, f_102817_ false and both arm poses EMPTY, before setup with
        // all-zero arguments.
        upper.m_8009_(true);
        upper.f_102608_ = 0.0F;
        upper.f_102817_ = false;
        upper.f_102818_ = 0.0F;
        upper.f_102815_ = upper.f_102816_ = HumanoidModel.ArmPose.EMPTY;
        upper.m_6973_(player, 0, 0, 0, 0, 0);
        ModelPart arm1 = arm == HumanoidArm.RIGHT ? upper.f_102811_ : upper.f_102812_;
        ModelPart sleeve = arm == HumanoidArm.RIGHT ? upper.f_103375_ : upper.f_103374_;
        // Zeroing f_104203_ after setup overrides what setup placed there on the arm and sleeve.
        sleeve.f_104203_ = 0;
        arm1.f_104203_ = 0;
        arm1.m_104301_(pose, buffers.m_6299_(RenderType.m_110446_(skin)), light, OverlayTexture.f_118083_);
        // The sleeve draws only when the player's sleeve setting for that arm is on, using
        // m_110473_ rather than the arm's m_110446_.
        if (player.m_36170_(arm == HumanoidArm.RIGHT ? PlayerModelPart.RIGHT_SLEEVE :
                PlayerModelPart.LEFT_SLEEVE)) {
            sleeve.m_104301_(pose, buffers.m_6299_(RenderType.m_110473_(skin)), light, OverlayTexture.f_118083_);
        }
    }

    public PlayerModel<AbstractClientPlayer> upper() { return upper; }
    public SpiderQueenLowerModel lower() { return lower; }
    public long renderedFrames() { return rendered; }
}
