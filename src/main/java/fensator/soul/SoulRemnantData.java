package fensator.soul;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-scoped index of which soul remnant belongs to whom.
 *
 * Each owner maps to at most one active remnant, identified by its token,
 * with the souls it holds and where it lies. A remnant entity whose token no
 * longer matches its owner's record is stale.
 */
public final class SoulRemnantData extends SavedData {

	private static final String FILE_NAME = "spiderqueen_hungrycraft_souls";
	private static final String KEY_REMNANTS = "Remnants";
	private static final String KEY_OWNER = "Owner";
	private static final String KEY_TOKEN = "Token";
	private static final String KEY_SOULS = "Souls";
	private static final String KEY_DIMENSION = "Dim";
	private static final String KEY_POS = "Pos";

	public record ActiveRemnant(UUID token, long souls, ResourceKey<Level> dimension, double x, double y, double z) {
	}

	/**
	 * Keyed by owner. Putting a new record replaces the previous one, and that remnant becomes
	 * stale.
	 */
	private final Map<UUID, ActiveRemnant> active = new HashMap<>();

	public static SoulRemnantData get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(
				SoulRemnantData::load, SoulRemnantData::new, FILE_NAME);
	}

	@Nullable
	public ActiveRemnant activeFor(UUID owner) {
		return active.get(owner);
	}

	public void put(UUID owner, ActiveRemnant record) {
		active.put(owner, record);
		m_77762_();
	}

	/** @return the record that was removed, or null if this owner had none. */
	@Nullable
	public ActiveRemnant remove(UUID owner) {
		ActiveRemnant removed = active.remove(owner);
		if (removed != null) {
			m_77762_();
		}
		return removed;
	}

	/** Removes the record only if it is still the one the claiming remnant holds. */
	public boolean removeIfMatches(UUID owner, UUID token) {
		// Removal is keyed by token. A stale remnant, or a second claim of the same remnant, finds
		// another record or none and credits nothing.
		ActiveRemnant record = active.get(owner);
		if (record != null && record.token().equals(token)) {
			active.remove(owner);
			m_77762_();
			return true;
		}
		return false;
	}

	public int size() {
		return active.size();
	}

	/** Clears every record and returns how many there were. */
	public int clearAll() {
		int cleared = active.size();
		// An empty index returns 0 and leaves the data untouched.
		if (cleared > 0) {
			active.clear();
			m_77762_();
		}
		return cleared;
	}

	public static SoulRemnantData load(CompoundTag tag) {
		SoulRemnantData data = new SoulRemnantData();
		// 10 = compound tag
		ListTag list = tag.m_128437_(KEY_REMNANTS, 10);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag entry = list.m_128728_(i);
			ActiveRemnant record = readRecord(entry);
			// Entries lacking an owner, a token, a readable dimension or three coordinates are
			// dropped on load, not repaired.
			if (record != null && entry.m_128403_(KEY_OWNER)) {
				data.active.put(entry.m_128342_(KEY_OWNER), record);
			}
		}
		return data;
	}

	@Nullable
	private static ActiveRemnant readRecord(CompoundTag entry) {
		if (!entry.m_128403_(KEY_TOKEN)) {
			return null;
		}
		ResourceLocation dimensionId = ResourceLocation.m_135820_(entry.m_128461_(KEY_DIMENSION));
		// 9 = list tag, 6 = double tag
		if (dimensionId == null || !entry.m_128425_(KEY_POS, 9)) {
			return null;
		}
		ListTag pos = entry.m_128437_(KEY_POS, 6);
		// Fewer than three doubles leaves no usable position.
		if (pos.size() < 3) {
			return null;
		}
		return new ActiveRemnant(
				entry.m_128342_(KEY_TOKEN),
				entry.m_128454_(KEY_SOULS),
				ResourceKey.m_135785_(Registries.f_256858_, dimensionId),
				pos.m_128772_(0),
				pos.m_128772_(1),
				pos.m_128772_(2));
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		ListTag list = new ListTag();
		active.forEach((owner, record) -> {
			CompoundTag entry = new CompoundTag();
			entry.m_128362_(KEY_OWNER, owner);
			entry.m_128362_(KEY_TOKEN, record.token());
			entry.m_128356_(KEY_SOULS, record.souls());
			entry.m_128359_(KEY_DIMENSION, record.dimension().m_135782_().toString());
			ListTag pos = new ListTag();
			pos.add(DoubleTag.m_128500_(record.x()));
			pos.add(DoubleTag.m_128500_(record.y()));
			pos.add(DoubleTag.m_128500_(record.z()));
			entry.m_128365_(KEY_POS, pos);
			list.add(entry);
		});
		tag.m_128365_(KEY_REMNANTS, list);
		return tag;
	}
}
