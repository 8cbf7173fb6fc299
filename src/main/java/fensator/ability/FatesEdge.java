package fensator.ability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftEffects;

/**
 * Fate's Edge: a lethal hit on a player with the skill is cancelled, followed
 * by a short guard window and a speed boost. The skill is then Broken for a
 * while; the Broken timer is kept per player here and shown as an effect.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FatesEdge {
    /** Guard window after a trigger (3 s). */
    public static final int GUARD_TICKS = 60;

    /** How long the skill stays Broken after a trigger (3 min). */
    public static final int BROKEN_TICKS = 3600;

    /** Speed boost after a trigger. */
    private static final int SPEED_TICKS = 20 * 3;

    /**
     * Amplifiers count from zero, so 2 gives the third level.
     */
    private static final int SPEED_AMPLIFIER = 2;

    /** Particle counts for the trigger burst. */
    private static final int BURST_FLAMES = 70;

    private static final int BURST_SOULS = 24;

    /** Absolute world tick each player's Broken expires at. */
    private static final Map<UUID, Long> BROKEN_UNTIL = new HashMap<>();

    private FatesEdge() {}

    /** While the guard effect is active, every incoming attack is cancelled. */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player victim) || victim.m_9236_().m_5776_()) {
            return;
        }
        // Only the guard effect is checked here, not the skill, so a guard effect from any source
        // blocks attacks.
        if (!victim.m_21023_(HungryCraftEffects.FATES_EDGE_GUARD.get())) {
            return;
        }
        // Cancelling the attack event stops the hit before any damage, so the guard also blocks
        // hits that would not be lethal.
        event.setCanceled(true);
        victim.m_9236_().m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                SoundEvents.f_11668_, SoundSource.PLAYERS, 0.7F, 1.7F);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player victim) || victim.m_9236_().m_5776_()) {
            return;
        }
        if (!(victim.m_9236_() instanceof ServerLevel level)
                || !QueenSkills.has(victim, QueenSkills.FATES_EDGE)) {
            return;
        }

        // The skill counts as Broken if either the effect or the stored timer is present. Clearing
        // only the effect does not re-arm the skill while the timer runs.
        if (isBroken(victim)) {
            return;
        }

        // A hit equal to the compared value counts as lethal. At 6.0, a 6.0 hit triggers the edge
        // and a 5.9 hit passes through.
        if (event.getAmount() < victim.m_21223_()) {
            return;
        }

        // A lethal hit: cancel it and trigger the edge.
        event.setCanceled(true);
        victim.f_20916_ = 0;
        victim.f_20917_ = 0;
        trigger(victim, level);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // This runs only in the END phase and only for server players, so the timer is checked
        // once per tick on the server.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // BROKEN_UNTIL lives only in this static map and is never saved, so it is lost on restart
        // even if the effect persists.
        Long until = BROKEN_UNTIL.get(player.m_20148_());
        if (until == null) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        // The entry is dropped once its tick is reached. The effect ends by its own duration.
        if (now >= until) {
            BROKEN_UNTIL.remove(player.m_20148_());
            return;
        }

        // Restore the display effect if it is missing while the timer still runs.
        if (!player.m_21023_(HungryCraftEffects.FATES_EDGE_BROKEN.get())) {
            // The duration is the remaining timer, capped for the int cast. For example, until
            // 12000 and now 11000 gives 1000 ticks.
            player.m_7292_(new MobEffectInstance(HungryCraftEffects.FATES_EDGE_BROKEN.get(),
                    (int) Math.min(Integer.MAX_VALUE, until - now), 0, false, true, true));
        }
    }

    /**
     * Either source alone keeps the skill Broken.
     */
    public static boolean isBroken(Player player) {
        return player.m_21023_(HungryCraftEffects.FATES_EDGE_BROKEN.get())
                || BROKEN_UNTIL.containsKey(player.m_20148_());
    }

    public static long brokenTicksLeft(Player player, long now) {
        Long until = BROKEN_UNTIL.get(player.m_20148_());
        // This reads only the timer, not the effect. It returns zero when no timer is stored or
        // the timer has passed.
        return until == null ? 0L : Math.max(0L, until - now);
    }

    /**
     * Only the timers are emptied. Effects already applied stay until they run out.
     */
    public static void clearCooldowns() {
        BROKEN_UNTIL.clear();
    }

    private static void trigger(Player victim, ServerLevel level) {
        victim.m_7292_(new MobEffectInstance(HungryCraftEffects.FATES_EDGE_GUARD.get(),
                GUARD_TICKS, 0, false, true, true));

        victim.m_7292_(new MobEffectInstance(MobEffects.f_19596_,
                SPEED_TICKS, SPEED_AMPLIFIER, false, true, true));

        victim.m_7292_(new MobEffectInstance(HungryCraftEffects.FATES_EDGE_BROKEN.get(),
                BROKEN_TICKS, 0, false, true, true));
        // The expiry is stored as an absolute tick. A trigger at tick 1000 expires at 4600.
        BROKEN_UNTIL.put(victim.m_20148_(), level.m_46467_() + BROKEN_TICKS);

        // The burst is centred one block above the player's position.
        Vec3 at = victim.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123745_, at.f_82479_, at.f_82480_, at.f_82481_, BURST_FLAMES,
                0.45D, 0.7D, 0.45D, 0.09D);
        level.m_8767_(ParticleTypes.f_123746_, at.f_82479_, at.f_82480_, at.f_82481_, BURST_SOULS,
                0.4D, 0.6D, 0.4D, 0.05D);
        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                SoundEvents.f_11668_, SoundSource.PLAYERS, 1.0F, 1.2F);
    }
}
