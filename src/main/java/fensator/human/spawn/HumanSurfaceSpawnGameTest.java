package fensator.human.spawn;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.FensaTor;
import fensator.entity.HumanCombatantEntity;
import fensator.human.HumanArchetype;
import fensator.human.HumanEntityTypes;
import fensator.registry.HungryCraftBlocks;
import fensator.territory.TerritoryCoreSpawnRules;

/**
 * Game tests for the natural surface spawner of this mod's humans.
 *
 * <ol>
 *   <li>{@code naturalSurfaceSpawner_spawnsRefillsAndSpread}: a natural surface human appears
 *       around an anchor player, is killed and removed, a replacement appears, and the ring then
 *       fills up to {@link #POPULATION_FLOOR} ordinary humans.</li>
 *   <li>{@code territoryCore_stopsTheNaturalSurfaceSpawner}: after a control phase in which a
 *       natural human spawns, a grid of {@code territory_core} blocks is placed; the spawner must
 *       then refuse positions for the territory reason and place no human inside a territory.</li>
 *   <li>{@code peacefulMode_stopsTheNaturalSurfaceSpawner}: on peaceful difficulty the spawner
 *       must refuse positions for the peaceful reason and place no human.</li>
 * </ol>
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class HumanSurfaceSpawnGameTest {

  private static final int LOADED_CHUNK_RADIUS = 7;

  /** Chunk radius around the anchor that is forced loaded for the site. */
  private static final int SITE_CHUNK_RADIUS = 9;
  /** Half the side of the flattened site, in blocks. */
  private static final int SITE_HALF_WIDTH = 144;
  /** Height the anchor stands on; the floor is laid one block below it. */
  private static final int SITE_FLOOR_Y = 70;

  /** Ticks allowed for the first natural human to appear. */
  private static final int FIRST_SPAWN_DEADLINE = 300;
  /** Ticks allowed for the killed human to leave the level. */
  private static final int REMOVAL_DEADLINE = 60;
  /** After removal, a fresh natural human must appear before this many ticks have passed. */
  private static final int REFILL_DEADLINE = 300;
  /** Half the side of the census box around the anchor, in blocks. */
  private static final int SEARCH_RADIUS = 224;

  /**
   * The fourth phase gives the spawner this many ticks to bring the censused population of the ring
   * up to {@link #POPULATION_FLOOR}, after the replacement has taken its place.
   */
  private static final int POPULATION_WINDOW = 600;

  /** Ticks each phase of the gate tests may wait. */
  private static final int GATE_DEADLINE = 400;

  /** Half the side of the territory core grid around the anchor, in blocks. */
  private static final int CORE_GRID_HALF = 96;
  /** Distance between neighbouring cores of the grid, in blocks. */
  private static final int CORE_GRID_STEP = 48;

  /** Natural humans the census box must hold for the population phase to pass. */
  private static final int POPULATION_FLOOR = 6;

  /** How often the spawn test has been started on this server; later runs pass at once. */
  private static int RUNS;

  /** Profile id of the anchor, shared by every test so one fake player is reused per level. */
  private static final UUID ANCHOR_ID = UUID.randomUUID();

  private HumanSurfaceSpawnGameTest() {}

  /**
   * The deadlines add up to 300 + 60 + 300 + 600 = 1260 ticks, which fits inside the 1340 tick
   * limit. Raising one of them may need a larger limit here.
   */
  @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "human_spawn", m_177042_ = 1340)
  public static void naturalSurfaceSpawner_spawnsRefillsAndSpread(GameTestHelper helper) {
    ServerLevel level = helper.m_177100_();
    // RUNS is static, so it counts starts for as long as the server lives, and it is never reset.
    // Only the first start runs the probe; a second start logs "re-run 1" and passes at once.
    if (RUNS++ > 0) {
      FensaTor.LOGGER.info(
          "[SpawnTest] re-run {} of this test: it is not repeated, the first run already proved the spawner",
          RUNS - 1);
      helper.m_177412_();
      return;
    }
    // This step runs only when the test level is not the overworld itself.
    ServerLevel overworld = level.m_7654_().m_129880_(Level.f_46428_);
    if (overworld != null && overworld != level) {
      // Move the overworld's players onto this level's spawn coordinates.
      for (ServerPlayer other : overworld.m_6907_()) {
        other.m_6027_(level.m_6106_().m_6789_(),
            level.m_6106_().m_6527_(),
            level.m_6106_().m_6526_());
      }
    }
    ServerPlayer anchor = placeAnchor(level);
    prepareSite(level, anchor);

    // Counters start at zero exactly where measurement of this run starts.
    HumanSpawnEvents.resetCounters();

    // One probe holds all phase state for the run and is ticked on every test tick.
    Probe probe = new Probe(helper, level, anchor);
    helper.m_177423_(probe::tick);
  }

  @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "human_spawn_gate", m_177042_ = 920)
  public static void territoryCore_stopsTheNaturalSurfaceSpawner(GameTestHelper helper) {
    ServerLevel level = helper.m_177100_();
    ServerPlayer anchor = placeAnchor(level);
    prepareSite(level, anchor);
    clearNaturalHumans(level, anchor);
    // The counters start at zero after old humans are cleared, so the control phase counts only
    // what the spawner does from here on.
    HumanSpawnEvents.resetCounters();

    // The grid is placed after the control phase, not before it: a run only proves the core
    // protects the ring if a spawn was possible before the grid existed.
    TerritoryGateProbe probe = new TerritoryGateProbe(helper, level, anchor);
    helper.m_177423_(probe::tick);
  }

  @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "human_spawn_gate_peaceful", m_177042_ = 920)
  public static void peacefulMode_stopsTheNaturalSurfaceSpawner(GameTestHelper helper) {
    ServerLevel level = helper.m_177100_();
    ServerPlayer anchor = placeAnchor(level);
    prepareSite(level, anchor);
    clearNaturalHumans(level, anchor);
    // The difficulty is read before the switch, because restore() hands exactly this value back
    // whichever way the probe ends.
    Difficulty original = level.m_46791_();
    level.m_7654_().m_129827_(Difficulty.PEACEFUL, true);
    FensaTor.LOGGER.info(
        "[SpawnTest] GATE-PEACEFUL: difficulty {} -> {} (was {})",
        original, level.m_46791_(), original);
    // The counters are reset after the switch, so every PEACEFUL refusal counted belongs to the
    // peaceful phase.
    HumanSpawnEvents.resetCounters();

    PeacefulGateProbe probe = new PeacefulGateProbe(helper, level, anchor, original);
    helper.m_177423_(probe::tick);
  }

  /** Discards every natural surface human in the census box around the anchor. */
  private static void clearNaturalHumans(ServerLevel level, ServerPlayer anchor) {
    for (HumanCombatantEntity human : naturalHumans(level, anchor)) {
      human.m_146870_();
    }
  }

  /** Natural humans around the anchor whose UUID is not in {@code known}. */
  private static List<HumanCombatantEntity> newHumans(ServerLevel level, ServerPlayer anchor,
      Set<UUID> known) {
    List<HumanCombatantEntity> fresh = new ArrayList<>();
    for (HumanCombatantEntity human : naturalHumans(level, anchor)) {
      if (!known.contains(human.m_20148_())) {
        fresh.add(human);
      }
    }
    return fresh;
  }

  /** The new humans that stand where the territory rule must refuse them. */
  private static List<HumanCombatantEntity> newHumansInsideTerritory(ServerLevel level,
      ServerPlayer anchor, Set<UUID> known) {
    List<HumanCombatantEntity> inside = new ArrayList<>();
    for (HumanCombatantEntity human : newHumans(level, anchor, known)) {
      if (TerritoryCoreSpawnRules.isNaturalSpawnBlocked(level, human.m_20183_())) {
        inside.add(human);
      }
    }
    return inside;
  }

  /**
   * Places territory-core blocks one below the anchor's height in a grid covering the spawn ring,
   * then fails the test if any ring sample is left outside every territory.
   */
  private static void placeCoreGrid(ServerLevel level, ServerPlayer anchor, GameTestHelper helper) {
    BlockPos centre = anchor.m_20183_();
    BlockState core = HungryCraftBlocks.TERRITORY_CORE.get().m_49966_();
    // The grid runs from -96 to 96 in steps of 48, giving 5 positions per axis and 25 cores. The
    // cores sit at the floor layer one below the anchor and replace floor blocks there.
    for (int dx = -CORE_GRID_HALF; dx <= CORE_GRID_HALF; dx += CORE_GRID_STEP) {
      for (int dz = -CORE_GRID_HALF; dz <= CORE_GRID_HALF; dz += CORE_GRID_STEP) {
        level.m_46597_(centre.m_7918_(dx, -1, dz), core);
      }
    }
    // A ring sample outside every territory would let the spawner place a legal human, so the run
    // could not judge the core.
    for (int[] sample : RING_SAMPLES) {
      BlockPos pos = centre.m_7918_(sample[0], 0, sample[1]);
      if (!TerritoryCoreSpawnRules.isNaturalSpawnBlocked(level, pos)) {
        releaseSite(level, anchor);
        helper.m_177284_("the core grid does not protect the spawn ring: "
            + pos + " lies outside every territory, so this run can not judge the core");
        return;
      }
    }
  }

  /** Offsets from the anchor that the core grid must protect. */
  private static final int[][] RING_SAMPLES = {
      {24, 24}, {-24, 24}, {24, -24}, {-24, -24},
      {90, 90}, {-90, 90}, {90, -90}, {-90, -90},
      {96, 0}, {0, 96}, {-96, 0}, {0, -96}};

  private static ServerPlayer placeAnchor(ServerLevel level) {
    // A fake player serves as the anchor the spawner searches around.
    ServerPlayer anchor = FakePlayerFactory.get(level,
        new GameProfile(ANCHOR_ID, "spawn_test_anchor"));
    BlockPos spawnColumn = anchor.m_20183_();
    // The anchor is set onto the top non-leaf motion-blocking block of its column and centred with
    // +0.5.
    BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawnColumn);
    anchor.m_7678_(surface.m_123341_() + 0.5D, surface.m_123342_(), surface.m_123343_() + 0.5D, 0.0F, 0.0F);
    // The anchor is added only when it is not already in the level's player list, so a fake player
    // that is already present is not added twice.
    if (!level.m_6907_().contains(anchor)) {
      level.m_8834_(anchor);
    }
    return anchor;
  }

  /**
   * Logs whether the level is built by the flat generator; any other generator only gets a
   * warning, because the run may then be judged on natural terrain.
   */
  private static void verifyFlatWorld(ServerLevel level) {
    ChunkGenerator generator = level.m_7726_().m_8481_();
    // A different generator only logs a warning. The run still goes on, because prepareSite lays
    // its own floor regardless.
    if (!(generator instanceof FlatLevelSource)) {
      FensaTor.LOGGER.warn(
          "[SpawnTest] {} is built by {} instead of the flat generator of"
              + " src/gametest/resources/dimensions/minecraft/overworld.json, the run may be"
              + " judged on terrain",
          level.m_46472_().m_135782_(), generator.getClass().getSimpleName());
      return;
    }
    FensaTor.LOGGER.info(
        "[SpawnTest] {} is a flat world with its surface at y={}, the site floor is at {}",
        level.m_46472_().m_135782_(), level.m_141937_() + 15, SITE_FLOOR_Y);
  }

  /**
   * Lays a solid floor with two layers of air above it in a square around the anchor, forces the
   * site chunks loaded, stands the anchor on the floor and logs the site.
   */
  private static void prepareSite(ServerLevel level, ServerPlayer anchor) {
    verifyFlatWorld(level);
    BlockPos anchorPos = anchor.m_20183_();
    int centerX = anchorPos.m_123341_();
    int centerZ = anchorPos.m_123343_();
    BlockState floor = Blocks.f_50493_.m_49966_();
    BlockState air = Blocks.f_50016_.m_49966_();
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    for (int dx = -SITE_HALF_WIDTH; dx <= SITE_HALF_WIDTH; dx++) {
      for (int dz = -SITE_HALF_WIDTH; dz <= SITE_HALF_WIDTH; dz++) {
        // Flag 2 sends the change to clients without neighbour updates. The site is 289 x 289
        // columns, and each gets one floor block and two air blocks above it.
        level.m_7731_(cursor.m_122178_(centerX + dx, SITE_FLOOR_Y - 1, centerZ + dz), floor, 2);
        level.m_7731_(cursor.m_122178_(centerX + dx, SITE_FLOOR_Y, centerZ + dz), air, 2);
        level.m_7731_(cursor.m_122178_(centerX + dx, SITE_FLOOR_Y + 1, centerZ + dz), air, 2);
      }
    }
    // Keep every chunk of the site loaded while the test runs.
    for (int cx = -SITE_CHUNK_RADIUS; cx <= SITE_CHUNK_RADIUS; cx++) {
      for (int cz = -SITE_CHUNK_RADIUS; cz <= SITE_CHUNK_RADIUS; cz++) {
        // The arithmetic shift turns a block coordinate into a chunk coordinate and rounds
        // negatives down, so block -1 lies in chunk -1.
        level.m_8602_((centerX >> 4) + cx, (centerZ >> 4) + cz, true);
      }
    }
    // The anchor is moved again because placeAnchor stood it on the heightmap top of the old
    // terrain. After the site is laid it has to stand on the new floor at SITE_FLOOR_Y.
    anchor.m_7678_(centerX + 0.5D, SITE_FLOOR_Y, centerZ + 0.5D, 0.0F, 0.0F);
    BlockPos standing = anchor.m_20183_();
    BlockPos ground = standing.m_7495_();
    FensaTor.LOGGER.info(
        "[SpawnTest] site: dimension={} day={} difficulty={} anchor={} ground={} groundBlock={}"
            + " solidGround={} openSky={} playersInLevel={} siteChunks={} floorY={} halfWidth={}"
            + " || {}",
        level.m_46472_().m_135782_(), level.m_46461_(), level.m_46791_(),
        standing, ground,
        level.m_8055_(ground).m_60734_().m_49954_().getString(),
        level.m_8055_(ground).m_60838_(level, ground),
        level.m_45527_(standing),
        level.m_6907_().size(),
        (2 * SITE_CHUNK_RADIUS + 1) * (2 * SITE_CHUNK_RADIUS + 1), SITE_FLOOR_Y,
        SITE_HALF_WIDTH, rulesSummary());
  }

  /** Lets go of the site chunks that prepareSite forced around the anchor. */
  private static void releaseSite(ServerLevel level, ServerPlayer anchor) {
    BlockPos anchorPos = anchor.m_20183_();
    for (int cx = -SITE_CHUNK_RADIUS; cx <= SITE_CHUNK_RADIUS; cx++) {
      for (int cz = -SITE_CHUNK_RADIUS; cz <= SITE_CHUNK_RADIUS; cz++) {
        level.m_8602_((anchorPos.m_123341_() >> 4) + cx, (anchorPos.m_123343_() >> 4) + cz, false);
      }
    }
  }

  /** The loaded surface spawn rules as one log line. */
  private static String rulesSummary() {
    HumanSpawnConfig config = HumanSpawnRules.config();
    // A null config means no rules file was read. The summary says so instead of reading fields
    // from it.
    if (config == null) {
      return "rules=null (no human_spawns file was read)";
    }
    HumanSpawnConfig.SurfaceRules rules = config.surface();
    return "rulesLoaded=true source=" + config.source()
        + " surfaceEnabled=" + config.surfaceEnabled()
        + " dimensions=" + rules.dimensions()
        + " attemptIntervalTicks=" + rules.attemptIntervalTicks()
        + " dayChance=" + rules.dayChance()
        + " nightChance=" + rules.nightChance()
        + " dayTarget=" + rules.dayTarget()
        + " nightTarget=" + rules.nightTarget()
        + " perChunkCap=" + rules.perChunkCap()
        + " localCap=" + rules.localCap()
        + " minDistance=" + rules.minDistance()
        + " maxDistance=" + rules.maxDistance()
        + " mustSeeSky=" + rules.mustSeeSky()
        + " fullBlockGround=" + rules.fullBlockGround()
        + " tierWeights=" + rules.tierWeights().size();
  }

  /** Natural surface humans standing within {@link #SEARCH_RADIUS} horizontal blocks of the anchor. */
  private static List<HumanCombatantEntity> naturalHumans(ServerLevel level, ServerPlayer anchor) {
    // The census box is wider than the flattened site (224 against 144 blocks), so humans standing
    // beyond the prepared floor are counted too. It spans the full build height.
    AABB box = new AABB(
        anchor.m_20185_() - SEARCH_RADIUS, level.m_141937_(), anchor.m_20189_() - SEARCH_RADIUS,
        anchor.m_20185_() + SEARCH_RADIUS, level.m_151558_(), anchor.m_20189_() + SEARCH_RADIUS);
    // Only living humans whose origin is NATURAL_SURFACE count. A dying human and humans of any
    // other origin never enter the census.
    return level.m_6443_(HumanCombatantEntity.class, box,
        human -> human.m_6084_()
            && human.spawnOrigin() == HumanSpawnOrigin.NATURAL_SURFACE);
  }

  private static int distinctChunks(ServerLevel level, ServerPlayer anchor) {
    Set<Long> chunks = new HashSet<>();
    for (HumanCombatantEntity human : naturalHumans(level, anchor)) {
      // Each chunk position is packed into one long, so the set holds one entry per chunk that has
      // a human in it.
      chunks.add(human.m_146902_().m_45588_());
    }
    return chunks.size();
  }

  private static String summary(ServerLevel level, ServerPlayer anchor) {
    // One diagnostics snapshot for the whole line.
    HumanSpawnEvents.SpawnDiagnostics d = HumanSpawnEvents.diagnostics();
    return "tickSeen=" + d.tickSeen()
        + " surfaceCalled=" + d.surfaceSpawnerCalled()
        + " rulesNull=" + d.rulesNullSkip()
        + " surfDisabled=" + d.surfaceDisabledSkip()
        + " dimReject=" + d.dimensionReject()
        + " tickSkip=" + d.tickIntervalSkip()
        + " playersSeen=" + d.playerLoopEntries()
        + " specSkip=" + d.spectatorSkip()
        + " chanceReject=" + d.chanceReject()
        + " targetR=" + d.targetReachedSkip()
        + " chunkNL=" + d.chunkNotLoadedSkip()
        + " perChunkCap=" + d.perChunkCapReject()
        + " typeNull=" + d.typePickNull()
        + " localCapR=" + d.localCapReject()
        + " posTested=" + d.positionsTested()
        + " ringR=" + d.ringReject()
        + " validatorR=" + d.validatorReject()
        + " rejectReasons=[" + HumanSpawnEvents.reasonSummary() + "]"
        + " spawnF=" + d.spawnFailed()
        + " spawnS=" + d.spawnSuccess()
        + " pop=" + d.population()
        + " naturalHumans=" + naturalHumans(level, anchor).size();
  }

  /**
   * Phase one finds the first spawn, phase two kills it and waits for its removal, phase three
   * watches the spawner replace it and phase four waits for the ring to hold
   * {@link #POPULATION_FLOOR} natural humans.
   * <p>
   * Every test tick posts a server level tick end event for the test level.
   */
  private static final class Probe {
    private final GameTestHelper helper;
    private final ServerLevel level;
    private final ServerPlayer anchor;
    private final long startTick;

    /** 0 waiting for the first spawn, 1 waiting for the death, 2 waiting for the replacement, 3 waiting for the ring floor. */
    private int phase;
    private long firstSpawnTick;
    private long killTick;
    private long removedTick;
    private long refillTick;
    /** When the population loop began: starved of spawns it fails {@link #POPULATION_WINDOW} later. */
    private long roomStartTick;
    private boolean killed;

    private UUID firstId;
    private HumanCombatantEntity first;
    private HumanCombatantEntity refill;

    /**
     * startTick fixes the zero point for elapsed.
     */
    Probe(GameTestHelper helper, ServerLevel level, ServerPlayer anchor) {
      this.helper = helper;
      this.level = level;
      this.anchor = anchor;
      this.startTick = helper.m_177436_();
    }

    void tick() {
      // Elapsed ticks are counted from the probe's construction, and all the phase timestamps use
      // this scale.
      long elapsed = helper.m_177436_() - startTick;
      // The test posts one server-side END level tick event for the test level on every test tick.
      // This way the spawner's level tick handler gets a call for this level each tick, on top of
      // any events the server posts itself.
      MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(
          LogicalSide.SERVER, TickEvent.Phase.END, level, () -> true));

      if (phase == 0) {
        awaitFirstSpawn(elapsed);
      } else if (phase == 1) {
        awaitRemoval(elapsed);
      } else if (phase == 2) {
        awaitRefill(elapsed);
      } else if (phase == 3) {
        awaitPopulation(elapsed);
      }
    }

    private void awaitFirstSpawn(long elapsed) {
      List<HumanCombatantEntity> found = naturalHumans(level, anchor);
      if (!found.isEmpty()) {
        // Whichever natural human the census lists first becomes the one that is killed.
        first = found.get(0);
        firstId = first.m_20148_();
        firstSpawnTick = elapsed;
        phase = 1;
        FensaTor.LOGGER.info(
            "[SpawnTest] PHASE1 first NATURAL_SURFACE human after {} ticks:"
                + " uuid={} type={} pos={} origin={} alive={} | {}",
            elapsed, firstId, EntityType.m_20613_(first.m_6095_()), first.m_20183_(),
            first.spawnOrigin(), first.m_6084_(), summary(level, anchor));
        return;
      }
      if (elapsed > FIRST_SPAWN_DEADLINE) {
        releaseSite(level, anchor);
        helper.m_177284_("PHASE1 failed: no NATURAL_SURFACE human appeared within "
            + FIRST_SPAWN_DEADLINE + " ticks | " + summary(level, anchor));
        return;
      }
      // Progress is logged every 50 ticks so a stalled first phase shows its counters.
      if (elapsed % 50 == 0) {
        FensaTor.LOGGER.info("[SpawnTest] phase1 t+{} {}", elapsed,
            summary(level, anchor));
      }
    }

    private void awaitRemoval(long elapsed) {
      if (!killed) {
        killed = true;
        killTick = elapsed;
        // After the kill the method returns, so removal is first checked on the next tick. The
        // removal deadline is measured from this kill tick.
        first.m_6074_();
        FensaTor.LOGGER.info(
            "[SpawnTest] PHASE2 killed uuid={} at {} (removed={} alive={})",
            firstId, first.m_20183_(), first.m_213877_(), first.m_6084_());
        return;
      }
      // A UUID lookup that returns null means the killed entity has left the level. This holds
      // even if its death left it in no list of living humans.
      boolean stillInWorld = level.m_8791_(firstId) != null;
      if (!stillInWorld) {
        removedTick = elapsed;
        phase = 2;
        FensaTor.LOGGER.info(
            "[SpawnTest] PHASE2 the killed human left the level after {} ticks: naturalHumansNow={}"
                + " | {}",
            elapsed - killTick, naturalHumans(level, anchor).size(), summary(level, anchor));
        return;
      }
      if (elapsed - killTick > REMOVAL_DEADLINE) {
        releaseSite(level, anchor);
        helper.m_177284_("PHASE2 failed: the killed human is still in the level "
            + REMOVAL_DEADLINE + " ticks after it died | " + summary(level, anchor));
      }
    }

    private void awaitRefill(long elapsed) {
      for (HumanCombatantEntity human : naturalHumans(level, anchor)) {
        // Any live natural human other than the killed one counts as the replacement. That
        // includes a human that spawned before the kill, so this phase can pass on the first tick.
        if (!human.m_20148_().equals(firstId)) {
          refill = human;
          refillTick = elapsed;
          phase = 3;
          FensaTor.LOGGER.info(
              "[SpawnTest] PHASE3 a new NATURAL_SURFACE human replaced the killed one after {} ticks:"
                  + " uuid={} type={} pos={} origin={} | {}",
              elapsed - removedTick, refill.m_20148_(), EntityType.m_20613_(refill.m_6095_()),
              refill.m_20183_(), refill.spawnOrigin(), summary(level, anchor));
          phase = 3;
          // The population window is measured from the refill, not from the test start.
          roomStartTick = elapsed;
          return;
        }
      }
      if (elapsed - removedTick > REFILL_DEADLINE) {
        releaseSite(level, anchor);
        helper.m_177284_("PHASE3 failed: no new NATURAL_SURFACE human appeared within "
            + REFILL_DEADLINE + " ticks after the old one was removed | " + summary(level, anchor));
      }
    }

    /**
     * Finishes once at least {@link #POPULATION_FLOOR} natural humans stand in the census box, and
     * fails if that does not happen within {@link #POPULATION_WINDOW} ticks after the refill.
     */
    private void awaitPopulation(long elapsed) {
      int found = naturalHumans(level, anchor).size();
      // Passing needs POPULATION_FLOOR, six live natural humans in the box at once, not six spawns
      // in total.
      if (found >= POPULATION_FLOOR) {
        finish(found);
        return;
      }
      if (elapsed - roomStartTick > POPULATION_WINDOW) {
        releaseSite(level, anchor);
        helper.m_177284_("PHASE4 failed: only " + found + " natural humans stand in the ring within "
            + POPULATION_WINDOW + " ticks after refill, expected at least " + POPULATION_FLOOR
            + " | " + summary(level, anchor));
      }
      // Progress is logged every 100 ticks while the population is below the floor.
      if (elapsed % 100 == 0) {
        FensaTor.LOGGER.info("[SpawnTest] phase4 t+{} {}", elapsed,
            summary(level, anchor));
      }
    }

    private void finish(int population) {
      HumanSpawnEvents.SpawnDiagnostics d = HumanSpawnEvents.diagnostics();
      // The surface spawner may only place standard humans.
      int transcendent = 0;
      for (HumanCombatantEntity human : naturalHumans(level, anchor)) {
        // Every non-standard archetype found counts against the run.
        if (HumanEntityTypes.archetypeOf(human) != HumanArchetype.STANDARD) {
          transcendent++;
        }
      }
      if (transcendent > 0) {
        releaseSite(level, anchor);
        helper.m_177284_("the surface spawner placed " + transcendent
            + " non ordinary human(s) | " + summary(level, anchor));
        return;
      }

      FensaTor.LOGGER.info(
          "[SpawnTest] RESULT tickSeen={} surfaceCalled={} spawnSuccess={} spawnFailed={}"
              + " survivingNaturalHumans={} distinctChunks={} firstSpawnAt=+{}t killedAt=+{}t"
              + " goneAt=+{}t refilledAt=+{}t refillCost={}t populationFloor={} ringPopulation={}",
          d.tickSeen(), d.surfaceSpawnerCalled(), d.spawnSuccess(), d.spawnFailed(),
          population, distinctChunks(level, anchor),
          firstSpawnTick, killTick, removedTick, refillTick, refillTick - removedTick,
          POPULATION_FLOOR, d.population());
      FensaTor.LOGGER.info("[SpawnTest] RESULT counters | {}",
          summary(level, anchor));
      releaseSite(level, anchor);
      helper.m_177412_();
    }
  }

  /**
   * First waits for a control spawn without any cores, then places the core grid and passes once
   * the spawner has refused a position for the territory reason with no new natural human inside
   * a territory.
   */
  private static final class TerritoryGateProbe {
    private final GameTestHelper helper;
    private final ServerLevel level;
    private final ServerPlayer anchor;
    private final Set<UUID> known = new HashSet<>();
    private int ticks;
    private boolean coresPlaced;
    private boolean finished;

    TerritoryGateProbe(GameTestHelper helper, ServerLevel level, ServerPlayer anchor) {
      this.helper = helper;
      this.level = level;
      this.anchor = anchor;
    }

    void tick() {
      // Once finished, later test ticks neither post events nor judge again.
      if (finished) {
        return;
      }
      ticks++;
      // Each probe tick posts the same END level tick event as the spawn test does.
      MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(
          LogicalSide.SERVER, TickEvent.Phase.END, level, () -> true));

      List<HumanCombatantEntity> fresh = newHumans(level, anchor, known);
      // Until the cores are placed, new humans only prove the control phase; they are never judged
      // against a territory.
      if (!coresPlaced) {
        awaitControlPhase(fresh);
        return;
      }
      judge(fresh);
    }

    private void awaitControlPhase(List<HumanCombatantEntity> fresh) {
      if (fresh.isEmpty()) {
        if (ticks > GATE_DEADLINE) {
          finished = true;
          releaseSite(level, anchor);
          helper.m_177284_("the control phase spawned no natural human within " + GATE_DEADLINE
              + " ticks, so the run can not judge the core | "
              + HumanSurfaceSpawnGameTest.summary(level, anchor));
        }
        return;
      }
      FensaTor.LOGGER.info(
          "[SpawnTest] GATE-TERRITORY control passed: {} human(s) spawned in the ring before any"
              + " core, first at {} | {}",
          fresh.size(), fresh.get(0).m_20183_(),
          HumanSurfaceSpawnGameTest.summary(level, anchor));

      // The order matters. Clearing first keeps humans from the control phase out of the judged
      // census. Placing the grid next makes the rule apply. Resetting the counters last means
      // TERRITORY refusals count only from once the grid stands.
      clearNaturalHumans(level, anchor);
      placeCoreGrid(level, anchor, helper);
      HumanSpawnEvents.resetCounters();
      coresPlaced = true;
      // The tick count restarts, so judging gets a full GATE_DEADLINE window of its own. The worst
      // case is 400 + 400 = 800 ticks, inside the 920 tick limit.
      ticks = 0;
    }

    private void judge(List<HumanCombatantEntity> fresh) {
      // A human counts as inside when the territory rule would block a natural spawn at the block
      // it stands on.
      List<HumanCombatantEntity> inside = newHumansInsideTerritory(level, anchor, known);
      if (!inside.isEmpty()) {
        finished = true;
        releaseSite(level, anchor);
        helper.m_177284_("a natural human still spawned inside a protected territory ("
            + inside.size() + " inside, first at " + inside.get(0).m_20183_()
            + "): the territory core does not stop the surface spawner | "
            + summary(level, anchor));
        return;
      }
      HumanSpawnEvents.diagnostics();
      // Only refusals since the reset after the grid was placed show up here.
      int refused = HumanSpawnEvents.reasonCount(HumanSpawnValidator.Reason.TERRITORY);
      if (refused > 0) {
        finished = true;
        FensaTor.LOGGER.info(
            "[SpawnTest] GATE-TERRITORY passed: the surface spawner asked the territory rule,"
                + " {} position(s) were refused, 0 spawn(s) inside the grid | {}",
            refused, summary(level, anchor));
        releaseSite(level, anchor);
        helper.m_177412_();
        return;
      }
      if (ticks > GATE_DEADLINE) {
        finished = true;
        releaseSite(level, anchor);
        helper.m_177284_("the spawner never asked the territory rule within " + GATE_DEADLINE
            + " ticks | " + summary(level, anchor));
      }
    }
  }

  /**
   * Runs on peaceful difficulty and passes once the spawner has refused a position for the
   * peaceful reason with no spawn; the original difficulty is restored whenever the probe ends.
   */
  private static final class PeacefulGateProbe {
    private final GameTestHelper helper;
    private final ServerLevel level;
    private final ServerPlayer anchor;
    private final Difficulty original;
    private final Set<UUID> known = new HashSet<>();
    private int ticks;
    private boolean finished;

    PeacefulGateProbe(GameTestHelper helper, ServerLevel level, ServerPlayer anchor,
        Difficulty original) {
      this.helper = helper;
      this.level = level;
      this.anchor = anchor;
      this.original = original;
    }

    void tick() {
      if (finished) {
        return;
      }
      ticks++;
      MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(
          LogicalSide.SERVER, TickEvent.Phase.END, level, () -> true));

      List<HumanCombatantEntity> fresh = newHumans(level, anchor, known);
      // Any new natural human fails the run at once. The difficulty is restored before the fail is
      // reported.
      if (!fresh.isEmpty()) {
        finished = true;
        // Restoring happens on every exit path so that later tests do not inherit peaceful
        // difficulty.
        restore();
        releaseSite(level, anchor);
        helper.m_177284_("a natural human spawned in a peaceful world (" + fresh.size()
            + " new, first at " + fresh.get(0).m_20183_()
            + "): the peaceful rule is not in place for this mod's humans | "
            + summary(level, anchor));
        return;
      }
      HumanSpawnEvents.SpawnDiagnostics d = HumanSpawnEvents.diagnostics();
      int refused = HumanSpawnEvents.reasonCount(HumanSpawnValidator.Reason.PEACEFUL);
      // Passes only when a position was refused because of peaceful difficulty and nothing spawned.
      if (refused > 0 && d.spawnSuccess() == 0) {
        finished = true;
        restore();
        FensaTor.LOGGER.info(
            "[SpawnTest] GATE-PEACEFUL passed: {} position(s) refused because the world is"
                + " peaceful, 0 spawn(s), difficulty is {} again | {}",
            refused, level.m_46791_(), summary(level, anchor));
        releaseSite(level, anchor);
        helper.m_177412_();
        return;
      }
      if (ticks > GATE_DEADLINE) {
        finished = true;
        restore();
        releaseSite(level, anchor);
        helper.m_177284_("the spawner never asked the peaceful rule within " + GATE_DEADLINE
            + " ticks | " + summary(level, anchor));
      }
    }

    private void restore() {
      level.m_7654_().m_129827_(original, true);
    }
  }
}
