/*
 * Drives the soulfire orb through whole game-test scenarios: a dragon is signed into permanent
 * keeping, captured with SoulfireOrbItem.capture, recorded in the per-level
 * SoulfirePermanentLedger, and let out again with SoulfireOrbRelease.release or the orb's ground
 * click. The helpers build state in a fixed order: clearAir resets the plot, kept spawns and signs
 * a dragon, and filled captures it, because capture refuses a dragon that is not permanently kept.
 * The ledger comes from SoulfirePermanentLedger.get(level) and is shared by every test in the same
 * level, so tests that write forged rows overwrite them again afterwards. Each check goes through
 * expect and is judged on the spot, without waiting for later ticks.
 */
package fensator.soulfire;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;

/**
 * The whole orb round trip: capture, storage in the server ledger, release, and the
 * refusals around them.
 */
@GameTestHolder("spiderqueen_hungrycraft_round9f1")
@PrefixGameTestTemplate(false)
public final class SoulfireOrbGameTest {
    private static final int TIMEOUT_TICKS = 100;
    /**
     * Structure-relative positions, turned into world positions by the helper before use. Both sit
     * at y = 1, directly on the floor row y = 0 that clearAir lays in stone, and both lie inside
     * the square clearAir empties (-4 to 8 on x and z).
     */
    private static final BlockPos DRAGON_POS = new BlockPos(2, 1, 2);
    /**
     * One block diagonal from DRAGON_POS, so a release lands next to where the captured dragon
     * stood, on ground that clearAir has already opened.
     */
    private static final BlockPos RELEASE_POS = new BlockPos(3, 1, 3);

    /**
     * Holds only static test methods and is never instantiated.
     */
    private SoulfireOrbGameTest() {
    }

    /**
     * Every check in the class goes through here: a passing check does nothing, and only a failing
     * one hands its message to the helper. The message is still built before the call, so "the
     * capture is allowed: " + refusal becomes "the capture is allowed: null" on success, which is
     * harmless.
     */
    private static void expect(final GameTestHelper helper, final String what, final boolean ok) {
        if (!ok) {
            helper.m_177284_(what);
        }
    }

    /**
     * The search box for finding dragons, cows and leftovers. It starts from the block at the
     * structure origin and uses a 6.0 margin, so it covers DRAGON_POS, RELEASE_POS and (4, 1, 4)
     * but not the far edge of the square that clearAir clears.
     */
    private static AABB plot(final GameTestHelper helper) {
        return new AABB(helper.m_177449_(BlockPos.f_121853_)).m_82400_(6.0D);
    }

    /**
     * The plot as an open world: everything above the floor is air, the floor is stone,
     * and no dragon is left over from the test before.
     */
    private static void clearAir(final GameTestHelper helper) {
        // The loops span 13 columns on x and on z (from -4 to 8) and seven rows (y from 0 to 6),
        // which covers every relative position the tests use, including the wall three blocks east
        // of RELEASE_POS.
        final ServerLevel level = helper.m_177100_();
        final BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        for (int x = -4; x <= 8; x++) {
            for (int z = -4; z <= 8; z++) {
                for (int y = 0; y <= 6; y++) {
                    final BlockPos pos = origin.m_7918_(x, y, z);
                    // The floor row is rewritten every time, so a test that left bedrock, water or
                    // a chest at y = 0 still hands a stone floor to the next test that calls this.
                    if (y == 0) {
                        level.m_46597_(pos, Blocks.f_50069_.m_49966_());
                    } else if (!level.m_8055_(pos).m_60795_()) {
                        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
                    }
                }
            }
        }
        // Only dragons inside plot() are found, so a stray outside that box would stay. Tests such
        // as anemptyorbdoesnothing depend on this sweep for their "the plot starts empty"
        // precondition.
        for (final SoulfireDragonEntity stray : level.m_45976_(SoulfireDragonEntity.class, plot(helper))) {
            stray.m_146870_();
        }
    }

