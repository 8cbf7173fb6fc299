package fensator.soulfire;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import fensator.FensaTor;
import fensator.brood.SpiderOrderMode;
import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.compat.iceandfire.ProbeReport;
import fensator.registry.HungryCraftEntities;

/**
 * Raising a soul fire dragon out of bone dragon remains, and laying those remains back down
 * when the dragon leaves.
 *
 * <ul>
 *   <li>The remains are only removed once the level has accepted the dragon, so the two never
 *       stand in the world at the same time;</li>
 *   <li>the remains are written to the contract ledger before anything is removed, so a failed
 *       restore is retried by {@link #retryPending};</li>
 *   <li>permanent contracts are checked against the permanent ledger, so their remains can only
 *       be woken by their own queen and only once.</li>
 * </ul>
 */
public final class SoulfireRising {

    /** How far down {@link #safeSpot} looks for a free pocket. */
    public static final int LANDING_SEARCH = 48;

    /** What came of a raising, together with its report. */
    public record Rising(ProbeReport report, @Nullable SoulfireDragonEntity dragon) {}

    private SoulfireRising() {}

    private static Rising refused(String line) {
        return new Rising(ProbeReport.failure(line), null);
    }

    /** Raising: from the host bone dragon to our own contract dragon. */
    public static Rising raise(ServerPlayer queen, Entity pointed) {
        // Every refusal before the ledger writes leaves the world and both ledgers untouched, so
        // nothing has to be rolled back.
        if (!(queen.m_9236_() instanceof ServerLevel level)) {
            return refused("the rising needs a server level");
        }
        if (!IceAndFireSupport.present()) {
            return refused("Ice and Fire is not installed.");
        }
        if (!IceAndFireSupport.isBoneDragon(pointed)) {
            return refused("refused: that creature is not a bone dragon");
        }
        // Identity gate: remains may never be handed to a second dragon nor to another spider
        // queen. A marker belonging to this queen is validated below against the server ledger;
        // remains the ledger knows but that lost their marker are refused as well.
        SoulfirePermanentContract markedId = SoulfirePermanentContract.of(pointed).orElse(null);
        // A marker belonging to another queen is refused before any ledger is consulted.
        if (markedId != null && !markedId.isOwner(queen.m_20148_())) {
            return refused("refused: the permanent contract of those remains belongs to "
                + markedId.owner() + ", not to the queen who is pointing at them");
        }
        // A terminated identity stays refused for good; release() marks an identity TERMINATED
        // when it leaves without remains.
        if (markedId != null && SoulfirePermanentLedger.get(level).isTerminated(markedId.contractId())) {
            return refused("refused: that permanent contract was ended on purpose and may not be woken again");
        }
        if (markedId != null && SoulfirePermanentLedger.get(level).isLive(markedId.contractId())) {
            SoulfirePermanentLedger.Entry live = SoulfirePermanentLedger.get(level)
                .find(markedId.contractId()).orElse(null);
            return refused("refused: a copy of that permanently kept dragon already exists (as "
                + (live == null ? "a live copy" : live.status().name()) + ")");
        }
        if (markedId != null) {
            SoulfirePermanentLedger.Entry known = SoulfirePermanentLedger.get(level)
                .find(markedId.contractId()).orElse(null);
            // The entry must exist, belong to this queen and be SKELETON. A recorded entity id
            // must also match the pointed remains; a null entity id pins no UUID.
            if (known == null || !known.owner().equals(queen.m_20148_())
                    || known.status() != SoulfirePermanentLedger.Status.SKELETON
                    || known.entityId() != null && !known.entityId().equals(pointed.m_20148_())) {
                return refused("refused: those remains do not match the server's permanent identity");
            }
        } else if (SoulfirePermanentLedger.get(level).all().stream()
                .anyMatch(entry -> pointed.m_20148_().equals(entry.entityId()))) {
            return refused("refused: permanent remains with a missing marker need recovery");
        }

        IceAndFireSupport.BoneRecord bone = IceAndFireSupport.boneRecord(pointed);
        if (bone == null) {
            return refused("refused: the remains of that dragon could not be read");
        }

        // The dragon is only built here, not added to the level; nothing below needs undoing until
        // the ledger writes.
        SoulfireDragonEntity dragon = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(level);
        if (dragon == null) {
            return refused("the soul fire dragon could not be built");
        }

        // --- Assembling everything we need while the host's skeleton is still standing ---
        String origin = bone.origin();
        int stage = bone.stage();
        UUID originalUuid = pointed.m_20148_();
        Vec3 spot = pointed.m_20182_();
        SoulfirePermanentContract permanent = markedId;

        // Takes the position and yaw of the remains, with pitch zero.
        dragon.m_7678_(pointed.m_20185_(), pointed.m_20186_(), pointed.m_20189_(), pointed.m_146908_(), 0.0F);
        dragon.setOrigin(SoulfireDragonEntity.Origin.byName(origin));
        dragon.setStage(stage);
        dragon.setOriginalBone(bone.state(), originalUuid);
        if (permanent == null) {
            // The contract runs 12000 ticks past the level's current time. For example, at 50000
            // it expires at 62000.
            dragon.beginContract(queen.m_20148_(), level.m_46467_() + 12000L);
        } else {
            dragon.adoptPermanentContract(permanent);
        }
        dragon.growth.apply(dragon);
        dragon.m_21153_(dragon.m_21233_());
        dragon.setOrderMode(SpiderOrderMode.FOLLOW);

        // --- Ledger record before the remains are handed over ---
        SoulfireContracts ledger = SoulfireContracts.get(level);
        // The ACTIVE record goes in before the handover so the remains are never out of the world
        // without a ledger entry.
        ledger.put(new SoulfireContracts.Contract(dragon.m_20148_(), originalUuid, origin,
            stage, bone.state(), dragon.getExpiresAt(), SoulfireContracts.State.ACTIVE, 0,
            level.m_46472_(), spot.f_82479_, spot.f_82480_, spot.f_82481_, pointed.m_146908_(),
            "raised from those remains", permanent != null, permanent == null ? null : permanent.contractId()));
        if (permanent != null) {
            SoulfirePermanentContract sealed = permanent;
            SoulfirePermanentLedger.get(level).put(new SoulfirePermanentLedger.Entry(
                sealed.contractId(), sealed.owner(), SoulfirePermanentLedger.Status.ACTIVE,
                dragon.m_20148_(), EntityType.m_20613_(dragon.m_6095_()).toString(),
                level.m_46472_(), dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_(), dragon.m_146908_(),
                stage, origin, dragon.m_7755_().getString(), null,
                level.m_46467_(), "woken from its own remains by its queen"));
        }
        // On a refused handover the ACTIVE record is dropped. A permanent identity goes back to
        // SKELETON with the original UUID and spot, so the same queen can try again.
        if (!handOverCorpse(level, dragon, pointed)) {
            ledger.drop(dragon.m_20148_());
            if (permanent != null) {
                SoulfirePermanentLedger.get(level).put(new SoulfirePermanentLedger.Entry(
                    permanent.contractId(), permanent.owner(), SoulfirePermanentLedger.Status.SKELETON,
                    originalUuid, EntityType.m_20613_(dragon.m_6095_()).toString(),
                    level.m_46472_(), spot.f_82479_, spot.f_82480_, spot.f_82481_, pointed.m_146908_(), stage, origin,
                    dragon.m_7755_().getString(), null, level.m_46467_(),
                    "the waking was refused and the remains are still lying here"));
            }
            return refused("the soul fire dragon could not be put into the world: the remains were left untouched");
        }
        if (permanent != null) {
            // Only after the actual level acceptance is the pending remains recovery discarded -
            // precisely the records carrying this contract id.
            for (SoulfireContracts.Contract pending : ledger.pending()) {
                if (permanent.contractId().equals(pending.contractId())) {
                    ledger.drop(pending.soul());
                }
            }
        }

        // Lightning comes after the handover and only affects the log; a refused bolt does not
        // fail the rising.
        boolean lightning = IceAndFireSupport.strikeLightning(level, spot);

        List<String> log = new ArrayList<>();
        log.add("risen: soulfire dragon " + dragon.m_20148_() + " from " + origin + " remains (stage " + stage + ")");
        log.add("remains: original=" + originalUuid
            + " stored=" + (bone.state() == null ? "no" : "yes") + " ledger=ACTIVE");
        log.add("contract: owner=" + queen.m_20148_() + " expiresAt=" + dragon.getExpiresAt()
            + " (" + (permanent == null ? "12000 ticks" : "permanent " + permanent.contractId()) + ")");
        log.add(lightning ? "visual lightning struck at " + spot
            : "WARNING: the game refused to build the lightning bolt");
        return new Rising(new ProbeReport(true, log), dragon);
    }

