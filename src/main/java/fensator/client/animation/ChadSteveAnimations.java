/*
 * Builds three fixed keyframe animations for a client-side humanoid model, IDLE, WALK and
 * HAMMER_SLAM, each created once by a static initialiser and held as a public constant. Each track
 * is built by wrapping keyframes from rotKey or posKey in a rotation or position channel. That
 * channel is then passed to the builder's m_232279_ together with a part name such as "body" or
 * "hammer_anchor". rotKey and posKey convert authored coordinates into model space by negating X
 * and Y and keeping Z, so every number in the tables stays in its authored form. No mutable state
 * is shared, and callers only read the finished definitions.
 */
package fensator.client.animation;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Vector3f;

/** Keyframes are authored in Blockbench coordinates; we negate X/Y for Minecraft entity model space. */
@OnlyIn(Dist.CLIENT)
public final class ChadSteveAnimations {
    /**
     * Private so the class is never instantiated; it only provides its static constants and
     * helpers.
     */
    private ChadSteveAnimations() {}

    /**
     * These must stay above the animation fields. Static initialisers run top to bottom, so moving
     * IDLE, WALK or HAMMER_SLAM above these lines would build their keyframes with a null
     * interpolation.
     */
    private static final AnimationChannel.Interpolation LINEAR = AnimationChannel.Interpolations.f_232229_;
    private static final AnimationChannel.Interpolation SMOOTH = AnimationChannel.Interpolations.f_232230_;

    /**
     * The length of 2.0 seconds matches the last key time of every channel, and each channel
     * starts and ends on all zeros, so the end of the cycle meets its start. Every key uses
     * SMOOTH. Body and head rise together: body Y peaks at 0.45 at 0.9 s, which posKey stores as
     * -0.45.
     */
    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.m_232275_(2.0F)
        .m_232274_()
        .m_232279_("body", position(
            posKey(0.0F, 0.0F, 0.0F, 0.0F, SMOOTH),
            posKey(0.5F, 0.0F, 0.28F, 0.0F, SMOOTH),
            posKey(0.9F, 0.0F, 0.45F, 0.0F, SMOOTH),
            posKey(1.5F, 0.0F, 0.18F, 0.0F, SMOOTH),
            posKey(2.0F, 0.0F, 0.0F, 0.0F, SMOOTH)
        ))
        .m_232279_("head", rotation(
            rotKey(0.0F, 0.0F, 0.0F, 0.0F, SMOOTH),
            rotKey(0.45F, -1.2F, 0.0F, 0.0F, SMOOTH),
            rotKey(0.85F, -2.1F, 0.0F, 0.0F, SMOOTH),
            rotKey(1.5F, -0.8F, 0.0F, 0.0F, SMOOTH),
            rotKey(2.0F, 0.0F, 0.0F, 0.0F, SMOOTH)
        ))
        .m_232279_("head", position(
            posKey(0.0F, 0.0F, 0.0F, 0.0F, SMOOTH),
            posKey(0.45F, 0.0F, 0.2F, 0.0F, SMOOTH),
            posKey(0.85F, 0.0F, 0.32F, 0.0F, SMOOTH),
            posKey(1.5F, 0.0F, 0.1F, 0.0F, SMOOTH),
            posKey(2.0F, 0.0F, 0.0F, 0.0F, SMOOTH)
        ))
        .m_232279_("left_arm", rotation(
            rotKey(0.0F, 0.0F, 0.0F, 0.0F, SMOOTH),
            rotKey(0.7F, 1.5F, 0.0F, 0.0F, SMOOTH),
            rotKey(1.05F, 1.9F, 0.0F, 0.0F, SMOOTH),
            rotKey(1.55F, 0.7F, 0.0F, 0.0F, SMOOTH),
            rotKey(2.0F, 0.0F, 0.0F, 0.0F, SMOOTH)
        ))
        .m_232279_("right_arm", rotation(
            rotKey(0.0F, 0.0F, 0.0F, 0.0F, SMOOTH),
            rotKey(0.7F, 1.8F, 0.0F, 0.9F, SMOOTH),
            rotKey(1.05F, 3.0F, 0.0F, 1.2F, SMOOTH),
            rotKey(1.55F, 1.0F, 0.0F, 0.4F, SMOOTH),
            rotKey(2.0F, 0.0F, 0.0F, 0.0F, SMOOTH)
        ))
        .m_232282_();

