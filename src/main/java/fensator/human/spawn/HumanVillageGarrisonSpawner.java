package fensator.human.spawn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import fensator.FensaTor;
import fensator.registry.HungryCraftEntities;

/**
 * Chad Steve / High Prepared Human garrison placement in villages.
 *
 * <p>When the garrison spawner is enabled, loaded chunks around each player are
 * sampled; a chunk that resolves to a village (its structure, or failing that the
 * nearest meeting point POI) gets the configured garrison placed on random surface
 * spots around the probe position, optionally only once per village.
 */
public final class HumanVillageGarrisonSpawner {

	/** Grid cell size in blocks used to key one village. */
	private static final int VILLAGE_CELL = 48;

	/** How many random spots to sample around the village. */
	private static final int POSITION_TRIES = 32;

	/**
	 * Static entry points only.
	 */
	private HumanVillageGarrisonSpawner() {}

	/** Run one garrison-spawner tick. Cheap when disabled or between intervals. */
	public static void tick(ServerLevel level) {
		HumanSpawnConfig config = HumanSpawnRules.config();
		if (config == null || !config.garrisonEnabled()) {
			return;
		}
		HumanSpawnConfig.GarrisonRules rules = config.garrison();
		// The allowed dimensions come from the surface rules, not the garrison rules.
		if (!HumanSpawnValidator.isAllowedDimension(level, config.surface())) {
			return;
		}
		// An interval of 0 or below is treated as 1, so the modulo never divides by zero.
		if (level.m_46467_() % Math.max(1, rules.checkIntervalTicks()) != 0L) {
			return;
		}

		for (ServerPlayer player : level.m_6907_()) {
			if (player.m_5833_()) {
				continue;
			}
			checkAround(level, player, rules);
		}
	}

	private static void checkAround(ServerLevel level, ServerPlayer player, HumanSpawnConfig.GarrisonRules rules) {
		ChunkPos centre = player.m_146902_();
		checkChunk(level, centre, rules);
		// The player's own chunk is always checked. A chunksPerPlayer of 1 or less adds no random
		// neighbours, and the same neighbour can be drawn twice.
		for (int i = 1; i < Math.max(1, rules.chunksPerPlayer()); i++) {
			int dx = level.f_46441_.m_188503_(7) - 3;
			int dz = level.f_46441_.m_188503_(7) - 3;
			checkChunk(level, new ChunkPos(centre.f_45578_ + dx, centre.f_45579_ + dz), rules);
		}
	}