    /**
     * Hands the host skeleton body over to the dragon. The skeleton is only removed once the
     * level has really accepted the dragon; otherwise the dragon is discarded and the skeleton
     * stays.
     *
     * @return whether the handover went according to plan
     */
    static boolean handOverCorpse(ServerLevel level, SoulfireDragonEntity dragon, Entity corpse) {
        // The fault injector is asked before the level sees the dragon, so an injected refusal
        // adds nothing to the world.
        boolean faultRefused = SoulfireFaults.takeSpawnFailure();
        boolean accepted = !faultRefused && level.m_7967_(dragon);
        // Acceptance alone is not enough: the dragon must also not be removed and must be findable
        // by its UUID before the remains go.
        if (!faultRefused && accepted && !dragon.m_213877_()
                && level.m_8791_(dragon.m_20148_()) != null) {
            // The dragon stands in the world; only now does the host's skeleton body leave.
            corpse.m_146870_();
            return true;
        }
        FensaTor.LOGGER.error("soulfire rising: the soul fire dragon {} was not accepted by the level ({}): the remains {} stay untouched",
            dragon.m_20148_(), faultRefused ? "refused by the fault injector" : "the level refused it", corpse.m_20148_());
        if (!dragon.m_213877_()) {
            dragon.m_146870_(); // a dragon that is only a ghost in level data must not live on
        }
        return false;
    }

