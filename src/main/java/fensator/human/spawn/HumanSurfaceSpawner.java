package fensator.human.spawn;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import fensator.FensaTor;
import fensator.human.HumanEntityTypes;

/**
 * The surface population.
 *
 * <p>Once per attempt interval this makes one attempt per player: roll the day or
 * night chance, and if it passes, search a ring around the player for a loaded chunk
 * with spawnable ground, under every rule in {@link HumanSpawnValidator}.
 *
 * <p>Every rejection point reports to a {@link HumanSpawnerHooks.SurfaceHooks} sink.
 */
public final class HumanSurfaceSpawner
{
    /**
     * Each player attempt tries at most 6 chunks of 8 positions, so 48 surface positions in the
     * worst case.
     */
    private static final int POSITION_TRIES = 8;
    private static final int CHUNK_TRIES = 6;
    /**
     * Entity types already warned about for sitting on a surface tier list without
     * belonging there. Warn once per type rather than every attempt.
     */
    private static final Set<EntityType<?>> WARNED_NOT_ORDINARY =
        ConcurrentHashMap.newKeySet();

    private HumanSurfaceSpawner() {}

    public static void tick(ServerLevel level)
    {
        tick(level, HumanSpawnerHooks.forSurface());
    }

    /**
     * Run one surface tick, reporting rejection reasons to {@code hooks}.
     */
    public static void tick(ServerLevel level, HumanSpawnerHooks.SurfaceHooks hooks)
    {
        // Reported before any skip, so the hook count covers every tick, including the ones
        // skipped below.
        hooks.onSurfaceSpawnerCalled();

        HumanSpawnConfig cfg = HumanSpawnRules.config();
        if (cfg == null)
        {
            hooks.onRulesNullSkip();
            return;
        }
        if (!cfg.surfaceEnabled())
        {
            hooks.onSurfaceDisabledSkip();
            return;
        }

        HumanSpawnConfig.SurfaceRules rules = cfg.surface();
        if (!HumanSpawnValidator.isAllowedDimension(level, rules))
        {
            hooks.onDimensionReject();
            return;
        }

        long worldTime = level.m_46467_();
        // The max keeps a zero or negative interval from dividing by zero; such an interval
        // attempts every tick.
        if (worldTime % Math.max(1, rules.attemptIntervalTicks()) != 0L)
        {
            hooks.onTickIntervalSkip();
            return;
        }

        // Recorded only on attempt ticks and before this tick's spawns, so the total leaves out
        // humans spawned now.
        recordPopulation(level, rules);

        for (ServerPlayer player : level.m_6907_())
        {
            hooks.onPlayerLoopEntries();
            // Spectators neither count toward the population nor get attempts.
            if (player.m_5833_())
            {
                hooks.onSpectatorSkip();
                continue;
            }
            attempt(level, player, rules, hooks);
        }
    }

    /**
     * Sum the surface humans in the ring of every non-spectator player and record
     * the total.
     */
    public static void recordPopulation(ServerLevel level, HumanSpawnConfig.SurfaceRules rules)
    {
        int totalHumans = 0;
        for (ServerPlayer player : level.m_6907_())
        {
            if (player.m_5833_())
            {
                continue;
            }
            // A human inside the rings of two players is counted once for each of them.
            totalHumans += countInRing(level, player, rules);
        }
        HumanSpawnEvents.recordPopulation(totalHumans);
    }

    /**
     * How many surface humans stand in this player's ring.
     *
     * <p>This is the count that is checked against the target. It is a different quantity from
     * {@link #recordPopulation}: not the total near all players, but the total a
     * single player stands among.
     */
    private static int countInRing(ServerLevel level, ServerPlayer player,
                                    HumanSpawnConfig.SurfaceRules rules)
    {
        // The box's half-width is the larger bound, so it covers the ring even when the two bounds
        // are configured the other way round.
        double reach = Math.max(rules.minDistance(), rules.maxDistance());
        AABB around = new AABB(
            player.m_20185_() - reach, level.m_141937_(), player.m_20189_() - reach,
            player.m_20185_() + reach, level.m_151558_(), player.m_20189_() + reach);
        // The box spans the full build height; only the horizontal ring test below filters by
        // distance.
        List<Mob> nearby = level.m_6443_(Mob.class, around,
            m -> HumanEntityTypes.countsTowardSurfacePopulation(m)
                 && isWithinRing(player, m.m_20183_(), rules));
        return nearby.size();
    }

