package fensator.client.trail;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Paints the blade trails on the client.
 *
 * <p>Each live trail is a ring of short quads drawn around its owner, turned
 * to the owner's yaw and pitch. While the swing is live the arc grows behind
 * the blade (sweep_grow) and is brightest at its leading edge
 * (leading_edge_bias); the whole ribbon fades out over the trail's life.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SoulfireTrailClient {

    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "spiderqueen_hungrycraft", "textures/entity/soulfire_slash.png");

    /** Ticks a finished trail lingers before it is cleared. */
    private static final int FADE_TAIL_TICKS = 4;

    /**
     * A live trail. The fallback fields hold the owner's position and facing at spawn, and are
     * used whenever ownerId no longer resolves to a Player. Settings are captured per trail, so a
     * reload mid-swing leaves running trails unchanged.
     */
    private static final class Trail {
        private final int ownerId;
        private final Vec3 fallbackOrigin;
        private final float fallbackYaw;
        private final float fallbackPitch;
        /** Which way the leading edge sweeps through the arc this time. */
        private final float sweepSign;
        /** How long the swing takes to reach full arc, in ticks. */
        private final int swingTicks;
        private final int lifeTicks;
        private final long bornTick;
        private final SoulfireTrailSettings settings;

        private Trail(int ownerId, Vec3 origin, float yaw, float pitch, float sweepSign,
              int swingTicks, long bornTick, SoulfireTrailSettings settings) {
            this.ownerId = ownerId;
            this.fallbackOrigin = origin;
            this.fallbackYaw = yaw;
            this.fallbackPitch = pitch;
            this.sweepSign = sweepSign;
            // At least one tick, so progress() never divides by zero. A swing of 7 lasts 7 +
            // FADE_TAIL_TICKS = 11 ticks in all.
            this.swingTicks = Math.max(1, swingTicks);
            this.lifeTicks = this.swingTicks + FADE_TAIL_TICKS;
            this.bornTick = bornTick;
            this.settings = settings;
        }

        /**
         * Fractional when called with the partial-tick time used for rendering.
         */
        private float age(float nowTick) {
            return nowTick - this.bornTick;
        }

        /** 0..1 through the swing. */
        private float progress(float nowTick) {
            return Mth.m_14036_(age(nowTick) / this.swingTicks, 0.0f, 1.0f);
        }

        private float lifeFraction(float nowTick) {
            return Mth.m_14036_(age(nowTick) / Math.max(1, this.lifeTicks), 0.0f, 1.0f);
        }
    }

    /**
     * Not synchronised. spawn, the tick pruner and the renderer all use it directly.
     */
    private static final List<Trail> ACTIVE = new ArrayList<>();

    private SoulfireTrailClient() {
    }

    /**
     * Starts a trail riding {@code player}.
     *
     * @param sweepSign  +1 or -1, which way the leading edge enters this swing
     * @param swingTicks how long the swing takes to reach its full arc; zero or
     *                   less falls back to the configured life_ticks
     */
    public static void spawn(LocalPlayer player, float sweepSign, int swingTicks) {
        SoulfireTrailSettings settings = SoulfireTrailLoader.settings();
        if (!settings.enabled()) {
            return;
        }
        // With mirror on, which is the default, the caller's direction is reversed.
        float sign = settings.mirror() ? -sweepSign : sweepSign;
        // A zero or negative swing length uses life_ticks from the settings, which is 7 ticks with
        // the defaults.
        int swing = swingTicks > 0 ? swingTicks : settings.lifeTicks();
        // bornTick is level game time, the same clock the tick and render handlers read, so age is
        // measured on one scale.
        ACTIVE.add(new Trail(player.m_19879_(), player.m_20182_(), player.m_146908_(),
                player.m_146909_(), sign, swing, player.m_9236_().m_46467_(), settings));
    }

    public static int activeTrails() {
        return ACTIVE.size();
    }

    public static void clear() {
        ACTIVE.clear();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Pruning runs once per tick, on END only. With no level there is no clock to age against,
        // so trails are kept until one exists.
        if (event.phase != TickEvent.Phase.END || level == null) {
            return;
        }
        long now = level.m_46467_();
        Iterator<Trail> it = ACTIVE.iterator();
        while (it.hasNext()) {
            // This uses integer game time, so a trail is removed on the first tick where its age
            // reaches lifeTicks. By then the renderer has already faded it to zero.
            Trail trail = it.next();
            if (now - trail.bornTick >= trail.lifeTicks) {
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Drawing only at this one stage means each trail is drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || ACTIVE.isEmpty() || level == null) {
            return;
        }
        Vec3 camera = event.getCamera().m_90583_();
        // The partial tick is added so progress and fade move smoothly between ticks.
        float now = level.m_46467_() + event.getPartialTick();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_234338_(TEXTURE));

        // Every trail writes into the one consumer fetched above for this texture's render type.
        for (Trail trail : ACTIVE) {
            drawRibbon(consumer, poseStack, camera, level, trail, now, event.getPartialTick());
        }
        buffers.m_109912_(RenderType.m_234338_(TEXTURE));
    }

    private static void drawRibbon(VertexConsumer consumer, PoseStack poseStack, Vec3 camera,
                                   ClientLevel level, Trail trail, float now, float partialTick) {
        SoulfireTrailSettings s = trail.settings;
        // Age is measured in whole ticks before the partial tick is added, so it keeps its fraction.
        float age = (level.m_46467_() - trail.bornTick) + partialTick;
        float life = Mth.m_14036_(age / Math.max(1, trail.lifeTicks), 0.0f, 1.0f);
        // fade = (1 - life)^1.2. Halfway through the life this gives about 0.435, and at the end
        // it gives 0.
        float fade = (float) Math.pow(1.0f - life, 1.2);
        float progress = Mth.m_14036_(age / trail.swingTicks, 0.0f, 1.0f);
        // How far the arc has grown: with sweep_grow off the whole arc exists
        // from the start and only the fade takes it away.
        boolean grow = s.sweepGrow();
        // The trail follows the owner's current facing and position while it is a loaded Player.
        // Otherwise the snapshot taken at spawn keeps the ribbon in place.
        Entity owner = level.m_6815_(trail.ownerId);
        float yaw = trail.fallbackYaw;
        float pitch = trail.fallbackPitch;
        Vec3 origin = trail.fallbackOrigin;
        if (owner instanceof Player player) {
            yaw = Mth.m_14179_(partialTick, player.f_19859_, player.m_146908_());
            pitch = Mth.m_14179_(partialTick, player.f_19860_, player.m_146909_());
            origin = player.m_20318_(partialTick);
        }

        poseStack.m_85836_();
        // The origin is made relative to the camera position, with height added to the owner's y.
        poseStack.m_85837_(origin.f_82479_ - camera.f_82479_,
                origin.f_82480_ + s.height() - camera.f_82480_,
                origin.f_82481_ - camera.f_82481_);
        // Turn the ring to the owner's facing, tilted by tilt_degrees on top of the pitch.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch + s.tiltDegrees()));
        PoseStack.Pose pose = poseStack.m_85850_();

        int segments = s.segments();
        // Half the arc in radians: an arc_degrees of 180 gives π/2.
        float half = (float) Math.toRadians(s.arcDegrees()) * 0.5f;
        // The arc begins on the side opposite the sweep direction, so with sign +1 it starts at
        // -half.
        float start = -trail.sweepSign * half;
        // With grow on, the arc covers only the swung fraction of its full
        // extent, swept in one direction from the start angle.
        float swept = grow ? progress : 1.0f;
        // Example: arc 180, 24 segments, sign +1. The step is 7.5 degrees and the last edge lands
        // at +90 degrees. At progress 0.5 the arc stops at 0 degrees.
        float step = trail.sweepSign * 2.0f * half * swept / segments;
        for (int i = 0; i < segments; i++) {
            float from = start + step * i;
            float to = start + step * (i + 1);
            // Bias is indexed by segment, so the brightest end is always the far end of the swept
            // arc, the leading edge.
            float biasFrom = headBias(s, i, segments);
            float biasTo = headBias(s, i + 1, segments);
            bladeQuad(consumer, pose, s, from, to,
                    fade * biasFrom, fade * biasTo,
                    s.innerRadius(), s.radius(), s.bodyAlpha(),
                    s.colorInner(), s.colorOuter(), 0.0f, 1.0f);
            // The edge band sits just beyond radius. It is drawn only when both edge_width and
            // edge_alpha are positive.
            if (s.edgeWidth() > 0.0f && s.edgeAlpha() > 0.0f) {
                bladeQuad(consumer, pose, s, from, to,
                        fade * biasFrom, fade * biasTo,
                        s.radius(), s.radius() + s.edgeWidth(), s.edgeAlpha(),
                        s.edgeColor(), s.edgeColor(), 1.0f, 1.0f);
            }
        }
        poseStack.m_85849_();
    }

    /**
     * Draws one quad from the root radius to the tip radius, between angle from and angle to. Each
     * side carries its own alpha, so brightness ramps along the arc. In vertex() the product with
     * the layer alpha is clamped to 0..1.
     */
    private static void bladeQuad(VertexConsumer consumer, PoseStack.Pose pose,
                                  SoulfireTrailSettings s, float from, float to,
                                  float alphaFrom, float alphaTo,
                                  float rootRadius, float tipRadius, float alpha,
                                  int colorRoot, int colorTip, float uRoot, float uTip) {
        vertex(consumer, pose, s, from, rootRadius, alpha * alphaFrom, colorRoot, uRoot);
        vertex(consumer, pose, s, from, tipRadius, alpha * alphaFrom, colorTip, uTip);
        vertex(consumer, pose, s, to, tipRadius, alpha * alphaTo, colorTip, uTip);
        vertex(consumer, pose, s, to, rootRadius, alpha * alphaTo, colorRoot, uRoot);
    }

    /**
     * Brightness of one ring segment: 1 at the leading edge and falling toward
     * the trailing edge. Position runs 0..1 over the segment indices, so the
     * bias does not depend on how far the arc has currently swept.
     */
    private static float headBias(SoulfireTrailSettings s, int index, int segments) {
        // Position 0 gives brightness 0, so the trailing edge is fully transparent. With 24
        // segments and the default 0.7, index 12 gives 0.5^0.7 ≈ 0.62. Math.max guards a record
        // that has zero segments.
        float along = Mth.m_14036_((float) index / Math.max(1, segments), 0.0f, 1.0f);
        // An exponent of 0 would make every segment full brightness, index 0 included. So zero or
        // less falls back to a linear ramp.
        float exponent = s.leadingEdgeBias() <= 0.0f ? 1.0f : s.leadingEdgeBias();
        return (float) Math.pow(along, exponent);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, SoulfireTrailSettings s,
                               float angle, float radius, float alpha, int color, float u) {
        float x = Mth.m_14031_(angle) * radius;
        float z = Mth.m_14089_(angle) * radius;
        consumer.m_252986_(pose.m_252922_(), x, 0.0f, z)
                .m_85950_(s.red(color), s.green(color), s.blue(color), Mth.m_14036_(alpha, 0.0f, 1.0f))
                .m_7421_(u, 0.5f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(pose.m_252943_(), 0.0f, 1.0f, 0.0f)
                .m_5752_();
    }
}
