// Stand-in for Better Combat's net.bettercombat.api.client.BetterCombatClientEvents: the client attack-start event.
package net.bettercombat.api.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.bettercombat.api.AttackHand;
import net.minecraft.client.player.LocalPlayer;

public final class BetterCombatClientEvents {
    public static final Publisher<PlayerAttackStart> ATTACK_START = new Publisher<>();

    private BetterCombatClientEvents() {
    }

    @FunctionalInterface
    public interface PlayerAttackStart {
        void onPlayerAttackStart(LocalPlayer player, AttackHand hand);
    }

    /** Keeps its listeners and calls each one. */
    public static final class Publisher<T> {
        private final List<T> handlers = new ArrayList<>();

        public void register(T listener) {
            handlers.add(listener);
        }

        public void invoke(Consumer<T> call) {
            for (T handler : handlers) {
                call.accept(handler);
            }
        }
    }
}