    /**
     * How many surface humans stand in this player's ring.
     *
     * <p>Run from the player's position so the answer and the spawn attempts agree on
     * "within range".
     */
    public static int ringPopulation(ServerLevel level, ServerPlayer player,
                                      HumanSpawnConfig.SurfaceRules rules)
    {
        return countInRing(level, player, rules);
    }

    private static boolean isWithinRing(ServerPlayer player, BlockPos pos,
                                         HumanSpawnConfig.SurfaceRules rules)
    {
        // Distance is measured to the block centre: a player at x 10.5 and a block at x 10 give dx
        // 0.
        double dx = player.m_20185_() - (pos.m_123341_() + 0.5D);
        double dz = player.m_20189_() - (pos.m_123343_() + 0.5D);
        double d = Math.sqrt(dx * dx + dz * dz);
        return d >= rules.minDistance() && d <= rules.maxDistance();
    }

    private static void attempt(ServerLevel level, ServerPlayer player, HumanSpawnConfig.SurfaceRules rules,
                                 HumanSpawnerHooks.SurfaceHooks hooks)
    {
        boolean day = level.m_46461_();
        float spawnChance = day ? rules.dayChance() : rules.nightChance();
        if (level.f_46441_.m_188501_() >= spawnChance)
        {
            hooks.onChanceReject();
            return;
        }

        // Respect the target population around this player.
        int target = day ? rules.dayTarget() : rules.nightTarget();
        // A target of zero or less turns the population check off.
        if (target > 0 && countInRing(level, player, rules) >= target)
        {
            hooks.onTargetReachedSkip();
            return;
        }

        for (int attempt = 0; attempt < CHUNK_TRIES; attempt++)
        {
            ChunkPos chunkPos = randomChunkAround(level, player, rules);
            if (chunkPos == null)
            {
                hooks.onChunkNotLoadedSkip();
                return;
            }

            // Never generate a chunk just to spawn a human on it.
            if (!level.m_7726_().m_5563_(chunkPos.f_45578_, chunkPos.f_45579_))
            {
                hooks.onChunkNotLoadedSkip();
                continue;
            }

            // Density control: cap population per chunk.
            if (HumanPopulationCounter.countInChunk(level, chunkPos) >= Math.max(1, rules.perChunkCap()))
            {
                hooks.onPerChunkCapReject();
                continue;
            }

            // A null pick depends only on the rules, not on the chunk, so it ends the whole
            // attempt.
            EntityType<?> type = pickTier(level, rules);
            if (type == null)
            {
                hooks.onTypePickNull();
                return;
            }

            // The type is picked again for each chunk, so one attempt can try different types.
            if (spawnInChunk(level, player, rules, hooks, chunkPos, type))
            {
                return;
            }
        }
    }

