// Stand-in for playerAnimator's dev.kosmx.playerAnim.api.layered.IAnimation: one animation layer of a player.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.core.util.Pair;

public interface IAnimation {
    boolean isActive();

    void tick();

    /** The bend (axis, amount) of a body part, or null when this layer leaves it alone. */
    Pair<Float, Float> getBend(String modelName);
}