    /** The end of the contract: time is up. The original remains go back down. */
    public static void expire(SoulfireDragonEntity dragon) {
        release(dragon, true, "contract over");
    }

    /** The death branch: same ending, remains laid down, record out of the ledger. */
    public static void onDeath(SoulfireDragonEntity dragon) {
        release(dragon, true, "killed");
    }

    /** Raising is offered only on a bone dragon the host actually has. */
    public static boolean mayRaise(@Nullable Entity pointed) {
        return pointed != null && IceAndFireSupport.isBoneDragon(pointed);
    }

    /**
     * Shared ending. The dragon is gone; the original remains are laid back down - be it
     * immediately, or over the ledger's retry sweep.
     */
    private static void release(SoulfireDragonEntity dragon, boolean removeUnit, String why) {
        // Off a server level, or once the dragon is already gone, this does nothing, so a second
        // ending cannot write the ledgers again.
        if (!(dragon.m_9236_() instanceof ServerLevel level) || dragon.m_213877_()) {
            return;
        }
        UUID agreementId = dragon.m_20148_();
        CompoundTag remains = dragon.getOriginalBone();
        // Only permanent dragons pass their remains through SoulfireGrowth.carry; contract dragons
        // lay down exactly what was stored at the rising.
        if (remains != null && dragon.isPermanent()) {
            remains = SoulfireGrowth.carry(dragon, remains);
        }
        UUID originalUuid = dragon.getOriginalBoneUuid();
        SoulfireContracts ledger = SoulfireContracts.get(level);

        // A spawned unit has no original bone dragon: when it dies, nothing is laid back down.
        SoulfirePermanentContract exitingPermanent = dragon.permanent();
        // Without stored remains or an original UUID there is nothing to restore. A permanent
        // identity becomes TERMINATED, which raise() refuses from then on.
        if (remains == null || originalUuid == null) {
            ledger.drop(agreementId);
            if (exitingPermanent != null) {
                FensaTor.LOGGER.warn("soulfire permanent contract {} left ({}) without remains: the identity is marked as gone from the world and no second dragon may claim it",
                    exitingPermanent.contractId(), why);
                markPermanent(level, exitingPermanent, SoulfirePermanentLedger.Status.TERMINATED, null, null, dragon, why);
            }
            if (removeUnit) {
                dragon.m_146870_();
            }
            FensaTor.LOGGER.warn("DEBUG_UNIT_NO_ORIGINAL_REMAINS: soulfire dragon {} left ({}) and nothing is laid back down, because it was never raised from remains (a spawned unit has no original bone dragon to give back)",
                agreementId, why);
            return;
        }

        // Ledger record BEFORE the dragon disappears: if the remains cannot be laid down right
        // now, they belong to the ledger, not to the world.
        BlockPos spot = safeSpot(level, dragon.m_20183_());
        float yaw = dragon.m_146908_();

        // The attempt count carries over from an earlier record for this dragon, so repeated
        // endings keep counting rather than resetting to zero.
        int attempts = 0;
        SoulfireContracts.Contract earlier = ledger.find(agreementId);
        if (earlier != null) {
            attempts = earlier.attempts();
        }
        // Coordinates are centred on the block: a spot at x=10, z=-4 is stored as 10.5, -3.5.
        SoulfireContracts.Contract pending = new SoulfireContracts.Contract(agreementId,
            originalUuid, dragon.getOrigin().name(), dragon.getStage(), remains, dragon.getExpiresAt(),
            SoulfireContracts.State.PENDING, attempts, level.m_46472_(),
            spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, yaw, why,
            exitingPermanent != null, exitingPermanent == null ? null : exitingPermanent.contractId());
        ledger.put(pending);
        if (exitingPermanent != null) {
            // The permanent entry is SKELETON with the original UUID before the dragon leaves, so
            // raise() recognises the remains once they stand again.
            markPermanent(level, exitingPermanent, SoulfirePermanentLedger.Status.SKELETON,
                originalUuid, EntityType.m_20613_(dragon.m_6095_()).toString(), dragon, why);
        }

        // The contract dragon goes away BEFORE the remains come back - two of the same may
        // never share the world.
        if (removeUnit) {
            dragon.m_146870_();
        }

        // On success the permanent entry gets the restored spot and the marked remains, and only
        // then is the pending record dropped.
        if (restore(level, pending)) {
            if (exitingPermanent != null) {
                markPermanentRestored(level, pending);
            }
            ledger.drop(agreementId);
            FensaTor.LOGGER.info("soulfire dragon {} left ({}): remains {} laid back down at {}{}",
                agreementId, why, originalUuid, spot, exitingPermanent == null ? "" : " and kept as permanent contract " + exitingPermanent.contractId() + " (the queen may wake it)");
        } else {
            // On failure the record stays PENDING with one more attempt for retryPending to pick
            // up.
            ledger.put(pending.with(SoulfireContracts.State.PENDING, attempts + 1,
                level.m_46472_(), spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, yaw, why));
            if (exitingPermanent != null) {
                // The entity id is left null here, so raise() does not pin the remains to one UUID
                // when they come back later.
                markPermanent(level, exitingPermanent, SoulfirePermanentLedger.Status.SKELETON,
                    null, null, dragon, why);
            }
            FensaTor.LOGGER.warn("soulfire dragon {} left ({}): the remains {} are NOT back yet - they are kept in the ledger and retried until they are (attempt {})",
                agreementId, why, originalUuid, attempts + 1);
        }
    }

