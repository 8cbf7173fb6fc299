/*
 * Game tests that reach into StomachCellManager by reflection to check when a stomach cell's
 * loading ticket is kept or released. Fixtures come from StomachPardonGameTest.Fixture, which
 * supplies the inside and outside levels, owner, cell and guest list, and each test closes its
 * fixtures when done. whenReady polls once per tick for the cell's readiness, while expireGrace
 * followed by tickCell forces a release check without waiting out the grace period.
 */
package fensator.stomach;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;

/**
 * Game tests for stomach cell loading, ticket retention and release.
 */
@GameTestHolder("stomach_loading")
@PrefixGameTestTemplate(false)
public final class StomachLoadingGameTest {
    /**
     * Both checks must pass, one on the cell's chunk key and one on its center; the assertion text
     * in whenReady names them entity-loaded and entity-ticking.
     */
    private static boolean ready(StomachPardonGameTest.Fixture fixture) {
        return fixture.inside.m_143319_(fixture.cell.chunkPos().m_45588_())
                && fixture.inside.m_143340_(fixture.cell.center());
    }

    /**
     * Reschedules itself one tick later until the cell is ready or attempts reaches 300, then
     * asserts readiness before running the action, so a cell still unready after about 300 ticks
     * fails at that assertion.
     */
    private static void whenReady(GameTestHelper helper, StomachPardonGameTest.Fixture fixture,
                                  Runnable action, int attempts) {
        helper.m_177306_(1L, () -> {
            if (!ready(fixture) && attempts < 300) {
                whenReady(helper, fixture, action, attempts + 1);
                return;
            }
            helper.m_246336_(ready(fixture), "cell reaches actual entity-loaded and entity-ticking state");
            action.run();
        });
    }