	private static void checkChunk(ServerLevel level, ChunkPos chunk, HumanSpawnConfig.GarrisonRules rules) {
		if (!level.m_7726_().m_5563_(chunk.f_45578_, chunk.f_45579_)) {
			return; // never force-load a chunk just to garrison it
		}
		BlockPos probe = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				chunk.m_151394_(level.m_141937_()));
		String key = villageKey(level, probe, rules);
		if (key == null) {
			return; // no village found here
		}
		HumanGarrisonSavedData data = HumanGarrisonSavedData.get(level);
		// Without oncePerVillage, the same village is garrisoned again each time one of its chunks
		// is checked.
		if (rules.oncePerVillage() && data.isProcessed(key)) {
			return;
		}
		garrison(level, probe, key, rules, data);
	}

	/**
	 * Key the village at this position by its structure centre, or failing that the
	 * nearest meeting point POI, on a {@link #VILLAGE_CELL} grid. Null when neither
	 * is found.
	 */
	private static String villageKey(ServerLevel level, BlockPos pos, HumanSpawnConfig.GarrisonRules rules) {
		BlockPos anchor = null;
		StructureStart start = level.m_215010_().m_220491_(pos, StructureTags.f_215889_);
		if (start != null && start.m_73603_()) {
			// Integer division of the box bounds. Bounds 100 to 150 give 125.
			BoundingBox box = start.m_73601_(); // centre for a stable per-village grid
			anchor = new BlockPos((box.m_162395_() + box.m_162399_()) / 2, pos.m_123342_(),
					(box.m_162398_() + box.m_162401_()) / 2);
		}
		if (anchor == null) {
			Optional<BlockPos> meeting = level.m_8904_()
					.m_27192_(holder -> holder.m_203565_(PoiTypes.f_218061_), pos,
							Math.max(1, rules.villagePoiRadius()), PoiManager.Occupancy.ANY);
			anchor = meeting.orElse(null);
		}
		if (anchor == null) {
			return null;
		}
		// floorDiv keeps negative coordinates in consistent cells. x -1 gives cell -1, x 47 gives
		// cell 0, and x 48 gives cell 1.
		return "village@" + Math.floorDiv(anchor.m_123341_(), VILLAGE_CELL) + "," + Math.floorDiv(anchor.m_123343_(), VILLAGE_CELL);
	}

	private static void garrison(ServerLevel level, BlockPos anchor, String key,
			HumanSpawnConfig.GarrisonRules rules, HumanGarrisonSavedData data) {
		List<BlockPos> spots = findSpots(level, anchor, rules);
		int chadCount = Math.max(0, rules.chadCount());
		// Bounds are clamped to 0 and ordered, then the target is drawn between them. With min 5
		// and max 3, both become 3 and the target is 3.
		int highMin = Math.max(0, Math.min(rules.highMin(), rules.highMax()));
		int highMax = Math.max(highMin, rules.highMax());
		int highTarget = highMin + (highMax > highMin ? level.f_46441_.m_188503_(highMax - highMin + 1) : 0);

		int chadSpawned = 0;
		int highSpawned = 0;
		int index = 0; // a failed leading Chad placement leaves its spot to the next member
		// With chadFirst, only one Chad Steve is tried, whatever chadCount is.
		if (rules.chadFirst() && chadCount > 0 && index < spots.size()) {
			if (place(level, HungryCraftEntities.CHAD_STEVE.get(), spots.get(index))) {
				chadSpawned++;
				index++;
			}
		}
		// The index advances even when a placement fails, so each spot is used at most once. When
		// spots run out, fewer members are placed.
		for (int i = 0; i < highTarget && index < spots.size(); i++, index++) {
			if (place(level, HungryCraftEntities.HIGH_PREPARED_HUMAN.get(), spots.get(index))) {
				highSpawned++;
			}
		}
		if (!rules.chadFirst()) {
			for (int i = 0; i < chadCount && index < spots.size(); i++, index++) {
				if (place(level, HungryCraftEntities.CHAD_STEVE.get(), spots.get(index))) {
					chadSpawned++;
				}
			}
		}
		// Mark even a partial placement so this village is not garrisoned again.
		if (rules.oncePerVillage()) {
			data.markProcessed(key);
		}
		FensaTor.LOGGER.info(
				"[Spawn] village garrison {}: {} chad steve, {} high prepared human (spots={}, highTarget={})",
				key, chadSpawned, highSpawned, spots.size(), highTarget);
	}

	private static boolean place(ServerLevel level, EntityType<?> type, BlockPos pos) {
		// A non-null result from the factory is what counts as placed.
		return HumanSpawnFactory.spawn(type, level, pos, MobSpawnType.STRUCTURE, HumanSpawnOrigin.VILLAGE_GARRISON) != null;
	}

	/**
	 * Sample random surface spots within the search radius (at least 8 blocks) of
	 * the anchor, optionally validating them with the surface rules and optionally
	 * keeping at most one spot per chunk ({@code onePerChunk}).
	 */
	private static List<BlockPos> findSpots(ServerLevel level, BlockPos anchor, HumanSpawnConfig.GarrisonRules rules) {
		List<BlockPos> spots = new ArrayList<>();
		Set<Long> usedChunks = new HashSet<>();
		// When the config is absent, surface validation is skipped for every spot.
		HumanSpawnConfig.SurfaceRules surface = HumanSpawnRules.config() == null ? null : HumanSpawnRules.config().surface();
		// The search radius is never below 8 blocks.
		double radius = Math.max(8.0, rules.positionSearchRadius());
		for (int i = 0; i < POSITION_TRIES; i++) {
			double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
			double distance = level.f_46441_.m_188500_() * radius;
			int x = anchor.m_123341_() + Mth.m_14107_(Math.cos(angle) * distance);
			int z = anchor.m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);
			BlockPos pos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					new BlockPos(x, level.m_141937_(), z));
			// Every spot is validated as a Chad Steve, including those later given to High
			// Prepared Humans.
			if (rules.sameRulesAsSurface() && surface != null
					&& !HumanSpawnValidator.isValidSurfacePosition(level, pos, HungryCraftEntities.CHAD_STEVE.get(), surface)) {
				continue;
			}
			long chunkKey = ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
			// The set's add returns false for a chunk already used, so only the first spot in each
			// chunk is kept. Without onePerChunk, spots may repeat.
			if (rules.onePerChunk() && !usedChunks.add(chunkKey)) {
				continue;
			}
			spots.add(pos);
		}
		return spots;
	}
}
