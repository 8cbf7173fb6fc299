/*
 * GameTests that check how stomach cells stay loaded and active while anything is inside them, how
 * their saved occupancy hints survive a save and load, and how combatants inside a cell fight its
 * core owner. Every test but one builds the shared Fixture from StomachPardonGameTest and waits
 * for its ready callback. Most assertions run in delayed callbacks counted in ticks. The final
 * callback closes the fixture with try-with-resources before succeeding, so cleanup also runs when
 * an assertion throws.
 */
package fensator.stomach;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.ai.HumanCombatGoal;
import fensator.entity.HumanCombatantEntity;
import fensator.entity.HumanCombatantTargeting;
import fensator.hostility.HumanBandState;
import fensator.registry.HungryCraftEntities;

@GameTestHolder("stomach_contents_combat")
@PrefixGameTestTemplate(false)
public final class StomachContentsCombatGameTest {
    /**
     * Matches on owner UUID, not cell identity, so any saved active cell with the fixture owner
     * counts.
     */
    private static boolean active(StomachPardonGameTest.Fixture f) {
        return StomachSavedData.get(f.inside.m_7654_()).activeCells().stream().anyMatch(c -> c.owner().equals(f.cell.owner()));
    }

    /**
     * The nested delays total 100 + 80 + 80 = 260 ticks, well inside the 600-tick timeout.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 600)
    public static void boatArrowAndCloudEachKeepCellLoadedWithoutLivingGuests(GameTestHelper h) {
        StomachPardonGameTest.Fixture f = new StomachPardonGameTest.Fixture(h);
        f.ready(h, () -> {
            Vec3 p = Vec3.m_82539_(f.cell.spawnPos());
            // Gravity is turned off so the boat stays at the cell spawn point instead of falling
            // away from the counted area.
            Boat boat = new Boat(f.inside, p.f_82479_, p.f_82480_, p.f_82481_); boat.m_20242_(true);
            Arrow arrow = new Arrow(EntityType.f_20548_, f.inside); arrow.m_146884_(p.m_82520_(1,0,0)); arrow.m_20242_(true);
            // The cloud is placed one block opposite the arrow, so the three entities sit at
            // distinct spots around the spawn point.
            AreaEffectCloud cloud = new AreaEffectCloud(f.inside, p.f_82479_ - 1.0, p.f_82480_, p.f_82481_);
            cloud.m_19734_(500); cloud.m_19740_(0); cloud.m_19712_(0.1f);
            for (Entity e : List.of(boat, arrow, cloud)) h.m_246336_(f.inside.m_7967_(e), "nonliving content spawned");
            h.m_177306_(100, () -> {
                // Content is collected from the level itself, so none of the three may be living
                // for this to prove nonliving entities count.
                h.m_246336_(StomachContents.collect(f.inside, f.cell).containsAll(List.of(boat, arrow, cloud)), "all non-core entity kinds count as content");
                h.m_246336_(StomachCellManager.isLoaded(f.cell) && active(f), "nonliving-only stomach keeps ticket and saved occupancy");
                // The cloud is removed last, so the next check proves one remaining nonliving
                // entity alone keeps the ticket.
                boat.m_146870_(); arrow.m_146870_();
                h.m_177306_(80, () -> {
                    h.m_246336_(StomachCellManager.isLoaded(f.cell), "remaining cloud alone keeps cell loaded");
                    cloud.m_146870_();
                    h.m_177306_(80, () -> {
                        // The cell must drop both its ticket and its saved active hint once only
                        // the core is left.
                        try(f){ h.m_246336_(!StomachCellManager.isLoaded(f.cell) && !active(f), "empty core-only cell releases ticket and occupancy hint"); h.m_177412_(); }
                    });
                });
            });
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 500)
    public static void newlyJoinedNonlivingEntityReactivatesAnUnloadedCell(GameTestHelper h) {
        StomachPardonGameTest.Fixture f = new StomachPardonGameTest.Fixture(h);
        f.ready(h, () -> {
            // Drops the runtime ticket first, so the boat arrives in a cell that is not loaded.
            StomachCellManager.unloadCell(f.inside, f.cell);
            Vec3 p = Vec3.m_82539_(f.cell.spawnPos());
            Boat boat = new Boat(f.inside, p.f_82479_, p.f_82480_, p.f_82481_); boat.m_20242_(true);
            h.m_246336_(f.inside.m_7967_(boat), "boat joins a cell without a runtime ticket");
            // Checked in the same tick as the join: reactivation must wait for a later tick rather
            // than load chunks during the join.
            h.m_246336_(!StomachCellManager.isLoaded(f.cell), "entity join defers chunk loading rather than reentering it");
            h.m_177306_(60, () -> {
                h.m_246336_(StomachCellManager.isLoaded(f.cell) && active(f), "nonliving entity join reactivates cell automatically");
                boat.m_146870_();
                h.m_177306_(80, () -> { try(f){ h.m_246336_(!StomachCellManager.isLoaded(f.cell), "empty reactivated cell releases normally"); h.m_177412_(); } });
            });
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 500)
    public static void visibleContentsRepairLostTicketAndResumeTimedDigestion(GameTestHelper h) {
        StomachPardonGameTest.Fixture f = new StomachPardonGameTest.Fixture(h);
        f.ready(h, () -> {
            // Health is read before the ticket is dropped, so any later loss must come from
            // digestion after recovery.
            Mob guest = f.guest(h, "mod", false); float hp = guest.m_21223_(); StomachCellManager.unloadCell(f.inside, f.cell);
            h.m_246336_(!StomachCellManager.isLoaded(f.cell), "fixture models a lost runtime ticket");
            h.m_177306_(120, () -> { try(f){
                h.m_246336_(StomachCellManager.isLoaded(f.cell) && active(f), "real visible guest automatically repairs ticket");
                h.m_246336_(guest.m_21223_() < hp, "recovered cell resumes actual timed digestion without swallowing again");
                // Looking the guest up by UUID and comparing references proves recovery kept the
                // same entity instance rather than re-adding it.
                h.m_246336_(f.inside.m_8791_(guest.m_20148_()) == guest, "same guest survives recovery"); h.m_177412_();
            } });
        });
    }

    /**
     * Works only on a fresh StomachSavedData with no level ticks, so the short 50-tick timeout is
     * enough.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 50)
    public static void occupancyHintsRoundTripMigrateAndClearWithoutChangingOwnership(GameTestHelper h) {
        StomachSavedData data = new StomachSavedData(); UUID owner = UUID.randomUUID(); StomachCell cell = data.cellFor(owner);
        data.markActive(cell, true); data.updateAnchor(owner, h.m_177100_().m_46472_(), 12, 75, 30, 0, 0);
        // A save into a tag and a load back models a server restart.
        CompoundTag saved = data.m_7176_(new CompoundTag()); StomachSavedData loaded = StomachSavedData.load(saved);
        h.m_246336_(loaded.activeCells().size() == 1 && loaded.activeCells().get(0).owner().equals(owner), "occupied cell persists with exact owner");
        loaded.markActive(cell, false); h.m_246336_(StomachSavedData.load(loaded.m_7176_(new CompoundTag())).activeCells().isEmpty(), "retired empty cell does not return after restart");
        // Removing the ActiveCells key from the earlier tag models a save written before occupancy
        // hints existed; the cell index alone must still yield one hint.
        saved.m_128473_("ActiveCells"); StomachSavedData legacy = StomachSavedData.load(saved);
        h.m_246336_(legacy.activeCells().size() == 1, "old save's known cell is probed once rather than lost");
        legacy.markActive(cell, false); h.m_246336_(StomachSavedData.load(legacy.m_7176_(new CompoundTag())).activeCells().isEmpty(), "empty migration probe stays retired");
        // Same index and center but a random owner: clearing must be refused, leaving the original
        // hint in place.
        data.markActive(new StomachCell(UUID.randomUUID(), cell.index(), cell.center()), false); h.m_246336_(data.activeCells().size() == 1, "foreign owner cannot alter another cell's occupancy"); h.m_177412_();
    }

    /**
     * post remembers a surface anchor before spawning, bowOnly empties the melee weapon field by
     * reflection and then equips a bow, and bare skips the standard loadout.
     */
    private static void humanAi(GameTestHelper h, boolean post, boolean bowOnly, boolean bare) {
        StomachPardonGameTest.Fixture f = new StomachPardonGameTest.Fixture(h);
        f.ready(h, () -> {
            HumanCombatantEntity original = HungryCraftEntities.HUMAN_COMBATANT.get().m_20615_(f.outside);
            if (!bare) original.equipStandardLoadout(); if (bowOnly) { try { Field field = HumanCombatantEntity.class.getDeclaredField("meleeWeapon"); field.setAccessible(true); field.set(original, ItemStack.f_41583_); } catch (ReflectiveOperationException ex) { throw new RuntimeException(ex); } original.equipBow(); }
            // Spawned outside two blocks from the owner, then moved in by teleport, so only the
            // inside copy found by UUID is asserted on.
            original.m_146884_(f.owner.m_20182_().m_82520_(0,0,2)); if (post) HumanBandState.rememberAnchor(original); f.outside.m_7967_(original); UUID id = original.m_20148_();
            // The owner's health is read only after the transfer, so the 180-tick check measures
            // damage dealt from inside the cell.
            Vec3 spot = Vec3.m_82539_(f.cell.spawnPos()); StomachTeleport.move(original, f.inside, spot.f_82479_, spot.f_82480_, spot.f_82481_, 0); HumanCombatantEntity actual = (HumanCombatantEntity) f.inside.m_8791_(id); h.m_246336_(actual != null, "actual human transferred"); f.guests.add(actual); float hp = f.owner.m_21223_();
            h.m_177306_(180, () -> { try(f){ h.m_246336_(f.owner.m_21223_() < hp, "natural human attack damages real stomach owner: post=" + post + " bowOnly=" + bowOnly + " bare=" + bare); h.m_177412_(); } });
        });
    }

