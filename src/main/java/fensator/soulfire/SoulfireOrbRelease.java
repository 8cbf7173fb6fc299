package fensator.soulfire;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;

import fensator.FensaTor;
import fensator.registry.HungryCraftItems;

/**
 * A stored soul fire dragon coming back out of its orb, on a spot near the
 * one the player clicked, whose contract is adopted at once and whose room is
 * cleared of the solid blocks the dragon would stand in.
 *
 * <p>
 * Everything here is bounded. The clearance never touches more blocks than
 * {@link #MAX_CLEARED_BLOCKS} and only ever looks at loaded terrain. A set of
 * blocks is removed one by one, and every block taken out is kept, with the
 * tile that was on it, so that a release that cannot be finished puts the
 * terrain back exactly as it was.
 *
 * <p>
 * This class spawns straight into the level and restores the contract through
 * {@link SoulfireDragonEntity#adoptPermanentContract}.
 */
public final class SoulfireOrbRelease {

	/**
	 * The most blocks a release may remove to make room for a dragon.
	 */
	public static final int MAX_CLEARED_BLOCKS = 48;

	/**
	 * Rings 0 to 4 around the click, so spots up to a 9 by 9 square are tried.
	 */
	public static final int SEARCH_RADIUS = 4;

	private SoulfireOrbRelease() {
	}

	/**
	 * What a release came to. {@code ok} with the placed dragon, or with the
	 * reason it did not (a translation key for the player).
	 */
	public record Outcome(boolean ok, @Nullable SoulfireDragonEntity dragon, int cleared,
			@Nullable String refusalKey) {
		/**
		 * A refusal always reports no dragon and zero blocks cleared.
		 */
		static Outcome refused(String key) {
			return new Outcome(false, null, 0, key);
		}
	}

