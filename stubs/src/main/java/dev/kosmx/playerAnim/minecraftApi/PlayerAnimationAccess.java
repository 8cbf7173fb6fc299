// Stand-in for playerAnimator's dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess: a client player's animation stack.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.Map;
import java.util.WeakHashMap;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;

import net.minecraft.client.player.AbstractClientPlayer;

public final class PlayerAnimationAccess {
    /** Players that do not carry their own stack get one here, kept as long as the player lives. */
    private static final Map<AbstractClientPlayer, AnimationStack> STACKS = new WeakHashMap<>();

    private PlayerAnimationAccess() {
    }

    public static AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) {
        if (player instanceof IAnimatedPlayer animated) {
            return animated.getAnimationStack();
        }
        return STACKS.computeIfAbsent(player, key -> new AnimationStack());
    }
}
