/*
 * Tracks the devour binding per player in three fields of QueenBeastState: whether it is pressed,
 * the game time of the press, and whether the current hold has already been used. onPress records
 * the press, the per-tick check turns a hold of HOLD_THRESHOLD_TICKS into one regurgitation, and
 * onRelease turns a shorter press into a DevourHandler.tryDevour call. Every entry point first
 * goes through usableState, which resets these fields and stops when the player may not use the
 * binding.
 */
package fensator.devour;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.beast.QueenBeastState;
import fensator.bed.SpiderBedHibernation;
import fensator.player.QueenDataCapability;
import fensator.progression.QueenSkills;
import fensator.stomach.StomachRegurgitation;

/**
 * Server-side press and hold detection for the devour binding.
 * <p>
 * In beast form a short tap devours on release and a hold of at least
 * 10 ticks regurgitates; in human form a press regurgitates at once.
 * The state is cleared whenever the player cannot use the binding.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class DevourInput {

    /**
     * Ten ticks is half a second at the normal 20 ticks per second. A hold that reaches this
     * length never devours on release.
     */
    private static final long HOLD_THRESHOLD_TICKS = 10L;

    private DevourInput() {
    }

    public static void onPress(ServerPlayer player) {
        QueenBeastState state = usableState(player);
        if (state == null) {
            return;
        }

        long now = gameTime(player);
        // In beast form the press only starts the timing; nothing happens until the release or the
        // threshold is reached.
        if (QueenBeastState.isTransformed(player)) {
            state.setDevourPressed(true);
            state.setDevourPressGameTime(now);
            state.setDevourHoldConsumed(false);
            return;
        }

        // In human form the press regurgitates at once.
        state.setDevourPressed(false);
        // Marking the hold consumed and the time unset makes the later release and every tick
        // ignore this press.
        state.setDevourPressGameTime(-1L);
        state.setDevourHoldConsumed(true);
        StomachRegurgitation.regurgitateAll(player, StomachRegurgitation.Cause.QUEEN_FALLBACK);
    }

    public static void onRelease(ServerPlayer player) {
        QueenBeastState state = usableState(player);
        if (state == null) {
            return;
        }

        // The state is read and then reset before any check, so every release ends with an idle
        // state even when it returns early.
        boolean pressed = state.isDevourPressed();
        boolean consumed = state.isDevourHoldConsumed();
        long pressedAt = state.getDevourPressGameTime();
        state.setDevourPressed(false);
        state.setDevourPressGameTime(-1L);
        state.setDevourHoldConsumed(false);

        // A press that was never recorded, or was already spent on a regurgitation, gives no
        // devour.
        if (!pressed || consumed || pressedAt < 0L) {
            return;
        }
        // Example: pressed at game time 1000 and released at 1004 gives 4 ticks, so it devours.
        // Released at 1012 gives 12 ticks and does nothing, because the tick at 1010 already
        // regurgitated.
        if (heldTicks(player, pressedAt) >= HOLD_THRESHOLD_TICKS) {
            return;
        }
        // Form is checked again at release, so the devour happens only if the player is still
        // transformed when letting go.
        if (!QueenDataCapability.isQueen(player) || !QueenBeastState.isTransformed(player)) {
            return;
        }

        DevourHandler.tryDevour(player);
    }

    /**
     * Turns a long enough hold of the devour binding into a regurgitation,
     * once per press.
     */
    public static void tick(ServerPlayer player) {
        QueenBeastState state = usableState(player);
        if (state == null) {
            return;
        }
        if (!state.isDevourPressed() || state.isDevourHoldConsumed()) {
            return;
        }
        if (heldTicks(player, state.getDevourPressGameTime())
                < HOLD_THRESHOLD_TICKS) {
            return;
        }

        // Consumed is set even when the player is no longer transformed, so a hold past the
        // threshold never devours on release either way.
        state.setDevourHoldConsumed(true);
        if (QueenBeastState.isTransformed(player)) {
            StomachRegurgitation.regurgitateAll(player, StomachRegurgitation.Cause.BEAST_HOLD);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on server players checks the hold, once per tick.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            tick(player);
        }
    }

    /**
     * Resets the three fields to the same idle values that onRelease uses, and does nothing when
     * the player has no beast state.
     */
    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        QueenBeastState.of(player).ifPresent(state -> {
            state.setDevourPressed(false);
            state.setDevourPressGameTime(-1L);
            state.setDevourHoldConsumed(false);
        });
    }

    private static QueenBeastState usableState(ServerPlayer player) {
        // A null, removed, dead or spectating player gets no state. clear accepts null, so the
        // reset is harmless in every branch.
        if (player == null || player.m_213877_() || !player.m_6084_() || player.m_5833_()) {
            clear(player);
            return null;
        }

        QueenBeastState state = QueenBeastState.of(player).orElse(null);
        if (state == null
                || !QueenDataCapability.isQueen(player)
                || SpiderBedHibernation.isHibernating(player)
                || !QueenSkills.has(player, QueenSkills.GIANT_DEVOUR)) {
            clear(player);
            return null;
        }
        return state;
    }

    private static long gameTime(ServerPlayer player) {
        // The time comes from the level the player is in at the moment of the call.
        return player.m_9236_().m_46467_();
    }

    private static long heldTicks(ServerPlayer player, long pressedAt) {
        // A press time of -1 means no press and counts as zero ticks.
        if (pressedAt < 0L) {
            return 0L;
        }
        // Clamped at zero, so a game time earlier than the press time cannot give a negative hold.
        return Math.max(0L, gameTime(player) - pressedAt);
    }
}