    /**
     * The length of 1.6 seconds is split into four equal 0.4 s steps. The legs run in opposite
     * phase: at 0 s right_leg is at 22 and left_leg at -18, at 0.8 s they swap, and at 1.6 s they
     * return. Body position reaches 0.35 at both 0.4 s and 1.2 s, so it bobs twice per cycle. Like
     * IDLE, it calls m_232274_() before adding channels.
     */
    public static final AnimationDefinition WALK = AnimationDefinition.Builder.m_232275_(1.6F)
        .m_232274_()
        .m_232279_("right_leg", rotation(
            rotKey(0.0F, 22.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.4F, -1.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.8F, -18.0F, 0.0F, 0.0F, LINEAR),
            rotKey(1.2F, -1.0F, 0.0F, 0.0F, LINEAR),
            rotKey(1.6F, 22.0F, 0.0F, 0.0F, LINEAR)
        ))
        .m_232279_("left_leg", rotation(
            rotKey(0.0F, -18.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.4F, 1.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.8F, 22.0F, 0.0F, 0.0F, LINEAR),
            rotKey(1.2F, 1.0F, 0.0F, 0.0F, LINEAR),
            rotKey(1.6F, -18.0F, 0.0F, 0.0F, LINEAR)
        ))
        .m_232279_("right_arm", rotation(
            rotKey(0.0F, -14.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.4F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.8F, 14.0F, 0.0F, 0.0F, LINEAR),
            rotKey(1.2F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(1.6F, -14.0F, 0.0F, 0.0F, LINEAR)
        ))
        .m_232279_("left_arm", rotation(
            rotKey(0.0F, 5.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.4F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.8F, -5.0F, 0.0F, 0.0F, LINEAR),
            rotKey(1.2F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(1.6F, 5.0F, 0.0F, 0.0F, LINEAR)
        ))
        .m_232279_("body", rotation(
            rotKey(0.0F, 0.0F, 2.0F, 0.0F, LINEAR),
            rotKey(0.4F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.8F, 0.0F, -2.0F, 0.0F, LINEAR),
            rotKey(1.2F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(1.6F, 0.0F, 2.0F, 0.0F, LINEAR)
        ))
        .m_232279_("body", position(
            posKey(0.0F, 0.0F, 0.0F, 0.0F, LINEAR),
            posKey(0.4F, 0.0F, 0.35F, 0.0F, LINEAR),
            posKey(0.8F, 0.0F, 0.0F, 0.0F, LINEAR),
            posKey(1.2F, 0.0F, 0.35F, 0.0F, LINEAR),
            posKey(1.6F, 0.0F, 0.0F, 0.0F, LINEAR)
        ))
        .m_232279_("head", rotation(
            rotKey(0.0F, 0.0F, -1.2F, 0.0F, LINEAR),
            rotKey(0.4F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.8F, 0.0F, 1.2F, 0.0F, LINEAR),
            rotKey(1.2F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(1.6F, 0.0F, -1.2F, 0.0F, LINEAR)
        ))
        .m_232282_();

    /**
     * Unlike IDLE and WALK, no m_232274_() call comes before the channels. Every channel starts
     * and ends at zero over 2.0 seconds, but key times differ per part. Most arm and leg tracks
     * peak at 0.75 s and swing back by 1.0 s, while hammer_anchor reaches -90 at 0.6 s.
     * hammer_handle gets both a rotation and a position channel, and the position channel has only
     * three keys, so channels for one part need not share key times.
     */
    public static final AnimationDefinition HAMMER_SLAM = AnimationDefinition.Builder.m_232275_(2.0F)
        .m_232279_("body", rotation(
            rotKey(0.0F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.75F, 25.2F, -3.6F, 0.0F, LINEAR),
            rotKey(1.0F, -33.0F, -6.0F, 0.0F, LINEAR),
            rotKey(1.6F, -4.0F, -1.0F, 0.0F, LINEAR),
            rotKey(2.0F, 0.0F, 0.0F, 0.0F, LINEAR)
        ))
        .m_232279_("body", position(
            posKey(0.0F, 0.0F, 0.0F, 0.0F, LINEAR),
            posKey(1.0F, 0.0F, 0.0F, -1.0F, LINEAR),
            posKey(1.6F, 0.0F, 0.15F, 0.0F, LINEAR),
            posKey(2.0F, 0.0F, 0.0F, 0.0F, LINEAR)
        ))
        .m_232279_("head", rotation(
            rotKey(0.0F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.3F, -5.0F, -3.0F, 0.0F, LINEAR),
            rotKey(0.75F, -19.0F, -6.0F, 0.0F, LINEAR),
            rotKey(1.0F, 19.0F, 3.0F, 0.0F, LINEAR),
            rotKey(1.6F, 2.0F, 0.0F, 0.0F, LINEAR),
            rotKey(2.0F, 0.0F, 0.0F, 0.0F, LINEAR)
        ))
        .m_232279_("left_arm", rotation(
            rotKey(0.0F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.75F, 120.3F, 0.0F, -1.8F, LINEAR),
            rotKey(1.0F, 63.0F, 0.0F, -3.0F, LINEAR),
            rotKey(1.6F, 2.0F, 0.0F, 0.0F, LINEAR),
            rotKey(2.0F, 0.0F, 0.0F, 0.0F, LINEAR)
        ))
        .m_232279_("right_arm", rotation(
            rotKey(0.0F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.3F, -20.0F, 0.0F, 4.0F, LINEAR),
            rotKey(0.75F, 72.5F, 0.0F, 10.0F, LINEAR),
            rotKey(1.0F, 15.0F, 0.0F, 10.0F, LINEAR),
            rotKey(1.6F, -5.0F, 0.0F, 2.0F, LINEAR),
            rotKey(2.0F, 0.0F, 0.0F, 0.0F, LINEAR)
        ))
        .m_232279_("left_leg", rotation(
            rotKey(0.0F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.75F, -27.0F, 0.0F, 0.0F, LINEAR),
            rotKey(1.0F, 55.0F, 0.0F, 0.0F, LINEAR),
            rotKey(1.6F, 12.0F, 0.0F, 0.0F, LINEAR),
            rotKey(2.0F, 0.0F, 0.0F, 0.0F, LINEAR)
        ))
        .m_232279_("right_leg", rotation(
            rotKey(0.0F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.75F, 22.8F, 0.0F, 0.0F, LINEAR),
            rotKey(1.0F, 13.0F, 0.0F, 0.0F, LINEAR),
            rotKey(1.6F, 1.0F, 0.0F, 0.0F, LINEAR),
            rotKey(2.0F, 0.0F, 0.0F, 0.0F, LINEAR)
        ))
        .m_232279_("hammer_anchor", rotation(
            rotKey(0.0F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.3F, -45.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.6F, -90.0F, 0.0F, 0.0F, LINEAR),
            rotKey(1.0F, -33.0F, 0.0F, 0.0F, LINEAR),
            rotKey(1.6F, -5.0F, 0.0F, 0.0F, LINEAR),
            rotKey(2.0F, 0.0F, 0.0F, 0.0F, LINEAR)
        ))
        .m_232279_("hammer_handle", rotation(
            rotKey(0.0F, 0.0F, 0.0F, 0.0F, LINEAR),
            rotKey(0.75F, 92.5F, 0.0F, 0.0F, LINEAR),
            rotKey(1.0F, 1.07F, 0.0F, 0.0F, LINEAR),
            rotKey(2.0F, 0.0F, 0.0F, 0.0F, LINEAR)
        ))
        .m_232279_("hammer_handle", position(
            posKey(0.0F, 0.0F, 0.0F, 0.0F, LINEAR),
            posKey(1.0F, 0.0F, -3.0F, -5.0F, LINEAR),
            posKey(2.0F, 0.0F, 0.0F, 0.0F, LINEAR)
        ))
        .m_232282_();

    /**
     * Wraps the keyframes, in the order given, in a channel with the f_232251_ target. Every
     * animation here passes rotKey results to it, always listed in ascending time starting at 0.
     */
    private static AnimationChannel rotation(Keyframe... keyframes) {
        return new AnimationChannel(AnimationChannel.Targets.f_232251_, keyframes);
    }

    /**
     * Same as rotation but with the f_232250_ target, and fed only with posKey results.
     */
    private static AnimationChannel position(Keyframe... keyframes) {
        return new AnimationChannel(AnimationChannel.Targets.f_232250_, keyframes);
    }

    /** Blockbench euler degrees (x, y, z); negate x,y for MC part space */
    private static Keyframe rotKey(float time, float bbX, float bbY, float bbZ, AnimationChannel.Interpolation interpolation) {
        // Example: rotKey(0.75F, 120.3F, 0.0F, -1.8F, LINEAR) from HAMMER_SLAM's left_arm passes x
        // as -120.3 and z as -1.8 to m_253186_, so only Z keeps its authored sign.
        return new Keyframe(time, KeyframeAnimations.m_253186_(-bbX, -bbY, bbZ), interpolation);
    }

    private static net.minecraft.client.animation.Keyframe posKey(float time, float bbX, float bbY, float bbZ, AnimationChannel.Interpolation interpolation) {
        // Follows the same sign rule as rotKey, but the vector is built directly rather than
        // through m_253186_. For example, IDLE's 0.28 Y offset becomes -0.28, while HAMMER_SLAM's
        // body z of -1.0 at 1.0 s stays -1.0.
        return new net.minecraft.client.animation.Keyframe(time, new Vector3f(-bbX, -bbY, bbZ), interpolation);
    }
}