    private static void markPermanent(ServerLevel level, SoulfirePermanentContract contract,
            SoulfirePermanentLedger.Status status, @Nullable UUID entity, @Nullable String type,
            SoulfireDragonEntity dragon, String why) {
        SoulfirePermanentLedger.get(level).put(new SoulfirePermanentLedger.Entry(contract.contractId(),
            contract.owner(), status, entity, type, level.m_46472_(), dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_(),
            dragon.m_146908_(), dragon.getStage(), dragon.getOrigin().name(), dragon.m_7755_().getString(),
            null, level.m_46467_(), why));
    }

    /**
     * Lays the remains back down. If an entity with the original UUID already stands in the
     * world, the contract counts as done and nothing is laid down a second time.
     */
    private static boolean restore(ServerLevel level,
            SoulfireContracts.Contract contract) {
        if (contract.remains() == null) {
            return false; // no stored bone: nothing to lay down
        }
        // If the original UUID already stands in the level, this counts as success and no second
        // copy is laid down.
        if (level.m_8791_(contract.original()) != null) {
            // The skeleton already stands in the world: the contract is done.
            FensaTor.LOGGER.info("soulfire ledger: the remains {} stand in the world already: the contract is done",
                contract.original());
            return true;
        }
        // Without Ice and Fire the record cannot be restored and stays pending.
        if (!IceAndFireSupport.present()) {
            return false;
        }
        if (SoulfireFaults.takeRestoreFailure()) {
            FensaTor.LOGGER.error("soulfire ledger: the restore of {} was refused by the fault injector: "
                + "the record stays PENDING", contract.original());
            return false;
        }
        CompoundTag restoredRemains = remainsCarryingThePermanentContract(level, contract);
        if (restoredRemains == null) {
            return false;
        }
        return IceAndFireSupport.restoreBone(level, new IceAndFireSupport.BoneRecord(contract.origin(),
            contract.stage(), restoredRemains), contract.original(),
            new Vec3(contract.x(), contract.y(), contract.z()), contract.yaw());
    }

