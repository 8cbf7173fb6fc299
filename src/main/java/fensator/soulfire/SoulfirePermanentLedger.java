/*
 * Persists every permanent soulfire identity in one server-wide saved-data file, keyed by contract
 * id, together with a storage token per identity. Callers get the single instance through get and
 * read entries through find and its filtered variants. They change entries only through put or
 * renewStorageToken, and both mark the data dirty so it is written on the next save. Saving writes
 * one compound per entry with its token inside it. Loading rebuilds both maps, skipping records
 * without an identity, mapping unknown statuses to ACTIVE and raising the stage to at least 1.
 */
package fensator.soulfire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import fensator.FensaTor;

public final class SoulfirePermanentLedger extends SavedData {

    /**
     * Data file name used by get. Changing it would leave existing saves unread, and a new empty
     * ledger would be created instead.
     */
    private static final String FILE_NAME = "spiderqueen_hungrycraft_soulfire_permanent";
    /**
     * Keys of the saved records. Renaming any of them makes existing saves load that field as
     * missing.
     */
    private static final String KEY_CONTRACTS = "PermanentContracts";
    private static final String KEY_CONTRACT_ID = "ContractId";
    private static final String KEY_OWNER = "Owner";
    private static final String KEY_STATUS = "Status";
    private static final String KEY_ENTITY = "EntityId";
    private static final String KEY_TYPE = "EntityType";
    private static final String KEY_DIMENSION = "Dim";
    private static final String KEY_X = "X";
    private static final String KEY_Y = "Y";
    private static final String KEY_Z = "Z";
    private static final String KEY_YAW = "Yaw";
    private static final String KEY_STAGE = "Stage";
    private static final String KEY_ORIGIN = "Origin";
    private static final String KEY_NAME = "Name";
    private static final String KEY_PAYLOAD = "Payload";
    private static final String KEY_SINCE = "Since";
    private static final String KEY_WHY = "Why";

    /**
     * The states of a permanent identity. ACTIVE and STORED count as live.
     */
    public enum Status {
        /**
         * Statuses are saved by their constant name. A renamed constant would make older records
         * load as ACTIVE through the fallback in load.
         */
        ACTIVE, STORED, SKELETON, TERMINATED
    }

    /**
     * One permanent identity together with the saved state of its carrier.
     */
    public record Entry(UUID contractId,
                        UUID owner,
                        Status status,
                        // pointer to the body that carries it now
                        @Nullable UUID entityId,
                        @Nullable String typeId,
                        @Nullable ResourceKey<Level> dimension,
                        double x, double y, double z, float yaw,
                        int stage,
                        String origin,
                        String name,
                        @Nullable CompoundTag payload,
                        long since,
                        String why) {

        /**
         * Keeps contractId, owner, stage, origin and name, and replaces every other component with
         * the given values.
         */
        public Entry with(Status next, @Nullable UUID nextEntity,
            @Nullable String nextType, @Nullable ResourceKey<Level> at,
            double px, double py, double pz, float pyaw,
            @Nullable CompoundTag nextPayload, long now, String reason) {
            return new Entry(contractId, owner, next, nextEntity, nextType, at,
                px, py, pz, pyaw, stage, origin, name, nextPayload,
                now, reason);
        }

        /**
         * Short form that also keeps the dimension, position, yaw and payload. terminate uses it
         * with a null entity to clear the carrier pointer.
         */
        public Entry with(Status next, @Nullable UUID nextEntity,
            @Nullable String nextType, long now, String reason) {
            return with(next, nextEntity, nextType, dimension,
                x, y, z, yaw, payload, now, reason);
        }

        public boolean isLive() {
            return status == Status.ACTIVE || status == Status.STORED;
        }
    }

    /**
     * Insertion order fixes the order of all() and of saved records. Putting an existing id
     * replaces its value without changing its position.
     */
    private final Map<UUID, Entry> contracts = new LinkedHashMap<>();

    /**
     * The current storage token per contract id, kept beside the records.
     */
    private final Map<UUID, UUID> storageTokens = new LinkedHashMap<>();

    /**
     * Issues a fresh storage token for the contract, replacing the previous one.
     */
    public UUID renewStorageToken(UUID contractId) {
        // Each call yields a fresh random token. The token previously stored for the id is
        // overwritten.
        UUID token = UUID.randomUUID();
        storageTokens.put(contractId, token);
        // Marks the ledger dirty so the new token is written on the next save.
        m_77762_();
        return token;
    }

    /**
     * The current storage token of the contract, or {@code null}.
     */
    @Nullable
    public UUID storageToken(UUID contractId) {
        return storageTokens.get(contractId);
    }

    public static SoulfirePermanentLedger get(MinecraftServer server) {
        // The ledger always lives in the overworld's data storage, whichever level asks, so all
        // dimensions share one instance. The instance is loaded from disk or created empty on
        // first use.
        return server.m_129783_().m_8895_().m_164861_(
            SoulfirePermanentLedger::load, SoulfirePermanentLedger::new, FILE_NAME);
    }

    public static SoulfirePermanentLedger get(ServerLevel level) {
        return get(level.m_7654_());
    }

    public Optional<Entry> find(@Nullable UUID contractId) {
        // A null id finds nothing instead of querying the map.
        return contractId == null ? Optional.empty()
            : Optional.ofNullable(contracts.get(contractId));
    }

    public void put(Entry entry) {
        // Replaces any entry with the same contract id and marks the ledger dirty.
        contracts.put(entry.contractId, entry);
        m_77762_();
    }

    public Optional<Entry> findLive(@Nullable UUID contractId) {
        return find(contractId).filter(Entry::isLive);
    }

