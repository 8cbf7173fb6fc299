package fensator.ability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;

import fensator.beast.QueenBeastState;
import fensator.brood.SpiderOrderMode;
import fensator.progression.QueenSkillTags;
import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftEffects;
import fensator.soulfire.skill.SoulfireSkillCosts;

/**
 * Necromancy I: a timed cast paid in hunger that summons a contract squad
 * following the caster. In-flight casts and their payments are kept in memory
 * only.
 */
public final class NecromancyContractSkill {
    /** Cast time, 2 seconds. */
    public static final int CAST_TICKS = 40;

    /** Hunger paid per cast. */
    public static final int HUNGER_COST = 4;

    /**
     * End tick of each player's in-flight cast; a key here means a cast is pending.
     */
    private static final Map<UUID, Long> CASTS = new HashMap<>();

    /** Payments held per in-flight cast so a failed summon can be refunded. */
    private static final Map<UUID, SoulfireSkillCosts.Payment> PAYMENTS = new HashMap<>();

    private NecromancyContractSkill() {
    }

    public static boolean tryCast(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_()) {
            return false;
        }
        if (!QueenSkills.has(player, QueenSkills.NECROMANCY_I)) {
            return false;
        }
        if (QueenBeastState.isTransformed(player)
                && QueenSkillTags.isForbiddenInBeastForm(QueenSkills.NECROMANCY_I)) {
            return false;
        }

        long now = player.m_9236_().m_46467_();
        // Only one pending cast per player is allowed, so a second press is refused before any
        // cost is taken.
        if (CASTS.containsKey(player.m_20148_())) {
            return false;
        }

        // Check the cooldown before paying.
        if (!NecromancyContracts.ready(player, now)) {
            NecromancyContracts.tellCooldown(player, now);
            return false;
        }

        SoulfireSkillCosts.Payment payment =
                SoulfireSkillCosts.tryPay(player, QueenSkills.NECROMANCY_I, HUNGER_COST);
        // A null payment means the cost could not be met, and nothing is recorded.
        if (payment == null) {
            tell(player, SoulfireSkillCosts.insufficientMessage());
            return false;
        }

        PAYMENTS.put(player.m_20148_(), payment);
        // Casting at tick 1000 stores 1040, so completion happens on the first tick where now >=
        // 1040.
        CASTS.put(player.m_20148_(), now + CAST_TICKS);
        // The pose lasts CAST_TICKS + 10 = 50 ticks, ten more than the cast, so it does not run
        // out before complete or interrupt removes it.
        player.m_7292_(new MobEffectInstance(HungryCraftEffects.CAST_POSE.get(),
                CAST_TICKS + 10, 0, false, false, false));
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12404_, SoundSource.PLAYERS, 0.6F, 0.8F);
        tell(player, Component.m_237115_("message.spiderqueen_hungrycraft.necromancy_i.cast"));
        return true;
    }

    public static void tick(ServerPlayer player) {
        tick(player, player.m_9236_().m_46467_());
    }

    public static void tick(ServerPlayer player, long now) {
        Long endsAt = CASTS.get(player.m_20148_());
        if (endsAt != null) {
            // Both entries are removed before complete runs; PAYMENTS.remove may yield null, which
            // complete tolerates.
            if (now >= endsAt) {
                CASTS.remove(player.m_20148_());
                complete(player, PAYMENTS.remove(player.m_20148_()));
            }
            return;
        }
        // The contract countdown only runs while no cast is in flight.
        NecromancyContracts.tickCountdown(player, now);
    }

    /** Cancels an in-flight cast; the paid cost is not refunded. */
    public static void interrupt(ServerPlayer player) {
        if (CASTS.remove(player.m_20148_()) == null) {
            return;
        }
        PAYMENTS.remove(player.m_20148_());
        player.m_21195_(HungryCraftEffects.CAST_POSE.get());
        tell(player, Component.m_237115_("message.spiderqueen_hungrycraft.necromancy_i.interrupted"));
    }

    /**
     * Unlike interrupt, this sends no message and leaves the pose effect in place.
     */
    public static void forget(ServerPlayer player) {
        CASTS.remove(player.m_20148_());
        PAYMENTS.remove(player.m_20148_());
    }

    private static void complete(ServerPlayer player, SoulfireSkillCosts.Payment payment) {
        // The pose is cleared first, so it is removed even if the level check below returns early.
        player.m_21195_(HungryCraftEffects.CAST_POSE.get());
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        level.m_8767_(ParticleTypes.f_123812_, player.m_20185_(),
                player.m_20186_() + 0.9D, player.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 1.0D,
                player.m_20189_(), 120, 1.2D, 1.4D, 1.2D, 0.09D);
        level.m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 1.0D,
                player.m_20189_(), 40, 0.9D, 1.1D, 0.9D, 0.03D);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12404_, SoundSource.PLAYERS, 1.0F, 1.4F);

        long now = level.m_46467_();
        // expiresAt is fixed here and passed both to the spawned squad and to begin.
        long expiresAt = now + NecromancyContracts.LIFETIME_TICKS;
        // Squad id for this cast.
        long squad = now * 31L + level.f_46441_.m_188505_();
        // The squad id mixes the game tick with a value drawn from the level's random source, and
        // the squad spawns at the caster's block position in FOLLOW mode.
        int spawned = NecromancyContracts.spawnSquad(
                level,
                player,
                player.m_20183_(),
                squad,
                expiresAt,
                SpiderOrderMode.FOLLOW,
                null);
        // A count of zero or less counts as failure, and only this path refunds.
        if (spawned <= 0) {
            // Nothing spawned: refund the cost.
            if (payment != null) {
                payment.refund();
            }
            tell(player, Component.m_237115_("message.spiderqueen_hungrycraft.necromancy_i.failed"));
            return;
        }

        // Contract bookkeeping starts only after a successful spawn, using the actual spawned
        // count.
        NecromancyContracts.begin(player, squad, expiresAt, spawned);
    }

    /**
     * Cooldown queries are forwarded unchanged to NecromancyContracts.
     */
    public static long cooldownEnd(ServerPlayer player) {
        return NecromancyContracts.cooldownEnd(player);
    }

    public static long cooldownRemaining(ServerPlayer player, long now) {
        return NecromancyContracts.cooldownRemaining(player, now);
    }

    private static void tell(ServerPlayer player, Component message) {
        // Skip players without a connection.
        if (player.f_8906_ != null) {
            // The message is shown as an action-bar overlay rather than in chat.
            player.m_5661_(message, true);
        }
    }
}
