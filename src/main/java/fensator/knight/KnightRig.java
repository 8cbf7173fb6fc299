/*
 * Reads the knight's model rig and animations from a bundled JSON file once, at class load, and
 * uses it to map animation state numbers to clip names and to locate sockets on the animated
 * skeleton. A socket is found by walking the bone tree from the first root, building each bone's
 * transform from its pivot, its base rotation and keyframes sampled at a fixed time, then
 * converting the result from model units to world space around the knight's position and body yaw.
 */
package fensator.knight;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class KnightRig {
    /**
     * Loaded in the static initializer, so a missing or unreadable file makes the class fail to
     * initialise instead of returning partial data.
     */
    private static final JsonObject DATA = load();
    public static String animationName(int state) {
        return switch (state) {
            case 1 -> "02_attack_aim";
            case 2 -> "03_attack_fire";
            case 3 -> "04_attack_reload";
            case 4 -> "05_staircase_program";
            case 5 -> "06_reload_gun_spin";
            // State 0, and any number outside 1 to 5, plays the idle clip.
            default -> "01_idle";
        };
    }
    public static int reloadRevealTicks() { return 11; }
    public static int reloadSpinTicks() {
        JsonObject animation = DATA.getAsJsonArray("animations").asList().stream()
                .map(JsonElement::getAsJsonObject)
                .filter(entry -> entry.get("name").getAsString().equals(animationName(5)))
                .findFirst().orElseThrow();
        // Converts the clip length in seconds to ticks at 20 per second, rounding up; a length of
        // 1.26 s gives ceil(25.2) = 26 ticks, and a missing clip throws.
        return (int) Math.ceil(animation.get("length").getAsDouble() * 20.0);
    }
    private static JsonObject load() {
        try (var stream = KnightRig.class.getResourceAsStream("/assets/spiderqueen_hungrycraft/models/entity/headless_knight.runtime.json")) {
            if (stream == null) throw new IOException("missing rig");
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) { throw new IllegalStateException(exception); }
    }
    /**
     * Returns zeros when the bone has no animator or no keys on the channel, so that bone keeps
     * its rest pose.
     */
    private static float[] sample(JsonObject animator, String channel, float seconds) {
        float[] result = {0, 0, 0};
        if (animator == null) return result;
        List<JsonObject> keys = new ArrayList<>();
        for (JsonElement element : animator.getAsJsonArray("keyframes")) {
            JsonObject key = element.getAsJsonObject();
            if (key.get("channel").getAsString().equals(channel)) keys.add(key);
        }
        if (keys.isEmpty()) return result;
        keys.sort(Comparator.comparingDouble(key -> key.get("time").getAsDouble()));
        JsonObject first = keys.get(0), second = first;
        // Finds the last key at or before seconds and the first key after it; before the first
        // key, both are key 0, and past the last key, both are the last key, so in either case t
        // below is 0 and the value is held.
        for (JsonObject key : keys) {
            if (key.get("time").getAsFloat() <= seconds) first = key;
            if (key.get("time").getAsFloat() > seconds) { second = key; break; }
            second = first;
        }
        float start = first.get("time").getAsFloat(), end = second.get("time").getAsFloat();
        // A step key holds its own value until the next key; otherwise the value is blended
        // linearly, so halfway between keys at 0.0 and 0.2 s, t is 0.5.
        float t = end <= start || first.get("interpolation").getAsString().equals("step") ? 0 : Mth.m_14036_((seconds - start) / (end - start), 0.0F, 1.0F);
        // Only the first data point of each key is used.
        JsonObject pointA = first.getAsJsonArray("data_points").get(0).getAsJsonObject(), pointB = second.getAsJsonArray("data_points").get(0).getAsJsonObject();
        String[] names = {"x", "y", "z"};
        for (int index = 0; index < 3; index++) result[index] = Mth.m_14179_(t, pointA.get(names[index]).getAsFloat(), pointB.get(names[index]).getAsFloat());
        return result;
    }
    private static Vector3f find(JsonObject bone, Matrix4f parent, Map<String, JsonObject> animators, float seconds, float aimPitch, String desired) {
        String name = bone.get("name").getAsString();
        var pivot = bone.getAsJsonArray("position"); var rotation = bone.getAsJsonArray("rotation");
        float[] offset = sample(animators.get(name), "position", seconds); float[] anim = sample(animators.get(name), "rotation", seconds);
        // The right arm's X rotation is reduced by the aim pitch passed in, so the muzzle follows
        // where the knight looks.
        if (name.equals("right_arm")) anim[0] -= aimPitch;
        // Transforms are built parent-first and compose as translate, then Z, Y and X rotation;
        // the search is depth-first and returns the first bone whose name matches, or null.
        Matrix4f matrix = new Matrix4f(parent).translate(pivot.get(0).getAsFloat() + offset[0], pivot.get(1).getAsFloat() + offset[1], pivot.get(2).getAsFloat() + offset[2])
                .rotateZ(rotation.get(2).getAsFloat() + anim[2] * 0.017453292F).rotateY(rotation.get(1).getAsFloat() + anim[1] * 0.017453292F).rotateX(rotation.get(0).getAsFloat() + anim[0] * 0.017453292F);
        if (name.equals(desired)) return matrix.transformPosition(new Vector3f());
        for (JsonElement child : bone.getAsJsonArray("children")) {
            Vector3f found = find(child.getAsJsonObject(), matrix, animators, seconds, aimPitch, desired);
            if (found != null) return found;
        }
        return null;
    }
    public static Vec3 muzzle(HeadlessKnightEntity knight) {
        Map<String, JsonObject> fire = new HashMap<>();
        // Takes the animators of the third clip in the array, keeping only entries with both a
        // name and keyframes, keyed by bone name.
        for (Map.Entry<String, JsonElement> entry : DATA.getAsJsonArray("animations").get(2).getAsJsonObject().getAsJsonObject("animators").entrySet()) {
            JsonObject animator = entry.getValue().getAsJsonObject();
            if (animator.has("name") && animator.has("keyframes")) fire.put(animator.get("name").getAsString(), animator);
        }
        // Samples the pose at 0.05 s with the knight's current pitch applied to the right arm.
        Vector3f local = find(DATA.getAsJsonArray("roots").get(0).getAsJsonObject(), new Matrix4f(), fire, .05F, knight.m_146909_(), "muzzle_socket");
        // The socket position is divided by 16 to convert model units into blocks, rotated about Y
        // by 180° minus the body yaw, and added to the knight's position.
        return knight.m_20182_().m_82549_(new Vec3(local.x / 16, local.y / 16, local.z / 16).m_82524_((180 - knight.f_20883_) * 0.017453292F));
    }

    public static Vec3 headRelease(HeadlessKnightEntity knight) {
        Map<String, JsonObject> throwAnimation = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : DATA.getAsJsonArray("animations").get(4).getAsJsonObject().getAsJsonObject("animators").entrySet()) {
            JsonObject animator = entry.getValue().getAsJsonObject();
            if (animator.has("name") && animator.has("keyframes")) throwAnimation.put(animator.get("name").getAsString(), animator);
        }
        // Uses the fifth clip at 0.5 s with no aim pitch, so only the knight's position and body
        // yaw affect where the head is released.
        Vector3f local = find(DATA.getAsJsonArray("roots").get(0).getAsJsonObject(), new Matrix4f(), throwAnimation, .5F, 0, "head_socket");
        return knight.m_20182_().m_82549_(new Vec3(local.x / 16, local.y / 16, local.z / 16).m_82524_((180 - knight.f_20883_) * 0.017453292F));
    }
}