    public boolean isLive(@Nullable UUID contractId) {
        return findLive(contractId).isPresent();
    }

    public boolean isStored(@Nullable UUID contractId) {
        return find(contractId).filter(entry -> entry.status == Status.STORED).isPresent();
    }

    public boolean isTerminated(@Nullable UUID contractId) {
        return find(contractId).filter(entry -> entry.status == Status.TERMINATED).isPresent();
    }

    /**
     * The STORED entry of {@code contractId}, if it belongs to {@code owner}.
     */
    public Optional<Entry> storedFor(@Nullable UUID contractId, @Nullable UUID owner) {
        // A null owner always yields empty, as does any status other than STORED.
        return find(contractId).filter(entry ->
            entry.status == Status.STORED
                && owner != null && entry.owner.equals(owner));
    }

    /**
     * Every STORED entry that belongs to {@code owner}.
     */
    public List<Entry> storedByOwner(@Nullable UUID owner) {
        // Returns a new list each call, in insertion order. A null owner yields an empty list.
        List<Entry> held = new ArrayList<>();
        if (owner == null) {
            return held;
        }
        for (Entry entry : contracts.values()) {
            if (entry.status == Status.STORED && entry.owner.equals(owner)) {
                held.add(entry);
            }
        }
        return held;
    }

    public Collection<Entry> all() {
        // An unmodifiable snapshot, so callers can iterate it while put changes the map.
        return List.copyOf(contracts.values());
    }

    public int size() {
        return contracts.size();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Entry entry : contracts.values()) {
            CompoundTag one = new CompoundTag();
            one.m_128362_(KEY_CONTRACT_ID, entry.contractId);
            one.m_128362_(KEY_OWNER, entry.owner);
            // A token is saved only inside its entry's record. A token for an id with no entry is
            // therefore not written and is lost on reload.
            UUID token = storageToken(entry.contractId);
            if (token != null) {
                one.m_128362_("StorageToken", token);
            }
            one.m_128359_(KEY_STATUS, entry.status.name());
            one.m_128347_(KEY_X, entry.x);
            one.m_128347_(KEY_Y, entry.y);
            one.m_128347_(KEY_Z, entry.z);
            one.m_128350_(KEY_YAW, entry.yaw);
            one.m_128405_(KEY_STAGE, entry.stage);
            one.m_128359_(KEY_ORIGIN, entry.origin);
            one.m_128359_(KEY_NAME, entry.name);
            one.m_128356_(KEY_SINCE, entry.since);
            one.m_128359_(KEY_WHY, entry.why);
            // Nullable components are written only when present, and load turns an absent key back
            // into null.
            if (entry.entityId != null) {
                one.m_128362_(KEY_ENTITY, entry.entityId);
            }
            if (entry.typeId != null) {
                one.m_128359_(KEY_TYPE, entry.typeId);
            }
            if (entry.dimension != null) {
                one.m_128359_(KEY_DIMENSION, entry.dimension.m_135782_().toString());
            }
            if (entry.payload != null) {
                one.m_128365_(KEY_PAYLOAD, entry.payload);
            }
            list.add(one);
        }
        tag.m_128365_(KEY_CONTRACTS, list);
        return tag;
    }

    public static SoulfirePermanentLedger load(CompoundTag tag) {
        SoulfirePermanentLedger ledger = new SoulfirePermanentLedger();
        // Reads only compound elements of the list.
        ListTag list = tag.m_128437_(KEY_CONTRACTS, 10);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag one = list.m_128728_(index);
            // A record lacking either UUID is logged and skipped, so it disappears at the next
            // save.
            if (!one.m_128403_(KEY_CONTRACT_ID) || !one.m_128403_(KEY_OWNER)) {
                FensaTor.LOGGER.error(
                    "soulfire permanent ledger: a record without an identity was dropped on load: {}", one);
                continue;
            }
            Status status;
            try {
                status = Status.valueOf(one.m_128461_(KEY_STATUS));
            } catch (IllegalArgumentException unknown) {
                /* An unknown status falls back to ACTIVE. */
                status = Status.ACTIVE;
            }
            // The dimension is rebuilt from its saved resource id string, or left null when the
            // key is absent.
            ResourceKey<Level> dimension = one.m_128441_(KEY_DIMENSION)
                ? ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation(one.m_128461_(KEY_DIMENSION)))
                : null;
            // Stage is clamped to at least 1: a saved 0 or a missing stage loads as 1, while 3
            // stays 3.
            Entry entry = new Entry(one.m_128342_(KEY_CONTRACT_ID),
                one.m_128342_(KEY_OWNER),
                status,
                one.m_128403_(KEY_ENTITY) ? one.m_128342_(KEY_ENTITY) : null,
                one.m_128441_(KEY_TYPE) ? one.m_128461_(KEY_TYPE) : null,
                dimension,
                one.m_128459_(KEY_X), one.m_128459_(KEY_Y), one.m_128459_(KEY_Z),
                one.m_128457_(KEY_YAW),
                Math.max(1, one.m_128451_(KEY_STAGE)),
                one.m_128461_(KEY_ORIGIN), one.m_128461_(KEY_NAME),
                one.m_128425_(KEY_PAYLOAD, 10) ? one.m_128469_(KEY_PAYLOAD) : null,
                one.m_128454_(KEY_SINCE),
                one.m_128461_(KEY_WHY));
            // Loading fills the map directly without marking the ledger dirty, since nothing has
            // changed yet.
            ledger.contracts.put(entry.contractId, entry);
            // Tokens are restored only for records that passed the identity check above.
            if (one.m_128403_("StorageToken")) {
                ledger.storageTokens.put(entry.contractId, one.m_128342_("StorageToken"));
            }
        }
        return ledger;
    }
}
