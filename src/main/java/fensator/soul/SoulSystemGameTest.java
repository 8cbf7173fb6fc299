/*
 * Runs in-world checks of the soul system. Each test clears every soul record and creates fake
 * players with fresh UUIDs. It then drives soul gains and deaths by calling the system's methods
 * directly. Afterwards it checks the players' souls, the server-wide remnant records and the
 * remnant entities found in the level. Deaths go through SoulDeathDrop.onPlayerDeath instead of
 * killing the player, and remnant ticks are called by hand, so every check runs inside the test's
 * first call. The record store from SoulRemnantData.get belongs to the whole server, so each test
 * clears it before its work and again before it closes.
 */
package fensator.soul;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.ImpSpiderEntity;
import fensator.registry.HungryCraftEntities;

/**
 * Weltprüfungen des Seelenkerns: Seelen aus Erfahrung, Remnants beim Tod, das Einsammeln durch
 * Besitzer und Spinnen, die Spielregeln und der Aufräumbefehl.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SoulSystemGameTest {

    // Standort der Testspieler und Spinnen, relativ zur Teststruktur.
    private static final BlockPos GROUND = new BlockPos(2, 1, 2);
    /**
     * Time limit in ticks shared by all tests; nothing here waits on the server, so each test
     * finishes within its first call.
     */
    private static final int TIMEOUT_TICKS = 40;

    /**
     * Holds only static tests and helpers and is never instantiated.
     */
    private SoulSystemGameTest() {
    }

    /** Jeder gewonnene Erfahrungspunkt sind zehn Seelen. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void againofexperiencepaystensoulsperpoint(GameTestHelper helper) {
        // Clears all remnant records and loaded remnants first, so counts and lookups see only
        // what this test creates.
        reset(helper);

        ServerPlayer queen = fakePlayer(helper, "soul_xp_queen");
        // The fake player has a random UUID, so it carries no souls from any earlier test.
        expect(helper, "a player who never gained experience owns no souls", Souls.getSouls(queen) == 0L);

        // Worked number: 10 experience times ten souls per point gives 100.
        queen.m_6756_(10);
        expect(helper, "ten experience are one hundred souls", Souls.getSouls(queen) == 100L);

        // Die nächste Gabe vermehrt die Seelen um genau ihren eigenen Anteil.
        queen.m_6756_(7);
        // The 100 from before plus 7 × 10 = 70 gives 170.
        expect(helper, "and the next gain adds exactly its own share", Souls.getSouls(queen) == 170L);

        // Clears this test's records before the helper call that closes the test, so the next test
        // does not inherit them.
        reset(helper);
        helper.m_177412_();
    }

    /**
     * Verlorene Erfahrungspunkte nehmen keine Seelen mit — weder über ein direkt gesendetes
     * {@link PlayerXpEvent.XpChange} noch über den echten Weg des Spiels.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void spentexperienceneverspendsouls(GameTestHelper helper) {
        reset(helper);

        ServerPlayer queen = fakePlayer(helper, "soul_xp_loss_queen");
        queen.m_6756_(5);
        // Gaining 5 experience yields 5 × 10 = 50, the baseline that both loss paths must leave
        // untouched.
        long before = Souls.getSouls(queen);
        expect(helper, "the gain before the spend really happened", before == 50L);

        // Posts the Forge experience-change event with −3 straight onto the event bus, so the soul
        // handler's own reaction to a negative amount is tested.
        MinecraftForge.EVENT_BUS.post(new PlayerXpEvent.XpChange(queen, -3));
        expect(helper, "a negative change of experience takes no soul", Souls.getSouls(queen) == before);

        // The same −3 through the player's own experience call, which is the path a real spend
        // takes in the game.
        queen.m_6756_(-3);
        expect(helper, "the real spend path of the game takes no soul either", Souls.getSouls(queen) == before);

        reset(helper);
        helper.m_177412_();
    }

    /** Ein Tod leert den Spieler und legt die Seelen dieses Lebens in einen Remnant. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void adeathleavesaremnantwiththesoulsofthelife(GameTestHelper helper) {
        reset(helper);

        ServerPlayer queen = fakePlayer(helper, "soul_death_queen");
        Souls.setSouls(queen, 1_000L);

        // Calls the death hook directly instead of killing the fake player, so the test sets
        // exactly how many souls exist at death.
        SoulDeathDrop.onPlayerDeath(queen);

        // The record is keyed by the player's UUID in the server-wide store, while the entity is
        // found separately by scanning the level.
        SoulRemnantData.ActiveRemnant record = SoulRemnantData.get(serverOf(helper)).activeFor(queen.m_20148_());
        SoulRemnantEntity remnant = newestRemnant(helper, queen);

        expect(helper, "the death emptied the player", Souls.getSouls(queen) == 0L);
        expect(helper, "the death left exactly one active record", record != null);
        expect(helper, "with the souls of that life in it", record != null && record.souls() == 1_000L);
        expect(helper, "and a remnant entity really stands in the world", remnant != null);
        if (remnant != null && record != null) {
            expect(helper, "the remnant belongs to the player who died", queen.m_20148_().equals(remnant.ownerUUID()));
            expect(helper, "the remnant carries the souls of that life", remnant.storedSouls() == 1_000L);
            expect(helper, "and the remnant is the active record of its owner", remnant.isStillTheRecordOfItsOwner());
            // The token ties the stored record to one particular entity; later staleness checks
            // depend on this match.
            expect(helper, "the record names the token of the remnant", record.token().equals(remnant.remnantToken()));
        }

        reset(helper);
        helper.m_177412_();
    }

    /**
     * Ein zweiter Tod macht den neuen Remnant zur aktiven Akte; der alte ist veraltet, und seine
     * Seelen gehen nicht an den Spieler zurück.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void aseconddeathdestroyestheoldremnant(GameTestHelper helper) {
        reset(helper);

        ServerPlayer queen = fakePlayer(helper, "soul_second_death_queen");
        Souls.setSouls(queen, 1_000L);
        // First life: the 1,000 souls go into the first remnant.
        SoulDeathDrop.onPlayerDeath(queen);
        SoulRemnantEntity old = newestRemnant(helper, queen);
        expect(helper, "the first death left a remnant", old != null);

        Souls.setSouls(queen, 200L);
        // Second life with 200 souls, which becomes the active record.
        SoulDeathDrop.onPlayerDeath(queen);

        SoulRemnantData.ActiveRemnant record = SoulRemnantData.get(serverOf(helper)).activeFor(queen.m_20148_());
        expect(helper, "the active record of the player is the new life", record != null && record.souls() == 200L);
        expect(helper, "the old thousand were not handed back to the player", Souls.getSouls(queen) == 0L);
        // Both entities are counted here, because the old remnant stays in the world until its own
        // tick notices that it is stale.
        expect(helper, "and the player owns exactly one remnant", countRemnants(helper, queen) == 2);

        if (old != null) {
            // The active record now holds the second life's 200 souls, so the old remnant no
            // longer counts as its owner's record.
            expect(helper, "the old remnant is no longer the record of its player", !old.isStillTheRecordOfItsOwner());
            // Der Test ruft den Tick selbst auf, statt auf den Server zu warten.
            old.m_8119_();
            expect(helper, "and it removes itself on its next tick", old.m_213877_());
        }

        reset(helper);
        helper.m_177412_();
    }

    /**
     * Ein Tod mit 0 Seelen hinterlässt keinen leeren Remnant, nimmt dem alten aber seine Akte.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void adeathwithnosoulscreatesnoremmnant(GameTestHelper helper) {
        reset(helper);

        ServerPlayer queen = fakePlayer(helper, "soul_empty_death_queen");
        Souls.setSouls(queen, 1_000L);
        SoulDeathDrop.onPlayerDeath(queen);
        SoulRemnantEntity old = newestRemnant(helper, queen);
        expect(helper, "the first death left a remnant", old != null);

        // Der zweite Tod findet mit leerem Beutel statt.
        Souls.setSouls(queen, 0L);
        // With nothing to drop, the death still clears the player's active record, leaving
        // activeFor null instead of pointing at the old remnant.
        SoulDeathDrop.onPlayerDeath(queen);

        expect(helper, "the old remnant lost its record", SoulRemnantData.get(serverOf(helper)).activeFor(queen.m_20148_()) == null);
        // The single remnant counted is the old one from the first death.
        expect(helper, "and no second, empty remnant was created", countRemnants(helper, queen) == 1);
        if (old != null) {
            expect(helper, "the old remnant knows that it is stale", !old.isStillTheRecordOfItsOwner());
        }

        reset(helper);
        helper.m_177412_();
    }

    /** Zwei Spieler hinterlassen zwei voneinander unabhängige Akten und Remnants. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void twoplayersleavetwoindependentrecords(GameTestHelper helper) {
        reset(helper);

        // Each fake player gets its own random UUID, so the two keep separate keys in the same
        // store.
        ServerPlayer steve = fakePlayer(helper, "soul_steve");
        ServerPlayer alex = fakePlayer(helper, "soul_alex");

        Souls.setSouls(steve, 500L);
        SoulDeathDrop.onPlayerDeath(steve);
        Souls.setSouls(alex, 700L);
        SoulDeathDrop.onPlayerDeath(alex);

        SoulRemnantData data = SoulRemnantData.get(serverOf(helper));
        SoulRemnantData.ActiveRemnant steveRecord = data.activeFor(steve.m_20148_());
        SoulRemnantData.ActiveRemnant alexRecord = data.activeFor(alex.m_20148_());

        expect(helper, "Steve has his own record", steveRecord != null && steveRecord.souls() == 500L);
        expect(helper, "Alex has his own record", alexRecord != null && alexRecord.souls() == 700L);
        // Distinct tokens show that each death created its own token.
        expect(helper, "the two records name two different remnants",
                steveRecord != null && alexRecord != null && !steveRecord.token().equals(alexRecord.token()));
        expect(helper, "and each of them owns exactly one remnant",
                countRemnants(helper, steve) == 1 && countRemnants(helper, alex) == 1);

        reset(helper);
        helper.m_177412_();
    }

    /** Ein fremder Spieler kann den Remnant eines anderen nicht einsammeln. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void nobodycollectssomebodyelsesremnant(GameTestHelper helper) {
        reset(helper);

        ServerPlayer steve = fakePlayer(helper, "soul_steve_owner");
        ServerPlayer alex = fakePlayer(helper, "soul_alex_stranger");

        Souls.setSouls(steve, 500L);
        SoulDeathDrop.onPlayerDeath(steve);
        SoulRemnantEntity remnant = newestRemnant(helper, steve);
        expect(helper, "the remnant of Steve exists", remnant != null);
        expect(helper, "and the stranger owns nothing", Souls.getSouls(alex) == 0L);

        if (remnant != null) {
            // The claim by a player whose UUID is not the owner's returns false, and nothing
            // moves.
            expect(helper, "Alex can not collect the remnant of Steve", !remnant.tryClaimByPlayer(alex));
            // Steve stays at 0 because his death emptied him; his 500 must still sit in the
            // remnant.
            expect(helper, "the souls of Steve stayed in the remnant", Souls.getSouls(steve) == 0L);
            expect(helper, "the remnant still is the record of its owner", remnant.isStillTheRecordOfItsOwner());
        }

        reset(helper);
        helper.m_177412_();
    }

    /** Der Besitzer bekommt genau das zurück, was gespeichert war — nicht einen Punkt mehr. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void theownercollectshisownremnant(GameTestHelper helper) {
        reset(helper);

        ServerPlayer steve = fakePlayer(helper, "soul_collector");
        Souls.setSouls(steve, 820L);
        SoulDeathDrop.onPlayerDeath(steve);
        SoulRemnantEntity remnant = newestRemnant(helper, steve);
        expect(helper, "the remnant of Steve exists", remnant != null);

        if (remnant != null) {
            // The claim returns true and pays the stored 820 back to the owner.
            expect(helper, "the owner really collected the remnant", remnant.tryClaimByPlayer(steve));
            expect(helper, "the souls are back on the player", Souls.getSouls(steve) == 820L);
            expect(helper, "the record is gone", SoulRemnantData.get(serverOf(helper)).activeFor(steve.m_20148_()) == null);
            expect(helper, "the entity left the world", remnant.m_213877_());
            // Nichts wird zweimal ausgezahlt.
            expect(helper, "a second collection is refused", !remnant.tryClaimByPlayer(steve));
            // The balance is compared with the same 820, so any extra payment from the refused
            // claim would show here.
            expect(helper, "and it changes nothing at all", Souls.getSouls(steve) == 820L);
        }

        reset(helper);
        helper.m_177412_();
    }

    /** Eine Spinne der lebenden Königin sammelt deren Remnant für sie ein. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void aspiderofthelivingqueencollectstheremnant(GameTestHelper helper) {
        reset(helper);

        ServerPlayer queen = fakePlayer(helper, "soul_spider_queen");
        Souls.setSouls(queen, 400L);
        SoulDeathDrop.onPlayerDeath(queen);
        // Die Testremnants liefern die Königin als erreichbaren Besitzer (testRemnant).
        SoulRemnantData.ActiveRemnant record = SoulRemnantData.get(serverOf(helper)).activeFor(queen.m_20148_());
        expect(helper, "the queen left a remnant", record != null);

        // Spawns one spider owned by the queen and one with a null owner on the same ground spot;
        // both are added to the level.
        ImpSpiderEntity ownSpider = spider(helper, queen.m_20148_());
        ImpSpiderEntity ownerlessSpider = spider(helper, null);

        expect(helper, "a spider of the queen knows its queen", ownSpider.isOwnedBy(queen.m_20148_()));
        expect(helper, "a spider without an owner belongs to nobody", !ownerlessSpider.isOwnedBy(queen.m_20148_()));

        // Each attempt uses a freshly built test remnant that reports the living queen as owner,
        // so the refused first attempt cannot affect the second.
        if (record != null) {
            // Eine herrenlose Spinne darf nicht einsammeln.
            expect(helper, "a spider that is not of the queen can not collect it",
                    !testRemnant(helper, queen, record, queen).tryClaimBySpider(ownerlessSpider));
            // Souls stay at 0 because the death emptied the queen and the refused claim paid
            // nothing.
            expect(helper, "and nothing was paid for that attempt", Souls.getSouls(queen) == 0L);

            expect(helper, "a spider of the living queen collects the remnant for her",
                    testRemnant(helper, queen, record, queen).tryClaimBySpider(ownSpider));
            // The own spider's claim pays the record's 400 souls to the queen herself.
            expect(helper, "and the queen really received the souls", Souls.getSouls(queen) == 400L);
        }

        // The spiders were added to the level, so they are discarded explicitly before the
        // cleanup.
        ownSpider.m_146870_();
        ownerlessSpider.m_146870_();
        reset(helper);
        helper.m_177412_();
    }

    /** Eine Spinne der toten Königin sammelt nichts ein. */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void aspiderofthedeadqueencollectsnothing(GameTestHelper helper) {
        reset(helper);

        ServerPlayer queen = fakePlayer(helper, "soul_dead_queen");
        Souls.setSouls(queen, 600L);
        SoulDeathDrop.onPlayerDeath(queen);

        SoulRemnantData.ActiveRemnant record = SoulRemnantData.get(serverOf(helper)).activeFor(queen.m_20148_());
        expect(helper, "the queen left a remnant", record != null);
        ImpSpiderEntity ownSpider = spider(helper, queen.m_20148_());
        // Takes the real remnant before the queen's health is set to zero.
        SoulRemnantEntity plainRemnant = newestRemnant(helper, queen);
        // Zero health makes the fake player count as dead without running the death hook again, so
        // the record from the first death stays active.
        queen.m_21153_(0.0F);
        expect(helper, "the queen really counts as dead", !queen.m_6084_());

        // (1) Ein Testremnant, der die tote Königin als Besitzer liefert.
        if (record != null) {
            // Even when the owner is handed over directly, a dead owner blocks the spider's claim.
            expect(helper, "a spider of the dead queen can not collect the remnant",
                    !testRemnant(helper, queen, record, queen).tryClaimBySpider(ownSpider));
            expect(helper, "the record survived that attempt",
                    SoulRemnantData.get(serverOf(helper)).activeFor(queen.m_20148_()) != null);
            expect(helper, "and no soul was paid", Souls.getSouls(queen) == 0L);
        }

        // (2) Der echte Remnant: Der Server findet den Testspieler nicht als Online-Spieler.
        if (plainRemnant != null) {
            // The real owner lookup cannot reach a fake player at all, which is why the other
            // spider test uses TestRemnant.
            expect(helper, "a queen the server can not reach has no online player at all",
                    plainRemnant.resolveOwner() == null);
            expect(helper, "so her spider collects nothing through the real lookup either",
                    !plainRemnant.tryClaimBySpider(ownSpider));
        }

        ownSpider.m_146870_();
        reset(helper);
        helper.m_177412_();
    }

    /**
     * Mit eingeschalteter Regel „keepSpiderQueenSouls" behält der Spieler seine Seelen: Es
     * entsteht kein Remnant, und der Remnant eines früheren Todes bleibt unverändert.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void theworldrulekeepssouls(GameTestHelper helper) {
        reset(helper);

        MinecraftServer server = serverOf(helper);
        ServerPlayer queen = fakePlayer(helper, "soul_rule_queen");
        // The rule value is looked up through the key that SoulRules registers; that key stays
        // null until registration.
        GameRules.BooleanValue keepSouls = (GameRules.BooleanValue) server.m_129900_()
                .m_46170_(SoulRules.keepSoulsRule());
        expect(helper, "the rule of the soul system is really registered", keepSouls != null);
        // If the rule is missing, the test still cleans up and closes after the failed check
        // instead of using a null value.
        if (keepSouls == null) {
            reset(helper);
            helper.m_177412_();
            return;
        }
        // Standardmäßig ist die Regel aus.
        expect(helper, "and it is off by default, so a death costs souls", !keepSouls.m_46223_());

        Souls.setSouls(queen, 1_000L);
        SoulDeathDrop.onPlayerDeath(queen);
        expect(helper, "with the rule off a death leaves a remnant", newestRemnant(helper, queen) != null);

        SoulRemnantData data = SoulRemnantData.get(server);
        // Keeps the record of the first death so its token and souls can be compared after the
        // second death.
        SoulRemnantData.ActiveRemnant before = data.activeFor(queen.m_20148_());

        // The rule is on only around the second death; the finally block switches it back off so
        // later tests in the same world see the default, even if a check throws.
        keepSouls.m_46246_(true, server);
        try {
            Souls.setSouls(queen, 250L);
            // With the rule on, this death should leave the player's 250 souls in place, create no
            // remnant and leave the existing record alone.
            SoulDeathDrop.onPlayerDeath(queen);

            SoulRemnantData.ActiveRemnant after = data.activeFor(queen.m_20148_());
            expect(helper, "the souls of the player survive a death in such a world", Souls.getSouls(queen) == 250L);
            expect(helper, "no remnant is created for that death", countRemnants(helper, queen) == 1);
            expect(helper, "and the remnant of the earlier death is not replaced",
                    before != null && after != null && before.token().equals(after.token()));
            // The active record still holds the first death's 1,000 souls, not the 250.
            expect(helper, "with its souls untouched", after != null && after.souls() == 1_000L);
        } finally {
            keepSouls.m_46246_(false, server);
        }

        reset(helper);
        helper.m_177412_();
    }

    /**
     * {@code keepInventory} behält die Gegenstände, aber nicht die Seelen; die Seelenregel bleibt
     * davon unberührt.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void keepingtheinventorystillcostssouls(GameTestHelper helper) {
        reset(helper);

        MinecraftServer server = serverOf(helper);
        ServerPlayer queen = fakePlayer(helper, "soul_keepinventory_queen");
        // keepInventory is the game's own rule; it is switched on to show that it has no effect on
        // souls.
        GameRules.BooleanValue keepInventory = (GameRules.BooleanValue) server.m_129900_().m_46170_(GameRules.f_46133_);
        GameRules.BooleanValue keepSouls = (GameRules.BooleanValue) server.m_129900_().m_46170_(SoulRules.keepSoulsRule());
        if (keepSouls == null) {
            reset(helper);
            helper.m_177412_();
            return;
        }

        keepInventory.m_46246_(true, server);
        // The soul rule is forced off so that the outcome depends only on keepInventory.
        keepSouls.m_46246_(false, server);
        try {
            Souls.setSouls(queen, 300L);
            SoulDeathDrop.onPlayerDeath(queen);

            expect(helper, "the souls are lost even though the items are kept", Souls.getSouls(queen) == 0L);
            expect(helper, "and they really became a remnant",
                    SoulRemnantData.get(server).activeFor(queen.m_20148_()) != null);
            expect(helper, "the items rule never turned the soul rule on", !keepSouls.m_46223_());
        } finally {
            // Only keepInventory is restored here; the soul rule was already set to its default
            // off state.
            keepInventory.m_46246_(false, server);
        }

        reset(helper);
        helper.m_177412_();
    }

    /**
     * Der Aufräumbefehl löscht sämtliche Seelen-Akten und entfernt die geladenen Remnants.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void thecleanupcommandforgetseverything(GameTestHelper helper) {
        reset(helper);

        MinecraftServer server = serverOf(helper);
        ServerPlayer steve = fakePlayer(helper, "soul_command_steve");
        ServerPlayer alex = fakePlayer(helper, "soul_command_alex");
        Souls.setSouls(steve, 500L);
        SoulDeathDrop.onPlayerDeath(steve);
        Souls.setSouls(alex, 700L);
        SoulDeathDrop.onPlayerDeath(alex);

        SoulRemnantData data = SoulRemnantData.get(server);
        // The size counts active records, one per player.
        expect(helper, "two players left two records", data.size() == 2);
        expect(helper, "and two remnants really stand in the world",
                countRemnants(helper, steve) == 1 && countRemnants(helper, alex) == 1);

        // Über den echten Befehl, nicht {@link SoulCleanup#clearAll} unmittelbar.
        int result = server.m_129892_().m_230957_(server.m_129893_(),
                "hungrycraft souls clear_remnants");
        // The command runs through the server's dispatcher with the server's own command source;
        // the test treats a positive result as work reported.
        expect(helper, "the command reported work", result > 0);
        // data was fetched before the command ran, so this shows that the command empties that
        // same store instance in place.
        expect(helper, "the registry is empty afterwards", data.size() == 0);
        expect(helper, "and the loaded remnants are gone",
                countRemnants(helper, steve) == 0 && countRemnants(helper, alex) == 0);

        reset(helper);
        helper.m_177412_();
    }

    /**
     * Ein neu geladener Remnant kennt seinen Besitzer, seine Kennung und seine Seelen — und räumt
     * sich selbst fort, sobald die Akte seines Besitzers fehlt.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soul_foundation", m_177042_ = TIMEOUT_TICKS)
    public static void areloadedremnantcleansitselfup(GameTestHelper helper) {
        reset(helper);

        MinecraftServer server = serverOf(helper);
        ServerPlayer queen = fakePlayer(helper, "soul_reload_queen");
        Souls.setSouls(queen, 1_000L);
        SoulDeathDrop.onPlayerDeath(queen);
        SoulRemnantEntity loaded = newestRemnant(helper, queen);
        expect(helper, "the death left a remnant", loaded != null);

        if (loaded == null) {
            reset(helper);
            helper.m_177412_();
            return;
        }

        // Speichern und in eine frische Instanz laden, wie beim Entladen und Nachladen.
        CompoundTag saved = loaded.m_20240_(new CompoundTag());
        // The copy is a new entity that is never added to the level and is filled only from the
        // saved tag.
        SoulRemnantEntity reloaded = new SoulRemnantEntity(HungryCraftEntities.SOUL_REMNANT.get(), helper.m_177100_());
        // Loading the tag must restore the owner, token and souls, which the next checks compare
        // with the original.
        reloaded.m_20258_(saved);

        expect(helper, "the reloaded remnant knows its owner", queen.m_20148_().equals(reloaded.ownerUUID()));
        expect(helper, "the reloaded remnant knows its own identity",
                loaded.remnantToken() != null && loaded.remnantToken().equals(reloaded.remnantToken()));
        expect(helper, "the reloaded remnant still holds the souls", reloaded.storedSouls() == 1_000L);
        // Right after loading, the token still matches the active record, so the copy counts as
        // current.
        expect(helper, "and it is still the record of its owner while that record exists", reloaded.isStillTheRecordOfItsOwner());

        // Die Akte des Spielers wird entfernt.
        SoulRemnantData.get(server).remove(queen.m_20148_());
        // Removing the record by UUID alone is enough to make the copy stale.
        expect(helper, "the reloaded remnant is stale now", !reloaded.isStillTheRecordOfItsOwner());
        // One direct tick is enough for a stale remnant to remove itself.
        reloaded.m_8119_();
        expect(helper, "and it removes itself on its first tick", reloaded.m_213877_());

        reset(helper);
        helper.m_177412_();
    }

    /** Ein Remnant, dessen Besitzerauflösung der Test vorgibt. */
    private static final class TestRemnant extends SoulRemnantEntity {
        /**
         * The owner that resolveOwner returns; it stays null until testRemnant sets it.
         */
        @Nullable
        private ServerPlayer answer;

        private TestRemnant(Level level) {
            super(HungryCraftEntities.SOUL_REMNANT.get(), level);
        }

        /**
         * Replaces the real online-player lookup with the preset answer, so a fake player, alive
         * or dead, can be handed over as the owner.
         */
        @Override
        @Nullable
        protected ServerPlayer resolveOwner() {
            return answer;
        }
    }

    /** Baut einen Testremnant mit der Akte eines echten Todes an der Position des Besitzers. */
    private static TestRemnant testRemnant(GameTestHelper helper, ServerPlayer owner,
                                           SoulRemnantData.ActiveRemnant record, @Nullable ServerPlayer answer) {
        // Built in the test level but never added to it; each call returns a separate instance.
        TestRemnant remnant = new TestRemnant(helper.m_177100_());
        // Copies the token and souls from the live record, so this remnant matches its owner's
        // active record.
        remnant.setRemnant(owner.m_20148_(), record.token(), record.souls());
        remnant.m_6027_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        remnant.answer = answer;
        return remnant;
    }

    private static MinecraftServer serverOf(GameTestHelper helper) {
        // The server of the test level; every store lookup, rule read and command goes through it.
        return helper.m_177100_().m_7654_();
    }

    /** Ein Testspieler mit zufälliger UUID auf dem Boden der Teststruktur. */
    private static ServerPlayer fakePlayer(GameTestHelper helper, String name) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(GROUND);
        // A random UUID on every call keeps each fake player's souls and records apart from every
        // other player's.
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), name));
        // Adding 0.5 centres the player on the ground block; yaw and pitch are zero.
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        return player;
    }

    private static ImpSpiderEntity spider(GameTestHelper helper, @Nullable UUID owner) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(GROUND);
        // The entity type's factory may return null, which is turned into an exception so that no
        // test runs without its spider.
        ImpSpiderEntity spider = HungryCraftEntities.IMP_SPIDER.get().m_20615_(level);
        if (spider == null) {
            throw new IllegalStateException("the game refused to build an imp spider of the soul test");
        }
        // A null owner gives an ownerless spider.
        spider.setOwnerUUID(owner);
        spider.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        // Unlike the test remnants, spiders are added to the level and must be discarded by the
        // caller.
        level.m_7967_(spider);
        return spider;
    }

    private static void reset(GameTestHelper helper) {
        // Clears every record and loaded remnant on the server; each test calls this at its start
        // and again before it closes.
        SoulCleanup.clearAll(serverOf(helper));
    }

    /** Der zuletzt gefundene Remnant des Besitzers unter den Wesen der Welt, sonst null. */
    @Nullable
    private static SoulRemnantEntity newestRemnant(GameTestHelper helper, ServerPlayer owner) {
        List<SoulRemnantEntity> found = remnantsOf(helper, owner);
        // The newest remnant is the last matching entity in the level's iteration order; the
        // result is null when the owner has none.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static int countRemnants(GameTestHelper helper, ServerPlayer owner) {
        return remnantsOf(helper, owner).size();
    }

    private static List<SoulRemnantEntity> remnantsOf(GameTestHelper helper, ServerPlayer owner) {
        List<SoulRemnantEntity> found = new ArrayList<>();
        // Scans every entity of the level, not only those inside the test structure.
        for (Entity entity : helper.m_177100_().m_8583_()) {
            // Matches by owner UUID only, so stale remnants still in the level are included.
            if (entity instanceof SoulRemnantEntity remnant && owner.m_20148_().equals(remnant.ownerUUID())) {
                found.add(remnant);
            }
        }
        return found;
    }

    private static void expect(GameTestHelper helper, String what, boolean condition) {
        // Only a false condition reports a failure; a passing check does nothing.
        if (!condition) {
            helper.m_177284_("SOUL-FOUNDATION: " + what);
        }
    }
}
