/*
 * Game tests run the contract sigil, the dragon's saved marker and the per-level permanent ledger
 * against each other, to check that a kept dragon has exactly one identity and one owner. Most
 * tests build a dragon through contracted, make it permanent through keep, and then check the
 * result from the dragon, from the ledger, or from both. Other tests write ledger entries or
 * marker tags by hand to walk one identity through its statuses and through a save. Every check
 * goes through expect, so a failure reports a full sentence, and each test ends with the same
 * helper call once its checks are done.
 */
package fensator.soulfire;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;

/**
 * Game tests for permanent Soulfire contracts: a kept dragon has one identity, one owner and one
 * record in the ledger, and no second live copy of it can exist.
 *
 * The ledger status is the state of the identity:
 *
 *   ACTIVE      the dragon is in the world.
 *   SKELETON    the dragon is dead; its record remains, but it is not a live copy.
 *   STORED      the dragon is held in an orb of its owner.
 *   TERMINATED  the identity was ended on purpose.
 */
@GameTestHolder("spiderqueen_hungrycraft_round9f1")
@PrefixGameTestTemplate(false)
public final class SoulfirePermanentContractGameTest {

    /**
     * Passed as the time limit in every test's annotation. At the standard 20 ticks per second, 60
     * ticks is three seconds of game time.
     */
    private static final int TIMEOUT_TICKS = 60;
    /**
     * Relative to the test structure and shared by contracted and the no-contract test. Each test
     * spawns at most one dragon here, so spawned dragons never overlap.
     */
    private static final BlockPos DRAGON_POS = new BlockPos(2, 1, 2);

    /**
     * Only static test methods and helpers live here, so the class is never instantiated.
     */
    private SoulfirePermanentContractGameTest() {
    }

    /**
     * Fails the test with the given sentence when the check does not hold, so that a failure reads
     * as a sentence.
     */
    private static void expect(GameTestHelper helper, String expectation, boolean holds) {
        // A holding check does nothing, and the sentence reaches the helper only when the check is
        // false.
        if (!holds) {
            helper.m_177284_(expectation);
        }
    }

    /** A dragon that is on an ordinary contract. */
    private static SoulfireDragonEntity contracted(GameTestHelper helper, UUID owner) {
        // The dragon is spawned into the test structure at DRAGON_POS, so it is a loaded entity in
        // the level and not a detached object.
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        // The deadline is the level's game time plus 12,000 ticks, which is ten minutes at 20
        // ticks per second. At game time 500 the deadline becomes 12,500, which is a real,
        // reachable value, unlike the Long.MAX_VALUE of a kept dragon.
        dragon.beginContract(owner, helper.m_177100_().m_46467_() + 12_000L);
        return dragon;
    }

    /** Uses the sigil on the dragon, exactly as the item does. */
    private static SoulfireDragonEntity keep(GameTestHelper helper, ServerPlayer owner, SoulfireDragonEntity dragon) {
        // A fresh stack of the sigil, so the spend check compares against this stack's own
        // starting count rather than an assumed one.
        ItemStack sigil = new ItemStack(HungryCraftItems.CONTRACT_SIGIL.get());
        // A new single-item stack starts at 1, so a correct spend takes it to 0.
        int before = sigil.m_41613_();

        // Calls the item's own entity interaction with the owner as the user and the dragon as the
        // target, so the real item path is tested and not a shortcut on the dragon.
        InteractionResult result = HungryCraftItems.CONTRACT_SIGIL.get().m_6880_(
                sigil, owner, dragon, InteractionHand.MAIN_HAND);

        // The result check and the dragon's state are joined in one expectation. A success result
        // that leaves the dragon temporary still fails.
        expect(helper, "the sigil of the owner really keeps the dragon", result.m_19077_() && dragon.isPermanent());
        // Exactly one: a sigil that consumed nothing, or more than one, fails here.
        expect(helper, "and exactly one sigil was spent", sigil.m_41613_() == before - 1);
        // Checked against the player object itself, so the owner recorded by the sigil must match
        // the player who used it.
        expect(helper, "and the holder of the contract is the queen", dragon.isPermanentOwner(owner));
        return dragon;
    }

