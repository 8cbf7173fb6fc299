/*
 * Handles an attack on a human mob on the server: it scores the attacker, records it in threat
 * memory, decides whether the victim switches target, and alerts nearby comrades. provoke runs
 * these steps in that order. answerFor and broadcast both lock targets through HumanBandState for
 * the configured lock length. Broadcasts are throttled per victim and attacker through
 * HumanThreatMemory, and every decision is written to the mod logger.
 */
package fensator.hostility;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

import fensator.FensaTor;
import fensator.config.HungryCraftConfig;
import fensator.entity.HumanCombatantTargeting;
import fensator.human.HumanEntityTypes;

/**
 * Реакция мобов-людей на нападение. Атакующий получает оценку угрозы (близость,
 * причина, число ударов, уже ли он цель); жертва переключается на него, если оценка
 * достаточно превосходит текущую цель или удар нанесён вплотную, и поднимает товарищей рядом.
 */
public final class HumanProvocation {
    /** Переключатель отладочного логирования. */
    public static final boolean DEBUG = true;
    private static final double FORCED_MELEE_MARGIN = 0.75;

    /**
     * The cause sets the score bonus and whether a close hit can force a switch; config can also
     * exclude the ranged causes from broadcasts.
     */
    public enum Cause {
        /** Ближний удар или полученный урон. */
        MELEE_OR_DAMAGE,
        /** Снаряд. */
        PROJECTILE,
        /** Выстрел паутиной. */
        WEB_SHOT
    }

    private HumanProvocation() {
    }

    /**
     * Точка входа: запоминает атакующего, решает, сменить ли цель, и оповещает товарищей.
     */
    public static void provoke(LivingEntity victim, LivingEntity attacker, Cause cause) {
        // Skipped on a client-side level and when band aggro is turned off in config.
        if (victim.m_9236_().m_5776_() || !HungryCraftConfig.humanBandAggro()) return;
        // Attackers that are null, the victim itself, removed or no longer alive are ignored.
        if (attacker == null || attacker == victim || attacker.m_213877_() || !attacker.m_6084_()) return;
        if (!HumanEntityTypes.isHumanMob(victim)) return;
        // Comrades never provoke each other, so hits between mobs that share a squad, or where one
        // has none, have no effect.
        if (HumanComrade.isComrade(victim, attacker)) return;
        long now = victim.m_9236_().m_46467_();
        // The score is computed before this attack is added to threat memory.
        double score = scoreOf(victim, attacker, cause);
        HumanThreatMemory.remember(victim, attacker, score, now);
        victim.m_6703_(attacker);
        answerFor(victim, attacker, cause, score, now);
        broadcast(victim, attacker, cause, now);
    }

    /**
     * Оценка угрозы: близость в пределах радиуса, большой бонус за удар вплотную,
     * бонус за причину, до трёх запомненных ударов и бонус, если атакующий уже цель.
     */
    public static double scoreOf(LivingEntity victim, LivingEntity attacker, @Nullable Cause cause) {
        long now = victim.m_9236_().m_46467_();
        double radius = Math.max(1.0, HungryCraftConfig.humanBandRadius());
        double distance = victim.m_20270_(attacker);
        // Example with radius 16 and distance 8: proximity 20, no close bonus, melee 30, two
        // remembered hits 40, already the target 25, for a total of 115. Within 3.75 blocks the
        // flat bonus of 100 outweighs most of the rest.
        double proximity = 40.0 * (1.0 - Math.min(1.0, distance / radius));
        double inTheFace = distance <= 3.75 ? 100.0 : 0.0;
        // A null cause, used when rescoring the current target, falls into the last branch and
        // gets the projectile bonus of 10.
        double causeBonus = cause == Cause.MELEE_OR_DAMAGE ? 30.0 : cause == Cause.WEB_SHOT ? 15.0 : 10.0;
        double hits = 20.0 * Math.min(3, HumanThreatMemory.hitsOf(victim, attacker, now));
        double engaged = victim instanceof Mob mob && mob.m_5448_() == attacker ? 25.0 : 0.0;
        return proximity + inTheFace + causeBonus + hits + engaged;
    }