    /**
     * Returns the stored remains; for a permanent contract a copy of them with the contract
     * marker (id, owner, data version) written into their ForgeData. If the owner cannot be
     * found, null is returned and the remains stay pending instead of coming back unowned.
     */
    private static CompoundTag remainsCarryingThePermanentContract(ServerLevel level,
            SoulfireContracts.Contract contract) {
        // Non-permanent remains are returned as stored; a missing contract id also takes this
        // path.
        if (!contract.permanent() || contract.contractId() == null) {
            return contract.remains();
        }
        // Without a ledger owner, returning null keeps the remains pending instead of laying them
        // down unmarked.
        UUID owner = ownerOfPermanentContract(level, contract);
        if (owner == null) {
            FensaTor.LOGGER.error("soulfire permanent ledger: missing owner for {}; remains stay pending, not unowned",
                contract.contractId());
            return null;
        }
        // Callers only get here with non-null remains. The marker goes into a copy, so the stored
        // tag stays unmarked for later retries.
        CompoundTag entity = contract.remains().m_6426_();

        CompoundTag mark = new CompoundTag();
        mark.m_128379_("permanentContract", true);
        mark.m_128362_("contractId", contract.contractId());
        mark.m_128362_("contractOwnerUUID", owner);
        // The marker carries data version 1.
        mark.m_128405_("contractDataVersion", 1);
        CompoundTag forgeData = entity.m_128469_("ForgeData");
        forgeData.m_128365_("fensator:permanent_contract", mark);
        entity.m_128365_("ForgeData", forgeData);
        return entity;
    }

    @Nullable
    private static UUID ownerOfPermanentContract(ServerLevel level, SoulfireContracts.Contract contract) {
        return SoulfirePermanentLedger.get(level).find(contract.contractId())
            .map(SoulfirePermanentLedger.Entry::owner).orElse(null);
    }