    /**
     * Backdates the cell's chunk entry in the private LOADED_AT map to 1000 ticks before the
     * private serverTick value, for example 4000 when serverTick is 5000. Renaming either field
     * makes this throw a RuntimeException.
     */
    @SuppressWarnings("unchecked")
    private static void expireGrace(StomachCell cell) {
        try {
            Field serverTickField = StomachCellManager.class.getDeclaredField("serverTick");
            serverTickField.setAccessible(true);
            Field loaded = StomachCellManager.class.getDeclaredField("LOADED_AT");
            loaded.setAccessible(true);
            ((Map<Long, Long>) loaded.get(null))
                    .put(cell.chunkPos().m_45588_(), serverTickField.getLong(null) - 1000L);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Invokes the private static tickCell with a null receiver, running one release check
     * immediately.
     */
    private static void tickCell(StomachPardonGameTest.Fixture fixture) {
        try {
            Method tick = StomachCellManager.class
                    .getDeclaredMethod("tickCell", ServerLevel.class, StomachCell.class);
            tick.setAccessible(true);
            tick.invoke(null, fixture.inside, fixture.cell);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A fresh cell is not yet ready, so a forced expiry plus a tick must still keep it loaded; the
     * fixture is closed only after readiness is reached and rechecked.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "stomach_loading", m_177042_ = 500)
    public static void unreadyCellCannotBeReleasedEvenWhenGraceHasExpired(GameTestHelper helper) {
        StomachPardonGameTest.Fixture fixture = new StomachPardonGameTest.Fixture(helper);
        helper.m_246336_(!ready(fixture), "new cell is still awaiting its entity loading/update transition");
        expireGrace(fixture.cell);
        tickCell(fixture);
        helper.m_246336_(StomachCellManager.isLoaded(fixture.cell),
                "expired wall-clock grace cannot release an unready cell");
        whenReady(helper, fixture, () -> {
            try (fixture) {
                helper.m_246336_(StomachCellManager.isLoaded(fixture.cell),
                        "ticket survives through actual readiness");
                helper.m_177412_();
            }
        }, 0);
    }

    /**
     * Builds eight fixtures, even indices with a human combatant and odd ones with a Chad guest,
     * each at 300 health, spawned outside two blocks along z from the owner and then moved into
     * its cell.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "stomach_loading", m_177042_ = 700)
    public static void coldSwallowedHumansAndChadsDigestWithoutTicketRefreshOrReswallow(GameTestHelper helper) {
        ArrayList<StomachPardonGameTest.Fixture> fixtures = new ArrayList<>();
        ArrayList<UUID> ids = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            StomachPardonGameTest.Fixture fixture = new StomachPardonGameTest.Fixture(helper);
            fixtures.add(fixture);
            Mob guest = i % 2 == 0
                    ? (Mob) ((EntityType<?>) HungryCraftEntities.HUMAN_COMBATANT.get()).m_20615_(fixture.outside)
                    : (Mob) ((EntityType<?>) HungryCraftEntities.CHAD_STEVE.get()).m_20615_(fixture.outside);
            guest.m_21051_(Attributes.f_22276_).m_22100_(300.0D);
            guest.m_21153_(300.0F);
            guest.m_21557_(true);
            guest.m_146884_(fixture.owner.m_20182_().m_82520_(0.0D, 0.0D, 2.0D));
            fixture.outside.m_7967_(guest);
            ids.add(guest.m_20148_());

            Vec3 spot = Vec3.m_82539_(fixture.cell.spawnPos());
            StomachTeleport.move(guest, fixture.inside, spot.f_82479_,
                    spot.f_82480_, spot.f_82481_, 0.0F);
        }

        // The finally block closes every fixture even when an assertion throws partway through the
        // loop.
        helper.m_177306_(400L, () -> {
            try {
                for (int index = 0; index < fixtures.size(); index++) {
                    StomachPardonGameTest.Fixture fixtureAt = fixtures.get(index);
                    // The guest is looked up by UUID in the inside level and recorded in the
                    // fixture's guest list; a null result fails the next assertion before health
                    // is read.
                    Mob actual = (Mob) fixtureAt.inside.m_8791_(ids.get(index));
                    if (actual != null) {
                        fixtureAt.guests.add(actual);
                    }
                    helper.m_246336_(actual != null && actual.m_6084_(),
                            "same UUID is present after cold transfer: " + index);
                    helper.m_246336_(StomachCellManager.isLoaded(fixtureAt.cell) && ready(fixtureAt),
                            "occupied cell retains its entity-ticking ticket: " + index);
                    helper.m_246336_(actual.m_21223_() < 300.0F,
                            "first-swallowed human/Chad receives real timed digestion: " + index);
                    helper.m_246336_(fixtureAt.outside.m_8791_(ids.get(index)) == null,
                            "no outside duplicate remains: " + index);
                    // Counts every entity in the inside level with the guest's UUID, so a
                    // duplicate made by the move fails the check.
                    long copies = StreamSupport.stream(
                            fixtureAt.inside.m_8583_().spliterator(), false)
                            .filter(e -> e.m_20148_().equals(actual.m_20148_()))
                            .count();
                    helper.m_246336_(copies == 1L,
                            "exactly one actual transferred body exists: " + index);
                }
                helper.m_177412_();
            } finally {
                for (StomachPardonGameTest.Fixture fixtureItem : fixtures) {
                    fixtureItem.close();
                }
            }
        });
    }

    /**
     * Loot must keep a ready cell loaded after a forced expiry, and once the loot is gone the cell
     * must lose both its ticket and its core.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "stomach_loading", m_177042_ = 500)
    public static void readyCellKeepsLootButReleasesTicketAndCoreWhenTrulyEmpty(GameTestHelper helper) {
        StomachPardonGameTest.Fixture fixture = new StomachPardonGameTest.Fixture(helper);
        whenReady(helper, fixture, () -> {
            Vec3 spot = Vec3.m_82539_(fixture.cell.spawnPos());
            ItemEntity loot = new ItemEntity(fixture.inside, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                    new ItemStack(Items.f_42416_));
            helper.m_246336_(fixture.inside.m_7967_(loot), "real loot placed inside stomach");

            //One tick after the loot is added, force the grace to expire and check that the loot keeps
            //the cell loaded; then remove the loot and check that the empty cell is released.
            helper.m_177306_(1L, () -> {
                expireGrace(fixture.cell);
                tickCell(fixture);
                helper.m_246336_(StomachCellManager.isLoaded(fixture.cell),
                        "loot still counts as stomach content after grace");

                // tickCell is not called again, so the 80-tick wait leaves the release to the
                // manager's own ticking.
                loot.m_146870_();
                helper.m_177306_(80L, () -> {
                    try (fixture) {
                        helper.m_246336_(!StomachCellManager.isLoaded(fixture.cell),
                                "truly empty ready cell releases ticket normally");
                        helper.m_246336_(StomachCellManager.coreOf(fixture.inside, fixture.cell).isEmpty(),
                                "empty cell core is removed with ticket");
                        helper.m_177412_();
                    }
                });
            });
        }, 0);
    }
}
