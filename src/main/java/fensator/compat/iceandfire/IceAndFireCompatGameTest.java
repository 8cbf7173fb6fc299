package fensator.compat.iceandfire;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.network.S2CNecromancyStatePacket;

/**
 * Game tests for the Ice and Fire compatibility, written for a runtime where
 * Ice and Fire is absent. No Ice and Fire class is referenced directly, so
 * nothing here can load it.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(value = false)
public final class IceAndFireCompatGameTest {

    /** Two seconds. */
    private static final int TIMEOUT_TICKS = 40;

    private IceAndFireCompatGameTest() {}

    /**
     * With Ice and Fire absent, the probe reports it absent.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void thecompatibilityknowsthaticeandfireisnothere(GameTestHelper helper) {
        expect(helper, "the probe must report Ice and Fire as absent", !IceAndFireSupport.present());
        // Confirms the premise: if the class did load, the probe reporting absent would be the
        // failure, not the environment.
        expect(helper, "Ice and Fire must really be absent from this runtime",
                !classIsPresent("com.github.alexthe666.iceandfire.entity.EntityDragonBase"));
        helper.m_177412_();
    }

    /**
     * Every command entry point refuses with the one sentence when Ice and Fire
     * is absent.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void everyentranceissafe(GameTestHelper helper) {
        ServerPlayer queen = fakePlayer(helper, "ice_fire_compat_queen");

        // The arguments are arbitrary; only the refusal is checked.
        expect(helper, "spawn is refused with a sentence",
                refused(IceAndFireSupport.spawnBoneDragon(queen, "fire", 75)));
        expect(helper, "inspect is refused with a sentence", refused(IceAndFireSupport.inspect(queen)));
        expect(helper, "revive is refused with a sentence", refused(IceAndFireSupport.revive(queen)));
        expect(helper, "restore is refused with a sentence", refused(IceAndFireSupport.restore(queen)));
        expect(helper, "restore_all is refused with a sentence",
                refused(IceAndFireSupport.restoreAll(queen)));
        helper.m_177412_();
    }

    /**
     * The necromancy marker, written on a cow, survives a save and a load and
     * can be cleared.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void themarkerroundtripslikeanyotherforgedata(GameTestHelper helper) {
        // This cow is never added to the level, so the marker is tested on a bare entity.
        LivingEntity cow = cow(helper, 0);
        UUID owner = UUID.randomUUID();

        expect(helper, "an untouched entity carries no marker", !NecromancyMarker.isRevived(cow));
        expect(helper, "and nothing describes it", IceAndFireSupport.describeMarker(cow) == null);

        NecromancyMarker.mark(cow, owner, 2, 17.5F);
        expect(helper, "the marker is written", NecromancyMarker.isRevived(cow));
        expect(helper, "the owner is written", NecromancyMarker.owner(cow).equals(Optional.of(owner)));
        // Fallbacks of -1 make a read of 2 or 17.5 prove the value was written rather than
        // defaulted. 17.5 is exact in binary, so == on the float is reliable.
        expect(helper, "the saved command is written",
                NecromancyMarker.savedCommand(cow, -1) == 2);
        expect(helper, "the saved health is written", NecromancyMarker.savedHealth(cow, -1.0F) == 17.5F);
        expect(helper, "the facade can describe it", IceAndFireSupport.describeMarker(cow) != null);

        CompoundTag saved = new CompoundTag();
        // Saves into a tag and loads it into a second, fresh cow, so the checks below read only
        // data that went through the tag.
        cow.m_20240_(saved);
        LivingEntity reloaded = cow(helper, 2);
        reloaded.m_20258_(saved);

        expect(helper, "the marker survives a save and a load", NecromancyMarker.isRevived(reloaded));
        expect(helper, "and so does the owner", NecromancyMarker.owner(reloaded).equals(Optional.of(owner)));
        expect(helper, "and so does the saved command",
                NecromancyMarker.savedCommand(reloaded, -1) == 2);

        // Clears the original cow; the reloaded one keeps its own copy.
        NecromancyMarker.clear(cow);
        expect(helper, "clearing removes the marker", !NecromancyMarker.isRevived(cow));
        expect(helper, "a fallback is used when there is no marker", NecromancyMarker.savedCommand(cow, 7) == 7);
        helper.m_177412_();
    }

    /**
     * The mirror packet encodes and decodes two announcements in order, intact.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void themirrorpacketroundtrips(GameTestHelper helper) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        // Both packets share one buffer. Each decode must consume exactly its own bytes, or the
        // second reads misaligned data. 123456 exceeds 65535, so a 16-bit id would not survive.
        new S2CNecromancyStatePacket(123456, true).encode(buffer);
        new S2CNecromancyStatePacket(7, false).encode(buffer);

        S2CNecromancyStatePacket announced = new S2CNecromancyStatePacket(buffer);
        S2CNecromancyStatePacket forgotten = new S2CNecromancyStatePacket(buffer);

        expect(helper, "the entity id survives", announced.entityId() == 123456);
        expect(helper, "the flag survives", announced.revived());
        expect(helper, "and the negative answer of the next one as well",
                forgotten.entityId() == 7 && !forgotten.revived());
        helper.m_177412_();
    }

    /**
     * A visual-only bolt hurts no entity and sets no fire, while a real bolt,
     * as a control, does hurt its cow.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = 120)
    public static void thevisualboltdealsnodamageandsetnofire(GameTestHelper helper) {
        // The 120-tick timeout, rather than TIMEOUT_TICKS, leaves room for the deferred checks
        // below.
        ServerLevel level = helper.m_177100_();
        // Eight blocks apart, so one bolt cannot reach the other cow.
        Cow spared = cowInLevel(helper, 0, 0);
        Cow struck = cowInLevel(helper, 8, 0);
        // Health is captured before either bolt is added to the level.
        final float sparedHealth = spared.m_21223_();
        final float struckHealth = struck.m_21223_();

        LightningBolt visual = bolt(level, spared.m_20182_(), true);
        LightningBolt real = bolt(level, struck.m_20182_(), false);
        if (visual == null || real == null) {
            throw new IllegalStateException("the game refused to build a lightning bolt");
        }

        helper.m_177425_().m_177544_(10).m_177562_(() -> {
            expect(helper, "the visual bolt left the cow beside it completely unhurt",
                    spared.m_21223_() == sparedHealth);
            expect(helper, "the visual bolt set no block on fire", visual.m_147159_() == 0);
            expect(helper, "the visual bolt hit no being at all",
                    visual.m_147160_().count() == 0);
            // The control: a real bolt hurts its cow, so the checks above mean something.
            expect(helper, "the control bolt of the game did hurt its own cow, so the test above means something",
                    struck.m_21223_() < struckHealth);
        }).m_177543_();
    }

    /**
     * The client mirror follows what it is told: entries go in, come out, are
     * counted, and are all forgotten on clear.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "ice_fire_compat", m_177042_ = TIMEOUT_TICKS)
    public static void theclientmirrorfollowswhattheservertellsit(GameTestHelper helper) {
        // The mirror is static and shared with the whole runtime, so the test clears it at both
        // ends to start empty and leave nothing behind.
        ClientNecromancyState.clear("test start");

        expect(helper, "an empty mirror knows nothing", !ClientNecromancyState.isRevived(4242));

        ClientNecromancyState.set(4242, true);
        expect(helper, "the server can put a dragon in", ClientNecromancyState.isRevived(4242));
        expect(helper, "and the mirror counts it", ClientNecromancyState.size() == 1);

        // A false announcement removes the entry, so size returns to 0.
        ClientNecromancyState.set(4242, false);
        expect(helper, "and take it out again", !ClientNecromancyState.isRevived(4242));
        expect(helper, "with the size following", ClientNecromancyState.size() == 0);

        // Several dragons at once.
        for (int id = 5000; id < 5010; id++) {
            ClientNecromancyState.set(id, true);
        }
        // Ten entries stay far below the 512 cap, so no full drop happens here.
        expect(helper, "many dragons fit at once", ClientNecromancyState.size() == 10);
        expect(helper, "and each of them is known by its own id", ClientNecromancyState.isRevived(5009));

        ClientNecromancyState.clear("test end");
        expect(helper, "clearing a world forgets every dragon", ClientNecromancyState.size() == 0);
        helper.m_177412_();
    }

    // ---- helpers ------------------------------------------------------------

    /** The exact refusal of every command, by the words a player will read. */
    private static boolean refused(ProbeReport report) {
        // Requires exactly one line with this exact wording. An extra line or reworded text fails
        // every refusal check.
        return !report.ok()
                && report.lines().size() == 1
                && report.lines().get(0).equals("Ice and Fire is not installed.");
    }

    /**
     * Checks for a class by name without initialising it, so the check cannot
     * trigger the load it is asking about.
     */
    private static boolean classIsPresent(String className) {
        try {
            Class.forName(className, false, IceAndFireCompatGameTest.class.getClassLoader());
            return true;
        } catch (Throwable absent) {
            return false;
        }
    }

    private static LivingEntity cow(GameTestHelper helper, int offsetX) {
        ServerLevel level = helper.m_177100_();
        // Built but not added to the level; only its saved data is used.
        LivingEntity cow = EntityType.f_20557_.m_20615_(level);
        if (cow == null) {
            throw new IllegalStateException("the game refused to build a cow");
        }
        BlockPos pos = helper.m_177449_(new BlockPos(offsetX, 1, 0));
        // Adding 0.5 on x and z centres the entity on its block.
        cow.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        return cow;
    }

    /**
     * A cow placed at the given offset and added to the level.
     */
    private static Cow cowInLevel(GameTestHelper helper, int offsetX, int offsetZ) {
        ServerLevel level = helper.m_177100_();
        Cow cow = EntityType.f_20557_.m_20615_(level);
        if (cow == null) {
            throw new IllegalStateException("the game refused to build a cow");
        }
        BlockPos pos = helper.m_177449_(new BlockPos(offsetX, 1, offsetZ));
        cow.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        // Added to the level so it is ticked and can be struck.
        level.m_7967_(cow);
        return cow;
    }

    /**
     * A lightning bolt at the given position, visual-only or real, added to the
     * level; {@code null} when the game refuses to build one.
     */
    @Nullable
    private static LightningBolt bolt(ServerLevel level, Vec3 where, boolean visual) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt == null) {
            return null;
        }
        bolt.m_6027_(where.f_82479_, where.f_82480_, where.f_82481_);
        // true makes the bolt visual-only; the test expects that to mean no damage and no fire.
        bolt.m_20874_(visual);
        level.m_7967_(bolt);
        return bolt;
    }

    private static ServerPlayer fakePlayer(GameTestHelper helper, String name) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(new BlockPos(0, 1, 0));
        // A random UUID per call gives each fake player its own profile.
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), name));
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        player.m_143403_(GameType.SURVIVAL);
        return player;
    }

    /** Fails the test with the compat's own prefix when the condition is false. */
    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            helper.m_177284_("ICE-FIRE-COMPAT: " + what);
        }
    }
}
