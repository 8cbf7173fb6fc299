/*
 * Renders an entity model whose bone tree, geometry and keyframe animations are read once from a
 * JSON asset through the game's resource manager. m_6973_ must run before each full render: it
 * picks the animation for the entity's state, fixes the playback time and rebuilds the per-bone
 * track map that sample reads. renderNode then walks the bone tree depth-first, combining rest
 * pose, sampled keyframes, procedural leg swing and arm pitch, and emits triangles. On the way it
 * records the muzzle socket transform that renderMuzzleFlash later draws at, while per-entity pose
 * history lets each bone ease from the last state's values into the new ones.
 */
package fensator.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

import fensator.knight.HeadlessKnightEntity;
import fensator.knight.KnightRig;

public final class HeadlessKnightModel extends EntityModel<HeadlessKnightEntity> {
    private final JsonObject asset;
    /**
     * Animator objects of the current animation keyed by bone name; rebuilt by m_6973_ and cleared
     * by renderDetachedHead, and sample returns fallbacks for any bone missing here.
     */
    private final Map<String, JsonObject> tracks = new HashMap<>();
    /**
     * Playback time in seconds, looped for state 0 and capped at the animation length for every
     * other state.
     */
    private float seconds;
    private float walk;
    private float swing;
    private float pitch;
    private boolean head;
    private boolean raisedAim;
    /**
     * Copies of the muzzle socket's matrices from the last render; null after m_6973_ until the
     * socket node is drawn again.
     */
    private Matrix4f muzzlePose;
    private Matrix3f muzzleNormal;
    private int currentState;
    // Per-entity pose history, used to blend each bone from the previous animation state into the new one.
    private final Map<HeadlessKnightEntity, PoseHistory> histories = new WeakHashMap<>();
    /**
     * History of the entity passed to the latest m_6973_; sample reads and writes it, so a full
     * render must follow that call.
     */
    private PoseHistory history;
    /**
     * Blend weight from the previous state's values (0) to the new ones (1).
     */
    private float transition;
    private JsonObject detachedHead;

    /**
     * previous holds bone values as they were at the last state change and current the latest
     * ones, both keyed as bone:channel; state starts at -1 so a first call with any non-negative
     * state counts as a change.
     */
    private static final class PoseHistory {
        int state = -1;
        float changedAt;
        Map<String, float[]> previous = new HashMap<>();
        Map<String, float[]> current = new HashMap<>();
    }

    public HeadlessKnightModel() {
        try (BufferedReader reader = Minecraft.m_91087_().m_91098_().m_215597_(
                new ResourceLocation("spiderqueen_hungrycraft", "models/entity/headless_knight.runtime.json"))) {
            this.asset = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            // Without the asset the model cannot be built, so the read failure is rethrown
            // unchecked.
            throw new IllegalStateException("Missing headless knight rig", exception);
        }
    }