    private static void markPermanentRestored(ServerLevel level, SoulfireContracts.Contract contract) {
        SoulfirePermanentLedger ledger = SoulfirePermanentLedger.get(level);
        // Without a permanent entry there is nothing to update; the caller still drops the pending
        // record.
        SoulfirePermanentLedger.Entry old = ledger.find(contract.contractId()).orElse(null);
        if (old == null) {
            return;
        }
        CompoundTag payload = contract.remains() == null ? null : remainsCarryingThePermanentContract(level, contract);
        ledger.put(new SoulfirePermanentLedger.Entry(old.contractId(), old.owner(), SoulfirePermanentLedger.Status.SKELETON,
            contract.original(), old.typeId(), contract.dimension(), contract.x(), contract.y(), contract.z(),
            contract.yaw(), contract.stage(), contract.origin(), old.name(), payload, level.m_46467_(),
            "the remains were laid down and wait for their queen"));
    }

    /**
     * A dragon without stored remains: nothing is laid back down, the record goes out of the
     * ledger and the dragon is removed.
     */
    public static void forgetWithoutRemains(SoulfireDragonEntity dragon) {
        // Off a server level neither the record nor the dragon is touched.
        if (dragon.m_9236_() instanceof ServerLevel level) {
            SoulfireContracts.get(level).drop(dragon.m_20148_());
            dragon.m_146870_();
        }
    }

    /**
     * The retry sweep: PENDING records get their remains laid back down where possible;
     * permanent records are only retried while their permanent ledger entry is a skeleton.
     *
     * @return how many records were honoured
     */
    public static int retryPending(MinecraftServer server) {
        int reconciled = 0;
        for (SoulfireContracts.Contract contract : SoulfireContracts.get(server).pending()) {
            // Records without a dimension are skipped on every sweep, and their attempt count
            // never grows.
            if (contract.dimension() == null) {
                continue;
            }
            ServerLevel home = server.m_129880_(contract.dimension());
            if (home == null) {
                continue; // the dimension does not exist (yet): keep
            }
            if (contract.permanent() && contract.contractId() != null) {
                SoulfirePermanentLedger.Entry current = SoulfirePermanentLedger.get(server).find(contract.contractId()).orElse(null);
                if (current == null) {
                    // Without its permanent ledger entry the owner is unknown: keep the remains pending.
                    continue;
                }
                // Once the identity is no longer SKELETON, laying these remains down would make a
                // second copy, so the record is dropped instead.
                if (current.status() != SoulfirePermanentLedger.Status.SKELETON) {
                    SoulfireContracts.get(server).drop(contract.soul());
                    continue;
                }
            }
            if (restore(home, contract)) {
                if (contract.permanent()) {
                    markPermanentRestored(home, contract);
                    SoulfireContracts.get(server).drop(contract.soul());
                    FensaTor.LOGGER.info("soulfire permanent ledger: the remains of contract {} were laid down by the sweep and wait for their queen", contract.contractId());
                } else {
                    SoulfireContracts.get(server).drop(contract.soul());
                }
                // Only actual restores count; records dropped for a non-SKELETON identity do not.
                reconciled++;
            } else if (IceAndFireSupport.present()) {
                // Count the failed attempt and keep the record pending.
                SoulfireContracts.get(server).put(contract.with(SoulfireContracts.State.PENDING, contract.attempts() + 1,
                    contract.dimension(), contract.x(), contract.y(), contract.z(), contract.yaw(), contract.why()));
            }
        }
        return reconciled;
    }

    /**
     * Walks downward to the first pocket of two empty blocks standing on a non-empty block.
     */
    public static BlockPos safeSpot(ServerLevel level, BlockPos above) {
        // Checks the start block and up to 48 blocks below it. From y=70 that is y=70 down to
        // y=22.
        for (int drop = 0; drop <= LANDING_SEARCH; drop++) {
            BlockPos low = above.m_6625_(drop);
            // Needs two empty blocks stacked on a non-empty block.
            if (level.m_46859_(low) && level.m_46859_(low.m_7494_()) && !level.m_46859_(low.m_7495_())) {
                return low;
            }
        }
        return above; // nothing found: the starting spot
    }
}
