package fensator.sweatlord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import fensator.entity.SweatlordSteveEntity;

/**
 * Tracks the outcome of every ranged "round" the mob fires (bow, trident, or
 * egg burst), grouped per target, so the mob can tell whether its shots are
 * actually landing.
 *
 * <p>A <em>round</em> is one attack attempt: the mob launching its projectiles
 * at a specific target. It stays open until every expected projectile has been
 * resolved or the round times out, after which it is closed as a <em>hit</em>
 * or a <em>miss</em>. Misses accumulate per target as a streak; once the streak
 * reaches {@link #MISSES_FOR_FORCED_PEARL} misses in a row at the same target
 * {@link #wantsForcedPearl} reports that a forced pearl is warranted.
 *
 * <p>This class does not spawn projectiles, pick targets, or move the mob; it
 * only decides <em>when</em> escalation is warranted and records that the
 * streak was consumed. State is in-memory only.
 */
public final class RangedAttackRoundTracker {
    /** Consecutive missed rounds at one target before escalating to a forced pearl. */
    public static final int MISSES_FOR_FORCED_PEARL = 3;

    /** Hard cap on how long a round may stay open before it is forced closed. */
    public static final int ROUND_TIMEOUT_TICKS = 120;

    /** Padded-overlap margin used to confirm a projectile reached an entity's hitbox. */
    private static final double HIT_MARGIN = 0.35;

    public enum Kind { BOW, TRIDENT, EGG_BURST }

    /**
     * resolved is set once and never cleared, so each shot adds to round.resolved at most once.
     */
    private static final class Shot {
        @Nullable
        private final Entity projectile;
        private boolean resolved;

        private Shot(@Nullable Entity projectile) {
            this.projectile = projectile;
        }
    }

    private static final class Round {
        private final int id;
        @Nullable
        private final LivingEntity target;
        /**
         * Copied at construction; close and the streak logic compare only this id, never the
         * entity.
         */
        private final UUID targetId;
        private final Kind kind;
        private final int expected;
        private final long startTick;
        private final List<Shot> shots = new ArrayList<>();
        /**
         * Only registered shots raise this, so a round with fewer registered shots than expected
         * closes only by timeout.
         */
        private int resolved;
        private boolean hit;

        private Round(int id, LivingEntity target, Kind kind, int expected, long startTick) {
            this.id = id;
            this.target = target;
            this.targetId = target.m_20148_();
            this.kind = kind;
            this.expected = expected;
            this.startTick = startTick;
        }
    }

    private final List<Round> open = new ArrayList<>();

    /**
     * Ids come from ++nextId, so the first is 1 and 0 can mean "not tracking". reset leaves it
     * alone, so ids are not reused after a reset.
     */
    private int nextId;

    private int hits;
    private int misses;
    @Nullable
    private UUID streakTarget;

    @Nullable
    private UUID lastRoundTarget;
    private Kind lastRoundKind = Kind.BOW;
    private boolean lastRoundHit;
    private boolean lastRoundInvalidated;

    public int missStreak() {
        return misses;
    }

    public int hits() {
        return hits;
    }

    public int openRounds() {
        return open.size();
    }

    public String describe() {
        return "rounds=" + hits + " hit/" + misses + " missed streak, open=" + open.size();
    }

    /** True when the current miss streak is at this target. */
    public boolean streakTargetIs(LivingEntity target) {
        return target != null && target.m_20148_().equals(streakTarget);
    }

    /**
     * Begin tracking a newly started round. {@code expected} is how many
     * projectiles it will launch (at least 1).
     * Returns the round id to pass to {@link #registerProjectile}, or 0 when
     * tracking could not start (no target).
     */
    public int beginRound(@Nullable LivingEntity target, Kind kind, int expected, long now) {
        if (target == null) {
            return 0;
        }
        // expected is clamped to 1; with 0 a round would close on its first tick with nothing
        // resolved and be charged as a miss.
        Round round = new Round(++nextId, target, kind, Math.max(1, expected), now);
        open.add(round);
        // The lastRound fields describe the newest round while it is still open; close overwrites
        // them, including when an older round closes later.
        lastRoundTarget = round.targetId;
        lastRoundKind = kind;
        lastRoundHit = false;
        lastRoundInvalidated = false;
        return round.id;
    }

    /** Attach a spawned projectile to its round so its outcome is followed. */
    public void registerProjectile(int roundId, @Nullable Entity projectile) {
        // Ids of 0 or below come from a failed beginRound; an id whose round has already closed
        // matches nothing and the projectile is dropped.
        if (roundId <= 0) {
            return;
        }
        for (Round round : open) {
            if (round.id == roundId) {
                round.shots.add(new Shot(projectile));
                return;
            }
        }
    }

