// Stand-in for playerAnimator's dev.kosmx.playerAnim.core.data.gson.AnimationSerializing: reads emote JSON into animations.
package dev.kosmx.playerAnim.core.data.gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

public final class AnimationSerializing {
    private AnimationSerializing() {
    }

    /** One animation from the file's "emote" object: its ticks, loop, and the bend of each part it moves. */
    public static List<KeyframeAnimation> deserializeAnimation(InputStream stream) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                .getAsJsonObject();
        List<KeyframeAnimation> result = new ArrayList<>();
        JsonObject emote = root.getAsJsonObject("emote");
        if (emote == null) {
            return result;
        }
        int begin = getInt(emote, "beginTick", 0);
        int end = getInt(emote, "endTick", begin + 1);
        int stop = getInt(emote, "stopTick", end);
        boolean loop = emote.has("isLoop") && emote.get("isLoop").getAsBoolean();
        KeyframeAnimation animation = new KeyframeAnimation(begin, end, stop, loop, getInt(emote, "returnTick", begin));
        if (emote.has("moves")) {
            for (JsonElement element : emote.getAsJsonArray("moves")) {
                for (var entry : element.getAsJsonObject().entrySet()) {
                    if (entry.getValue().isJsonObject()) {
                        JsonObject part = entry.getValue().getAsJsonObject();
                        if (part.has("bend") || part.has("axis")) {
                            float axis = part.has("axis") ? part.get("axis").getAsFloat() : 0.0F;
                            float bend = part.has("bend") ? part.get("bend").getAsFloat() : 0.0F;
                            // A later move of the same part overwrites the earlier one, and each
                            // move's tick is ignored, while playerAnimator keeps each move as a
                            // keyframe at its tick.
                            animation.bends.put(entry.getKey(), new float[] {axis, bend});
                        }
                    }
                }
            }
        }
        result.add(animation);
        return result;
    }

    private static int getInt(JsonObject json, String key, int fallback) {
        return json.has(key) ? json.get(key).getAsInt() : fallback;
    }
}
