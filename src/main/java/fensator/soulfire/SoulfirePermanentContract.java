/*
 * Keeps a permanent contract (a contract UUID, an owner UUID and a data version) in an entity's
 * persistent NBT, under one compound at ROOT_KEY. of(Entity) looks for that compound and hands it
 * to of(CompoundTag) to parse, while toTag writes the same keys back. Instances never change:
 * withOwner returns a new contract with the same id and version.
 */
package fensator.soulfire;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class SoulfirePermanentContract {

    /**
     * Key of the compound inside the entity's persistent data; the field keys below live inside
     * that compound.
     */
    public static final String ROOT_KEY = "fensator:permanent_contract";

    private static final String PERMANENT = "permanentContract";
    private static final String CONTRACT_ID = "contractId";
    private static final String OWNER = "contractOwnerUUID";
    private static final String DATA_VERSION = "contractDataVersion";

    /**
     * Stamped on new contracts, and used when a stored tag has no version key.
     */
    public static final int CURRENT_DATA_VERSION = 1;

    private final UUID contractId;
    private final UUID owner;
    private final int dataVersion;

    private SoulfirePermanentContract(UUID contractId, UUID owner, int dataVersion) {
        this.contractId = contractId;
        this.owner = owner;
        this.dataVersion = dataVersion;
    }

    /**
     * Keeps a contract id that the caller supplies, unlike mint.
     */
    static SoulfirePermanentContract ofIdentity(UUID contractId, UUID owner) {
        return new SoulfirePermanentContract(contractId, owner, CURRENT_DATA_VERSION);
    }

    /**
     * Each call draws a new random contract id, so two mints for the same owner are separate
     * contracts.
     */
    public static SoulfirePermanentContract mint(UUID owner) {
        return new SoulfirePermanentContract(UUID.randomUUID(), owner, CURRENT_DATA_VERSION);
    }

    public static Optional<SoulfirePermanentContract> of(@Nullable Entity entity) {
        if (entity == null) {
            return Optional.empty();
        }

        CompoundTag root = entity.getPersistentData();
        // 10 is the NBT compound tag type
        if (!root.m_128425_(ROOT_KEY, 10)) {
            return Optional.empty();
        }
        return of(root.m_128469_(ROOT_KEY));
    }

    /**
     * Needs the permanent flag set to true and both UUID keys present. A null tag or any missing
     * part gives empty. A tag without the version key is read as version 1.
     */
    public static Optional<SoulfirePermanentContract> of(@Nullable CompoundTag root) {
        if (root == null
                || !root.m_128471_(PERMANENT)
                || !root.m_128403_(CONTRACT_ID)
                || !root.m_128403_(OWNER)) {
            return Optional.empty();
        }

        return Optional.of(new SoulfirePermanentContract(
                root.m_128342_(CONTRACT_ID),
                root.m_128342_(OWNER),
                root.m_128441_(DATA_VERSION) ? root.m_128451_(DATA_VERSION) : CURRENT_DATA_VERSION));
    }

    public static boolean isPermanent(@Nullable Entity entity) {
        return of(entity).isPresent();
    }

    @Nullable
    public static UUID contractIdOf(@Nullable Entity entity) {
        // Null whenever the entity has no valid contract.
        return of(entity).map(SoulfirePermanentContract::contractId).orElse(null);
    }

    @Nullable
    public static UUID ownerOf(@Nullable Entity entity) {
        return of(entity).map(SoulfirePermanentContract::owner).orElse(null);
    }

    /**
     * Writes exactly the keys that of(CompoundTag) reads, so a round trip gives back the same id,
     * owner and version.
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_(PERMANENT, true);
        tag.m_128362_(CONTRACT_ID, contractId);
        tag.m_128362_(OWNER, owner);
        tag.m_128405_(DATA_VERSION, dataVersion);
        return tag;
    }

    /**
     * Replaces any existing compound at ROOT_KEY.
     */
    public void write(Entity entity) {
        entity.getPersistentData().m_128365_(ROOT_KEY, toTag());
    }

    public void writeInto(CompoundTag entityRoot) {
        entityRoot.m_128365_(ROOT_KEY, toTag());
    }

    /**
     * Contract id and data version carry over; only the owner changes.
     */
    public SoulfirePermanentContract withOwner(UUID nextOwner) {
        return new SoulfirePermanentContract(contractId, nextOwner, dataVersion);
    }

    public UUID contractId() {
        return contractId;
    }

    public UUID owner() {
        return owner;
    }

    public int dataVersion() {
        return dataVersion;
    }

    /**
     * A null UUID never matches.
     */
    public boolean isOwner(@Nullable UUID who) {
        return who != null && owner.equals(who);
    }

    @Override
    public String toString() {
        return "permanent contract " + contractId + " of " + owner + " (v" + dataVersion + ")";
    }
}
