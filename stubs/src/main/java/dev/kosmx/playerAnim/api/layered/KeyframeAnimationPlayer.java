// Stand-in for playerAnimator's dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer: plays a keyframe animation tick by tick.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Pair;

public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int currentTick;
    private boolean running = true;

    public KeyframeAnimationPlayer(KeyframeAnimation animation) {
        this.data = animation;
    }

    @Override
    public boolean isActive() {
        return running;
    }

    @Override
    public void tick() {
        if (!running) {
            return;
        }
        currentTick++;
        if (data.isInfinite && currentTick > data.endTick) {
            currentTick = data.returnToTick;
        } else if (!data.isInfinite && currentTick > data.stopTick) {
            running = false;
        }
    }

    @Override
    public Pair<Float, Float> getBend(String modelName) {
        // The bend is the same at every tick, while playerAnimator interpolates keyframes by the
        // current tick.
        float[] bend = data.bends.get(modelName);
        return bend == null ? null : new Pair<>(bend[0], bend[1]);
    }
}
