package fensator.human.spawn;

import java.util.EnumMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runs the human spawners on every server level tick and keeps the runtime counters that the
 * production {@link HumanSpawnerHooks} report into.
 *
 * <p>The counters only ever grow until {@link #resetCounters()}; {@link #diagnostics()} takes a
 * snapshot of them.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class HumanSpawnEvents {

    private static int tickSeen;
    private static int surfaceSpawnerCalled;
    private static int rulesNullSkip;
    private static int surfaceDisabledSkip;
    private static int dimensionReject;
    private static int tickIntervalSkip;
    private static int playerLoopEntries;
    private static int spectatorSkip;
    private static int chanceReject;
    private static int targetReachedSkip;
    private static int chunkNotLoadedSkip;
    private static int perChunkCapReject;
    private static int typePickNull;
    private static int localCapReject;
    private static int positionsTested;
    private static int ringReject;
    private static int validatorReject;
    private static final Map<HumanSpawnValidator.Reason, Integer> VALIDATOR_REJECT_REASONS =
            new EnumMap<>(HumanSpawnValidator.Reason.class);
    private static int spawnFailed;
    private static int spawnSuccess;
    /** The last surface population recorded by the spawner. */
    private static int population;

    private HumanSpawnEvents() {}

    /** A snapshot of the counters, one accessor per counter. */
    public record SpawnDiagnostics(
            int tickSeen,
            int surfaceSpawnerCalled,
            int rulesNullSkip,
            int surfaceDisabledSkip,
            int dimensionReject,
            int tickIntervalSkip,
            int playerLoopEntries,
            int spectatorSkip,
            int chanceReject,
            int targetReachedSkip,
            int chunkNotLoadedSkip,
            int perChunkCapReject,
            int typePickNull,
            int localCapReject,
            int positionsTested,
            int ringReject,
            int validatorReject,
            int spawnFailed,
            int spawnSuccess,
            int population) {
    }

    /** Counts the server level tick and runs the surface and garrison spawners for that level. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        tickSeen++;
        HumanSurfaceSpawner.tick(level);
        HumanVillageGarrisonSpawner.tick(level);
    }

    public static void incSurfaceSpawnerCalled() { surfaceSpawnerCalled++; }
    public static void incRulesNullSkip() { rulesNullSkip++; }
    public static void incSurfaceDisabledSkip() { surfaceDisabledSkip++; }
    public static void incDimensionReject() { dimensionReject++; }
    public static void incTickIntervalSkip() { tickIntervalSkip++; }
    public static void incPlayerLoopEntries() { playerLoopEntries++; }
    public static void incSpectatorSkip() { spectatorSkip++; }
    public static void incChanceReject() { chanceReject++; }
    public static void incTargetReachedSkip() { targetReachedSkip++; }
    public static void incChunkNotLoadedSkip() { chunkNotLoadedSkip++; }
    public static void incPerChunkCapReject() { perChunkCapReject++; }
    public static void incTypePickNull() { typePickNull++; }
    public static void incLocalCapReject() { localCapReject++; }
    public static void incPositionTested() { positionsTested++; }
    public static void incRingReject() { ringReject++; }
    public static void incSpawnFailed() { spawnFailed++; }
    public static void incSpawnSuccess() { spawnSuccess++; }

    /** Counts one rejected spot, in the total and under its reason. */
    public static void incValidatorReject(HumanSpawnValidator.Reason reason) {
        validatorReject++;
        VALIDATOR_REJECT_REASONS.merge(reason, 1, Integer::sum);
    }

    /** Stores the latest surface population; it replaces the one before. */
    public static void recordPopulation(int total) {
        population = total;
    }

    /** Sets every counter back to zero, the recorded population included. */
    public static void resetCounters() {
        tickSeen = 0;
        surfaceSpawnerCalled = 0;
        rulesNullSkip = 0;
        surfaceDisabledSkip = 0;
        dimensionReject = 0;
        tickIntervalSkip = 0;
        playerLoopEntries = 0;
        spectatorSkip = 0;
        chanceReject = 0;
        targetReachedSkip = 0;
        chunkNotLoadedSkip = 0;
        perChunkCapReject = 0;
        typePickNull = 0;
        localCapReject = 0;
        positionsTested = 0;
        ringReject = 0;
        validatorReject = 0;
        VALIDATOR_REJECT_REASONS.clear();
        spawnFailed = 0;
        spawnSuccess = 0;
        population = 0;
    }

    public static SpawnDiagnostics diagnostics() {
        return new SpawnDiagnostics(tickSeen, surfaceSpawnerCalled, rulesNullSkip, surfaceDisabledSkip,
                dimensionReject, tickIntervalSkip, playerLoopEntries, spectatorSkip, chanceReject,
                targetReachedSkip, chunkNotLoadedSkip, perChunkCapReject, typePickNull, localCapReject,
                positionsTested, ringReject, validatorReject, spawnFailed, spawnSuccess, population);
    }

    /** The validator rejections per reason, in the order of the reasons, for example "FLUID=2, NO_SKY=1". */
    public static String reasonSummary() {
        StringJoiner joiner = new StringJoiner(", ");
        for (Map.Entry<HumanSpawnValidator.Reason, Integer> entry : VALIDATOR_REJECT_REASONS.entrySet()) {
            joiner.add(entry.getKey() + "=" + entry.getValue());
        }
        return joiner.toString();
    }

    /** How many spots the validator rejected for this reason since the last reset. */
    public static int reasonCount(HumanSpawnValidator.Reason reason) {
        return VALIDATOR_REJECT_REASONS.getOrDefault(reason, 0);
    }
}