    @Override
    public void m_6973_(HeadlessKnightEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        this.walk = limbSwing;
        this.swing = limbSwingAmount;
        this.pitch = headPitch;
        this.head = entity.headVisibleForAnimation();
        int nextState = entity.animationState();
        this.seconds = entity.animationSeconds(ageInTicks - entity.f_19797_);
        currentState = nextState;
        muzzlePose = null;
        raisedAim = nextState == 1 && entity.aimingFromRaised();
        // WeakHashMap keys let the history of an entity no longer referenced elsewhere be dropped.
        history = histories.computeIfAbsent(entity, ignored -> new PoseHistory());
        // The last sampled values become the blend source and the clock restarts at this tick;
        // current is copied rather than cleared, so keys from older states stay in it.
        if (history.state != nextState) {
            history.previous = new HashMap<>(history.current);
            history.changedAt = ageInTicks;
            history.state = nextState;
        }
        // States 2 and 5 snap straight to the new animation; others blend over three ticks, e.g.
        // 1.5 ticks after the change the weight is 0.5.
        transition = nextState == 2 || nextState == 5
                ? 1f : Mth.m_14036_((ageInTicks - history.changedAt) / 3f, 0f, 1f);
        String animationName = KnightRig.animationName(nextState);
        // Throws if the asset has no animation with this state's name.
        JsonObject animation = asset.getAsJsonArray("animations").asList().stream()
                .map(JsonElement::getAsJsonObject)
                .filter(value -> value.get("name").getAsString().equals(animationName))
                .findFirst().orElseThrow();
        float length = animation.get("length").getAsFloat();
        // State 0 loops: with length 2 and seconds 5.5, playback is at 1.5; other states hold
        // their last frame.
        seconds = nextState == 0 ? seconds % length : Math.min(seconds, length);
        tracks.clear();
        animation.getAsJsonObject("animators").entrySet().forEach(entry -> {
            JsonObject value = entry.getValue().getAsJsonObject();
            // Animators without a name are left out, so their bones fall back to defaults.
            if (value.has("name")) {
                tracks.put(value.get("name").getAsString(), value);
            }
        });
    }

    private float[] vector(JsonArray array) {
        return new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }

