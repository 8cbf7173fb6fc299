/*
 * Client-side soulfire effects at each player's hands, with hand points taken from CastHands. The
 * level-render handler runs only at the after-translucent-blocks stage: for players with the orbit
 * effect it writes a halo quad and a core quad per hand, then flushes both texture batches.
 * Because DRAW_ORBS is false, nothing is drawn or flushed. The client-tick handler runs at end
 * phase: it first ticks the PlayerAnimator pose bridge for client players when that mod is loaded.
 * Then, for players with the cast pose, it spawns drip and mote particles below each hand.
 */
package fensator.cast;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import fensator.compat.playeranimator.PlayerAnimatorPoseBridge;
import fensator.registry.HungryCraftEffects;
import fensator.registry.HungryCraftParticles;

/**
 * Soulfire effects at the caster's hands: falling drips and motes while the cast pose is active,
 * and camera-facing orb billboards (currently disabled, see {@link #DRAW_ORBS}). Hand positions
 * come from {@link CastHands}.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CastOrbsClient {

    /**
     * Inner orb texture; its render type is both where the quads are written and which batch is
     * flushed.
     */
    private static final ResourceLocation CORE = new ResourceLocation("spiderqueen_hungrycraft",
            "textures/entity/soulfire_orb_core.png");
    private static final ResourceLocation HALO = new ResourceLocation("spiderqueen_hungrycraft",
            "textures/entity/soulfire_orb_halo.png");

    // Billboard orbs are switched off; only the particle stream is shown.
    private static final boolean DRAW_ORBS = false;

    /** Core billboard side length in blocks. */
    private static final float CORE_SIZE = 0.55f;
    /** Halo billboard side length in blocks. */
    private static final float HALO_SIZE = 1.2f;

    /** Distance fade tuning. */
    private static final float FADE_NEAR = 0.55f;
    private static final float FADE_RANGE = 0.65f;

    private CastOrbsClient() {
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // The event fires for every render stage, so without this check the orbs would be written
        // several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || level == null) {
            return;
        }
        // Orb points are made relative to this camera position before they go on the pose stack.
        Vec3 camera = event.getCamera().m_90583_();
        // The partial tick interpolates the body yaw and position so the orbs follow the hands
        // smoothly between ticks.
        float partialTick = event.getPartialTick();
        MultiBufferSource.BufferSource buffer = Minecraft.m_91087_().m_91269_().m_110104_();

        // Flags whether any quad was written, so frames with nothing to draw skip the flush.
        boolean drew = false;
        for (Player player : level.m_6907_()) {
            // With DRAW_ORBS false this short-circuits, so the effect lookup never runs.
            if (DRAW_ORBS && player.m_21023_(HungryCraftEffects.CAST_ORBIT.get())) {
                // Charge: an orb (halo + core) at each hand.
                for (boolean left : new boolean[] {true, false}) {
                    Vec3 at = CastHands.hand(player, left, partialTick);
                    // The halo is 1.2 blocks across, reaching 0.6 from the hand, around a
                    // 0.55-block core.
                    drew |= billboard(event.getPoseStack(), buffer, camera, at, HALO_SIZE, HALO, 1f);
                    drew |= billboard(event.getPoseStack(), buffer, camera, at, CORE_SIZE, CORE, 1f);
                }
            }
        }
        if (drew) {
            // Ending both batches here draws the quads at this stage instead of leaving them
            // queued in the shared buffer.
            buffer.m_109912_(RenderType.m_234338_(CORE));
            buffer.m_109912_(RenderType.m_234338_(HALO));
        }
    }

    /** One textured quad at the given world position, rotated to face the camera. */
    private static boolean billboard(PoseStack poseStack, MultiBufferSource buffer, Vec3 camera,
            Vec3 pos, float size, ResourceLocation texture, float alpha) {
        poseStack.m_85836_();
        // Example: an orb at x = 100.5 with the camera at x = 100 is placed 0.5 blocks along x.
        poseStack.m_85837_(pos.f_82479_ - camera.f_82479_, pos.f_82480_ - camera.f_82480_, pos.f_82481_ - camera.f_82481_);
        // Applies the camera rotation so the flat quad faces the viewer.
        poseStack.m_252781_(Minecraft.m_91087_().f_91063_.m_109153_().m_253121_());
        // Corners sit at ±h, so the core spans −0.275 to 0.275 blocks.
        float h = size * 0.5f;
        PoseStack.Pose pose = poseStack.m_85850_();
        VertexConsumer vc = buffer.m_6299_(RenderType.m_234338_(texture));
        // alpha is 0..1, the buffer expects 0..255
        int inAlpha = (int) (Mth.m_14036_(alpha, 0f, 1f) * 255);
        // White vertex colour leaves the texture colours unchanged; corners run top-left,
        // top-right, bottom-right, bottom-left, with v = 1 on the top edge.
        vc.m_252986_(pose.m_252922_(), -h, h, 0f).m_6122_(255, 255, 255, inAlpha).m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(pose.m_252943_(), 0f, 0f, 1f).m_5752_();
        vc.m_252986_(pose.m_252922_(), h, h, 0f).m_6122_(255, 255, 255, inAlpha).m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(pose.m_252943_(), 0f, 0f, 1f).m_5752_();
        vc.m_252986_(pose.m_252922_(), h, -h, 0f).m_6122_(255, 255, 255, inAlpha).m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(pose.m_252943_(), 0f, 0f, 1f).m_5752_();
        vc.m_252986_(pose.m_252922_(), -h, -h, 0f).m_6122_(255, 255, 255, inAlpha).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(pose.m_252943_(), 0f, 0f, 1f).m_5752_();
        // Popping restores the event's matrix so the next billboard starts from the camera origin
        // again.
        poseStack.m_85849_();
        // Always true; the caller ORs the result into its drew flag.
        return true;
    }

    /**
     * Falling soulflame drips + hand motes while a player has the cast pose. When PlayerAnimator
     * is loaded, its pose bridge is ticked for every client player first.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Skips the start phase, and also skips ticks when no level is loaded.
        if (event.phase != TickEvent.Phase.END || level == null) {
            return;
        }
        boolean animator = ModList.get().isLoaded("playeranimator");
        for (Player player : level.m_6907_()) {
            // The bridge is ticked before the cast-pose check, so players without the pose are
            // ticked too.
            if (animator && player instanceof AbstractClientPlayer local) {
                PlayerAnimatorPoseBridge.tick(local);
            }
            if (!player.m_21023_(HungryCraftEffects.CAST_POSE.get())) {
                continue;
            }
            for (boolean left : new boolean[] {true, false}) {
                // A partial tick of 1 uses the current tick's position.
                Vec3 at = CastHands.hand(player, left, 1f);
                // Two drips per hand per tick gives four per posing player per tick.
                for (int i = 0; i < 2; i++) {
                    // Spawned within ±0.09 blocks sideways and 0.12 below the hand, falling at
                    // 0.07 per tick with at most ±0.005 sideways drift.
                    level.m_7106_(HungryCraftParticles.SOULFIRE_DRIP.get(),
                            at.f_82479_ + (level.f_46441_.m_188500_() - 0.5D) * 0.18D,
                            at.f_82480_ - 0.12D,
                            at.f_82481_ + (level.f_46441_.m_188500_() - 0.5D) * 0.18D,
                            (level.f_46441_.m_188500_() - 0.5D) * 0.01D, -0.07D,
                            (level.f_46441_.m_188500_() - 0.5D) * 0.01D);
                }
                // A coin flip, so each hand averages one mote every two ticks.
                if (level.f_46441_.m_188499_()) {
                    // Motes spread ±0.08 blocks, start 0.15 below the hand and sink slowly at 0.02
                    // per tick.
                    level.m_7106_(HungryCraftParticles.SOULFIRE_MOTE.get(),
                            at.f_82479_ + (level.f_46441_.m_188500_() - 0.5D) * 0.16D,
                            at.f_82480_ - 0.15D,
                            at.f_82481_ + (level.f_46441_.m_188500_() - 0.5D) * 0.16D,
                            0D, -0.02D, 0D);
                }
            }
        }
    }
}
