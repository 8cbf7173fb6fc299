/*
 * Keeps a playerAnimator layer in step with whether each client player has the cast pose effect.
 * Every tick compares the effect against a map from entity id to the layer started for that
 * player: it starts a keyframe layer when the effect appears and removes it when the effect goes.
 * The keyframe data is read from the resource manager at most once and then cached. A flag stops a
 * failed read from being retried. Calling clear forgets the tracked layers without touching any
 * animation stack.
 */
package fensator.compat.playeranimator;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.data.gson.AnimationSerializing;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import fensator.FensaTor;
import fensator.registry.HungryCraftEffects;

/** Plays the cast pose via playerAnimator while the cast pose effect is active. */
@OnlyIn(Dist.CLIENT)
public final class PlayerAnimatorPoseBridge {
    /**
     * Priority under which the cast layer is added to each player's animation stack.
     */
    private static final int PRIORITY = 3000;
    private static final ResourceLocation FILE = new ResourceLocation(
            "spiderqueen_hungrycraft", "player_animations/cast_pose.json");

    // key is the entity id
    private static final Map<Integer, IAnimation> PLAYING = new HashMap<>();

    /**
     * The tried flag is set before the first load attempt. If that attempt fails, cached stays
     * null and later calls return it without reading the file again.
     */
    private static KeyframeAnimation cached;
    private static boolean tried;

    private PlayerAnimatorPoseBridge() {}

    public static void tick(AbstractClientPlayer player) {
        boolean casting = player.m_21023_(HungryCraftEffects.CAST_POSE.get());
        IAnimation current = PLAYING.get(player.m_19879_());

        // Only the two transitions do anything. A casting player with no tracked layer gets one,
        // and a non-casting player with a tracked layer loses it. Every other tick leaves things
        // as they are.
        if (casting && current == null) {
            start(player);
        } else if (!casting && current != null) {
            stop(player, current);
        }
    }

    /**
     * Once the map is cleared, tick finds no current layer, so it will start a new one for any
     * player who is still casting.
     */
    public static void clear() {
        PLAYING.clear();
    }

    private static void start(AbstractClientPlayer player) {
        KeyframeAnimation animation = animation();
        // Nothing is recorded here, so the next tick calls start again and returns at once from
        // the cached null.
        if (animation == null) {
            return;
        }
        try {
            AnimationStack stack = PlayerAnimationAccess.getPlayerAnimLayer(player);
            if (stack == null) {
                return;
            }
            IAnimation layer = new KeyframeAnimationPlayer(animation);
            stack.addAnimLayer(PRIORITY, layer);
            // The layer is tracked only after it has been added. A missing stack or a caught
            // exception leaves the player untracked, so start is tried again on the next tick.
            PLAYING.put(player.m_19879_(), layer);
        } catch (IllegalArgumentException ignored) {
        }
    }

    private static void stop(AbstractClientPlayer player, IAnimation layer) {
        try {
            AnimationStack stack = PlayerAnimationAccess.getPlayerAnimLayer(player);
            if (stack != null) {
                stack.removeLayer(layer);
            }
        } catch (IllegalArgumentException ignored) {
        }
        // The entry is dropped even when the stack was missing or threw, so a failed removal
        // cannot keep the player tracked.
        PLAYING.remove(player.m_19879_());
    }

    /** Loads the keyframe animation once and caches it. Null means it could not be read. */
    private static KeyframeAnimation animation() {
        if (tried) {
            return cached;
        }
        // The flag is set before anything can fail, so a missing or broken file is reported only
        // once.
        tried = true;
        try {
            Resource resource = Minecraft.m_91087_().m_91098_().m_213713_(FILE).orElse(null);
            if (resource == null) {
                FensaTor.LOGGER.warn("[CastPose] {} is missing from the resources", FILE);
                return null;
            }
            try (InputStream stream = resource.m_215507_()) {
                List<KeyframeAnimation> animations = AnimationSerializing.deserializeAnimation(stream);
                if (animations == null || animations.isEmpty()) {
                    FensaTor.LOGGER.warn("[CastPose] {} produced no animation", FILE);
                    return null;
                }
                // Only the first animation in the file is used, even when the file holds several.
                cached = animations.get(0);
                FensaTor.LOGGER.info(
                        "[CastPose] animation {} loaded, {} ticks long", FILE, cached.endTick);
            }
        } catch (Exception broken) {
            FensaTor.LOGGER.warn("[CastPose] could not load {}", FILE, broken);
        }
        // Returns the animation cached above, or null when an exception was caught before it was
        // set.
        return cached;
    }
}
