// Stand-in for playerAnimator's dev.kosmx.playerAnim.core.data.KeyframeAnimation: an animation's timing and its per-part bends.
package dev.kosmx.playerAnim.core.data;

import java.util.HashMap;
import java.util.Map;

public class KeyframeAnimation {
    public final int beginTick;
    public final int endTick;
    public final int stopTick;
    public final boolean isInfinite;
    public final int returnToTick;
    /** Per body part: its bend axis and bend amount. */
    public final Map<String, float[]> bends = new HashMap<>();

    public KeyframeAnimation(int beginTick, int endTick, int stopTick, boolean isInfinite, int returnToTick) {
        this.beginTick = beginTick;
        this.endTick = endTick;
        this.stopTick = stopTick;
        this.isInfinite = isInfinite;
        this.returnToTick = returnToTick;
    }
}
