// Stand-in for playerAnimator's dev.kosmx.playerAnim.api.layered.AnimationStack: a player's animation layers by priority.
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import dev.kosmx.playerAnim.core.util.Pair;

public class AnimationStack implements IAnimation {
    private final List<Pair<Integer, IAnimation>> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        layers.add(new Pair<>(priority, layer));
        layers.sort(Comparator.comparingInt(Pair::getLeft));
    }

    public boolean removeLayer(IAnimation layer) {
        return layers.removeIf(entry -> entry.getRight() == layer);
    }

    @Override
    public boolean isActive() {
        for (Pair<Integer, IAnimation> layer : layers) {
            if (layer.getRight().isActive()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void tick() {
        for (Pair<Integer, IAnimation> layer : layers) {
            if (layer.getRight().isActive()) {
                layer.getRight().tick();
            }
        }
    }

    /** The highest-priority active layer that bends the part decides. */
    @Override
    public Pair<Float, Float> getBend(String modelName) {
        Pair<Float, Float> bend = null;
        for (Pair<Integer, IAnimation> layer : layers) {
            if (layer.getRight().isActive()) {
                Pair<Float, Float> value = layer.getRight().getBend(modelName);
                if (value != null) {
                    bend = value;
                }
            }
        }
        return bend;
    }
}