    /** Resolve projectile outcomes and close finished rounds; call from the mob tick. */
    public void tick(SweatlordSteveEntity mob) {
        if (open.isEmpty()) {
            return;
        }
        long now = mob.m_9236_().m_46467_();
        Iterator<Round> iterator = open.iterator();
        while (iterator.hasNext()) {
            Round round = iterator.next();
            // Evaluated once per round per tick before its shots resolve; while the target is
            // invalid no shot in that round can score a hit.
            boolean targetChanged = targetInvalid(mob, round);
            for (Shot shot : round.shots) {
                // Past the timeout isGone is true for every shot, so all remaining shots resolve
                // on that tick and any still overlapping the target counts as a hit.
                if (shot.resolved || !isGone(shot.projectile, round, now)) {
                    continue;
                }
                shot.resolved = true;
                round.resolved++;
                if (!targetChanged && reached(shot.projectile, round.target)) {
                    round.hit = true;
                }
            }
            // The timeout is strict: a round begun at tick 100 closes by tick 221 at the latest.
            // Shots beyond expected are left unresolved once expected have resolved.
            boolean finished = round.resolved >= round.expected || now - round.startTick > ROUND_TIMEOUT_TICKS;
            if (finished) {
                close(round, targetChanged);
                // Removal must go through the iterator; removing from open directly inside this
                // loop would throw ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    /** The target died, was removed, or this mob re-pointed its attack elsewhere. */
    private boolean targetInvalid(SweatlordSteveEntity mob, Round round) {
        LivingEntity target = round.target;
        if (target == null || target.m_213877_() || !target.m_6084_()) {
            return true;
        }
        return mob.m_5448_() != target;
    }

    /** A projectile is settled once it is removed, dead, or past the timeout. */
    private boolean isGone(@Nullable Entity projectile, Round round, long now) {
        if (projectile == null || projectile.m_213877_() || !projectile.m_6084_()) {
            return true;
        }
        return now - round.startTick > ROUND_TIMEOUT_TICKS;
    }

    private boolean reached(@Nullable Entity projectile, @Nullable LivingEntity target) {
        if (projectile == null || target == null) {
            return false;
        }
        // Uses the projectile's box on the tick it was seen gone, grown by 0.35 on all sides.
        return projectile.m_20191_().m_82400_(HIT_MARGIN).m_82381_(target.m_20191_());
    }

    private void close(Round round, boolean invalidated) {
        lastRoundTarget = round.targetId;
        lastRoundKind = round.kind;
        lastRoundHit = round.hit && !invalidated;
        lastRoundInvalidated = invalidated;
        if (invalidated) {
            // The mob re-targeted or the target vanished, so this round tells us
            // nothing about the target. Do not charge a miss, and drop a streak
            // that belongs to some other target.
            if (streakTarget != null && !streakTarget.equals(round.targetId)) {
                misses = 0;
                streakTarget = null;
            }
            return;
        }
        // Example at target A: three misses give misses 3; then a hit at A resets it to 0, while a
        // miss at B restarts it at 1. hits only grows until reset.
        if (round.hit) {
            streakTarget = round.targetId;
            misses = 0;
            hits++;
        } else {
            if (!round.targetId.equals(streakTarget)) {
                // A miss at a NEW target starts that target's streak rather than
                // carrying over count from a previous one.
                streakTarget = round.targetId;
                misses = 1;
            } else {
                misses++;
            }
        }
    }

    /**
     * True when the active ranged phase should escalate to a forced pearl:
     * the mob has missed {@link #MISSES_FOR_FORCED_PEARL} straight rounds at the
     * current target and that target is more than 5 blocks away.
     */
    public boolean wantsForcedPearl(CombatContext context) {
        // distance must exceed 5.0 strictly, so a target at exactly 5 blocks does not escalate.
        return misses >= MISSES_FOR_FORCED_PEARL
                && context.hasTarget()
                && context.target() != null
                && context.distance() > 5.0
                && streakTargetIs(context.target());
    }

    /** Called once a forced pearl actually fires so the streak is not spent twice. */
    public void consumeMissStreak() {
        // streakTarget is kept, so the next miss at the same target counts from 1.
        misses = 0;
    }

    /** Drop open rounds and the hit/miss counters. */
    public void reset() {
        // lastRound fields and nextId survive a reset.
        open.clear();
        streakTarget = null;
        misses = 0;
        hits = 0;
    }

    public Kind lastRoundKind() {
        return lastRoundKind;
    }

    public boolean lastRoundHit() {
        return lastRoundHit;
    }

    public boolean lastRoundInvalidated() {
        return lastRoundInvalidated;
    }

    @Nullable
    public UUID lastRoundTarget() {
        return lastRoundTarget;
    }
}