	/**
	 * Let the dragon out of {@code stack} and onto a spot near {@code clicked}.
	 */
	public static Outcome release(ServerLevel level, ItemStack stack, ServerPlayer player, BlockPos clicked) {
		if (!SoulfireOrbItem.isOccupied(stack)) {
			return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.empty_orb");
		}
		UUID id = SoulfireOrbItem.contractId(stack);
		UUID ownerOnOrb = SoulfireOrbItem.owner(stack);
		CompoundTag onOrb = SoulfireOrbItem.payload(stack);
		if (id == null || ownerOnOrb == null || onOrb == null) {
			return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.invalid");
		}
		// The orb has to belong to the player, and the server-side ledger has
		// the last word.
		if (!ownerOnOrb.equals(player.m_20148_())) {
			return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.not_yours");
		}
		SoulfirePermanentLedger ledger = SoulfirePermanentLedger.get(level);
		SoulfirePermanentLedger.Entry entry = ledger.find(id).orElse(null);
		if (entry == null || entry.status() != SoulfirePermanentLedger.Status.STORED) {
			// The orb is not an orb this save remembers: a forged id, or a
			// contract that is not in storage here.
			FensaTor.LOGGER.error(
					"soulfire orb: refused to release contract {} - the server side ledger does not hold it as STORED (it is {})",
					id, entry == null ? "unknown" : entry.status());
			return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.forged");
		}
		if (!entry.owner().equals(player.m_20148_())) {
			return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.not_yours");
		}
		// The storage token on the orb has to match the one the ledger holds
		// for this contract.
		if (!Objects.equals(ledger.storageToken(id), SoulfireOrbItem.storageToken(stack))) {
			return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.forged");
		}
		CompoundTag payload = entry.payload();
		// 99 accepts any numeric tag type for the health value.
		if (payload == null || !payload.m_128425_("Health", 99)) {
			return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.invalid");
		}
		// Build a throwaway dragon of the ledger's entity type to check the
		// payload and measure the room it needs.
		EntityType<?> type = EntityType.m_20632_(entry.typeId() == null ? "" : entry.typeId()).orElse(null);
		if (type == null) {
			return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.invalid");
		}
		Entity probe = type.m_20615_(level);
		if (!(probe instanceof SoulfireDragonEntity shape)) {
			if (probe != null) {
				probe.m_146870_();
			}
			FensaTor.LOGGER.error(
					"soulfire orb: refused to release contract {} - '{}' is not a soul fire dragon of this mod", id,
					entry.typeId());
			return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.invalid");
		}
		// The probe loads the ledger's payload; a payload that throws while loading is refused as
		// invalid, with the probe discarded.
		try {
			shape.m_20258_(cleanPayload(payload));
		} catch (RuntimeException invalid) {
			shape.m_146870_();
			return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.invalid");
		}
		// The loaded probe must be alive and match the stage and origin the ledger recorded for
		// this contract.
		if (!shape.m_6084_() || shape.getStage() != entry.stage()
				|| !shape.getOrigin().name().equals(entry.origin())) {
			shape.m_146870_();
			return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.invalid");
		}

		Placement placement = choosePlacement(level, player, clicked, shape);
		// The probe only measured the room and never joined the level, so it is dropped whether or
		// not a spot was found.
		shape.m_146870_();
		if (placement == null) {
			return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.blocked");
		}

		// planClearance fires break events for every block, so it can refuse a spot the search
		// accepted.
		List<BlockPos> toClear = planClearance(level, player, placement, entry.stage());
		if (toClear == null) {
			return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.protected");
		}
		SoulfireDragonEntity dragon;
		// The removed terrain and the placed dragon are behind this rollback
		// until the release is finished.
		Clearance transaction = new Clearance(level, player, toClear);
		try {
			if (!transaction.remove()) {
				return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.protected");
			}
			// Removing the blocks may still leave a collision in the boxes, so the room is checked
			// again before anything spawns.
			if (!isClearAfter(level, placement, entry.stage())) {
				transaction.rollback();
				return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.blocked");
			}
			dragon = spawn(level, type, payload, id, ownerOnOrb, placement);
		} catch (RuntimeException invalid) {
			// spawn may already have written a reserved ACTIVE entry for this contract; putting
			// the STORED entry back returns the ledger to where it was before the release.
			ledger.put(entry);
			transaction.rollback();
			FensaTor.LOGGER.error("soulfire orb: release failed, terrain restored", invalid);
			return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.spawn_failed");
		}
		if (dragon == null) {
			ledger.put(entry);
			transaction.rollback();
			return Outcome.refused("message.spiderqueen_hungrycraft.soulfire_orb.spawn_failed");
		}
		int cleared = toClear.size();
		SoulfirePermanentLedger.Entry spawned = new SoulfirePermanentLedger.Entry(id, ownerOnOrb,
				SoulfirePermanentLedger.Status.ACTIVE, dragon.m_20148_(), entry.typeId(), level.m_46472_(),
				dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_(), dragon.m_146908_(), dragon.getStage(),
				dragon.getOrigin().name(), dragon.m_7755_().getString(), payload.m_6426_(), level.m_46467_(),
				"let out of a storage orb on " + level.m_46472_().m_135782_());
		// This entry replaces the reserved one spawn wrote. The ledger is updated and the orb
		// emptied before commit, so drops happen only once the release can no longer be undone.
		ledger.put(spawned);
		SoulfireOrbItem.empty(stack);
		transaction.commit();

		burst(level, placement.centre());
		FensaTor.LOGGER.info(
				"soulfire orb: contract {} let out at {} in {} ({} block(s) cleared, {} block(s) of room)", id,
				placement.pos(), level.m_46472_().m_135782_(), cleared, toClear.size());
		return new Outcome(true, dragon, cleared, null);
	}

	// ================= placement =================

	/** One feasible spot for the dragon and everything it will occupy. */
	record Placement(BlockPos pos, Vec3 centre, List<AABB> boxes, double width, double height) {
	}