    /**
     * Try a few surface positions in this chunk under all the rules.
     *
     * @return {@code true} when the attempt is over (a human spawned or the local cap
     *     was hit), {@code false} when the chunk yielded nothing, so the caller
     *     moves on to another chunk.
     */
    private static boolean spawnInChunk(ServerLevel level, ServerPlayer player, HumanSpawnConfig.SurfaceRules rules,
                                         HumanSpawnerHooks.SurfaceHooks hooks, ChunkPos chunkPos,
                                         EntityType<?> type)
    {
        for (int posAttempt = 0; posAttempt < POSITION_TRIES; posAttempt++)
        {
            hooks.onPositionTested();
            // Leaves are ignored by this heightmap, so humans land under tree canopies, not on
            // them.
            BlockPos pos = surfacePosition(level, chunkPos);
            // A chunk can straddle the ring's edges, so each position is checked on its own.
            if (!isWithinPlayerRange(player, pos, rules))
            {
                hooks.onRingReject();
                continue;
            }

            HumanSpawnValidator.Reason reject = HumanSpawnValidator.rejectNaturalSpawnReason(level, pos, type, rules);
            if (reject != null)
            {
                hooks.onValidatorReject(reject);
                continue;
            }

            // Pocket cap: do not spawn a human into an already full area.
            if (rules.localCap().enabled()
                && HumanPopulationCounter.countInRadius(level, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D,
                rules.localCap().radius()) >= rules.localCap().maxHumans())
            {
                hooks.onLocalCapReject();
                // A full pocket ends the whole attempt for this player rather than moving on to
                // another chunk.
                return true;
            }

            Mob mob = HumanSpawnFactory.spawn(type, level, pos, MobSpawnType.NATURAL, HumanSpawnOrigin.NATURAL_SURFACE);
            if (mob != null)
            {
                FensaTor.LOGGER.debug("[Spawn] surface {} at {} {} {} (day={})",
                    EntityType.m_20613_(type), pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), level.m_46461_());
                hooks.onSpawnSuccess();
                return true;
            }
            // The factory returned null.
            hooks.onSpawnFailed();
        }
        // The whole chunk yielded nothing.
        return false;
    }

    private static ChunkPos randomChunkAround(ServerLevel level, ServerPlayer player, HumanSpawnConfig.SurfaceRules rules)
    {
        // Clamped so the distance range is never negative, even with bounds that are negative or
        // swapped.
        double minDistance = Math.max(0.0D, rules.minDistance());
        double maxDistance = Math.max(minDistance, rules.maxDistance());
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        // The distance is uniform along the radius, so per block of area, picks land more densely
        // near the inner edge.
        double distance = minDistance + level.f_46441_.m_188500_() * (maxDistance - minDistance);
        // Floor rather than a cast, so negative coordinates round down: -0.5 becomes -1.
        int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
        int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
        // The shift floors for negatives too: block x -1 lies in chunk -1, block x 37 in chunk 2.
        return new ChunkPos(x >> 4, z >> 4);
    }

    private static BlockPos surfacePosition(ServerLevel level, ChunkPos chunkPos)
    {
        // Adds 0 to 15 to the chunk's lowest block coordinate, so the column is always inside this
        // chunk.
        int x = chunkPos.m_45604_() + level.f_46441_.m_188503_(16);
        int z = chunkPos.m_45605_() + level.f_46441_.m_188503_(16);
        return level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, level.m_141937_(), z));
    }

    private static boolean isWithinPlayerRange(ServerPlayer player, BlockPos pos, HumanSpawnConfig.SurfaceRules rules)
    {
        return isWithinRing(player, pos, rules);
    }

    private static EntityType<?> pickTier(ServerLevel level, HumanSpawnConfig.SurfaceRules rules)
    {
        List<HumanSpawnConfig.TierWeight> tiers = rules.tierWeights();

        int total = 0;
        for (HumanSpawnConfig.TierWeight t : tiers)
        {
            if (!isAllowed(t, rules))
            {
                continue;
            }
            total += t.weight();
        }
        if (total <= 0)
        {
            return null;
        }
        // Weighted pick: weights 3 and 1 give a total of 4; rolls 0 to 2 pick the first, roll 3
        // the second.
        int roll = level.f_46441_.m_188503_(total);
        for (HumanSpawnConfig.TierWeight t : tiers)
        {
            // Must apply the same filter as the summing loop, or the roll would land on entries it
            // never counted.
            if (!isAllowed(t, rules))
            {
                continue;
            }
            roll -= t.weight();
            if (roll < 0)
            {
                return t.entity();
            }
        }
        return null;
    }

    private static boolean isAllowed(HumanSpawnConfig.TierWeight t, HumanSpawnConfig.SurfaceRules rules)
    {
        // Forbidden entries drop out before the ordinary-human check, so they never trigger the
        // warning.
        if (t.weight() <= 0 || rules.forbiddenEntities().contains(t.entity()))
        {
            return false;
        }
        if (!HumanEntityTypes.isOrdinaryHumanType(t.entity()))
        {
            // A type that is no ordinary human is never placed by this spawner; log it once per type.
            if (WARNED_NOT_ORDINARY.add(t.entity()))
            {
                FensaTor.LOGGER.warn(
                    "[Spawn] {} is listed as a surface tier but is no ordinary human, this spawner never places it",
                    EntityType.m_20613_(t.entity()));
            }
            return false;
        }
        return true;
    }
}