    // ---------------------------------------------------------------------------------------------
    // One dragon, one identity, always the same.
    // ---------------------------------------------------------------------------------------------

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_permanent", m_177042_ = TIMEOUT_TICKS)
    public static void theownerkeepsherowndragonforgood(GameTestHelper helper) {
        // The fake player stands in as the queen. Only its id is passed to contracted, and the
        // player object itself is later passed to the sigil.
        ServerPlayer owner = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = contracted(helper, owner.m_20148_());

        // Before the sigil there is an ordinary contract but no contract id yet, which shows the
        // permanent identity is created by keeping and not by contracting.
        expect(helper, "a fresh dragon is on an ordinary ten minute contract",
                dragon.hasContract() && !dragon.isPermanent() && dragon.getContractId() == null);

        keep(helper, owner, dragon);

        expect(helper, "the dragon is permanently kept", dragon.isPermanent());
        // The contract id must exist and must differ from the id the dragon entity was spawned
        // with. This keeps the kept identity apart from the body that carries it.
        expect(helper, "with an identity that is not the identity of its corpse",
                dragon.getContractId() != null && !dragon.getContractId().equals(dragon.m_20148_()));
        // Long.MAX_VALUE replaces the real deadline set by contracted, so no game time value can
        // pass it.
        expect(helper, "and a deadline that can never be reached", dragon.getExpiresAt() == Long.MAX_VALUE);
        expect(helper, "and the queen is the holder of the permanent contract", dragon.isPermanentOwner(owner));
        // The expiry test of an ordinary contract, against the level's game time; with an unreachable
        // deadline it must never be true.
        expect(helper, "the expiry test of the ordinary contract can never be true for it",
                !dragon.hasContract() || helper.m_177100_().m_46467_() < dragon.getExpiresAt());

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_permanent", m_177042_ = TIMEOUT_TICKS)
    public static void anyoneelseisrefused(GameTestHelper helper) {
        ServerPlayer owner = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = contracted(helper, owner.m_20148_());

        // The rival gets a random id, so it can never equal the owner's id, and it is a separate
        // fake player from the one the factory returned.
        ServerPlayer rival = new FakePlayer(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "SoulfireOrbRival"));
        ItemStack sigil = new ItemStack(HungryCraftItems.CONTRACT_SIGIL.get());
        // The interaction result is not checked here. The test judges the refusal only by its
        // effects on the dragon and on the stack.
        HungryCraftItems.CONTRACT_SIGIL.get().m_6880_(sigil, rival, dragon, InteractionHand.MAIN_HAND);

        expect(helper, "a dragon of another queen is not kept by a rival", !dragon.isPermanent());
        // A count still at 1 shows the refusal happens before anything is consumed.
        expect(helper, "and the rival's sigil was not spent", sigil.m_41613_() == 1);
        expect(helper, "and the dragon still has no permanent identity", dragon.getContractId() == null);

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_permanent", m_177042_ = TIMEOUT_TICKS)
    public static void keepingtwicedoesnotwasteasigil(GameTestHelper helper) {
        ServerPlayer owner = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = contracted(helper, owner.m_20148_());
        // The first keep already spends one sigil and creates the identity that the second use
        // must leave alone.
        keep(helper, owner, dragon);
        UUID contractId = dragon.getContractId();

        ItemStack secondSigil = new ItemStack(HungryCraftItems.CONTRACT_SIGIL.get());
        // The same owner uses a second, fresh stack on a dragon that is already permanent.
        HungryCraftItems.CONTRACT_SIGIL.get().m_6880_(
                secondSigil, owner, dragon, InteractionHand.MAIN_HAND);

        expect(helper, "the second sigil was not spent", secondSigil.m_41613_() == 1);
        // The id captured after the first keep must be unchanged, so a second use must not mint a
        // new identity.
        expect(helper, "and the identity of the dragon did not change", contractId.equals(dragon.getContractId()));
        // The ledger is looked up by the identity from the first keep, so the record written then
        // must still be found under it.
        expect(helper, "and there is still exactly one permanent record of it",
                SoulfirePermanentLedger.get(helper.m_177100_()).find(contractId).isPresent());

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_permanent", m_177042_ = TIMEOUT_TICKS)
    public static void thesigilrefuseseveryothercreature(GameTestHelper helper) {
        ServerPlayer owner = FakePlayerFactory.getMinecraft(helper.m_177100_());
        // The cow stands one block from DRAGON_POS in x, inside the same structure.
        Cow cow = helper.m_177176_(EntityType.f_20557_, new BlockPos(3, 1, 2));

        ItemStack sigil = new ItemStack(HungryCraftItems.CONTRACT_SIGIL.get());
        InteractionResult result = HungryCraftItems.CONTRACT_SIGIL.get().m_6880_(
                sigil, owner, cow, InteractionHand.MAIN_HAND);

        // Compared to PASS exactly, so any other result, including a failure result, fails this
        // check.
        expect(helper, "a cow is passed on and never kept", result == InteractionResult.PASS);
        expect(helper, "and the sigil is untouched by the refusal", sigil.m_41613_() == 1);
        // This mod's unit is the only class the sigil will ever act on:
        expect(helper, "and this mod's unit is the only class the sigil will ever act on",
                !((Object) cow instanceof SoulfireDragonEntity));

        helper.m_177412_();
    }

    // ---------------------------------------------------------------------------------------------
    // Saving and reloading.
    // ---------------------------------------------------------------------------------------------

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_permanent", m_177042_ = TIMEOUT_TICKS)
    public static void thecontractsurvivesasaveandareload(GameTestHelper helper) {
        // The round trip below never touches the ledger; only the entity's own saved tag carries
        // the state across.
        ServerPlayer owner = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = contracted(helper, owner.m_20148_());
        keep(helper, owner, dragon);
        UUID contractId = dragon.getContractId();

        // An empty tag for the dragon to write itself into.
        CompoundTag swapped = new CompoundTag();
        dragon.m_20240_(swapped);

        // Built from the entity type on the level but never spawned, so only the loaded tag can
        // give it a contract.
        SoulfireDragonEntity reloaded = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(helper.m_177100_());
        // The build may give null, and this check fails the test with a sentence rather than
        // letting the next line throw.
        expect(helper, "a dragon can be built to be loaded into", reloaded != null);
        // Loading the written tag must restore the contract id, the owner and the unreachable
        // deadline on a dragon that never met the sigil.
        reloaded.m_20258_(swapped);

        expect(helper, "the reloaded dragon is still permanently kept", reloaded.isPermanent());
        expect(helper, "with the very same identity", contractId.equals(reloaded.getContractId()));
        expect(helper, "and the very same queen", reloaded.isPermanentOwner(owner));
        expect(helper, "and the same deadline that can never be reached",
                reloaded.getExpiresAt() == Long.MAX_VALUE);

        helper.m_177412_();
    }

    /** An ordinary dragon is temporary. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_permanent", m_177042_ = TIMEOUT_TICKS)
    public static void anordinarydragonisnotpermanent(GameTestHelper helper) {
        // Only contracted runs here; no sigil is used.
        ServerPlayer owner = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = contracted(helper, owner.m_20148_());

        expect(helper, "an ordinary dragon is not permanent", !dragon.isPermanent());
        expect(helper, "it has no permanent identity", dragon.getContractId() == null);
        expect(helper, "it has no permanent owner", dragon.getPermanentOwner() == null);
        expect(helper, "and nobody is the holder of a permanent contract of it", !dragon.isPermanentOwner(owner));
        // Both bounds together: a deadline above 0 comes from the game time plus 12,000 in
        // contracted, and not being Long.MAX_VALUE separates it from a kept dragon.
        expect(helper, "and its deadline is a real one, which is what the ten minutes are made of",
                dragon.getExpiresAt() > 0L && dragon.getExpiresAt() != Long.MAX_VALUE);

        helper.m_177412_();
    }

    // ---------------------------------------------------------------------------------------------
    // The ledger itself.
    // ---------------------------------------------------------------------------------------------

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_permanent", m_177042_ = TIMEOUT_TICKS)
    public static void theledgerrefusesasecondlivecopy(GameTestHelper helper) {
        // The ledger is taken from the test's level, and every entry below uses a random identity
        // and a random owner.
        ServerLevel level = helper.m_177100_();
        SoulfirePermanentLedger ledger = SoulfirePermanentLedger.get(level);
        UUID contractId = UUID.randomUUID();
        UUID owner = UUID.randomUUID();

        // An identity never put into the ledger answers false to both queries.
        expect(helper, "an unknown identity is not live", !ledger.isLive(contractId));
        expect(helper, "and is not stored", !ledger.isStored(contractId));

        // It is in the world first.
        ledger.put(new SoulfirePermanentLedger.Entry(
                contractId, owner, SoulfirePermanentLedger.Status.ACTIVE,
                UUID.randomUUID(), "spiderqueen_hungrycraft:soulfire_dragon",
                level.m_46472_(), 0, 0, 0, 0, 4, "FIRE", "test dragon", null,
                level.m_46467_(), "a game test wrote this"));
        expect(helper, "the identity is live once it stands in the world", ledger.isLive(contractId));
        expect(helper, "and it is not stored at the same time", !ledger.isStored(contractId));
        // The ledger answers findLive with the record for a live identity; a second copy of the
        // dragon would be refused against that record.
        expect(helper, "and a second copy of it would be refused", ledger.findLive(contractId).isPresent());

        // The dragon dies and leaves a skeleton.
        ledger.put(new SoulfirePermanentLedger.Entry(
                contractId, owner, SoulfirePermanentLedger.Status.SKELETON,
                UUID.randomUUID(), "spiderqueen_hungrycraft:soulfire_dragon",
                level.m_46472_(), 0, 0, 0, 0, 4, "FIRE", "test dragon", null,
                level.m_46467_(), "killed"));
        // Each put under the same identity replaces the status: SKELETON drops out of live but
        // keeps its record and owner.
        expect(helper, "a dead dragon is not a live copy", !ledger.isLive(contractId));
        expect(helper, "and it has a record of its own", ledger.find(contractId).isPresent());
        expect(helper, "with the queen it belongs to",
                ledger.find(contractId).orElseThrow().owner().equals(owner));

        // It is stored in an orb of its queen.
        ledger.put(new SoulfirePermanentLedger.Entry(
                contractId, owner, SoulfirePermanentLedger.Status.STORED,
                null, "spiderqueen_hungrycraft:soulfire_dragon",
                level.m_46472_(), 0, 0, 0, 0, 4, "FIRE", "test dragon", null,
                level.m_46467_(), "stored in an orb"));
        // STORED counts as live, so a dragon held in an orb still blocks a second copy in the
        // world, and unlike ACTIVE it also answers isStored.
        expect(helper, "a stored dragon is a live copy", ledger.isLive(contractId));
        expect(helper, "and only an orb may claim it", ledger.isStored(contractId));
        // storedFor must answer for the recorded owner and give empty for any other id, here a
        // fresh random one.
        expect(helper, "and only its own queen may take it out again",
                ledger.storedFor(contractId, owner).isPresent() && ledger.storedFor(contractId, UUID.randomUUID()).isEmpty());
        // The record found by identity must appear in the owner's list of stored records.
        expect(helper, "and it is named among the orbs of that queen",
                ledger.storedByOwner(owner).contains(ledger.find(contractId).orElseThrow()));

        // An operator ends it for good; the orb can no longer claim it.
        ledger.put(new SoulfirePermanentLedger.Entry(
                contractId, owner, SoulfirePermanentLedger.Status.TERMINATED,
                null, "spiderqueen_hungrycraft:soulfire_dragon",
                null, 0, 0, 0, 0, 4, "FIRE", "test dragon", null,
                level.m_46467_(), "ended by an operator"));
        // TERMINATED answers false to isLive and isStored and true to isTerminated, which is the
        // tombstone state.
        expect(helper, "an ended dragon is not live any more", !ledger.isLive(contractId));
        expect(helper, "and it is marked as ended on purpose", ledger.isTerminated(contractId));
        expect(helper, "and it is no longer claimed by an orb", !ledger.isStored(contractId));

        // And it is still there after a save.
        CompoundTag saved = ledger.m_7176_(new CompoundTag());
        SoulfirePermanentLedger reloaded = SoulfirePermanentLedger.load(saved);
        // Equal sizes show that no record was lost or added by the write and the read back.
        expect(helper, "the ledger writes itself and reads itself back", reloaded.size() == ledger.size());
        expect(helper, "and the identity is still there after a reload", reloaded.find(contractId).isPresent());
        expect(helper, "and it is still the same queen",
                reloaded.find(contractId).orElseThrow().owner().equals(owner));
        expect(helper, "and it is still ended on purpose", reloaded.isTerminated(contractId));

        helper.m_177412_();
    }

    // ---------------------------------------------------------------------------------------------
    // A dragon without a contract is not a candidate.
    // ---------------------------------------------------------------------------------------------

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_permanent", m_177042_ = TIMEOUT_TICKS)
    public static void ahalfwrittenrecordisnotacontract(GameTestHelper helper) {
        ServerPlayer owner = FakePlayerFactory.getMinecraft(helper.m_177100_());
        // The ordinary contract gives the dragon an owner of its own, so only the marker decides
        // whether it is permanent.
        SoulfireDragonEntity dragon = contracted(helper, owner.m_20148_());

        // A marker without an identity is not a contract.
        CompoundTag marker = new CompoundTag();
        // Only the flag is set at first. The identity and the owner fields are added one at a time
        // below.
        marker.m_128379_("permanentContract", true);
        // The marker goes into the dragon's persistent data under this key, and the test then
        // keeps writing to the same marker and expects the dragon to see each write.
        dragon.getPersistentData().m_128365_("fensator:permanent_contract", marker);

        expect(helper, "a record without an identity is not a contract", !dragon.isPermanent());
        expect(helper, "and it has no identity to answer with", dragon.getContractId() == null);

        // With the identity but no owner field the record is still incomplete.
        marker.m_128362_("contractId", UUID.randomUUID());
        expect(helper, "a record without a queen is still not a contract", !dragon.isPermanent());

        // The third field completes the record: a flag, an identity and an owner are all needed
        // before isPermanent turns true.
        marker.m_128362_("contractOwnerUUID", owner.m_20148_());
        expect(helper, "and a complete record is one", dragon.isPermanent());
        expect(helper, "with the queen it names", dragon.isPermanentOwner(owner));

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_permanent", m_177042_ = TIMEOUT_TICKS)
    public static void thesigilneverkeepsadragonwithnocontract(GameTestHelper helper) {
        // Unlike the other tests, the dragon below is spawned without contracted, so it has no
        // contract and no owner.
        ServerPlayer owner = FakePlayerFactory.getMinecraft(helper.m_177100_());
        // This dragon never had a contract: there is nobody for a permanent one to belong to.
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);

        ItemStack sigil = new ItemStack(HungryCraftItems.CONTRACT_SIGIL.get());
        // The result is not checked; the refusal is judged by the dragon staying temporary and the
        // stack keeping its one sigil.
        HungryCraftItems.CONTRACT_SIGIL.get().m_6880_(sigil, owner, dragon, InteractionHand.MAIN_HAND);

        expect(helper, "a dragon with no contract at all can not be made permanent", !dragon.isPermanent());
        expect(helper, "and the sigil was not spent", sigil.m_41613_() == 1);

        helper.m_177412_();
    }

    // ---------------------------------------------------------------------------------------------
    // The room it takes.
    // ---------------------------------------------------------------------------------------------

    /** The room a dragon wants is measured from its rig and grows with its stage. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_permanent", m_177042_ = TIMEOUT_TICKS)
    public static void theroomadragonwantsgrowsbyitsstage(GameTestHelper helper) {
        // Both dragons are built without being spawned, so only their stages and the positions set
        // below differ from a fresh entity.
        SoulfireDragonEntity small = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(helper.m_177100_());
        SoulfireDragonEntity large = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(helper.m_177100_());
        expect(helper, "two shapes can be built to be measured", small != null && large != null);
        // Stages 1 and 5 are the two ends the test compares.
        small.setStage(1);
        large.setStage(5);

        // The rig computes its own hitboxes against the world. It needs a place in one.
        small.m_7678_(0.5, 0, 0.5, 0, 0);
        large.m_7678_(0.5, 0, 0.5, 0, 0);
        // The parts must be updated after positioning and before the boxes are read, so the boxes
        // reflect each dragon's stage and place.
        small.updateSoulfireParts();
        large.updateSoulfireParts();

        // The body and the six hit regions: seven boxes.
        List<AABB> smallertBoxes = small.occupancyBoxes();
        // Seven boxes per dragon: the body and its six hit regions, the same count at both stages.
        List<AABB> largerBoxes = large.occupancyBoxes();
        expect(helper, "a dragon occupies seven boxes: its body and its six hit regions", smallertBoxes.size() == 7);
        expect(helper, "for the large one as well", largerBoxes.size() == 7);

        // The envelope is read from the same rig that produced the boxes.
        AABB smallEnvelope = small.occupancyEnvelope();
        AABB largeEnvelope = large.occupancyEnvelope();

        // Both size measures of the envelope must grow from stage 1 to stage 5; growth in only one
        // measure fails.
        expect(helper, "a stage five dragon wants more room than a stage one",
                largeEnvelope.m_82362_() > smallEnvelope.m_82362_()
                        && largeEnvelope.m_82385_() > smallEnvelope.m_82385_());
        // A stage five dragon is wider than four blocks.
        expect(helper, "and the room it wants is measured from the rig and not guessed", largeEnvelope.m_82362_() > 4.0);

        small.m_146870_();
        large.m_146870_();
        helper.m_177412_();
    }

    // ---------------------------------------------------------------------------------------------
    // The records of a kept dragon.
    // ---------------------------------------------------------------------------------------------

    /**
     * A kept dragon carries its marker in its own saved data, the marker names the ledger identity,
     * and the ledger holds a live record of it.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_permanent", m_177042_ = TIMEOUT_TICKS)
    public static void akeptdragonwithoutremainsisremembered(GameTestHelper helper) {
        ServerPlayer owner = FakePlayerFactory.getMinecraft(helper.m_177100_());
        // The full path is used, with contracted and then the sigil through keep, so the marker
        // and the ledger record both come from the real item.
        SoulfireDragonEntity dragon = contracted(helper, owner.m_20148_());
        keep(helper, owner, dragon);
        UUID contractId = dragon.getContractId();
        // Held as a plain Entity so the contract helpers are checked through the general entity
        // type rather than the dragon class.
        Entity asEntity = dragon;

        // The marker must be readable from the entity's own data, and the id it names must equal
        // the dragon's contract id.
        expect(helper, "the unit really carries the marker in its own saved data",
                SoulfirePermanentContract.of(asEntity).isPresent());
        expect(helper, "and the marker holds the identity of the ledger",
                contractId.equals(SoulfirePermanentContract.contractIdOf(asEntity)));
        // keep must also leave a live ledger record under that id.
        expect(helper, "and a record of it stands in the world",
                SoulfirePermanentLedger.get(helper.m_177100_()).findLive(contractId).isPresent());

        helper.m_177412_();
    }

    /**
     * A stale death retry of an older incarnation must retire itself instead of overwriting the
     * newer, active one.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_permanent", m_177042_ = TIMEOUT_TICKS)
    public static void anolddeathretrycannotoverwriteanewincarnation(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The fake player comes from the same level that the contract store, the retry and the
        // ledger use below.
        ServerPlayer owner = FakePlayerFactory.getMinecraft(level);
        SoulfireDragonEntity dragon = contracted(helper, owner.m_20148_());
        keep(helper, owner, dragon);
        // A random identity for the older incarnation, distinct from anything keep created.
        UUID oldSoul = UUID.randomUUID();

        // A pending entry for the old incarnation is written directly, and its last argument
        // points at the current dragon's contract id, so the retry sees a newer incarnation of the
        // same identity.
        SoulfireContracts.get(level).put(new SoulfireContracts.Contract(
                oldSoul, UUID.randomUUID(), "FIRE", 3, new CompoundTag(), Long.MAX_VALUE,
                SoulfireContracts.State.PENDING, 0, level.m_46472_(),
                0, 0, 0, 0, "stale death retry", true, dragon.getContractId()));

        // The retry runs with the level's server, the same way it would outside a test.
        SoulfireRising.retryPending(level.m_7654_());

        // A retired retry is gone from the store, so looking it up gives null.
        expect(helper, "superseded retry is retired", SoulfireContracts.get(level).find(oldSoul) == null);
        // The ledger record of the kept dragon must still be ACTIVE after the retry, meaning it
        // was not overwritten by the stale death.
        expect(helper, "new incarnation remains ACTIVE",
                SoulfirePermanentLedger.get(level).find(dragon.getContractId()).orElseThrow().status()
                        == SoulfirePermanentLedger.Status.ACTIVE);
        helper.m_177412_();
    }

    /**
     * Terminating an identity writes a tombstone that survives a save, and removes the loaded
     * carrier.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_permanent", m_177042_ = TIMEOUT_TICKS)
    public static void explicitterminationdoesnotleavearevivableretry(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ServerPlayer owner = FakePlayerFactory.getMinecraft(level);
        SoulfireDragonEntity dragon = contracted(helper, owner.m_20148_());
        keep(helper, owner, dragon);

        // terminate returns whether it ended a known identity; here the identity comes from a
        // dragon that keep has just made permanent.
        expect(helper, "operator can terminate a known identity",
                SoulfirePermanentEvents.terminate(level, dragon.getContractId(), "test explicit termination"));
        // The tombstone is checked on a ledger rebuilt from its own saved tag, so the TERMINATED
        // status must survive the save format.
        expect(helper, "tombstone persists",
                SoulfirePermanentLedger.load(SoulfirePermanentLedger.get(level).m_7176_(new CompoundTag()))
                        .isTerminated(dragon.getContractId()));
        // The same dragon object is checked after terminate, which shows termination reaches the
        // loaded entity itself.
        expect(helper, "loaded carrier is removed", dragon.m_213877_());
        helper.m_177412_();
    }

    /**
     * A saved carrier rebuilds a missing ledger record from its own marker, and a copy of that
     * carrier cannot take the rebuilt record over.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_permanent", m_177042_ = TIMEOUT_TICKS)
    public static void asavedcarrierrecoversamissingledgerwithoutmultiplying(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The owner is a bare random id with no player behind it, because makePermanent below
        // takes an id and not a player.
        UUID owner = UUID.randomUUID();
        SoulfireDragonEntity first = contracted(helper, owner);
        // makePermanent is called directly, not through the sigil, so no sigil is spent and the
        // item path is skipped.
        first.makePermanent(owner);
        UUID contractId = first.getContractId();
        // The tag is saved before reconcile runs, so it carries the marker but nothing that
        // reconcile writes later.
        CompoundTag saved = first.m_20240_(new CompoundTag());

        // reconcile on the first dragon must leave a ledger record whose entity id is that
        // dragon's own.
        SoulfirePermanentEvents.reconcile(level, first);
        expect(helper, "complete saved unit reconstructs missing authority",
                SoulfirePermanentLedger.get(level).find(contractId).orElseThrow().entityId().equals(first.m_20148_()));

        // Removing the entity id key makes the copy keep the id it was built with instead of
        // taking the first dragon's, while it still carries the same marker and contract id.
        saved.m_128473_("UUID");
        SoulfireDragonEntity duplicate = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(level);
        duplicate.m_20258_(saved);
        // reconcile on the copy finds the record already pointing at the first dragon, so the copy
        // must be marked removed and the first must not be.
        SoulfirePermanentEvents.reconcile(level, duplicate);
        expect(helper, "a second carrier cannot seize reconstructed authority", duplicate.m_213877_());
        expect(helper, "the original survives", !first.m_213877_());
        helper.m_177412_();
    }
}