	/**
	 * The spot the release should use. Spots are tried ring by ring outward
	 * from the click, each zero to two blocks up: the first where the dragon
	 * fits with nothing to clear wins at once; otherwise the first where at most
	 * {@link #MAX_CLEARED_BLOCKS} blocks are in the way and each of them may be
	 * cleared. Null if there is none.
	 */
	@Nullable
	private static Placement choosePlacement(ServerLevel level, ServerPlayer player, BlockPos clicked,
			SoulfireDragonEntity shape) {
		Placement best = null;
		List<BlockPos> bestClear = null;
		// Up to 1 + 8 + 16 + 24 + 32 = 81 columns, each tried at three heights, so at most 243
		// candidate spots.
		for (int ring = 0; ring <= SEARCH_RADIUS; ring++) {
			for (BlockPos ground : ring(clicked, ring)) {
				for (int up = 0; up <= 2; up++) {
					BlockPos at = ground.m_6630_(up);
					Placement candidate = placementAt(level, shape, at);
					if (candidate == null) {
						continue; // the dragon does not fit here at all
					}
					List<BlockPos> clear = obstructions(level, candidate);
					if (clear.size() > MAX_CLEARED_BLOCKS) {
						continue;
					}
					// The search checks permissions without firing break events, so looking at up
					// to a few hundred spots triggers none. Events fire later, in planClearance
					// and again during removal, so a spot chosen here can still be refused as
					// protected.
					if (clear.stream().anyMatch(pos -> !mayBeClearedWithoutEvent(level, player, pos))) {
						continue;
					}
					if (clear == null) {
						continue;
					}
					if (clear.isEmpty()) {
						// A spot that needs no clearing wins even if a nearer spot that needs
						// clearing was already kept.
						return candidate;
					}
					if (best == null) { // the nearest spot that needs clearing is kept
						best = candidate;
						bestClear = clear;
					}
				}
			}
		}
		// Null whenever no spot needed clearing and none fit as is; otherwise the first clearing
		// spot in search order, which is the nearest ring.
		return bestClear == null ? null : best;
	}

