/*
 * Keeps the world-wide ledger of dragon contracts as saved data in the overworld's data storage,
 * so every dimension reads the same instance. Contracts are keyed by soul UUID in insertion order,
 * and put replaces a contract with the same soul. put and drop mark the data dirty so it is
 * written back. pending gives the contracts still owed, and Contract.with builds the next state of
 * one. Saving writes one compound per contract, and load rebuilds them while tolerating missing or
 * damaged fields.
 */
package fensator.soulfire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import fensator.FensaTor;

public final class SoulfireContracts extends SavedData {

	private static final String FILE_NAME = "fensator_soulfire_contracts";

	private static final String KEY_CONTRACTS = "Contracts";
	private static final String KEY_SOUL = "Soul";
	private static final String KEY_ORIGINAL = "Original";
	private static final String KEY_ORIGIN = "Origin";
	private static final String KEY_STAGE = "Stage";
	private static final String KEY_REMAINS = "Remains";
	private static final String KEY_EXPIRES = "ExpiresAt";
	private static final String KEY_STATE = "State";
	private static final String KEY_ATTEMPTS = "Attempts";
	private static final String KEY_DIMENSION = "Dim";
	private static final String KEY_X = "X";
	private static final String KEY_Y = "Y";
	private static final String KEY_Z = "Z";
	private static final String KEY_YAW = "Yaw";
	private static final String KEY_WHY = "Why";
	private static final String KEY_PERMANENT = "Permanent";
	private static final String KEY_CONTRACT_ID = "ContractId";

	public enum State {
		ACTIVE,
		PENDING,
		DONE
	}