    /**
     * Depth-first search for the first node named carried_head; null if none.
     */
    private JsonObject findHead(JsonObject node) {
        if (node.get("name").getAsString().equals("carried_head")) {
            return node;
        }
        for (JsonElement child : node.getAsJsonArray("children")) {
            JsonObject found = findHead(child.getAsJsonObject());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Renders the carried head on its own, positioned at the origin and without animation. */
    public void renderDetachedHead(PoseStack pose, VertexConsumer vertices, int light) {
        // The head subtree is copied once and its position zeroed so it is drawn at the origin
        // rather than at its place on the body.
        if (detachedHead == null) {
            detachedHead = findHead(asset.getAsJsonArray("roots").get(0).getAsJsonObject()).deepCopy();
            JsonArray zero = new JsonArray();
            zero.add(0);
            zero.add(0);
            zero.add(0);
            detachedHead.add("position", zero);
        }
        // With no tracks, sample returns fallbacks before touching history, and zeroed walk, swing
        // and pitch cancel the procedural leg and arm terms; these fields stay changed until the
        // next m_6973_.
        tracks.clear();
        head = true;
        walk = swing = pitch = 0f;
        pose.m_85836_();
        pose.m_252880_(0f, 0.0625f, 0f);
        renderNode(detachedHead, pose, vertices, light, OverlayTexture.f_118083_,
                1f, 1f, 1f, 1f);
        pose.m_85849_();
    }

    /**
     * Only the first data point of a keyframe is read.
     */
    private float[] values(JsonObject keyframe) {
        JsonObject point = keyframe.getAsJsonArray("data_points").get(0).getAsJsonObject();
        return new float[]{point.get("x").getAsFloat(), point.get("y").getAsFloat(), point.get("z").getAsFloat()};
    }

    /**
     * Returns x, y, z for one channel of a bone at the current time, or fallback on all three when
     * the bone has no keyframes for that channel.
     */
    private float[] sample(String bone, String channel, float fallback) {
        JsonObject track = tracks.get(bone);
        float[] result = {fallback, fallback, fallback};
        if (track == null || !track.has("keyframes")) {
            return result;
        }
        List<JsonObject> keys = new ArrayList<>();
        for (JsonElement element : track.getAsJsonArray("keyframes")) {
            JsonObject keyframe = element.getAsJsonObject();
            if (keyframe.get("channel").getAsString().equals(channel)) {
                keys.add(keyframe);
            }
        }
        if (keys.isEmpty()) {
            return result;
        }
        // before becomes the last key at or before seconds and after the first key past it; ahead
        // of the first key both are the first key, and past the last key both are the last, so
        // alpha is 0.
        keys.sort(Comparator.comparingDouble(keyframe -> keyframe.get("time").getAsDouble()));
        JsonObject before = keys.get(0);
        JsonObject after = before;
        for (JsonObject keyframe : keys) {
            if (keyframe.get("time").getAsFloat() <= seconds) {
                before = keyframe;
            }
            if (keyframe.get("time").getAsFloat() > seconds) {
                after = keyframe;
                break;
            }
            after = before;
        }
        float[] from = values(before);
        float[] to = values(after);
        float beginTime = before.get("time").getAsFloat();
        float endTime = after.get("time").getAsFloat();
        // Linear blend, e.g. keys at 0s (0) and 1s (90) give 22.5 at 0.25s; step keys hold the
        // earlier value.
        float alpha = endTime <= beginTime || before.get("interpolation").getAsString().equals("step") ? 0f
                : Mth.m_14036_((seconds - beginTime) / (endTime - beginTime), 0f, 1f);
        for (int i = 0; i < 3; i++) {
            result[i] = Mth.m_14179_(alpha, from[i], to[i]);
        }
        // Aiming from a raised pose pins the arm at 90 degrees; this comes before the state blend,
        // so the change still eases in.
        if (raisedAim && bone.equals("right_arm") && channel.equals("rotation")) {
            result = new float[]{90f, 0f, 0f};
        }
        // Scale is neither blended nor stored, so a bone hidden by scale appears and disappears at
        // once.
        if (!channel.equals("scale")) {
            String key = bone + ":" + channel;
            float[] prior = history.previous.get(key);
            if (prior != null) {
                for (int i = 0; i < 3; i++) {
                    result[i] = Mth.m_14179_(transition, prior[i], result[i]);
                }
            }
            history.current.put(key, result.clone());
        }
        return result;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vertices, int light, int overlay, float red,
            float green, float blue, float alpha) {
        pose.m_85836_();
        // The 1.5 offset and the -1, -1, 1 scale are applied once around all roots, so every
        // bone's transform sits inside them.
        pose.m_85837_(0.0, 1.5, 0.0);
        pose.m_85841_(-1f, -1f, 1f);
        for (JsonElement element : asset.getAsJsonArray("roots")) {
            renderNode(element.getAsJsonObject(), pose, vertices, light, overlay, red, green, blue, alpha);
        }
        pose.m_85849_();
    }

    /**
     * Draws one bone and then its children inside the same pushed pose, so each child inherits its
     * parent's transform.
     */
    private void renderNode(JsonObject node, PoseStack pose, VertexConsumer vertices, int light, int overlay,
            float red, float green, float blue, float alpha) {
        String name = node.get("name").getAsString();
        if (name.equals("carried_head") && !head) {
            return;
        }
        float[] scale = sample(name, "scale", 1f);
        // A scale below 0.001 on any axis hides the bone and its whole subtree, including the
        // muzzle socket.
        if (scale[0] < 0.001f || scale[1] < 0.001f || scale[2] < 0.001f) {
            return;
        }
        float[] pos = vector(node.getAsJsonArray("position"));
        // Rest rotation is used as radians, while animated rotation is in degrees and converted
        // below.
        float[] rot = vector(node.getAsJsonArray("rotation"));
        float[] move = sample(name, "position", 0f);
        float[] anim = sample(name, "rotation", 0f);
        if (name.equals("right_leg")) {
            // The π phase offset on the left leg makes the legs swing opposite each other, scaled
            // by limb swing amount.
            rot[0] += Mth.m_14089_(walk * 0.6662f) * 1.4f * swing;
        }
        if (name.equals("left_leg")) {
            rot[0] += Mth.m_14089_(walk * 0.6662f + (float) Math.PI) * 1.4f * swing;
        }
        // Runs only when the animation drives the right arm but not the carried head; e.g. an arm
        // at 45 degrees with head pitch 20 loses 10 degrees, and in state 5 this ramps in between
        // 0.8 and 1.1 seconds.
        if (name.equals("right_arm") && tracks.containsKey("right_arm") && !tracks.containsKey("carried_head")) {
            // Head pitch is applied to the arm in proportion to how far the arm is raised.
            anim[0] -= pitch * Mth.m_14036_(anim[0] / 90f, 0f, 1f)
                    * (currentState == 5 ? Mth.m_14036_((seconds - 0.8f) / 0.3f, 0f, 1f) : 1f);
        }
        pose.m_85836_();
        // Positions are in pixels, sixteen to a block.
        pose.m_252880_((pos[0] + move[0]) / 16f, (pos[1] + move[1]) / 16f, (pos[2] + move[2]) / 16f);
        pose.m_252781_(new Quaternionf().rotationZYX(rot[2] + anim[2] * 0.017453292f,
                rot[1] + anim[1] * 0.017453292f, rot[0] + anim[0] * 0.017453292f));
        pose.m_85841_(scale[0], scale[1], scale[2]);
        if (name.equals("muzzle_socket")) {
            // Copied so later pose changes do not alter the stored socket transform.
            muzzlePose = new Matrix4f(pose.m_85850_().m_252922_());
            muzzleNormal = new Matrix3f(pose.m_85850_().m_252943_());
        }

        for (JsonElement geometryElement : node.getAsJsonArray("geometry")) {
            JsonObject geometry = geometryElement.getAsJsonObject();
            for (JsonElement triangleElement : geometry.getAsJsonArray("triangles")) {
                JsonArray triangle = triangleElement.getAsJsonArray();
                // Each triangle is sent as four vertices with the third repeated; vertex arrays
                // hold position in pixels at 0-2, normal at 3-5 and UV at 6-7.
                for (int i = 0; i < 4; i++) {
                    JsonArray vertex = triangle.get(Math.min(i, 2)).getAsJsonArray();
                    vertices.m_252986_(pose.m_85850_().m_252922_(), vertex.get(0).getAsFloat() / 16f,
                                    vertex.get(1).getAsFloat() / 16f, vertex.get(2).getAsFloat() / 16f)
                            .m_85950_(red, green, blue, alpha).m_7421_(vertex.get(6).getAsFloat(), vertex.get(7).getAsFloat())
                            .m_86008_(overlay).m_85969_(light)
                            .m_252939_(pose.m_85850_().m_252943_(), vertex.get(3).getAsFloat(), vertex.get(4).getAsFloat(),
                                    vertex.get(5).getAsFloat()).m_5752_();
                }
            }
        }
        for (JsonElement child : node.getAsJsonArray("children")) {
            renderNode(child.getAsJsonObject(), pose, vertices, light, overlay, red, green, blue, alpha);
        }
        pose.m_85849_();
    }

    /** Draws two crossed full-bright quads at the muzzle socket. */
    public void renderMuzzleFlash(VertexConsumer vertices, float alpha, float size) {
        // Nothing is drawn until a render since the last m_6973_ has reached the muzzle socket.
        if (muzzlePose == null) {
            return;
        }
        float width = 0.23f * size;
        float length = 0.8f * size;
        // Plane 0 spreads along X and plane 1 along Z, both running from the socket back along -Y;
        // size 1 gives a quad 0.46 wide and 0.8 long.
        for (int plane = 0; plane < 2; plane++) {
            for (int i = 0; i < 4; i++) {
                // Corners go front-negative, rear-negative, rear-positive, front-positive, with u
                // 1 at the rear and v 1 on the positive side.
                boolean rear = i == 1 || i == 2;
                float side = i < 2 ? -width : width;
                vertices.m_252986_(muzzlePose, plane == 0 ? side : 0f, rear ? -length : 0f,
                                plane == 1 ? side : 0f)
                        .m_85950_(1f, 1f, 1f, alpha).m_7421_(rear ? 1f : 0f, i >= 2 ? 1f : 0f)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                        .m_252939_(muzzleNormal, 0f, 0f, 1f).m_5752_();
            }
        }
    }
}