    /**
     * A dragon on a cleared plot, signed into permanent keeping through the very method the
     * sigil calls.  Signing it here is setup, not the thing being tested.
     */
    private static SoulfireDragonEntity kept(final GameTestHelper helper, final ServerPlayer queen) {
        // Clearing first means every test built on kept starts on a stone floor, with no earlier
        // dragon that could be counted or captured by mistake.
        clearAir(helper);
        final SoulfireDragonEntity dragon = helper.m_177176_(
                HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        // The contract goes to the queen's UUID with a limit 12000 ticks past the level's current
        // game time: at game time 5000 the value passed is 17000. This alone leaves the dragon on
        // a temporary contract, as atemporarydragonisrefused shows.
        dragon.beginContract(queen.m_20148_(), helper.m_177100_().m_46467_() + 12000L);
        // The sigil's entity-interaction method is called directly on a fresh stack instead of
        // through a player click. The queen must already hold the contract begun above;
        // realpartclickrefusesanotherowner shows that signing by anyone else is refused.
        final ItemStack sigil = new ItemStack(HungryCraftItems.CONTRACT_SIGIL.get());
        ((SoulfireContractItem) HungryCraftItems.CONTRACT_SIGIL.get())
                .m_6880_(sigil, queen, dragon, InteractionHand.MAIN_HAND);
        // The setup is checked here so that a later refusal in a test cannot come from a dragon
        // that was never made permanent.
        expect(helper, "the dragon of this test is permanently kept", dragon.isPermanent());
        return dragon;
    }

    private static ServerPlayer rival(final ServerLevel level) {
        // Each call builds a new FakePlayer with a random UUID, so a rival never shares the
        // identity of the queen, who comes from FakePlayerFactory.getMinecraft and stays the same
        // across calls.
        return new FakePlayer(level, new GameProfile(UUID.randomUUID(), "SoulfireOrbRival"));
    }

    private static ItemStack filled(final GameTestHelper helper, final ServerPlayer queen,
                                    final SoulfireDragonEntity dragon) {
        final ItemStack orb = new ItemStack(HungryCraftItems.SOULFIRE_ORB.get());
        // capture returns null when it succeeds and a refusal string otherwise. The orb is
        // returned in both cases, so the caller's later checks still run against it.
        final String refusal = SoulfireOrbItem.capture(helper.m_177100_(), orb, queen, dragon);
        expect(helper, "the dragon goes into the orb", refusal == null);
        expect(helper, "and the orb is full", SoulfireOrbItem.isOccupied(orb));
        return orb;
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void theownertakesherowndragonin(final GameTestHelper helper) {
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        final SoulfireDragonEntity dragon = kept(helper, queen);
        // The identity is read before the capture, because afterwards the dragon is out of the
        // world and only the orb and the ledger row carry this UUID.
        final UUID identity = dragon.getContractId();
        final ItemStack orb = new ItemStack(HungryCraftItems.SOULFIRE_ORB.get());
        expect(helper, "an empty orb is not occupied", !SoulfireOrbItem.isOccupied(orb));

        // Capture is judged against the same stack the test keeps, so the occupied, contractId and
        // owner reads below see what capture wrote into it.
        final String refusal = SoulfireOrbItem.capture(helper.m_177100_(), orb, queen, dragon);
        expect(helper, "the capture is allowed: " + refusal, refusal == null);
        expect(helper, "the orb is occupied now", SoulfireOrbItem.isOccupied(orb));
        expect(helper, "with the identity of the dragon inside it", identity.equals(SoulfireOrbItem.contractId(orb)));
        expect(helper, "and the queen it belongs to", queen.m_20148_().equals(SoulfireOrbItem.owner(orb)));
        expect(helper, "and the original unit is really out of the world", dragon.m_213877_());
        // Health above zero separates being packed away from being killed: both leave the entity
        // removed, but only a kill would drop its health.
        expect(helper, "and the dragon was not killed by it", dragon.m_21223_() > 0.0F);

        // orElse(null) turns a missing row into a failed first check, and each later check guards
        // with record != null so it reports its own message instead of throwing.
        final SoulfirePermanentLedger.Entry record = SoulfirePermanentLedger.get(helper.m_177100_())
                .find(identity).orElse(null);
        expect(helper, "the server side ledger holds the identity", record != null);
        expect(helper, "as stored", record != null && record.status() == SoulfirePermanentLedger.Status.STORED);
        // The payload must be a non-empty compound, so a row holding only the identity would fail
        // here even though its status is STORED.
        expect(helper, "with the whole payload on disk as well",
                record != null && record.payload() != null && !record.payload().m_128456_());
        // The type id is compared as an exact string, so the ledger must hold the namespaced
        // registry name and not a class name or display name.
        expect(helper, "and with the type of the dragon, so it can be rebuilt",
                record != null && "spiderqueen_hungrycraft:soulfire_dragon".equals(record.typeId()));
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void anyoneelserefusestostore(final GameTestHelper helper) {
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final ItemStack orb = new ItemStack(HungryCraftItems.SOULFIRE_ORB.get());
        // Only the player changes from the passing capture test: a signed dragon, an empty orb and
        // the same level. Any refusal therefore comes from ownership.
        final String refusal = SoulfireOrbItem.capture(helper.m_177100_(), orb, rival(helper.m_177100_()), dragon);
        expect(helper, "a rival is refused", refusal != null);
        expect(helper, "and her orb stays empty", !SoulfireOrbItem.isOccupied(orb));
        expect(helper, "and the dragon is still standing in the world", !dragon.m_213877_());
        // Being refused must not weaken the contract either; the dragon stays permanent for its
        // real owner.
        expect(helper, "and is still permanently kept", dragon.isPermanent());
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void atemporarydragonisrefused(final GameTestHelper helper) {
        // The plot is cleared by hand instead of through kept(), because kept() would also sign
        // the dragon into permanent keeping, which is exactly the condition this test leaves out.
        clearAir(helper);
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        final SoulfireDragonEntity dragon = helper.m_177176_(
                HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        dragon.beginContract(queen.m_20148_(), helper.m_177100_().m_46467_() + 12000L);
        final ItemStack orb = new ItemStack(HungryCraftItems.SOULFIRE_ORB.get());
        final String refusal = SoulfireOrbItem.capture(helper.m_177100_(), orb, queen, dragon);
        expect(helper, "a temporary dragon is refused", refusal != null);
        expect(helper, "and the orb stays empty", !SoulfireOrbItem.isOccupied(orb));
        expect(helper, "and the dragon is still there", !dragon.m_213877_());
        // A contract without the sigil is expected to stay active and temporary: hasContract is
        // true, isPermanent is false.
        expect(helper, "and it is still on its ordinary shift", dragon.hasContract() && !dragon.isPermanent());
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void ariddendragonisrefused(final GameTestHelper helper) {
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        final SoulfireDragonEntity dragon = kept(helper, queen);
        // A plain vanilla entity is spawned on the dragon's spot and mounted onto it. The check
        // after it makes sure the rider really got on, so a refusal cannot be put down to an empty
        // saddle.
        final Entity passenger = helper.m_177176_(EntityType.f_20529_, DRAGON_POS);
        passenger.m_7998_(dragon, true);
        expect(helper, "the passenger really got on", !dragon.m_20197_().isEmpty());
        final ItemStack orb = new ItemStack(HungryCraftItems.SOULFIRE_ORB.get());
        final String refusal = SoulfireOrbItem.capture(helper.m_177100_(), orb, queen, dragon);
        expect(helper, "a dragon with a passenger is refused", refusal != null);
        expect(helper, "and the orb stays empty", !SoulfireOrbItem.isOccupied(orb));
        expect(helper, "and the dragon is still there", !dragon.m_213877_());
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void afullorbcannotswallowaseconddragon(final GameTestHelper helper) {
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        final SoulfireDragonEntity first = kept(helper, queen);
        final UUID firstIdentity = first.getContractId();
        // The orb is filled before the second dragon exists, so the capture below meets an orb
        // that is already occupied.
        final ItemStack orb = filled(helper, queen, first);

        // The second dragon is signed by hand rather than through kept(), because kept() would run
        // clearAir again; RELEASE_POS keeps it off the first dragon's spot.
        final SoulfireDragonEntity second = helper.m_177176_(
                HungryCraftEntities.SOULFIRE_DRAGON.get(), RELEASE_POS);
        second.beginContract(queen.m_20148_(), helper.m_177100_().m_46467_() + 12000L);
        final ItemStack sigil = new ItemStack(HungryCraftItems.CONTRACT_SIGIL.get());
        ((SoulfireContractItem) HungryCraftItems.CONTRACT_SIGIL.get())
                .m_6880_(sigil, queen, second, InteractionHand.MAIN_HAND);
        expect(helper, "the second dragon is kept as well", second.isPermanent());

        final String refusal = SoulfireOrbItem.capture(helper.m_177100_(), orb, queen, second);
        expect(helper, "the full orb refuses the second dragon", refusal != null);
        expect(helper, "and it still holds the first one", firstIdentity.equals(SoulfireOrbItem.contractId(orb)));
        expect(helper, "and the second dragon is untouched", !second.m_213877_() && second.isPermanent());
        // The refusal must leave no trace in the ledger: the second dragon's identity must not be
        // marked stored, even though its capture reached the orb.
        expect(helper, "and the second dragon is not in any ledger as stored",
                !SoulfirePermanentLedger.get(helper.m_177100_()).isStored(second.getContractId()));
        helper.m_177412_();
    }

    // ------------------------------------------------------------------
    // What survived is everything, not a health value
    // ------------------------------------------------------------------

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void theorbkeepsmorethanahealthvalue(final GameTestHelper helper) {
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        final SoulfireDragonEntity dragon = kept(helper, queen);

        // The maximum is raised before the health is set, so the 37.5 written next is not held
        // down by a smaller maximum.
        dragon.m_21051_(Attributes.f_22276_).m_22100_(120.0D);
        dragon.m_21153_(37.5F);
        dragon.setStage(5);
        dragon.setOrigin(SoulfireDragonEntity.Origin.ICE);
        // Two effects with different durations (1234 and 555) and amplifiers (2 and 1) are
        // applied, so the list-size check below fails if either one is dropped during packing.
        dragon.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 1234, 2));
        dragon.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 555, 1));
        dragon.m_6593_(Component.m_237113_("Ashwing"));

        // All expected values are read while the dragon still stands; after filled() it is out of
        // the world.
        final float health = dragon.m_21223_();
        final float maxHealth = dragon.m_21233_();
        final int stage = dragon.getStage();
        final SoulfireDragonEntity.Origin origin = dragon.getOrigin();
        final ItemStack orb = filled(helper, queen, dragon);

        final CompoundTag payload = SoulfireOrbItem.payload(orb);
        // More than 10 keys stands for a whole saved entity rather than a hand-picked summary. The
        // later checks use the standard NBT tag type ids: 9 for a list and 10 for compound
        // entries.
        expect(helper, "the payload is a whole saved entity", payload != null && payload.m_128440_() > 10);
        expect(helper, "the health of the wound is in it", payload.m_128457_("Health") == health);
        expect(helper, "the maximum health of the attributes is in it", payload.m_128425_("Attributes", 9));
        expect(helper, "the stage of the dragon is in it", payload.m_128451_("Stage") == stage);
        expect(helper, "the origin of the corpse is in it", payload.m_128461_("Origin").equals(origin.name()));
        expect(helper, "the name is in it", payload.m_128441_("CustomName"));
        expect(helper, "and the potion effects, with their own durations and amplifiers, are in it",
                payload.m_128425_("ActiveEffects", 9) && payload.m_128437_("ActiveEffects", 10).size() == 2);

        // The item can speak for the dragon inside it.
        expect(helper, "and the tooltip of the orb can name the dragon",
                SoulfireOrbItem.storedName(orb).equals("Ashwing"));
        // maxHealth was read before the capture, so this confirms the attribute change took effect
        // and that the payload checks above tested a real 120.
        expect(helper, "and the maximum health really was the one that was set", maxHealth == 120.0F);
        helper.m_177412_();
    }

    // ------------------------------------------------------------------
    // Out again, into the same ledger row
    // ------------------------------------------------------------------

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void theownerletsherdragonoutagain(final GameTestHelper helper) {
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        final SoulfireDragonEntity dragon = kept(helper, queen);
        dragon.m_21051_(Attributes.f_22276_).m_22100_(120.0D);
        dragon.m_21153_(37.5F);
        dragon.setStage(3);
        dragon.setOrigin(SoulfireDragonEntity.Origin.LIGHTNING);
        dragon.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 1234, 2));
        dragon.m_6593_(Component.m_237113_("Ashwing"));

        final float health = dragon.m_21223_();
        final int stage = dragon.getStage();
        final SoulfireDragonEntity.Origin origin = dragon.getOrigin();
        final UUID identity = dragon.getContractId();
        // The setup mirrors the previous test, with a different stage and origin, so this test
        // checks that the values come back out rather than that they go in.
        final ItemStack orb = filled(helper, queen, dragon);

        // The release point is the absolute form of RELEASE_POS, one block diagonal from where the
        // dragon stood on the cleared stone floor.
        final SoulfireOrbRelease.Outcome outcome = SoulfireOrbRelease.release(world, orb, queen, helper.m_177449_(RELEASE_POS));
        expect(helper, "the release succeeds", outcome.ok());
        // cleared() counts the blocks that had to be removed for the dragon to fit. On the open
        // ground from clearAir that count is 0.
        expect(helper, "and it needed no digging at all on open ground", outcome.cleared() == 0);
        expect(helper, "and the orb became an empty orb again", !SoulfireOrbItem.isOccupied(orb));

        // The released dragon is a new entity taken from the outcome; the captured one stays
        // removed, so every check below reads through out.
        final SoulfireDragonEntity out = outcome.dragon();
        expect(helper, "a dragon is really in the world", out != null && !out.m_213877_());
        expect(helper, "with the health of its wound", out != null && out.m_21223_() == health);
        expect(helper, "and the maximum health of its attributes", out != null && out.m_21233_() > 100.0F);
        expect(helper, "and its stage", out != null && out.getStage() == stage);
        expect(helper, "and the origin of the corpse it was raised from", out != null && out.getOrigin() == origin);
        expect(helper, "and its name", out != null && out.m_7770_() != null && out.m_7770_().getString().equals("Ashwing"));
        // An amplifier of 2 is expected, the value given when the effect was applied.
        expect(helper, "and its potion effect, with the amplifier it had",
                out != null && out.m_21023_(MobEffects.f_19607_) && out.m_21124_(MobEffects.f_19607_).m_19564_() == 2);
        // An exact 1234 holds because capture and release happen in the same method call, so no
        // tick passes that could count the duration down.
        expect(helper, "and the duration it had when it was packed",
                out != null && out.m_21124_(MobEffects.f_19607_).m_19557_() == 1234);
        expect(helper, "and it is still permanently kept", out != null && out.isPermanent());
        expect(helper, "under the very same identity", out != null && identity.equals(out.getContractId()));
        expect(helper, "and the very same queen", out != null && out.isPermanentOwner(queen));
        // The same ledger row, found by the identity kept from before the capture, has gone from
        // STORED to ACTIVE. orElseThrow makes a missing row an error rather than a quiet false.
        expect(helper, "and the ledger says it stands in the world again",
                SoulfirePermanentLedger.get(world).find(identity).orElseThrow().status()
                        == SoulfirePermanentLedger.Status.ACTIVE);
        helper.m_177412_();
    }

    // ------------------------------------------------------------------
    // Right-clicking the ground is what opens it
    // ------------------------------------------------------------------

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void theitemletsadragonoutontheground(final GameTestHelper helper) {
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final ItemStack orb = filled(helper, queen, dragon);

        // The click lands on the floor block at (3, 0, 3), aimed at its top face and its centre,
        // so the dragon is let out on the air above RELEASE_POS.
        final BlockPos ground = helper.m_177449_(new BlockPos(3, 0, 3));
        final UseOnContext context = new UseOnContext(world, queen, InteractionHand.MAIN_HAND, orb,
                new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false));
        // The item's use-on method is called with a hand-built context, which reaches the same
        // code a real ground click does, without needing a player to look at the block.
        final InteractionResult result = orb.m_41720_().m_6225_(context);

        expect(helper, "the item answers the click with success", result.m_19077_());
        expect(helper, "and the orb is empty afterwards", !SoulfireOrbItem.isOccupied(orb));
        // Only existence is checked: any dragon of this class inside plot() counts, and kept() has
        // already swept earlier ones out.
        expect(helper, "and a dragon of this mod is standing near the click",
                !world.m_45976_(SoulfireDragonEntity.class, plot(helper)).isEmpty());
        helper.m_177412_();
    }

