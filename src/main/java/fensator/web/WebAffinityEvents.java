package fensator.web;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.player.QueenDataCapability;

/**
 * Thin event wiring for {@link WebAffinity} — no rules live here, just when to ask them.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class WebAffinityEvents {
    /** Minimum break speed of a queen on web blocks. */
    private static final float QUEEN_WEB_BREAK_SPEED = 60.0F;

    private WebAffinityEvents() {}

    /** Applies the web physics to every ticking living entity. */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Called for every ticking living entity. The web-native check inside returns before any
        // block reads for all others.
        WebAffinity.applyWebPhysics(entity); // non-native entities no-op inside
    }

    /**
     * Queens break web blocks at least at {@link #QUEEN_WEB_BREAK_SPEED}; a faster speed from
     * the event is kept. Non-queens and non-web blocks are untouched.
     */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        // The queen check runs first, so the block tag is only tested for queens.
        if (!QueenDataCapability.isQueen(player)) return;
        if (!WebAffinity.isWebBlock(event.getState())) return;
        // Max keeps any faster speed already in the event and raises anything slower to 60.
        event.setNewSpeed(Math.max(event.getNewSpeed(), QUEEN_WEB_BREAK_SPEED));
    }
}
