// Stand-in for Minecraft 1.20.1's net.minecraft.client.animation.KeyframeAnimations: only what the mod calls.
package net.minecraft.client.animation;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

public class KeyframeAnimations {
    public static Vector3f m_253186_(float x, float y, float z) {
        float toRadians = (float) Math.PI / 180.0F;
        return new Vector3f(x * toRadians, y * toRadians, z * toRadians);
    }

    /** Applies the definition at the given time (milliseconds) to the parts under {@code root}. */
    public static void animate(ModelPart root, AnimationDefinition definition, long elapsedMillis, float scale) {
        float seconds = elapsedMillis / 1000.0F;
        if (definition.looping() && definition.lengthInSeconds() > 0.0F) {
            seconds %= definition.lengthInSeconds();
        }
        for (Map.Entry<String, List<AnimationChannel>> bone : definition.boneAnimations().entrySet()) {
            // A bone named root is looked up here only as the child of some part, while Minecraft
            // maps that name to the model's root part itself; a bone that is not found is skipped.
            ModelPart part = root.m_171331_().filter(candidate -> candidate.hasChild(bone.getKey())).findFirst()
                    .map(parent -> parent.m_171324_(bone.getKey())).orElse(null);
            if (part == null) {
                continue;
            }
            for (AnimationChannel channel : bone.getValue()) {
                Keyframe[] keyframes = channel.keyframes();
                int current = 0;
                while (current + 1 < keyframes.length && keyframes[current + 1].timestamp() <= seconds) {
                    current++;
                }
                int next = Math.min(keyframes.length - 1, current + 1);
                float span = keyframes[next].timestamp() - keyframes[current].timestamp();
                float alpha = span > 0.0F
                        ? Math.max(0.0F, Math.min(1.0F, (seconds - keyframes[current].timestamp()) / span))
                        : 0.0F;
                Vector3f value = keyframes[next].interpolation().apply(new Vector3f(), alpha, keyframes, current,
                        next, scale);
                channel.target().apply(part, value);
            }
        }
    }
}
