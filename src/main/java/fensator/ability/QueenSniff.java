package fensator.ability;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

import fensator.player.QueenDataCapability;

/**
 * The queen's sniff: every living creature within RADIUS of the queen gets the
 * vanilla glow effect for GLOW_TICKS, and the queen pays HUNGER_COST.
 */
public final class QueenSniff {
    public static final double RADIUS = 64.0;
    public static final int GLOW_TICKS = 100; // 5 seconds
    public static final int HUNGER_COST = 5;
    public static final int MIN_FOOD_LEVEL = 5;
    public static final int COOLDOWN_TICKS = 200; // 10 seconds
    // Game time at which the ability next comes off cooldown, per player.
    private static final Map<Player, Long> READY_AT = new WeakHashMap<>();

    private QueenSniff() {}

    /** Outlines the surroundings if the queen is fed enough and off cooldown. In creative it is free. */
    public static void cast(ServerPlayer player) {
        // Only the caster is skipped. Other players in range are outlined and counted too.
        if (!player.m_6084_() || player.m_5833_() || !QueenDataCapability.isQueen(player)) {
            return;
        }

        FoodData food = player.m_36324_();
        boolean creative = player.m_7500_();
        // Food is checked before the cooldown, so a queen below MIN_FOOD_LEVEL is told she is too
        // hungry even while cooling down. Creative skips this check and the cost, but not the
        // cooldown.
        if (!creative && food.m_38702_() < MIN_FOOD_LEVEL) {
            player.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.too_hungry"), true);
            return;
        }

        // game time, not world time, so changing the day does not reset it
        final long now = player.m_9236_().m_46467_();
        // The cooldown lives only in this weakly keyed map, so an entry goes with its player
        // object. A player with no entry may cast.
        final Long readyAt = READY_AT.get(player);
        if (readyAt != null && readyAt > now) {
            // remaining ticks rounded up to whole seconds
            final long seconds = ((readyAt - now) + 20L - 1L) / 20L;
            // For example, 199 ticks left shows 10 seconds, 21 shows 2 and 1 shows 1.
            player.m_5661_(Component.m_237110_("message.spiderqueen_hungrycraft.sniff_cooldown", seconds), true);
            return;
        }

        if (!creative) {
            // This is reached only with food at MIN_FOOD_LEVEL or more. With both constants at 5,
            // food 5 drops to exactly 0, so the floor at zero matters only if HUNGER_COST grows
            // past MIN_FOOD_LEVEL.
            food.m_38705_(Math.max(food.m_38702_() - HUNGER_COST, 0));
        }

        // The cooldown starts whether or not anything is found. A cast refused above never starts
        // or extends it.
        READY_AT.put(player, now + COOLDOWN_TICKS);
        final int found = outlineAround(player);
        player.m_5661_(Component
                .m_237115_(found > 0 ? "message.spiderqueen_hungrycraft.sniff_cast" : "message.spiderqueen_hungrycraft.sniff_empty"),
                true);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    // every living creature in RADIUS gets the glow, the queen excluded. Returns how
    // many were outlined, so the cast can tell an empty sniff from one that found something.
    private static int outlineAround(ServerPlayer player) {
        final List<LivingEntity> nearby = player.m_9236_().m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(RADIUS));
        int outlined = 0;
        for (final LivingEntity creature : nearby) {
            if (creature == player) {
                continue;
            }
            creature.m_7292_(new MobEffectInstance(MobEffects.f_19619_, GLOW_TICKS, 0, false, false));
            outlined++;
        }
        return outlined;
    }
}