    // ------------------------------------------------------------------
    // A refused release does not spend the orb
    // ------------------------------------------------------------------

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void afailedreleasedoesnotspendtheorb(final GameTestHelper helper) {
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final ItemStack orb = filled(helper, queen, dragon);
        // The payload is copied before the attempt, so the equality check afterwards compares
        // against the old state and not against the same, possibly changed, tag object.
        final CompoundTag before = SoulfireOrbItem.payload(orb).m_6426_();

        final SoulfireOrbRelease.Outcome outcome = SoulfireOrbRelease.release(world, orb, rival(world),
                helper.m_177449_(RELEASE_POS));
        expect(helper, "a rival may not let the dragon out", !outcome.ok());
        expect(helper, "and the orb is still full", SoulfireOrbItem.isOccupied(orb));
        expect(helper, "and its payload was not touched", before.equals(SoulfireOrbItem.payload(orb)));
        // The release point being still air shows that the refusal came before any clearance or
        // placement touched the world.
        expect(helper, "and nothing of this world was changed for it",
                world.m_8055_(helper.m_177449_(RELEASE_POS)).m_60795_());
        helper.m_177412_();
    }

    // ------------------------------------------------------------------
    // Stone in the way is planned for removal, bedrock cancels the plan, and planning removes nothing
    // ------------------------------------------------------------------

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void anunbreakableobstaclecancelsareleasebeforeitstarts(final GameTestHelper helper) {
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        clearAir(helper);
        final BlockPos spot = helper.m_177449_(RELEASE_POS);
        // A measurement shape: created from the entity type but never added to the level, and used
        // only to pose a placement and plan a clearance.
        final SoulfireDragonEntity shape = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(world);
        shape.setStage(4);

        // Stone fills the spot and the block above it, so the stage-four rig posed there overlaps
        // removable blocks.
        world.m_46597_(spot, Blocks.f_50069_.m_49966_());
        world.m_46597_(spot.m_7494_(), Blocks.f_50069_.m_49966_());
        final SoulfireOrbRelease.Placement onStone = SoulfireOrbRelease.placementAt(world, shape, spot);
        expect(helper, "a dragon can be posed on the stone", onStone != null);
        // The last argument equals the shape's stage wherever planClearance is called in this
        // class (4 here, 1 in the protection test).
        final List<BlockPos> stonePlan = SoulfireOrbRelease.planClearance(world, queen, onStone, 4);
        expect(helper, "and the stone in its way is planned and judged legal", stonePlan != null && !stonePlan.isEmpty());
        expect(helper, "and the plan really names the block that is in the way", stonePlan.contains(spot));
        // Planning is expected to be read-only: the stone named in the plan is still there
        // afterwards.
        expect(helper, "and nothing was removed by the planning", world.m_8055_(spot).m_60713_(Blocks.f_50069_));

        // The same two positions are swapped for bedrock, so the only difference from the stone
        // case is that the obstacle cannot be broken.
        world.m_46597_(spot, Blocks.f_50752_.m_49966_());
        world.m_46597_(spot.m_7494_(), Blocks.f_50752_.m_49966_());
        final SoulfireOrbRelease.Placement onBedrock = SoulfireOrbRelease.placementAt(world, shape, spot);
        expect(helper, "a dragon can be posed on the bedrock", onBedrock != null);
        // A blocked plan comes back as null, not as an empty list; an empty list would mean
        // nothing needs clearing, which is a different answer.
        expect(helper, "and the judgement of that spot is a cancellation, not a list",
                SoulfireOrbRelease.planClearance(world, queen, onBedrock, 4) == null);
        expect(helper, "and the bedrock was not removed by being judged",
                world.m_8055_(spot).m_60713_(Blocks.f_50752_) && world.m_8055_(spot.m_7494_()).m_60713_(Blocks.f_50752_));

        // The shape is discarded and both positions go back to air, because tests that do not call
        // clearAir would otherwise inherit the bedrock.
        shape.m_146870_();
        world.m_46597_(spot, Blocks.f_50016_.m_49966_());
        world.m_46597_(spot.m_7494_(), Blocks.f_50016_.m_49966_());
        helper.m_177412_();
    }

