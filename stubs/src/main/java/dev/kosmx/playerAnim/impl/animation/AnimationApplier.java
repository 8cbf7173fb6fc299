// Stand-in for playerAnimator's dev.kosmx.playerAnim.impl.animation.AnimationApplier: reads a player's animation stack.
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Pair;

public class AnimationApplier {
    private final IAnimation animation;

    public AnimationApplier(IAnimation animation) {
        this.animation = animation;
    }

    public boolean isActive() {
        return animation.isActive();
    }

    /** The bend of a part; no bend when no active layer bends it. */
    public Pair<Float, Float> getBend(String modelName) {
        Pair<Float, Float> bend = animation.getBend(modelName);
        return bend == null ? new Pair<>(0.0F, 0.0F) : bend;
    }
}