    /**
     * Flags post, bowOnly, bare: all off.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 500) public static void ordinarySwordHumanHurtsCoreOwner(GameTestHelper h) { humanAi(h, false, false, false); }
    /**
     * Only post set, so a remembered surface anchor must not stop the attack.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 500) public static void oldSurfacePostCannotPreventAttackingSurroundingWall(GameTestHelper h) { humanAi(h, true, false, false); }
    /**
     * post and bowOnly set, so damage must come from arrows alone.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 500) public static void pureBowHumanShootsRealArrowsIntoStomachWall(GameTestHelper h) { humanAi(h, true, true, false); }
    /**
     * Only bare set, so no loadout is equipped.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 500) public static void unarmedHumanCanPunchStomachWall(GameTestHelper h) { humanAi(h, false, false, true); }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 500)
    public static void foreignBrotherUsesSharedWallFightButOwnBrotherRemainsPardoned(GameTestHelper h) {
        StomachPardonGameTest.Fixture f = new StomachPardonGameTest.Fixture(h);
        f.ready(h, () -> {
            Mob foreign = f.guest(h, "brother", false); Mob own = f.guest(h, "brother", true);
            // AI is switched on for both brothers, so any result comes from their live targeting
            // rather than test-driven actions.
            foreign.m_21557_(false); own.m_21557_(false); float hp = f.owner.m_21223_(); float ownHp = own.m_21223_();
            // The own brother must both keep its exact health and not have the core as its target.
            h.m_177306_(150, () -> { try(f){ h.m_246336_(f.owner.m_21223_() < hp, "foreign brother's live AI attacks core"); h.m_246336_(own.m_21223_() == ownHp && own.m_5448_() != f.core, "own brother stays pardoned and never selects own core"); h.m_177412_(); } });
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 50)
    public static void outsideFakeCoreDoesNotBypassNormalHumanTargetOrLeashRules(GameTestHelper h) {
        StomachPardonGameTest.Fixture f = new StomachPardonGameTest.Fixture(h);
        // No ready wait and no delay: the core is built in the outside level and checked at once.
        try(f){
            HumanCombatantEntity mob = HungryCraftEntities.HUMAN_COMBATANT.get().m_20615_(f.outside);
            // The target is forced onto the fake core, so the goal check below sees an explicitly
            // set but invalid target.
            StomachCoreEntity fake = StomachCoreEntity.forCell(f.outside, f.cell); mob.m_146884_(f.owner.m_20182_()); mob.m_6710_(fake);
            h.m_246336_(!StomachPardon.isHostileCore(mob, fake) && !HumanCombatantTargeting.isAttackableTarget(mob, fake), "outside core cannot masquerade as a surrounding stomach wall");
            h.m_246336_(!new HumanCombatGoal(mob).m_8036_(), "normal outside human goal still rejects invalid core target"); h.m_177412_();
        }
    }
}