	/** The blocks exactly {@code radius} away from {@code centre}, horizontally. */
	private static List<BlockPos> ring(BlockPos centre, int radius) {
		if (radius == 0) {
			return List.of(centre);
		}
		// A ring of radius r holds (2r+1)^2 - (2r-1)^2 = 8r positions, e.g. 16 for r = 2.
		List<BlockPos> ring = new ArrayList<>(radius * 8);
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				if (Math.max(Math.abs(dx), Math.abs(dz)) == radius) {
					ring.add(centre.m_7918_(dx, 0, dz));
				}
			}
		}
		return ring;
	}

	/**
	 * What the dragon occupies when it stands at {@code seat}: its occupancy
	 * boxes once its parts have been laid out there. Null if it has no boxes,
	 * if the seat is outside the world border or the build height, unloaded or
	 * without a sturdy top under it, or if any box leaves the build height or
	 * the world border or covers unloaded terrain.
	 */
	@Nullable
	static Placement placementAt(ServerLevel level, SoulfireDragonEntity shape, BlockPos seat) {
		// The dragon stands on the centre of the seat block, e.g. seat (10, 64, -3) gives (10.5,
		// 64, -2.5).
		Vec3 base = new Vec3(seat.m_123341_() + 0.5, seat.m_123342_(), seat.m_123343_() + 0.5);
		// The probe is put in the same standing pose, facing yaw zero, that spawn gives the
		// dragon, so the measured boxes match what will stand there.
		shape.m_7678_(base.f_82479_, base.f_82480_, base.f_82481_, 0.0F, 0.0F);
		shape.m_146867_();
		shape.f_20883_ = 0.0F;
		shape.f_20884_ = 0.0F;
		shape.m_146922_(0.0F);
		shape.m_5616_(0.0F);
		shape.setSitting(false);
		shape.setBreathing(false);
		shape.setFlying(false);
		shape.setHovering(false);
		shape.updateSoulfireParts();

		List<AABB> boxes = shape.occupancyBoxes();
		if (boxes.isEmpty() || !level.m_6857_().m_61937_(seat) || level.m_151570_(seat)
				|| !level.m_46805_(seat) || !level.m_8055_(seat.m_7495_()).m_60783_(level, seat.m_7495_(), Direction.UP)) {
			return null;
		}
		// Width and height are taken over the union of all boxes, e.g. boxes spanning x 0..2 and
		// 1..4 give a width of 4.
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double minZ = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		double maxZ = -Double.MAX_VALUE;
		for (AABB box : boxes) {
			minX = Math.min(minX, box.f_82288_);
			minY = Math.min(minY, box.f_82289_);
			minZ = Math.min(minZ, box.f_82290_);
			maxX = Math.max(maxX, box.f_82291_);
			maxY = Math.max(maxY, box.f_82292_);
			maxZ = Math.max(maxZ, box.f_82293_);
		}
		for (AABB box : boxes) {
			if (box.f_82289_ < level.m_141937_() || box.f_82292_ > level.m_151558_()
					|| !level.m_6857_().m_61935_(box)) {
				return null;
			}
			// The upper corner is pulled in by 0.001 so a box ending exactly on a block face does
			// not claim the next block, e.g. maxX 3.0 covers block 2 but not block 3.
			for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
					BlockPos.m_274561_(box.f_82291_ - 0.001, box.f_82292_ - 0.001, box.f_82293_ - 0.001))) {
				if (!level.m_46805_(pos)) {
					return null;
				}
			}
		}
		return new Placement(seat, base, boxes, maxX - minX, maxY - minY);
	}

	/**
	 * Every block position the boxes of {@code placement} cover, each once, or
	 * null if any of them is not loaded.
	 */
	@Nullable
	private static List<BlockPos> blocksUnder(ServerLevel level, Placement placement) {
		List<BlockPos> blocks = new ArrayList<>();
		for (AABB box : placement.boxes()) {
			int minX = (int) Math.floor(box.f_82288_);
			int minY = (int) Math.floor(box.f_82289_);
			int minZ = (int) Math.floor(box.f_82290_);
			int maxX = (int) Math.ceil(box.f_82291_);
			int maxY = (int) Math.ceil(box.f_82292_);
			int maxZ = (int) Math.ceil(box.f_82293_);
			// Bounds use floor and ceil with an exclusive upper end, which agrees with the corner
			// pull-in above: x from 1.5 to 3.0 gives blocks 1 and 2.
			for (int x = minX; x < maxX; x++) {
				for (int y = minY; y < maxY; y++) {
					for (int z = minZ; z < maxZ; z++) {
						BlockPos pos = new BlockPos(x, y, z);
						if (!level.m_46805_(pos)) {
							return null;
						}
						// Boxes can overlap, and each position is counted once so the budget
						// counts distinct blocks.
						if (!blocks.contains(pos)) {
							blocks.add(pos);
						}
					}
				}
			}
		}
		return blocks;
	}

	/** The covered blocks that are neither air nor without a collision shape. */
	private static List<BlockPos> obstructions(ServerLevel level, Placement placement) {
		List<BlockPos> blocks = blocksUnder(level, placement);
		List<BlockPos> blocked = new ArrayList<>();
		if (blocks == null) {
			return blocked;
		}
		for (BlockPos pos : blocks) {
			BlockState state = level.m_8055_(pos);
			// Blocks that are air or have an empty collision shape are not in the way and are
			// never removed.
			if (state.m_60795_() || state.m_60812_(level, pos).m_83281_()) {
				continue;
			}
			blocked.add(pos);
		}
		return blocked;
	}

	/**
	 * What clearing the room needs, or null when it cannot be done: more blocks
	 * than the budget, or one block the player may not break.
	 */
	@Nullable
	static List<BlockPos> planClearance(ServerLevel level, ServerPlayer player, Placement placement, int stage) {
		List<BlockPos> blocked = obstructions(level, placement);
		if (blocked.isEmpty()) {
			return List.of();
		}
		if (blocked.size() > MAX_CLEARED_BLOCKS) {
			FensaTor.LOGGER.warn(
					"soulfire orb: {} blocks would have to be cleared at {} for a stage {} dragon, which is over the budget of {}: the release is cancelled",
					blocked.size(), placement.pos(), stage, MAX_CLEARED_BLOCKS);
			return null;
		}
		for (BlockPos pos : blocked) {
			if (!mayBeCleared(level, player, pos)) {
				return null;
			}
		}
		return blocked;
	}

	/**
	 * May this exact block be removed: the player may interact there and build,
	 * is no spectator, the block is neither protected nor unbreakable, and no
	 * break event is cancelled.
	 */
	private static boolean mayBeCleared(ServerLevel level, ServerPlayer player, BlockPos pos) {
		if (!mayBeClearedWithoutEvent(level, player, pos)) {
			return false;
		}
		// A cancelled break event means the block stays.
		return ForgeHooks.onBlockBreakEvent(level, gameMode(player), player, pos) != -1;
	}

	/** The premise of {@link #mayBeCleared}; also used by placement scoring before any event. */
	private static boolean mayBeClearedWithoutEvent(ServerLevel level, ServerPlayer player, BlockPos pos) {
		if (!level.m_7966_(player, pos) || player.m_5833_() || !player.m_36326_()) {
			return false;
		}
		BlockState state = level.m_8055_(pos);
		if (isNeverCleared(state)) {
			return false;
		}
		// A negative destroy speed marks a block that cannot be broken.
		if (state.m_60800_(level, pos) < 0.0F) {
			return false;
		}
		return true;
	}

	/**
	 * The game mode of {@code player}, or creative or survival by its abilities
	 * when it has no game mode handler.
	 */
	private static GameType gameMode(ServerPlayer player) {
		// Falls back to the player's abilities when there is no game mode handler.
		return player.f_8941_ == null
				? (player.m_150110_().f_35937_ ? GameType.CREATIVE : GameType.SURVIVAL)
				: player.f_8941_.m_9290_();
	}

	/** Blocks a release never removes: two block tags and a fixed list of blocks. */
	private static boolean isNeverCleared(BlockState state) {
		if (state.m_204336_(BlockTags.f_13070_) || state.m_204336_(BlockTags.f_13069_)) {
			return true;
		}
		Block block = state.m_60734_();
		return block == Blocks.f_50752_
				|| block == Blocks.f_50375_
				|| block == Blocks.f_50272_
				|| block == Blocks.f_50448_
				|| block == Blocks.f_50447_
				|| block == Blocks.f_50677_
				|| block == Blocks.f_50678_
				|| block == Blocks.f_50257_
				|| block == Blocks.f_50258_
				|| block == Blocks.f_50446_
				|| block == Blocks.f_50142_
				|| block == Blocks.f_152480_
				|| block == Blocks.f_152491_
				|| block == Blocks.f_220863_;
	}

	// ================= removal, with an exact way back =================

	private record Removed(BlockPos pos, BlockState state, @Nullable BlockEntity entity, @Nullable CompoundTag data) {
	}

	/**
	 * The terrain that will not outlive a release that is cancelled: every block
	 * taken out is kept with its tile data, rollback sets the exact states back
	 * (without neighbour updates, so nothing cascades) and restores the tiles, and
	 * only a successful release drops anything. All positions are laid out before
	 * the first one is removed, so the transaction is finite from the start.
	 */
	static final class Clearance {
		private final ServerLevel level;
		private final ServerPlayer player;
		private final List<Removed> blocks = new ArrayList<>();

		/**
		 * The snapshot of every state and tile is taken here, before anything is removed, and
		 * rollback restores exactly this snapshot.
		 */
		Clearance(ServerLevel level, ServerPlayer player, List<BlockPos> positions) {
			this.level = level;
			this.player = player;
			for (BlockPos pos : positions) {
				BlockEntity tile = level.m_7702_(pos);
				blocks.add(new Removed(pos.m_7949_(), level.m_8055_(pos), tile,
						tile == null ? null : tile.m_187480_()));
			}
		}

		boolean remove() {
			for (Removed r : blocks) {
				// The block is compared with the snapshot both before and after the permission
				// check, because the break event that check fires may itself change the block; any
				// mismatch stops the removal and restores everything.
				if (!level.m_8055_(r.pos()).equals(r.state())
						|| !SoulfireOrbRelease.mayBeCleared(level, player, r.pos())
						|| !level.m_8055_(r.pos()).equals(r.state())) {
					rollback();
					return false;
				}
				level.m_46747_(r.pos());
				// 50: clients are told, no shape updates, no drops
				if (!level.m_7731_(r.pos(), Blocks.f_50016_.m_49966_(), 50)) {
					rollback();
					return false;
				}
			}
			return true;
		}

		/** The terrain, exactly as it was when the release was chosen. */
		void rollback() {
			for (Removed r : blocks) {
				// Every recorded block is written back, removed or not, so this is correct after a
				// partial remove as well as after a full one; unremoved blocks are just set to the
				// state they already had.
				level.m_7731_(r.pos(), r.state(), 50);
				if (r.data() != null) {
					// The tile is rebuilt from the tag saved at snapshot time, not from the
					// removed object, so it carries the data it had before the release began.
					BlockEntity restored = BlockEntity.m_155241_(r.pos(), r.state(), r.data());
					if (restored != null) {
						level.m_151523_(restored);
						restored.m_6596_();
					}
				}
			}
		}

		/** Drop what the blocks would drop without a tool, spill containers, then update the neighbours. */
		void commit() {
			for (Removed r : blocks) {
				Block.m_49881_(r.state(), level, r.pos(), r.entity(), player, ItemStack.f_41583_);
				if (r.entity() instanceof Container container
						&& !(r.state().m_60734_() instanceof ShulkerBoxBlock)) {
					Containers.m_19002_(level, r.pos(), container);
				}
				// Removal used flags without shape updates, so neighbours are told only here, once
				// the removal is final.
				level.m_46672_(r.pos(), r.state().m_60734_());
			}
		}
	}

	/** Did a clearance actually leave room: nothing collides with the boxes and nothing is in the way. */
	private static boolean isClearAfter(ServerLevel level, Placement placement, int stage) {
		for (AABB box : placement.boxes()) {
			// Every box must be free of collisions as the level reports them, not just free of the
			// blocks that were listed.
			if (!level.m_45772_(box)) {
				return false;
			}
		}
		return obstructions(level, placement).isEmpty();
	}

	// ================= spawning =================

	/**
	 * A copy of the payload without its passengers, motion, UUID and position.
	 */
	private static CompoundTag cleanPayload(CompoundTag payload) {
		CompoundTag clean = payload.m_6426_();
		// Without these keys the dragon would bring back its stored riders, momentum, position and
		// identity; the placement sets position and motion, and a fresh identity is kept.
		for (String key : new String[] {"Passengers", "Motion", "UUID", "Pos"}) {
			clean.m_128473_(key);
		}
		return clean;
	}

	/**
	 * Creates and places the dragon, or null if it could not be. The dragon is
	 * always a soul fire dragon of this mod, and the payload is loaded with the
	 * normal entity load path of its type.
	 */
	@Nullable
	private static SoulfireDragonEntity spawn(ServerLevel level, EntityType<?> type, CompoundTag payload, UUID id,
			UUID owner, Placement placement) {
		if (SoulfireFaults.takeSpawnFailure()) {
			return null; // the test seam for a spawn that refuses
		}
		Entity raw = type.m_20615_(level);
		if (!(raw instanceof SoulfireDragonEntity dragon)) {
			if (raw != null) {
				raw.m_146870_();
			}
			FensaTor.LOGGER.error(
					"soulfire orb: the type of contract {} did not build a soul fire dragon of this mod", id);
			return null;
		}
		CompoundTag clean = cleanPayload(payload);
		dragon.m_20258_(clean);
		dragon.m_7678_(placement.centre().f_82479_, placement.centre().f_82480_, placement.centre().f_82481_, 0.0F,
				0.0F);
		dragon.m_20256_(Vec3.f_82478_);
		dragon.m_146867_();
		dragon.f_19789_ = 0.0F;
		dragon.setFlying(false);
		dragon.setHovering(false);
		dragon.setBreathing(false);
		dragon.updateSoulfireParts();
		// Health loaded from the payload is capped at the dragon's maximum.
		dragon.m_21153_(Math.min(dragon.m_21223_(), dragon.m_21233_()));
		// Bind the dragon to its contract and owner.
		dragon.adoptPermanentContract(SoulfirePermanentContract.ofIdentity(id, owner));

		// Record the contract as active with this dragon before it joins the level.
		SoulfirePermanentLedger.get(level).put(new SoulfirePermanentLedger.Entry(id, owner,
				SoulfirePermanentLedger.Status.ACTIVE, dragon.m_20148_(),
				EntityType.m_20613_(type).toString(), level.m_46472_(),
				dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_(), dragon.m_146908_(), dragon.getStage(),
				dragon.getOrigin().name(), dragon.m_7755_().getString(), payload.m_6426_(), level.m_46467_(),
				"reserved for orb release"));

		// Any one of these counts as a refusal: the level declines the dragon, the dragon is
		// removed while it is being added, or it cannot be found by its id afterwards.
		if (!level.m_7967_(dragon) || dragon.m_213877_() || level.m_8791_(dragon.m_20148_()) == null) {
			// The level refused the dragon: it is discarded and the orb keeps
			// its dragon.
			FensaTor.LOGGER.error(
					"soulfire orb: the level refused the soul fire dragon of contract {}: the orb keeps its dragon",
					id);
			if (!dragon.m_213877_()) {
				dragon.m_146870_();
			}
			return null;
		}
		return dragon;
	}

	// ================= the burst =================

	/**
	 * Particles and two sounds at {@code centre}, the moment the dragon leaves
	 * its orb. Server side.
	 */
	public static void burst(ServerLevel level, Vec3 centre) {
		level.m_8767_(ParticleTypes.f_123813_, centre.f_82479_, centre.f_82480_ + 0.6, centre.f_82481_, 3, 1.2, 0.5, 1.2,
				0.0);
		level.m_8767_(ParticleTypes.f_123745_, centre.f_82479_, centre.f_82480_ + 0.6, centre.f_82481_, 60, 1.6, 0.8, 1.6,
				0.06);
		level.m_8767_(ParticleTypes.f_123746_, centre.f_82479_, centre.f_82480_ + 0.9, centre.f_82481_, 24, 1.2, 0.7, 1.2,
				0.02);
		level.m_8767_(ParticleTypes.f_123755_, centre.f_82479_, centre.f_82480_ + 0.4, centre.f_82481_, 30, 1.4, 0.4, 1.4,
				0.03);
		level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_11894_,
				SoundSource.HOSTILE, 1.4F, 1.15F);
		level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_,
				SoundEvents.f_12377_.m_203334_(), SoundSource.BLOCKS, 1.2F, 0.8F);
	}

	/** Whether an item stack is this mod's orb. */
	public static boolean isOrb(@Nullable ItemStack stack) {
		// Null and empty stacks are never orbs.
		return stack != null && !stack.m_41619_() && stack.m_150930_(HungryCraftItems.SOULFIRE_ORB.get());
	}
}
