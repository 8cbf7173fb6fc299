/*
 * Plays a client-side slash effect: a textured quad that steps through frames, plus soulfire mote
 * particles, all tuned by a Settings record. Settings come either from JSON files via the Loader
 * reload listener or from server-sent text via applyJson, and each change replaces the whole
 * record in one volatile field. spawn snapshots the current settings and the player's pose into a
 * Playing entry in ACTIVE. At the end of each client tick, finished entries are removed and one
 * mote is emitted per remaining entry. Each render pass at the after-translucent stage draws every
 * entry's current frame, following the owner's live pose while it is still a player in the level.
 */
package fensator.client.trail;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;
import fensator.registry.HungryCraftParticles;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SoulfireSlashSprites {

    /**
     * Shared with SoulfireSlashAnimSync, which builds its server file path from it, and with
     * Loader, which scans this folder.
     */
    public static final String DIRECTORY = "soulfire_slash_anim";

    private static final String FILE_NAME = "anim.json";

    /**
     * Times are in ticks and angles in degrees. earlyHold is the fraction of the frame run given
     * to the first half of the frames. The Second rotation and bank values apply to second (combo)
     * swings, the others to first swings.
     */
    public record Settings(
            boolean enabled,
            int frames,
            float frameTicks,
            int holdTicks,
            float length,
            float width,
            float offsetForward,
            float offsetSide,
            float height,
            float tiltDegrees,
            float alpha,
            boolean mirrorOnCombo,
            boolean doubleSided,
            float rotationDegrees,
            float bankDegrees,
            float rotationSecond,
            float bankSecond,
            float earlyHold
    ) {
        /**
         * Used for blank synced text, for missing or wrongly typed keys, and when the loader finds
         * no object file.
         */
        public static final Settings DEFAULT =
                new Settings(true, 4, 3.0F, 3, 3.2F, 3.2F, 1.1F, 0.0F, 1.15F, -6.0F, 1.0F, true, true, 0.0F, 0.0F, 0.0F, 0.0F, 0.65F);
    }

    /**
     * Always replaced as a whole record, so a reader that copies it to a local sees one consistent
     * set of values.
     */
    private static volatile Settings settings = Settings.DEFAULT;

    public static Settings settings() {
        return settings;
    }

    public static boolean enabled() {
        return settings.enabled();
    }

    /**
     * Passing null restores the defaults instead of storing null.
     */
    public static void override(Settings replacements) {
        settings = replacements == null ? Settings.DEFAULT : replacements;
    }

    /**
     * Null or blank text resets to the defaults. Valid JSON that is not an object, or text that
     * fails to parse, leaves the current settings as they were. Each number is clamped before the
     * int cast, so "frames": 40 becomes 16 and "frames": 2.7 becomes 2.
     */
    public static void applyJson(String text) {
        if (text == null || text.isBlank()) {
            settings = Settings.DEFAULT;
            return;
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonObject()) {
                return;
            }
            JsonObject json = element.getAsJsonObject();
            Settings d = Settings.DEFAULT;
            settings = new Settings(
                    bool(json, "enabled", d.enabled),
                    (int) Mth.m_14008_(number(json, "frames", d.frames), 1.0, 16.0),
                    (float) Mth.m_14008_(number(json, "frame_ticks", d.frameTicks), 0.5, 20.0),
                    (int) Mth.m_14008_(number(json, "hold_ticks", d.holdTicks), 0.0, 40.0),
                    (float) Mth.m_14008_(number(json, "length", d.length), 0.3, 12.0),
                    (float) Mth.m_14008_(number(json, "width", d.width), 0.3, 12.0),
                    (float) Mth.m_14008_(number(json, "offset_forward", d.offsetForward), -4.0, 6.0),
                    (float) Mth.m_14008_(number(json, "offset_side", d.offsetSide), -4.0, 4.0),
                    (float) Mth.m_14008_(number(json, "height", d.height), -1.0, 3.0),
                    (float) Mth.m_14008_(number(json, "tilt_degrees", d.tiltDegrees), -60.0, 60.0),
                    (float) Mth.m_14008_(number(json, "alpha", d.alpha), 0.0, 1.0),
                    bool(json, "mirror_on_combo", d.mirrorOnCombo),
                    bool(json, "double_sided", d.doubleSided),
                    (float) Mth.m_14008_(number(json, "rotation_degrees", d.rotationDegrees), -180.0, 180.0),
                    (float) Mth.m_14008_(number(json, "bank_degrees", d.bankDegrees), -90.0, 90.0),
                    (float) Mth.m_14008_(number(json, "rotation_degrees_2", d.rotationSecond), -180.0, 180.0),
                    (float) Mth.m_14008_(number(json, "bank_degrees_2", d.bankSecond), -90.0, 90.0),
                    (float) Mth.m_14008_(number(json, "early_hold", d.earlyHold), 0.1, 0.9));
            FensaTor.LOGGER.info("[SlashAnim] synced from the server {}", settings);
        } catch (RuntimeException broken) {
            FensaTor.LOGGER.warn("[SlashAnim] the synced json could not be read, keeping the last numbers", broken);
        }
    }

    /**
     * Only a JSON number counts; a quoted "3", a boolean, an array or a JSON null all give the
     * fallback.
     */
    private static double number(JsonObject json, String key, double fallback) {
        JsonElement element = json.get(key);
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            return element.getAsDouble();
        }
        return fallback;
    }

    private static boolean bool(JsonObject json, String key, boolean fallback) {
        JsonElement element = json.get(key);
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        return fallback;
    }

    /**
     * One running slash. It keeps its own Settings and frame length, so a reload while it plays
     * does not change it.
     */
    private static final class Playing {
        private final int ownerId;

        private final Vec3 fallbackOrigin;

        private final float fallbackYaw;

        private final float fallbackPitch;

        private final float sweepSign;

        private final boolean second;

        private final boolean offHand;

        private final float frameTicks;

        private final long bornTick;

        private final Settings settings;

        private Playing(int ownerId, Vec3 fallbackOrigin, float fallbackYaw, float fallbackPitch,
                        float sweepSign, boolean second, boolean offHand, float frameTicks, long bornTick,
                        Settings settings) {
            this.ownerId = ownerId;
            this.fallbackOrigin = fallbackOrigin;
            this.fallbackYaw = fallbackYaw;
            this.fallbackPitch = fallbackPitch;
            this.sweepSign = sweepSign;
            this.second = second;
            this.offHand = offHand;
            this.frameTicks = frameTicks;
            this.bornTick = bornTick;
            this.settings = settings;
        }

        private float age(float now) {
            // Callers pass the time already measured from bornTick, so long game times keep their precision.
            return now;
        }

        // The first half of the frames shares the earlyHold fraction of the run, the rest shares the remainder.
        private int frame(float now) {
            Settings s = this.settings;
            int frames = Math.max(1, s.frames());
            // The 0.25 floor keeps the total above zero even for a tiny frame length.
            float total = frames * Math.max(0.25F, this.frameTicks);
            // Capping just below 1 keeps the last frame chosen during the hold time instead of
            // running past the end; a negative age gives frame 0.
            float at = Mth.m_14036_(this.age(now) / total, 0.0F, 0.999F);
            int half = frames / 2;
            float early = s.earlyHold();
            float accumulated = 0.0F;
            // With the defaults, 4 frames at 3 ticks make 12 ticks, and the shares are 0.325,
            // 0.325, 0.175, 0.175. Age 5 gives at 0.417, which is frame 1; age 9 gives at 0.75,
            // which is frame 2.
            for (int index = 0; index < frames; index++) {
                float share = index < half
                        ? early / Math.max(1, half)
                        : (1.0F - early) / Math.max(1, frames - half);
                if (at < accumulated + share) {
                    return index;
                }
                accumulated += share;
            }
            // Reached when the shares never pass at; with one frame, half is 0 and the only share
            // is 1 minus earlyHold, so a late age lands here and still returns frame 0.
            return frames - 1;
        }

        private boolean finished(float now) {
            // Lifetime is the frame run plus holdTicks; with the defaults that is 4 × 3 + 3 = 15
            // ticks.
            float total = Math.max(1, this.settings.frames()) * Math.max(0.25F, this.frameTicks)
                    + this.settings.holdTicks();
            return this.age(now) >= total;
        }
    }

    private static final List<Playing> ACTIVE = new ArrayList<>();

    private SoulfireSlashSprites() {
    }

    public static void spawn(LocalPlayer player, float sweepSign, int swingTicks, boolean offHand) {
        Settings s = settings;
        if (!s.enabled()) {
            return;
        }
        // A positive swing length spreads the frames across the swing, so 6 ticks over 4 frames
        // gives 1.5 ticks each; otherwise the configured frame length is used.
        float frameTicks = swingTicks > 0 ? (float) swingTicks / Math.max(1, s.frames())
                : s.frameTicks();
        // A negative sweepSign marks the entry as a second swing. The birth time is the level's
        // game time, which later elapsed-time checks subtract from.
        ACTIVE.add(new Playing(
                player.m_19879_(),
                player.m_20182_(),
                player.m_146908_(),
                player.m_146909_(),
                sweepSign,
                sweepSign < 0.0F,
                offHand,
                frameTicks,
                player.m_9236_().m_46467_(),
                s));
    }

    public static int playing() {
        return ACTIVE.size();
    }

    public static void clear() {
        ACTIVE.clear();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Only the END phase is handled, so each entry ages once per tick. With no level loaded,
        // entries stay in the list untouched.
        if (event.phase != TickEvent.Phase.END || level == null) {
            return;
        }
        long now = level.m_46467_();
        // Going through the iterator allows removal during the loop without a
        // concurrent-modification failure.
        Iterator<Playing> playing = ACTIVE.iterator();
        while (playing.hasNext()) {
            Playing animation = playing.next();
            // Elapsed time is subtracted as a long before it becomes a float, so large game times
            // keep whole-tick precision.
            if (animation.finished(now - animation.bornTick)) {
                playing.remove();
                continue;
            }
            emitMotes(animation, level);
        }
    }

    private static void emitMotes(Playing animation, ClientLevel level) {
        Settings s = animation.settings;
        Entity owner = level.m_6815_(animation.ownerId);
        // The owner's current position is used while the id still resolves to a player; otherwise
        // the position captured at spawn is used.
        Vec3 origin = owner instanceof Player player
                ? player.m_20318_(1.0F) : animation.fallbackOrigin;
        float yaw = owner instanceof Player player ? player.m_146908_() : animation.fallbackYaw;

        float rad = (float) Math.toRadians(yaw);
        // Both offsets are centred random spreads: lateral covers the width, and forward covers
        // the length around offsetForward.
        float lateral = (level.f_46441_.m_188501_() - 0.5F) * s.width();
        float forward = s.offsetForward() + (level.f_46441_.m_188501_() - 0.5F) * s.length();

        // Rotates the local (lateral, forward) offset by yaw. At yaw 0 this gives x = origin +
        // lateral and z = origin + forward. At yaw 90 it gives x = origin − forward and z = origin
        // + lateral.
        double x = origin.f_82479_ + Math.cos(rad) * lateral - Math.sin(rad) * forward;
        double z = origin.f_82481_ + Math.sin(rad) * lateral + Math.cos(rad) * forward;
        // Motes sit at the slash height with up to 0.15 blocks of vertical jitter either way.
        double y = origin.f_82480_ + s.height() + (level.f_46441_.m_188500_() - 0.5) * 0.3;

        level.m_7106_(
                (ParticleOptions) HungryCraftParticles.SOULFIRE_MOTE.get(),
                x, y, z, 0.0, 0.04, 0.0);
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Drawing happens once per frame at this stage only, and is skipped when nothing is
        // playing.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || ACTIVE.isEmpty() || level == null) {
            return;
        }
        Vec3 camera = event.getCamera().m_90583_();
        long now = level.m_46467_();
        for (Playing animation : ACTIVE) {
            // The partial tick is added to the whole-tick age, so frames can change between ticks.
            draw(animation, event.getPoseStack(), camera, level,
                    (now - animation.bornTick) + event.getPartialTick(), event.getPartialTick());
        }
    }

    private static void draw(Playing animation, PoseStack poseStack, Vec3 camera, ClientLevel level,
            float now, float partialTick) {
        Settings s = animation.settings;
        int frame = animation.frame(now);

        Entity owner = level.m_6815_(animation.ownerId);
        Vec3 origin = animation.fallbackOrigin;
        float yaw = animation.fallbackYaw;
        float pitch = animation.fallbackPitch;
        // For a live owner, position, yaw and pitch are blended toward the current values by
        // partialTick; otherwise the spawn pose is used unchanged.
        if (owner instanceof Player player) {
            origin = player.m_20318_(partialTick);
            yaw = Mth.m_14179_(partialTick, player.f_19859_, player.m_146908_());
            pitch = Mth.m_14179_(partialTick, player.f_19860_, player.m_146909_());
        }

        // Each frame index selects its own texture, from soulfire_slash_f0.png up to one less than
        // the frame count.
        ResourceLocation texture = new ResourceLocation(
                "spiderqueen_hungrycraft", "textures/entity/soulfire_slash_f" + frame + ".png");
        // doubleSided selects a different render type for the same texture.
        RenderType type = s.doubleSided() ? RenderType.m_234338_(texture) : RenderType.m_110458_(texture);
        MultiBufferSource.BufferSource buffer = Minecraft.m_91087_().m_91269_().m_110104_();
        VertexConsumer consumer = buffer.m_6299_(type);

        // Pushed here and popped after the quad, so these transforms do not leak into later
        // drawing.
        poseStack.m_85836_();
        // The pose stack works relative to the camera, so the camera position is subtracted, and
        // the slash is raised by the configured height.
        poseStack.m_85837_(origin.f_82479_ - camera.f_82479_,
                origin.f_82480_ + s.height() - camera.f_82480_,
                origin.f_82481_ - camera.f_82481_);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        // tiltDegrees is added on top of the owner's pitch.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch + s.tiltDegrees()));

        float lateral = 0.5F;

        // Side is +1 for a main-hand first swing or an off-hand second swing, and -1 otherwise. A
        // second swing counts as a first swing when mirrorOnCombo is off. A
        // -1 mirrors the quad through the width scale below.
        float side = (animation.second && s.mirrorOnCombo()) == animation.offHand ? 1.0F : -1.0F;

        float near = -0.5F;

        float far = 0.5F;

        boolean second = animation.second;

        // Second swings use the second bank and spin angles, and both are negated for the off hand
        // so that side mirrors.
        float bank = second ? s.bankSecond() : s.bankDegrees();

        bank *= animation.offHand ? -1.0F : 1.0F;

        float spin = second ? s.rotationSecond() : s.rotationDegrees();

        spin *= animation.offHand ? -1.0F : 1.0F;

        // Bank is applied before the side and forward offset, so the offset moves along the banked
        // axes. Spin comes after the offset, so it turns the quad about its own shifted centre.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(bank));

        poseStack.m_252880_(s.offsetSide() * side, 0.0F, s.offsetForward());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));

        // Scales the unit quad to width by length; a side of −1 makes the width negative, which
        // mirrors the quad.
        poseStack.m_85841_(s.width() * side, 1.0F, s.length());

        PoseStack.Pose pose = poseStack.m_85850_();

        // The half-width of 0.5 and the near and far values of ±0.5 form a unit square centred on
        // the pose origin, which the scale above stretches.
        quad(consumer, pose, s.alpha(), lateral, near, far);
        poseStack.m_85849_();
        // Ends this render type's batch right away, so each animation is flushed as soon as it is
        // drawn.
        buffer.m_109912_(type);
    }

    /**
     * The four corners go around the square in order. u runs 0 to 1 across the width and v runs 0
     * to 1 from near to far, so the whole texture is used.
     */
    private static void quad(VertexConsumer consumer, PoseStack.Pose pose, float alpha,
                             float half, float near, float far) {

        corner(consumer, pose, -half, near, 0.0F, 0.0F, alpha);
        corner(consumer, pose, +half, near, 1.0F, 0.0F, alpha);
        corner(consumer, pose, +half, far, 1.0F, 1.0F, alpha);
        corner(consumer, pose, -half, far, 0.0F, 1.0F, alpha);
    }

    private static void corner(VertexConsumer consumer, PoseStack.Pose pose, float x, float z,
                               float u, float v, float alpha) {

        // Each vertex lies in the quad's flat plane with a white tint, an alpha clamped again to
        // 0..1, and a normal pointing straight up in the posed space.
        consumer.m_252986_(pose.m_252922_(), x, 0.0F, z)
                .m_85950_(1.0F, 1.0F, 1.0F, Mth.m_14036_(alpha, 0.0F, 1.0F))
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /**
     * Reads every JSON file under DIRECTORY. It is registered both as a client resource reload
     * listener and as a server data reload listener.
     */
    public static final class Loader extends SimpleJsonResourceReloadListener {

        private static final Gson GSON = new Gson();

        public Loader() {
            super(GSON, DIRECTORY);
        }

        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources,
                             ProfilerFiller profiler) {
            // Files that are not objects are skipped; when several files are objects, the one the
            // map yields last is used.
            JsonElement chosen = null;
            for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
                if (entry.getValue().isJsonObject()) {
                    chosen = entry.getValue();
                }
            }

            // Unlike applyJson, finding no usable file resets to the defaults instead of keeping
            // the current values.
            if (chosen == null) {
                settings = Settings.DEFAULT;
                return;
            }

            JsonObject json = chosen.getAsJsonObject();
            Settings d = Settings.DEFAULT;
            // The same keys, fallbacks and clamp ranges as applyJson.
            settings = new Settings(
                    bool(json, "enabled", d.enabled),

                    (int) Mth.m_14008_(number(json, "frames", d.frames), 1.0, 16.0),

                    (float) Mth.m_14008_(number(json, "frame_ticks", d.frameTicks), 0.5, 20.0),

                    (int) Mth.m_14008_(number(json, "hold_ticks", d.holdTicks), 0.0, 40.0),

                    (float) Mth.m_14008_(number(json, "length", d.length), 0.3, 12.0),

                    (float) Mth.m_14008_(number(json, "width", d.width), 0.3, 12.0),

                    (float) Mth.m_14008_(number(json, "offset_forward", d.offsetForward), -4.0, 6.0),

                    (float) Mth.m_14008_(number(json, "offset_side", d.offsetSide), -4.0, 4.0),

                    (float) Mth.m_14008_(number(json, "height", d.height), -1.0, 3.0),

                    (float) Mth.m_14008_(number(json, "tilt_degrees", d.tiltDegrees), -60.0, 60.0),

                    (float) Mth.m_14008_(number(json, "alpha", d.alpha), 0.0, 1.0),

                    bool(json, "mirror_on_combo", d.mirrorOnCombo),

                    bool(json, "double_sided", d.doubleSided),

                    (float) Mth.m_14008_(number(json, "rotation_degrees", d.rotationDegrees), -180.0, 180.0),
                    (float) Mth.m_14008_(number(json, "bank_degrees", d.bankDegrees), -90.0, 90.0),
                    (float) Mth.m_14008_(number(json, "rotation_degrees_2", d.rotationSecond), -180.0, 180.0),
                    (float) Mth.m_14008_(number(json, "bank_degrees_2", d.bankSecond), -90.0, 90.0),
                    (float) Mth.m_14008_(number(json, "early_hold", d.earlyHold), 0.1, 0.9));
            FensaTor.LOGGER.info("[SlashAnim] {}", settings);
        }

        private static double number(JsonObject json, String key, double fallback) {
            JsonElement element = json.get(key);
            if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
                return element.getAsDouble();
            }
            return fallback;
        }

        private static boolean bool(JsonObject json, String key, boolean fallback) {
            JsonElement element = json.get(key);
            if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) {
                return element.getAsBoolean();
            }
            return fallback;
        }

        /**
         * The reload hook passes the parsed files straight to apply.
         */
        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                               ProfilerFiller filler) {
            apply(files, manager, filler);
        }

        @Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
        public static final class ClientEvents {

            @SubscribeEvent
            public static void onRegisterClientReloadListeners(RegisterClientReloadListenersEvent event) {

                // Hooks the loader into client resource reloads.
                event.registerReloadListener(new Loader());
            }
        }

        @Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
        public static final class ForgeEvents {

            @SubscribeEvent
            public static void onAddReloadListener(AddReloadListenerEvent event) {

                // Hooks the loader into server data reloads.
                event.addListener(new Loader());
            }
        }
    }
}