	/**
	 * The overworld's storage creates the ledger with the no-argument constructor on first use and
	 * reads it through load afterwards.
	 */
	public static SoulfireContracts get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(SoulfireContracts::load, SoulfireContracts::new, FILE_NAME);
	}

	public static SoulfireContracts get(ServerLevel level) {
		return get(level.m_7654_());
	}

	public record Contract(
			UUID soul,
			UUID original,
			String origin,
			int stage,
			@Nullable CompoundTag remains,
			long expiresAt,
			State state,
			int attempts,
			@Nullable ResourceKey<Level> dimension,
			double x,
			double y,
			double z,
			float yaw,
			String why,
			boolean permanent,
			@Nullable UUID contractId
	) {
		/**
		 * Keeps soul, original, origin, stage, remains, expiry, permanence and contract id, and
		 * replaces only the state, attempts, position and reason.
		 */
		public Contract with(State next, int nextAttempts, @Nullable ResourceKey<Level> at,
							 double px, double py, double pz, float pyaw, String reason) {
			return new Contract(soul, original, origin, stage, remains, expiresAt, next, nextAttempts, at, px, py, pz, pyaw, reason, permanent, contractId);
		}
	}

	/**
	 * A LinkedHashMap keeps saves, pending() and all() in insertion order; replacing a soul keeps
	 * its old position.
	 */
	private final Map<UUID, Contract> contracts = new LinkedHashMap<>();

	public void put(Contract contract) {
		contracts.put(contract.soul(), contract);
		m_77762_();
	}

	@Nullable
	public Contract find(UUID soul) {
		return contracts.get(soul);
	}

	public void drop(UUID soul) {
		// Marks dirty only when something was actually removed.
		if (contracts.remove(soul) != null) m_77762_();
	}

	/**
	 * A fresh list on each call, built by a full scan.
	 */
	public List<Contract> pending() {
		List<Contract> owed = new ArrayList<>();
		for (Contract contract : contracts.values())
			if (contract.state() == State.PENDING) owed.add(contract);
		return owed;
	}

	public Collection<Contract> all() {
		return List.copyOf(contracts.values());
	}

	public int size() {
		return contracts.size();
	}

	@Override
	public net.minecraft.nbt.CompoundTag m_7176_(net.minecraft.nbt.CompoundTag tag) {
		net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
		for (Contract contract : contracts.values()) {
			net.minecraft.nbt.CompoundTag entry = new net.minecraft.nbt.CompoundTag();
			entry.m_128362_(KEY_SOUL, contract.soul());
			entry.m_128362_(KEY_ORIGINAL, contract.original());
			entry.m_128359_(KEY_ORIGIN, contract.origin());
			entry.m_128405_(KEY_STAGE, contract.stage());
			entry.m_128356_(KEY_EXPIRES, contract.expiresAt());
			entry.m_128359_(KEY_STATE, contract.state().name());
			entry.m_128405_(KEY_ATTEMPTS, contract.attempts());
			entry.m_128347_(KEY_X, contract.x());
			entry.m_128347_(KEY_Y, contract.y());
			entry.m_128347_(KEY_Z, contract.z());
			entry.m_128350_(KEY_YAW, contract.yaw());
			entry.m_128359_(KEY_WHY, contract.why());
			// The permanent flag is written only when true, and the contract id only alongside it,
			// so a non-permanent contract loads with no id.
			if (contract.permanent()) {
				entry.m_128379_(KEY_PERMANENT, true);
				if (contract.contractId() != null) entry.m_128362_(KEY_CONTRACT_ID, contract.contractId());
			}
			// Absent remains and dimension leave their keys out, and load turns a missing key back
			// into null.
			if (contract.remains() != null) entry.m_128365_(KEY_REMAINS, contract.remains());
			if (contract.dimension() != null) entry.m_128359_(KEY_DIMENSION, contract.dimension().m_135782_().toString());
			list.add(entry);
		}
		tag.m_128365_(KEY_CONTRACTS, list);
		return tag;
	}

	public static SoulfireContracts load(net.minecraft.nbt.CompoundTag tag) {
		SoulfireContracts ledger = new SoulfireContracts();
		// Type 10 is the NBT compound tag type, so entries of any other type are not read.
		net.minecraft.nbt.ListTag list = tag.m_128437_(KEY_CONTRACTS, 10);
		for (int index = 0; index < list.size(); index++) {
			net.minecraft.nbt.CompoundTag entry = list.m_128728_(index);
			// Without both soul and original UUIDs an entry cannot be keyed, so it is logged and
			// skipped.
			if (!entry.m_128403_(KEY_SOUL) || !entry.m_128403_(KEY_ORIGINAL)) {
				FensaTor.LOGGER.error("soulfire ledger: a contract without an identity was dropped on load: {}", entry);
				continue;
			}
			State state;
			// A state name that matches no constant becomes PENDING, so the entry shows up in
			// pending().
			try {
				state = State.valueOf(entry.m_128461_(KEY_STATE));
			} catch (IllegalArgumentException unknown) {
				state = State.PENDING;
			}
			ResourceKey<Level> dimension = entry.m_128441_(KEY_DIMENSION)
					? ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(entry.m_128461_(KEY_DIMENSION)))
					: null;
			// Stage is clamped to at least 1, so a stored 0 or negative loads as 1; remains are
			// kept only when stored as a compound.
			Contract contract = new Contract(
					entry.m_128342_(KEY_SOUL),
					entry.m_128342_(KEY_ORIGINAL),
					entry.m_128461_(KEY_ORIGIN),
					Math.max(1, entry.m_128451_(KEY_STAGE)),
					entry.m_128425_(KEY_REMAINS, 10) ? entry.m_128469_(KEY_REMAINS) : null,
					entry.m_128454_(KEY_EXPIRES),
					state,
					entry.m_128451_(KEY_ATTEMPTS),
					dimension,
					entry.m_128459_(KEY_X),
					entry.m_128459_(KEY_Y),
					entry.m_128459_(KEY_Z),
					entry.m_128457_(KEY_YAW),
					entry.m_128461_(KEY_WHY),
					entry.m_128471_(KEY_PERMANENT),
					entry.m_128403_(KEY_CONTRACT_ID) ? entry.m_128342_(KEY_CONTRACT_ID) : null
			);
			// Entries go straight into the map instead of through put, so loading does not mark
			// the data dirty.
			ledger.contracts.put(contract.soul(), contract);
		}
		return ledger;
	}
}