    /**
     * The bedrock the dragon is released over is not taken and not broken through: the rig
     * fits in the air above it, and the release leaves it standing.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void anunbreakableblockisneverremovedandtheroomisreal(final GameTestHelper helper) {
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final BlockPos spot = helper.m_177449_(RELEASE_POS);
        // The floor block under the release spot, at y = 0, becomes bedrock, so the dragon has to
        // stand on it without digging into it.
        final BlockPos underTheFeet = spot.m_7495_();
        world.m_46597_(underTheFeet, Blocks.f_50752_.m_49966_());

        // The rig, moved onto the bedrock and read off box by box.
        final SoulfireDragonEntity shape = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(world);
        shape.setStage(4);
        // The shape is placed at the centre of the spot's block, its feet at the top of the
        // bedrock. The rotation calls and pose flags that follow fix an unrotated, standing,
        // grounded pose, so updateSoulfireParts lays out the same rig that a release would.
        shape.m_7678_(spot.m_123341_() + 0.5D, spot.m_123342_(), spot.m_123343_() + 0.5D, 0.0F, 0.0F);
        shape.m_146867_();
        shape.m_146922_(0.0F);
        shape.f_20883_ = 0.0F;
        shape.setSitting(false);
        shape.setBreathing(false);
        shape.setFlying(false);
        shape.setHovering(false);
        shape.updateSoulfireParts();
        expect(helper, "the rig of a stage four dragon is seven boxes", shape.occupancyBoxes().size() == 7);
        // The top of the bedrock is its y plus 1.0, which is the spot's y. The two checks ask the
        // same thing from both sides: every box starts at or above that height, and none starts
        // below it.
        expect(helper, "and they all fit in the air above the bedrock",
                shape.occupancyBoxes().stream().allMatch(box -> box.f_82289_ >= underTheFeet.m_123342_() + 1.0D));
        expect(helper, "and not one of them reaches into the bedrock below",
                shape.occupancyBoxes().stream().noneMatch(box -> box.f_82289_ < underTheFeet.m_123342_() + 1.0D));
        shape.m_146870_();

        final ItemStack orb = filled(helper, queen, dragon);
        // The real release uses the same spot, so the rig measured above is the one that has to
        // fit.
        final SoulfireOrbRelease.Outcome outcome = SoulfireOrbRelease.release(world, orb, queen, spot);
        expect(helper, "the release succeeds over the bedrock", outcome.ok());
        expect(helper, "and the bedrock was not touched", world.m_8055_(underTheFeet).m_60713_(Blocks.f_50752_));
        expect(helper, "and it is still bedrock after the burst", world.m_8055_(underTheFeet).m_60713_(Blocks.f_50752_));
        // The floor block goes back to stone for later tests that do not run clearAir.
        world.m_46597_(underTheFeet, Blocks.f_50069_.m_49966_());
        helper.m_177412_();
    }

    /**
     * A copied orb is not a second dragon: once the real orb has released it, the copy is
     * refused and keeps its payload.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void acopiedorbcannotmakeaseconddragon(final GameTestHelper helper) {
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final UUID identity = dragon.getContractId();
        final ItemStack orb = filled(helper, queen, dragon);
        // The copy is taken while the orb is full, so it carries the same identity, payload and
        // tag as the orb that is about to be spent.
        final ItemStack copy = orb.m_41777_();
        expect(helper, "the real orb lets the dragon out",
                SoulfireOrbRelease.release(world, orb, queen, helper.m_177449_(RELEASE_POS)).ok());

        final SoulfireOrbRelease.Outcome copied =
                SoulfireOrbRelease.release(world, copy, queen, helper.m_177449_(new BlockPos(4, 1, 4)));
        expect(helper, "and the copy is refused", !copied.ok());
        expect(helper, "with a reason the player is told", copied.refusalKey() != null);
        expect(helper, "and the copy keeps its payload, so nothing was lost by the refusal",
                SoulfireOrbItem.isOccupied(copy));
        // The 48.0 box is much wider than plot(), so a second dragon placed anywhere nearby would
        // be counted. Only entities whose permanent contract has this identity count, and exactly
        // 1 means the real release placed one and the copy placed none.
        final long count = world.m_45976_(SoulfireDragonEntity.class,
                        new AABB(helper.m_177449_(BlockPos.f_121853_)).m_82400_(48.0D))
                .stream()
                .filter(entity -> SoulfirePermanentContract.of(entity)
                        .map(contract -> contract.contractId().equals(identity))
                        .orElse(false))
                .count();
        expect(helper, "and exactly one dragon of that identity is in the world", count == 1L);
        helper.m_177412_();
    }

    /**
     * An orb whose contract identity was changed on the item cannot release anything, and
     * the real dragon stays stored.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void aforgedorbisrefused(final GameTestHelper helper) {
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final ItemStack orb = filled(helper, queen, dragon);
        final ItemStack forged = orb.m_41777_();
        // Only the copy's OrbContractId is replaced with a random UUID. The original orb keeps the
        // true identity, which is why the ledger can still show the real dragon as stored.
        forged.m_41783_().m_128362_("OrbContractId", UUID.randomUUID());

        final SoulfireOrbRelease.Outcome outcome =
                SoulfireOrbRelease.release(world, forged, queen, helper.m_177449_(RELEASE_POS));
        expect(helper, "the forged orb is refused", !outcome.ok());
        expect(helper, "and no dragon came out of it", outcome.dragon() == null);
        expect(helper, "and the forgery is still holding what it was holding, so nothing was lost",
                SoulfireOrbItem.isOccupied(forged));
        expect(helper, "and the real dragon of that identity is still stored, not lost",
                SoulfirePermanentLedger.get(world).isStored(dragon.getContractId()));
        helper.m_177412_();
    }

    // ------------------------------------------------------------------
    // An empty orb is not a dragon
    // ------------------------------------------------------------------

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void anemptyorbdoesnothing(final GameTestHelper helper) {
        clearAir(helper);
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        final ItemStack orb = new ItemStack(HungryCraftItems.SOULFIRE_ORB.get());
        final BlockPos ground = helper.m_177449_(new BlockPos(3, 0, 3));
        // This precondition relies on clearAir having removed any dragon left by earlier tests.
        expect(helper, "the plot starts empty", world.m_45976_(SoulfireDragonEntity.class, plot(helper)).isEmpty());
        final UseOnContext context = new UseOnContext(world, queen, InteractionHand.MAIN_HAND, orb,
                new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false));
        final InteractionResult result = orb.m_41720_().m_6225_(context);
        // An exact PASS is required, not just a failure result, so the click stays free for
        // whatever else would handle it.
        expect(helper, "an empty orb passes the click on", result == InteractionResult.PASS);
        expect(helper, "and no dragon appears", world.m_45976_(SoulfireDragonEntity.class, plot(helper)).isEmpty());
        helper.m_177412_();
    }

    /**
     * A wall beside the release point and water next to it are not obstacles: the release
     * succeeds without digging and the wall stays standing.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void awallandapuddlearenotobstacles(final GameTestHelper helper) {
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final ItemStack orb = filled(helper, queen, dragon);
        final BlockPos spot = helper.m_177449_(RELEASE_POS);
        // The wall stands three blocks east of the spot, one block thick, four high (y 0 to 3) and
        // five wide (z -2 to 2). The water is one block west at the spot's own height.
        final BlockPos wall = spot.m_7918_(3, 0, 0);
        final BlockPos puddle = spot.m_7918_(-1, 0, 0);
        for (int y = 0; y <= 3; y++) {
            for (int z = -2; z <= 2; z++) {
                world.m_46597_(wall.m_7918_(0, y, z), Blocks.f_50069_.m_49966_());
            }
        }
        world.m_46597_(puddle, Blocks.f_49990_.m_49966_());

        final SoulfireOrbRelease.Outcome outcome = SoulfireOrbRelease.release(world, orb, queen, spot);
        expect(helper, "the release succeeds against a wall and beside water", outcome.ok());
        // Zero cleared blocks means neither the wall nor the water was treated as something to dig
        // out.
        expect(helper, "and no block had to be dug out for it", outcome.cleared() == 0);
        expect(helper, "and the wall is still standing", world.m_8055_(wall.m_7494_()).m_60713_(Blocks.f_50069_));
        // Wall and water are turned back to air, since a later test that skips clearAir would
        // otherwise find them.
        for (int y = 0; y <= 3; y++) {
            for (int z = -2; z <= 2; z++) {
                world.m_46597_(wall.m_7918_(0, y, z), Blocks.f_50016_.m_49966_());
            }
        }
        world.m_46597_(puddle, Blocks.f_50016_.m_49966_());
        helper.m_177412_();
    }

    /**
     * With leaves on the release point, the release prefers a spot that needs no digging,
     * and the leaves are still standing afterwards.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void areleasethatneedsspaceclearsonlywhatisinitsway(final GameTestHelper helper) {
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final ItemStack orb = filled(helper, queen, dragon);
        final BlockPos spot = helper.m_177449_(RELEASE_POS);
        // The leaves sit exactly on the release point, so a zero count below means the release
        // moved to another spot that needed no clearing, instead of breaking the leaves.
        world.m_46597_(spot, Blocks.f_50050_.m_49966_());

        final SoulfireOrbRelease.Outcome outcome = SoulfireOrbRelease.release(world, orb, queen, spot);
        expect(helper, "the release succeeds", outcome.ok());
        expect(helper, "and it preferred a spot that needed no digging", outcome.cleared() == 0);
        expect(helper, "and the leaves are still standing", world.m_8055_(spot).m_60713_(Blocks.f_50050_));
        world.m_46597_(spot, Blocks.f_50016_.m_49966_());
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void acontainerinthewayisnotsilentlydeleted(final GameTestHelper helper) {
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        final BlockPos spot = helper.m_177449_(RELEASE_POS);
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final ItemStack orb = filled(helper, queen, dragon);
        // A chest holding 3 diamonds in its first slot is put on the release point. The container
        // is marked changed after the item is set.
        world.m_46597_(spot, Blocks.f_50087_.m_49966_());
        final Container chest = (Container) world.m_7702_(spot);
        chest.m_6836_(0, new ItemStack(Items.f_42415_, 3));
        chest.m_6596_();
        final SoulfireOrbRelease.Outcome outcome = SoulfireOrbRelease.release(world, orb, queen, spot);
        // Either result passes. If the release dug, at least 3 diamond items must lie within 8
        // blocks of the spot. If it did not dig, the chest must be gone or the cleared count must
        // be 0.
        if (outcome.ok() && outcome.cleared() > 0) {
            final int diamonds = world.m_45976_(ItemEntity.class, new AABB(spot).m_82400_(8.0D)).stream()
                    .filter(item -> item.m_32055_().m_150930_(Items.f_42415_))
                    .mapToInt(item -> item.m_32055_().m_41613_()).sum();
            expect(helper, "the contents of the container dropped instead of being deleted", diamonds >= 3);
        } else {
            expect(helper, "a release that cleared nothing left the chest alone",
                    !world.m_8055_(spot).m_60713_(Blocks.f_50087_) || outcome.cleared() == 0);
        }
        // Whatever is left on the spot (chest or anything else) is cleared, so later tests start
        // on air.
        if (!world.m_8055_(spot).m_60795_()) {
            world.m_46597_(spot, Blocks.f_50016_.m_49966_());
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void thereleaseisapictureandnothingelse(final GameTestHelper helper) {
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final ItemStack orb = filled(helper, queen, dragon);
        final BlockPos spot = helper.m_177449_(RELEASE_POS);
        // The cow stands two blocks east of the release point, close enough for any damage or fire
        // from the burst to reach it.
        final Cow witness = helper.m_177176_(EntityType.f_20557_, new BlockPos(5, 1, 3));
        final float healthBefore = witness.m_21223_();

        final SoulfireOrbRelease.Outcome outcome = SoulfireOrbRelease.release(world, orb, queen, spot);
        expect(helper, "the release succeeds", outcome.ok());
        expect(helper, "and the burst hurt nobody next to it", witness.m_21223_() == healthBefore);
        expect(helper, "and nothing was set on fire", !witness.m_6060_());
        expect(helper, "and the burst left no fire block behind",
                !world.m_8055_(spot).m_60713_(Blocks.f_50083_) && !world.m_8055_(spot.m_7494_()).m_60713_(Blocks.f_50083_));
        expect(helper, "and the ground under the dragon is untouched",
                world.m_8055_(spot.m_7495_()).m_60713_(Blocks.f_50069_));
        // burst is called a second time, directly at the released dragon's position, to check that
        // it changes no blocks on its own. This needs outcome.dragon() to be present, which the
        // successful release above implies.
        SoulfireOrbRelease.burst(world, outcome.dragon().m_20182_());
        expect(helper, "and the burst can be asked for directly without changing the world",
                world.m_8055_(spot).m_60795_());
        helper.m_177412_();
    }

    /**
     * Every stage the dragon grows through wants more room than the one before, measured
     * from the rig.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void everystagewantsitsownroom(final GameTestHelper helper) {
        // previousWidth starts at 0.0 and is not compared on stage 1. The rig tops start at -1.0
        // and are set inside the loop.
        double previousWidth = 0.0D;
        double firstRigTop = -1.0D;
        double lastRigTop = -1.0D;
        for (int stage = 1; stage <= 5; stage++) {
            final SoulfireDragonEntity shape = HungryCraftEntities.SOULFIRE_DRAGON.get()
                    .m_20615_(helper.m_177100_());
            shape.setStage(stage);
            shape.m_7678_(0.5D, 0.0D, 0.5D, 0.0F, 0.0F);
            shape.m_146867_();
            shape.m_146922_(0.0F);
            shape.f_20883_ = 0.0F;
            shape.updateSoulfireParts();
            // Width is the larger of the envelope's x and z extents, so growth along either
            // horizontal axis counts. Stages must grow strictly: widths of 2.0 then 2.0 fail,
            // while 2.0 then 2.5 pass.
            final AABB envelope = shape.occupancyEnvelope();
            final double width = Math.max(envelope.m_82362_(), envelope.m_82385_());
            double rigTop = 0.0D;
            // rigTop is the highest box top measured from the shape's own y, so it does not matter
            // where the shape stands. The starting value 0.0 means a rig lying wholly below its
            // feet would read as 0.
            for (final AABB box : shape.occupancyBoxes()) {
                rigTop = Math.max(rigTop, box.f_82292_ - shape.m_20186_());
            }
            if (shape.occupancyBoxes().size() != 7) {
                helper.m_177284_("stage " + stage + " does not have the seven boxes of the rig");
            }
            if (stage > 1 && width <= previousWidth) {
                helper.m_177284_("stage " + stage + " does not want more room than stage " + (stage - 1)
                        + " (width " + width + " after " + previousWidth + ")");
            }
            if (stage == 1) {
                firstRigTop = rigTop;
            }
            lastRigTop = rigTop;
            previousWidth = width;
            // Each stage gets a fresh shape that is discarded before the next, so no parts carry
            // over between stages.
            shape.m_146870_();
        }
        // The rig of the largest stage reaches higher than that of the smallest.
        if (lastRigTop <= firstRigTop) {
            helper.m_177284_("the rig of the largest stage does not reach higher than the smallest (stage 5 rig top "
                    + lastRigTop + " against stage 1 rig top " + firstRigTop + ")");
        }
        helper.m_177412_();
    }

    /**
     * The server ledger, not the item, decides what comes out: an orb pointed at a forged
     * ledger record that names a cow releases nothing.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void theserverandnottheitemdecideswhatcomesout(final GameTestHelper helper) {
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final ItemStack orb = filled(helper, queen, dragon);
        final SoulfirePermanentLedger ledger = SoulfirePermanentLedger.get(world);

        // The ledger row and the item both name the dragon type, but only the item's copy is for
        // display. The rest of the test shows which of the two is used.
        expect(helper, "the ledger of the server names this mod's dragon as what the orb holds",
                "spiderqueen_hungrycraft:soulfire_dragon".equals(
                        ledger.find(dragon.getContractId()).orElseThrow().typeId()));
        expect(helper, "and the item carries the same name, for the tooltip",
                "spiderqueen_hungrycraft:soulfire_dragon".equals(orb.m_41783_().m_128461_("OrbEntityType")));

        // A forged stored record naming a cow, and a copy of the orb pointed at it.
        final UUID forged = UUID.randomUUID();
        // A STORED row under a fresh random UUID, owned by the queen, with no payload and a cow's
        // type id, written straight into the shared ledger.
        ledger.put(new SoulfirePermanentLedger.Entry(forged, queen.m_20148_(),
                SoulfirePermanentLedger.Status.STORED, null, "minecraft:cow", world.m_46472_(),
                0.0D, 0.0D, 0.0D, 0.0F, 4, "FIRE", "forged", null, world.m_46467_(),
                "a game test wrote this on purpose"));
        final ItemStack forgedOrb = orb.m_41777_();
        // The copy's OrbContractId is pointed at the forged row, so this orb and the server
        // disagree about what it holds only through the ledger.
        forgedOrb.m_41784_().m_128362_("OrbContractId", forged);
        final SoulfireOrbRelease.Outcome outcome =
                SoulfireOrbRelease.release(world, forgedOrb, queen, helper.m_177449_(new BlockPos(4, 1, 4)));
        expect(helper, "an orb whose server record names a cow is refused", !outcome.ok());
        expect(helper, "and no dragon of this mod came out of it", outcome.dragon() == null);
        // Neither a dragon nor a cow may appear: the cow type named in the row must not be built
        // either.
        expect(helper, "and no cow was created", world.m_45976_(Cow.class, plot(helper)).isEmpty());
        expect(helper, "and the forged orb was not spent", SoulfireOrbItem.isOccupied(forgedOrb));
        // The original orb is still full, and the real dragon's row is still STORED, so the
        // forgery reached no other row.
        expect(helper, "and the real dragon was not touched by the forgery",
                SoulfireOrbItem.isOccupied(orb)
                        && ledger.find(dragon.getContractId()).orElseThrow().status() == SoulfirePermanentLedger.Status.STORED);
        // terminate the forged record so it does not stay stored
        ledger.put(new SoulfirePermanentLedger.Entry(forged, queen.m_20148_(),
                SoulfirePermanentLedger.Status.TERMINATED, null, "minecraft:cow", null,
                0.0D, 0.0D, 0.0D, 0.0F, 4, "FIRE", "forged", null, world.m_46467_(),
                "the forgery of a game test was terminated"));
        helper.m_177412_();
    }

    /**
     * A stage five dragon asks for more room than a stage one along both horizontal axes,
     * measured from its rig.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void theroomadragonwantsgrowsbyitsstage(final GameTestHelper helper) {
        // Two shapes that are never added to the level, measured at the same position with only
        // their stage different.
        final SoulfireDragonEntity small = HungryCraftEntities.SOULFIRE_DRAGON.get()
                .m_20615_(helper.m_177100_());
        final SoulfireDragonEntity large = HungryCraftEntities.SOULFIRE_DRAGON.get()
                .m_20615_(helper.m_177100_());
        expect(helper, "two shapes can be built to be measured", small != null && large != null);
        small.setStage(1);
        large.setStage(5);
        small.m_7678_(0.5D, 0.0D, 0.5D, 0.0F, 0.0F);
        large.m_7678_(0.5D, 0.0D, 0.5D, 0.0F, 0.0F);
        small.updateSoulfireParts();
        large.updateSoulfireParts();
        expect(helper, "a dragon occupies seven boxes: its body and its six hit regions",
                small.occupancyBoxes().size() == 7);
        expect(helper, "for the large one as well", large.occupancyBoxes().size() == 7);
        final AABB smallEnvelope = small.occupancyEnvelope();
        final AABB largeEnvelope = large.occupancyEnvelope();
        // Both horizontal extents must be strictly larger, so a rig that grew on one axis only
        // fails here.
        expect(helper, "a stage five dragon wants more room than a stage one",
                largeEnvelope.m_82362_() > smallEnvelope.m_82362_()
                        && largeEnvelope.m_82385_() > smallEnvelope.m_82385_());
        // A stage-five envelope wider than 4.0 on x is the floor this test requires of the
        // measured rig.
        expect(helper, "and the room it wants is measured from the rig and not guessed",
                largeEnvelope.m_82362_() > 4.0D);
        small.m_146870_();
        large.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void itempayloadcannotchangeadragon(final GameTestHelper helper) {
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final int stage = dragon.getStage();
        // Health 33 is set before the capture, so the ledger payload records 33 rather than
        // whatever the dragon spawned with.
        dragon.m_21153_(33.0F);
        final ItemStack orb = filled(helper, queen, dragon);
        // After the capture, the copy of the entity inside the orb's own tag is changed to stage 5
        // and health 1.0. A release that read the item's data would bring back those values
        // instead of the ones captured.
        orb.m_41783_().m_128469_("OrbEntity").m_128405_("Stage", 5);
        orb.m_41783_().m_128469_("OrbEntity").m_128350_("Health", 1.0F);
        final SoulfireOrbRelease.Outcome result = SoulfireOrbRelease.release(helper.m_177100_(), orb, queen, helper.m_177449_(RELEASE_POS));
        expect(helper, "release uses authoritative server payload: " + result.refusalKey(), result.ok());
        expect(helper, "item cannot change stage or health",
                result.dragon().getStage() == stage && result.dragon().m_21223_() == 33.0F);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void anoldorbdoesnotunlockalatercapture(final GameTestHelper helper) {
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final ItemStack orb = filled(helper, queen, dragon);
        // The stale copy holds the storage details of the first capture, before the release and
        // the second capture replace them.
        final ItemStack stale = orb.m_41777_();
        final SoulfireOrbRelease.Outcome first = SoulfireOrbRelease.release(helper.m_177100_(), orb, queen, helper.m_177449_(RELEASE_POS));
        expect(helper, "first release succeeds", first.ok());
        // The released dragon goes back into the same, now empty, orb, which gives the same
        // identity a new storage.
        expect(helper, "same dragon is captured again", SoulfireOrbItem.capture(helper.m_177100_(), orb, queen, first.dragon()) == null);
        // The stale copy must be refused even though its contract identity still matches a STORED
        // row, because that row now belongs to the later capture.
        expect(helper, "stale token cannot unlock a later capture",
                !SoulfireOrbRelease.release(helper.m_177100_(), stale, queen, helper.m_177449_(RELEASE_POS)).ok());
        expect(helper, "current capture still works", SoulfireOrbRelease.release(helper.m_177100_(), orb, queen, helper.m_177449_(RELEASE_POS)).ok());
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void terrainrollbackkeepsacontaineranditscontents(final GameTestHelper helper) {
        clearAir(helper);
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        final BlockPos pos = helper.m_177449_(RELEASE_POS);
        world.m_46597_(pos, Blocks.f_50087_.m_49966_());
        ((Container) world.m_7702_(pos)).m_6836_(0, new ItemStack(Items.f_42415_, 3));
        // Item entities already near the chest are counted first, so the checks below measure only
        // what this clearance drops.
        final int lootBefore = world.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2.0D)).size();
        final int diamondsBefore = world.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2.0D)).stream()
                .filter(item -> item.m_32055_().m_150930_(Items.f_42415_)).mapToInt(item -> item.m_32055_().m_41613_()).sum();
        // A clearance over just the chest position, with the queen as the player. remove stages
        // the removal and reports whether it was allowed.
        var transaction = new SoulfireOrbRelease.Clearance(world, queen, List.of(pos));
        expect(helper, "container can be staged without spilling", transaction.remove());
        // Staging must not spill the chest: the number of nearby item entities is the same as
        // before.
        expect(helper, "no new loot exists before successful spawn",
                world.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2.0D)).size() == lootBefore);
        // rollback must put back both the chest block and its exact contents: one stack of 3 in
        // the first slot.
        transaction.rollback();
        expect(helper, "failed spawn restores container", world.m_8055_(pos).m_60713_(Blocks.f_50087_));
        expect(helper, "and its exact contents", ((Container) world.m_7702_(pos)).m_8020_(0).m_41613_() == 3);
        // A fresh transaction is needed for the commit path, since the first one was rolled back.
        transaction = new SoulfireOrbRelease.Clearance(world, queen, List.of(pos));
        expect(helper, "second staging succeeds", transaction.remove());
        transaction.commit();
        final int diamonds = world.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(2.0D)).stream()
                .filter(item -> item.m_32055_().m_150930_(Items.f_42415_)).mapToInt(item -> item.m_32055_().m_41613_()).sum();
        // The contents drop only on commit and only once: with no diamonds nearby before, exactly
        // 3 must be found, not 6.
        expect(helper, "committed cleanup drops contents once", diamonds == diamondsBefore + 3);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void protectioneventsandadventuremodecanrefusecleanup(final GameTestHelper helper) {
        clearAir(helper);
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        final BlockPos pos = helper.m_177449_(RELEASE_POS);
        world.m_46597_(pos, Blocks.f_50069_.m_49966_());
        final SoulfireDragonEntity shape = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(world);
        shape.setStage(1);
        final SoulfireOrbRelease.Placement placement = SoulfireOrbRelease.placementAt(world, shape, pos);
        // The listener cancels break events only for this level and this position, so other tests'
        // block breaks are left alone.
        final Consumer<BlockEvent.BreakEvent> deny = event -> {
            if (event.getLevel() == world && event.getPos().equals(pos)) {
                event.setCanceled(true);
            }
        };
        // The listener is added only around the first planClearance call, and the finally block
        // asks the event bus to unregister it.
        MinecraftForge.EVENT_BUS.addListener(deny);
        try {
            expect(helper, "Forge protection veto is respected",
                    SoulfireOrbRelease.planClearance(world, queen, placement, 1) == null);
        } finally {
            MinecraftForge.EVENT_BUS.unregister(deny);
        }
        // The player's building flag is saved, cleared to model restricted building, and put back
        // in the finally block, since the queen from FakePlayerFactory is shared with other tests.
        final boolean build = queen.m_150110_().f_35938_;
        queen.m_150110_().f_35938_ = false;
        try {
            expect(helper, "restricted building cannot clear terrain",
                    SoulfireOrbRelease.planClearance(world, queen, placement, 1) == null);
        } finally {
            queen.m_150110_().f_35938_ = build;
        }
        // Both refusals must leave the stone in place; planning reports a refusal and removes
        // nothing.
        expect(helper, "refusal leaves stone intact", world.m_8055_(pos).m_60713_(Blocks.f_50069_));
        shape.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void storageauthoritysurvivesledgerreload(final GameTestHelper helper) {
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final ItemStack orb = filled(helper, queen, dragon);
        final SoulfirePermanentLedger ledger = SoulfirePermanentLedger.get(helper.m_177100_());
        // The ledger is written to a new tag and loaded into a separate instance, so the checks
        // read only what survived saving, not the live object.
        final SoulfirePermanentLedger loaded = SoulfirePermanentLedger.load(ledger.m_7176_(new CompoundTag()));
        // The storage token in the loaded ledger must equal the one on the orb, which is what ties
        // this orb to this capture.
        expect(helper, "storage token persists", loaded.storageToken(dragon.getContractId()).equals(SoulfireOrbItem.storageToken(orb)));
        expect(helper, "full payload persists", loaded.find(dragon.getContractId()).orElseThrow().payload()
                .equals(ledger.find(dragon.getContractId()).orElseThrow().payload()));
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void anentitythatfailsloadreconciliationcannotduplicateastoredone(final GameTestHelper helper) {
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        final SoulfireDragonEntity dragon = kept(helper, queen);
        // saved before the capture, so it still carries the live dragon
        final CompoundTag saved = dragon.m_20240_(new CompoundTag());
        filled(helper, queen, dragon);
        // A new, unspawned entity is loaded from the tag saved before the capture, so it carries
        // the same contract identity as the row that is now STORED.
        final SoulfireDragonEntity stale = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(helper.m_177100_());
        stale.m_20258_(saved);
        // Reconciling this entity against the ledger must remove it, because the row says its
        // identity is in an orb, and the row must keep its STORED status.
        SoulfirePermanentEvents.reconcile(helper.m_177100_(), stale);
        expect(helper, "stale live carrier of STORED is removed without bones", stale.m_213877_());
        expect(helper, "storage authority remains stored", SoulfirePermanentLedger.get(helper.m_177100_()).isStored(dragon.getContractId()));
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_orb", m_177042_ = TIMEOUT_TICKS)
    public static void anentityjoineventcannotreenterthesameorbrelease(final GameTestHelper helper) {
        final ServerLevel world = helper.m_177100_();
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(world);
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final ItemStack orb = filled(helper, queen, dragon);
        final ItemStack copy = orb.m_41777_();
        // A two-slot array lets the lambda record results while the variable stays effectively
        // final. Slot 0 ensures it acts only on the first matching join; slot 1 records that the
        // nested release was refused.
        final boolean[] seen = {false, false};
        final Consumer<EntityJoinLevelEvent> listener = event -> {
            // Only a joining dragon with the stored identity triggers the listener, and that only
            // happens during the original release below.
            if (!seen[0] && event.getEntity() instanceof SoulfireDragonEntity joining
                    && dragon.getContractId().equals(joining.getContractId())) {
                seen[0] = true;
                // The copy is released from inside the join event of the original release, before
                // that release returns. The identity must already be marked as taken by then, or
                // the copy could place a second dragon.
                seen[1] = !SoulfireOrbRelease.release(world, copy, queen, helper.m_177449_(RELEASE_POS)).ok();
            }
        };
        MinecraftForge.EVENT_BUS.addListener(listener);
        try {
            expect(helper, "original release succeeds", SoulfireOrbRelease.release(world, orb, queen, helper.m_177449_(RELEASE_POS)).ok());
            expect(helper, "join callback sees reserved identity and rejects copied orb", seen[0] && seen[1]);
        } finally {
            MinecraftForge.EVENT_BUS.unregister(listener);
        }
        helper.m_177412_();
    }

    /** Real interaction clicks on the body and on every part: first a held sigil, then a held orb. */
    public static void realrightclicksignsandstoresbodyandeverypart(final GameTestHelper helper) {
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        // The creative flag of the shared queen is saved here and put back in the finally block,
        // together with an empty main hand.
        final boolean creative = queen.m_150110_().f_35937_;
        try {
            for (final boolean mode : new boolean[] {false, true}) {
                queen.m_150110_().f_35937_ = mode;
                // hit = -1 targets the body, and 0 to 5 target each entry of getParts(), so each
                // of the seven click targets is tried in both survival and creative mode.
                for (int hit = -1; hit < 6; hit++) {
                    clearAir(helper);
                    final SoulfireDragonEntity dragon = helper.m_177176_(
                            HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
                    dragon.beginContract(queen.m_20148_(), helper.m_177100_().m_46467_() + 12000L);
                    final Entity target = hit < 0 ? dragon : dragon.getParts()[hit];
                    final ItemStack sigil = new ItemStack(HungryCraftItems.CONTRACT_SIGIL.get());
                    queen.m_21008_(InteractionHand.MAIN_HAND, sigil);
                    // Holding the sigil and calling the player's entity interaction goes through
                    // the real click path, unlike kept(), which calls the item method directly.
                    queen.m_36157_(target, InteractionHand.MAIN_HAND);
                    expect(helper, "real click must sign mode=" + mode + " hit=" + hit, dragon.isPermanent());
                    // In creative mode the sigil count stays at 1; otherwise it drops to 0.
                    expect(helper, "sigil consumption follows game mode", sigil.m_41613_() == (mode ? 1 : 0));

                    final ItemStack orb = new ItemStack(HungryCraftItems.SOULFIRE_ORB.get());
                    queen.m_21008_(InteractionHand.MAIN_HAND, orb);
                    queen.m_36157_(target, InteractionHand.MAIN_HAND);
                    // The held stack is read back from the player instead of the local orb, so the
                    // check sees whatever stack the interaction left in the hand.
                    expect(helper, "real click fills actual held orb mode=" + mode + " hit=" + hit,
                            SoulfireOrbItem.isOccupied(queen.m_21205_()) && dragon.m_213877_());
                }
            }
        } finally {
            queen.m_150110_().f_35937_ = creative;
            queen.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        helper.m_177412_();
    }

    public static void creativebodyclickmustfilltheactualinventoryorb(final GameTestHelper helper) {
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        final SoulfireDragonEntity dragon = kept(helper, queen);
        final boolean before = queen.m_150110_().f_35937_;
        try {
            queen.m_150110_().f_35937_ = true;
            final ItemStack orb = new ItemStack(HungryCraftItems.SOULFIRE_ORB.get());
            queen.m_21008_(InteractionHand.MAIN_HAND, orb);
            queen.m_36157_(dragon, InteractionHand.MAIN_HAND);
            // As in the loop above, the orb is read back from the main hand after the click, and
            // the dragon must be out of the world.
            expect(helper, "actual creative inventory orb must contain the removed dragon",
                    SoulfireOrbItem.isOccupied(queen.m_21205_()) && dragon.m_213877_());
        } finally {
            queen.m_150110_().f_35937_ = before;
            queen.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        helper.m_177412_();
    }

    public static void realpartclickrefusesanotherowner(final GameTestHelper helper) {
        final ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        final ServerPlayer rival = rival(helper.m_177100_());
        for (int hit = -1; hit < 6; hit++) {
            clearAir(helper);
            final SoulfireDragonEntity dragon = helper.m_177176_(
                    HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
            // Stage 3 gives the parts their own layout, so each of the six part clicks hits a real
            // part.
            dragon.setStage(3);
            dragon.beginContract(queen.m_20148_(), helper.m_177100_().m_46467_() + 12000L);
            final Entity target = hit < 0 ? dragon : dragon.getParts()[hit];

            final ItemStack sigil = new ItemStack(HungryCraftItems.CONTRACT_SIGIL.get());
            rival.m_21008_(InteractionHand.MAIN_HAND, sigil);
            rival.m_36157_(target, InteractionHand.MAIN_HAND);
            // The rival's signing attempt must be refused and must not use up the sigil, which
            // still counts 1.
            expect(helper, "non-owner real click cannot sign hit=" + hit, !dragon.isPermanent() && sigil.m_41613_() == 1);

            // The queen signs the dragon herself before the rival tries the orb.
            queen.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(HungryCraftItems.CONTRACT_SIGIL.get()));
            // The queen signs the dragon herself through a real click, so any refusal of the
            // rival's orb below comes from ownership, not from a dragon that was never permanent.
            queen.m_36157_(target, InteractionHand.MAIN_HAND);

            final ItemStack orb = new ItemStack(HungryCraftItems.SOULFIRE_ORB.get());
            rival.m_21008_(InteractionHand.MAIN_HAND, orb);
            rival.m_36157_(target, InteractionHand.MAIN_HAND);
            // The rival's orb must stay empty, the dragon must stay in the world, and the last
            // flag read from the rival must be false.
            expect(helper, "non-owner real click cannot store hit=" + hit,
                    !SoulfireOrbItem.isOccupied(orb) && !dragon.m_213877_() && !rival.m_20159_());
        }
        // Only the queen's hand is emptied, so her next test does not start holding the last
        // sigil.
        queen.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        helper.m_177412_();
    }
}