    private static void answerFor(LivingEntity victim, LivingEntity attacker, Cause cause, double score, long now) {
        if (!(victim instanceof Mob mob)) return;
        LivingEntity current = mob.m_5448_();
        // A forced hit is a melee or damage hit from within 3.75 blocks, and it skips the switch
        // margin.
        boolean forced = cause == Cause.MELEE_OR_DAMAGE && victim.m_20270_(attacker) <= 3.75;
        // Возвращающийся на пост без цели только запоминает атакующего.
        if (HumanBandState.isReturning(victim) && current == null) {
            log(victim, "records {} but keeps walking back to the post (cause {})", name(attacker), cause);
            return;
        }
        // A new attack by the current target only refreshes the lock.
        if (current == attacker) {
            HumanBandState.lock(victim, attacker, now, HungryCraftConfig.humanBandLockTicks());
            log(victim, "holds {} (score {})", name(attacker), score);
            return;
        }
        // Example with a switch margin of 1.5: a current target scoring 100 keeps the focus unless
        // the new attacker scores at least 150 or the hit is forced. With no current target the
        // attacker is always taken.
        double currentScore = current == null ? 0.0 : scoreOf(victim, current, null);
        if (current != null && !forced && !(score >= currentScore * HungryCraftConfig.humanBandSwitchMargin())) {
            log(victim, "kept {} (new {} {}, kept {}, not forced)", name(current), name(attacker), score,
                    currentScore);
            return;
        }
        mob.m_6710_(attacker);
        HumanBandState.lock(victim, attacker, now, HungryCraftConfig.humanBandLockTicks());
        log(victim, "switch to {} (cause {}, score {}, was {} {}, forced {})", name(attacker), cause, score,
                name(current), currentScore, forced);
    }

    /**
     * Оповещает товарищей в радиусе, ближайших первыми. Не более заданного числа
     * свободных товарищей сразу берут атакующего в цель, остальные лишь запоминают его.
     */
    private static void broadcast(LivingEntity victim, LivingEntity attacker, Cause cause, long now) {
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;
        // With this config off, ranged causes stop here, so only the victim reacts.
        if ((cause == Cause.PROJECTILE || cause == Cause.WEB_SHOT) && !HungryCraftConfig.humanBandAnswerProjectiles()) return;
        // The time is marked before comrades are searched, so within the cooldown repeated hits by
        // the same attacker reach comrades only once.
        if (now - HumanThreatMemory.lastBroadcastOf(victim, attacker)
                < HungryCraftConfig.humanBandProvokeCooldownTicks()) {
            log(victim, "no broadcast for {} (throttled, cause {})", name(attacker), cause);
            return;
        }
        HumanThreatMemory.markBroadcast(victim, attacker, now);
        double radius = Math.max(1.0, HungryCraftConfig.humanBandRadius());
        AABB area = victim.m_20191_().m_82400_(radius);
        List<LivingEntity> comrades = level.m_6443_(LivingEntity.class, area,
                candidate -> candidate != victim && candidate.m_6084_() && !candidate.m_213877_()
                        && HumanComrade.isComrade(victim, candidate));
        // Sorted by squared distance, with the UUID string as tie-breaker, so the nearest comrades
        // fill the quota in a stable order.
        comrades.sort(Comparator.comparingDouble((LivingEntity other) -> other.m_20280_(victim))
                .thenComparing(other -> other.m_20148_().toString()));
        // A negative quota from config becomes 0, so every comrade is only alerted.
        int quota = Math.max(0, HungryCraftConfig.humanBandMaxResponders());
        int armed = 0;
        int alerted = 0;
        for (LivingEntity comrade : comrades) {
            // Every comrade remembers the attacker with its own distance-based score, even when it
            // is not armed.
            HumanThreatMemory.remember(comrade, attacker, scoreOf(comrade, attacker, cause), now);
            comrade.m_6703_(attacker);
            // Only comrades without a live lock can be armed; those already locked on any target
            // keep it and count as alerted.
            if (armed < quota && HumanBandState.lockedTarget(comrade, now) == null) {
                HumanBandState.lock(comrade, attacker, now, HungryCraftConfig.humanBandLockTicks());
                // The lock is written before this check, so a comrade that is not a Mob or may not
                // target the attacker stays locked on it but counts as alerted and uses no quota.
                if (comrade instanceof Mob mob && HumanCombatantTargeting.isTargetStillAllowed(comrade, attacker)) {
                    mob.m_6710_(attacker);
                    armed++;
                    continue;
                }
                alerted++;
                continue;
            }
            alerted++;
        }
        log(victim, "broadcast {} to the pack: {} of {} comrades armed, {} alerted (cause {})", name(attacker),
                armed, comrades.size(), alerted, cause);
    }

    private static String name(@Nullable LivingEntity entity) {
        return entity == null ? "none" : entity.m_7755_().getString();
    }

    private static void log(LivingEntity human, String message, Object... arguments) {
        // Each message is prefixed with the mob's UUID string, so lines can be traced to one mob.
        FensaTor.LOGGER.info("[Band/" + human.m_20149_() + "] " + message, arguments);
    }
}
