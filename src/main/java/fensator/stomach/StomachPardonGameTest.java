/*
 * Game tests that run real server objects to check how a stomach cell treats swallowed creatures,
 * depending on whether their recorded owner matches the cell's owner. Each test builds a Fixture,
 * which creates a player registered in the server's online map, a stomach cell and its core. ready
 * polls until the core exists and its chunk is entity-ticking, then runs the test body. guest
 * spawns a creature outside, gives it an owner and moves it in by the normal teleport. Checks then
 * compare health and food before and after pulses, target setters, hits and projectile routing.
 * Closing the Fixture discards the guests, the cell contents, the cell and the registry entry.
 */
package fensator.stomach;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.SpiderMinionEntity;
import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.contract.ContractRegistry;
import fensator.contract.ContractSkeletonEntity;
import fensator.contract.ContractWarHorse;
import fensator.faction.QueenOwnerProtection;
import fensator.registry.HungryCraftEntities;
import fensator.soulfire.SoulfireDragonEntity;

/**
 * Actual-server evidence for stomach guest ownership.  Every creature is
 * freshly created; the same UUID travels through the normal stomach
 * transfer path, and every assertion observes the live server objects.
 */
@GameTestHolder("stomach_pardon")
@PrefixGameTestTemplate(false)
public final class StomachPardonGameTest {
    /**
     * Holds one test's world state. It is AutoCloseable so that try-with-resources cleans up even
     * when a check throws. core stays null until ready finds it, and guests records every
     * transferred creature so close can remove it.
     */
    static final class Fixture implements AutoCloseable {
        final ServerLevel outside;
        final ServerLevel inside;
        final ServerPlayer owner;
        final StomachCell cell;
        StomachCoreEntity core;
        final List<LivingEntity> guests = new ArrayList<>();
        /**
         * Live UUID-to-player map inside the server's PlayerList, found by reflection. The
         * fixture's owner is in it only between the constructor and close.
         */
        final Map<UUID, ServerPlayer> online;

        Fixture(GameTestHelper h) {
            outside = h.m_177100_();
            inside = StomachCellManager.stomachLevel(outside.m_7654_());
            h.m_246336_(inside != null, "real stomach dimension loaded");
            // The owner is a real ServerPlayer, so lookups by UUID find a genuine player. Its
            // connection field is borrowed from a FakePlayerFactory player, so code that sends it
            // packets has a connection to use.
            owner = new ServerPlayer(outside.m_7654_(), outside,
                    new GameProfile(UUID.randomUUID(), "stomach_pardon"));
            owner.f_8906_ = FakePlayerFactory.get(outside,
                    new GameProfile(UUID.randomUUID(), "stomach_packets")).f_8906_;
            owner.m_143403_(GameType.SURVIVAL);
            owner.m_146884_(Vec3.m_82539_(h.m_177449_(new BlockPos(2, 3, 2))));
            // Max health and health of 1000 let a test land many hits on the owner without killing
            // it.
            owner.m_21051_(Attributes.f_22276_).m_22100_(1000.0D);
            owner.m_21153_(1000.0F);
            // Ticks the player before the damage probe so any spawn-time protection has lapsed. If
            // ordinary damage is still refused, the probe fails the fixture.
            for (int tick = 0; tick < 61; tick++) owner.m_8119_();
            h.m_246336_(owner.m_6469_(outside.m_269111_().m_269264_(), 1.0F)
                            && owner.m_21223_() < 1000.0F,
                    "fixture real player can take ordinary damage");
            // Undoes the probe: full health again and a cleared hurt cooldown, so the first real
            // hit in a test is not absorbed.
            owner.m_21153_(1000.0F); owner.f_19802_ = 0;
            Map<UUID, ServerPlayer> map = null;
            // Scans PlayerList's declared fields for one whose generic type is exactly Map<UUID,
            // ServerPlayer>. If several match, the last one read wins. If none match, map stays
            // null and the exception below stops the fixture.
            for (Field field : PlayerList.class.getDeclaredFields()) {
                if (field.getGenericType() instanceof ParameterizedType type
                        && type.getRawType() == Map.class
                        && Arrays.equals(type.getActualTypeArguments(),
                        new Type[]{UUID.class, ServerPlayer.class})) {
                    try { field.setAccessible(true); map = (Map<UUID, ServerPlayer>) field.get(outside.m_7654_().m_6846_()); }
                    catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
                }
            }
            if (map == null) throw new IllegalStateException("online player registry not found");
            online = map;
            // Registering the owner makes ownership checks that look up the owner by UUID see it
            // as online.
            online.put(owner.m_20148_(), owner);
            // The cell is keyed by the owner's UUID. loadCell only starts loading, so callers must
            // go through ready before touching core.
            cell = StomachCellManager.cellFor(outside.m_7654_(), owner.m_20148_());
            StomachCellManager.loadCell(inside, cell);
        }

        /**
         * Entry point; starts the retry count at zero.
         */
        void ready(GameTestHelper h, Runnable test) { ready(h, test, 0); }

        /**
         * Each attempt is scheduled one tick later. While the core is missing or the cell is not
         * entity-ticking, it retries and asks for the load again on attempts 0, 10, 20 and so on.
         * At attempt 250 the readiness check runs while its condition is already false, so the
         * test fails and the message carries the cell index, load state and core.
         */
        private void ready(GameTestHelper h, Runnable test, int attempts) {
            h.m_177306_(1L, () -> {
                core = StomachCellManager.coreOf(inside, cell).orElse(null);
                boolean ticking = inside.m_143319_(cell.chunkPos().m_45588_())
                        && inside.m_143340_(cell.center());
                if (core == null || !ticking) {
                    if (attempts >= 250) {
                        // close runs before the failure propagates, so the cell and the online
                        // entry are released.
                        try {
                            h.m_246336_(core != null && ticking
                                            && StomachOwnership.canonicalCellOf(inside, core).isPresent(),
                                    "real canonical core available after entity-ticking activation: index="
                                            + cell.index() + " loaded=" + StomachCellManager.isLoaded(cell)
                                            + " core=" + core);
                        } catch (RuntimeException e) { close(); throw e; }
                        test.run();
                    } else {
                        if (attempts % 10 == 0) StomachCellManager.loadCell(inside, cell);
                        ready(h, test, attempts + 1);
                    }
                    return;
                }
                // A ready cell also needs StomachOwnership to resolve the core to its canonical
                // cell, or the test fails here.
                try {
                    h.m_246336_(core != null && ticking
                                    && StomachOwnership.canonicalCellOf(inside, core).isPresent(),
                            "real canonical core available after entity-ticking activation: index="
                                    + cell.index() + " loaded=" + StomachCellManager.isLoaded(cell)
                                    + " core=" + core);
                } catch (RuntimeException e) { close(); throw e; }
                test.run();
            });
        }

        /**
         * Maps a kind string to an entity type. Any other string, such as "cow", falls to the
         * default vanilla type. own chooses whether the creature's owner is this fixture's player
         * or a random UUID that matches no player.
         */
        Mob guest(GameTestHelper h, String kind, boolean own) {
            LivingEntity entity = switch (kind) {
                case "spider" -> HungryCraftEntities.IMP_SPIDER.get().m_20615_(outside);
                case "brother" -> HungryCraftEntities.INFESTED_STEVE.get().m_20615_(outside);
                case "goose" -> ContractRegistry.CONTRACT_SKELETON.get().m_20615_(outside);
                case "rider" -> ContractRegistry.CONTRACT_RIDER.get().m_20615_(outside);
                case "dragon" -> HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(outside);
                case "mod" -> HungryCraftEntities.CHAD_STEVE.get().m_20615_(outside);
                case "zombie" -> EntityType.f_20458_.m_20615_(outside);
                default -> EntityType.f_20557_.m_20615_(outside);
            };
            UUID queen = own ? owner.m_20148_() : UUID.randomUUID();
            // Each owner setter applies only to its own class, so vanilla and other kinds get no
            // owner at all. A dragon is set to stage 1 with a contract ending 12,000 ticks after
            // the stomach level's current game time.
            if (entity instanceof SpiderMinionEntity spiderMinion) spiderMinion.setOwnerUUID(queen);
            if (entity instanceof ContractSkeletonEntity skeleton) skeleton.setQueenOwner(queen);
            if (entity instanceof SoulfireDragonEntity dragon) {
                dragon.setStage(1); dragon.beginContract(queen, inside.m_46467_() + 12_000L);
            }
            ((Mob) entity).m_21557_(true);
            // Spawns two blocks along +Z from the owner so it does not overlap the player.
            entity.m_146884_(owner.m_20182_().m_82520_(0.0, 0.0, 2.0));
            h.m_246336_(outside.m_7967_(entity), "outside guest spawned: " + kind);
            UUID id = entity.m_20148_();
            // Target is the center of the cell's center block; the move goes through
            // StomachTeleport like any swallow.
            Vec3 spot = Vec3.m_82539_(cell.center());
            StomachTeleport.move(entity, inside, spot.f_82479_, spot.f_82480_, spot.f_82481_, 0.0F);
            // The test keeps the entity found inside by UUID, not the outside object. It fails if
            // nothing with that UUID is in the stomach level or if that entity is already removed.
            Mob actual = (Mob) inside.m_8791_(id);
            h.m_246336_(actual != null && !actual.m_213877_(),
                    "same UUID transferred into stomach: " + kind);
            // AI is switched off again on the entity actually inside.
            actual.m_21557_(true);
            guests.add(actual);
            return actual;
        }

        /**
         * Calls the core's private digestivePulse by reflection. core must already be set by
         * ready, otherwise the receiver is null.
         */
        void pulse() {
            invoke(core, "digestivePulse", new Class<?>[]{ServerLevel.class, StomachCell.class}, inside, cell);
        }

        /**
         * Ejects each guest's passengers from a copy of the list, because ejecting changes it.
         * Then it discards a ridden war horse and the guest. After that it discards whatever is
         * still collected in the cell, unloads the cell, and drops the owner from the online map.
         */
        @Override public void close() {
            for (LivingEntity guest : guests) {
                for (Entity part : List.copyOf(guest.m_20197_())) part.m_8127_();
                if (guest.m_20202_() instanceof ContractWarHorse horse) horse.m_146870_();
                guest.m_146870_();
            }
            for (Entity content : StomachContents.collect(inside, cell)) content.m_146870_();
            StomachCellManager.unloadCell(inside, cell);
            online.remove(owner.m_20148_());
        }
    }

    /**
     * Looks up the method only among those declared on the receiver's runtime class, not inherited
     * ones. Any reflective failure is rethrown unchecked, which fails the test.
     */
    private static Object invoke(Object receiver, String name, Class<?>[] types, Object... args) {
        try {
            var m = receiver.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true); return m.invoke(receiver, args);
        } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }

    /**
     * The four mod families always present, plus the dragon only when Ice and Fire support is
     * loaded.
     */
    private static List<String> families() {
        ArrayList<String> names = new ArrayList<>(List.of("spider", "brother", "goose", "rider"));
        if (IceAndFireSupport.present()) names.add("dragon");
        return names;
    }

    /**
     * Returns the first StomachCoreTargetGoal wrapped in the mob's f_21346_ selector. If there is
     * none, orElseThrow fails the test.
     */
    private static StomachCoreTargetGoal targeting(Mob mob) {
        return mob.f_21346_.m_148105_().stream().map(WrappedGoal::m_26015_)
                .filter(g -> g instanceof StomachCoreTargetGoal)
                .map(g -> (StomachCoreTargetGoal) g).findFirst().orElseThrow();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "stomach_pardon", m_177042_ = 500)
    public static void swallowedOwnArmyIsPardonedAndCannotHurtOwnCore(GameTestHelper h) {
        // For each family, an own guest must be pardoned, take no digestion damage, refuse the
        // core as a target, and fail to hurt the core by melee, arrow or the direct damage link.
        // Afterwards every ordered pair of guests is checked for mutual attacks.
        Fixture f = new Fixture(h);
        f.ready(h, () -> { try (f) { for (String kind : families()) {
            Mob guest = f.guest(h, kind, true); float hp = guest.m_21223_();
            // Core and owner health are sampled per kind so that damage leaking through any route
            // in this iteration is caught.
            float coreHp = f.core.m_21223_(); float ownerHp = f.owner.m_21223_();
            h.m_246336_(StomachPardon.isPardoned(guest, f.cell), "own guest pardoned: " + kind);
            f.pulse(); h.m_246336_(guest.m_21223_() == hp, "no own digestion damage: " + kind);
            guest.m_6710_(f.core);
            h.m_246336_(guest.m_5448_() == null, "own core target rejected: " + kind);
            // m_8036_ is the goal's start check; false means the core target goal never activates
            // for an own guest.
            h.m_246336_(!targeting(guest).m_8036_(), "own stomach target goal stays inactive: " + kind);
            h.m_246336_(!f.core.m_6469_(f.inside.m_269111_()
                    .m_269333_(guest), 4.0F), "own melee/core hit refused: " + kind);
            Arrow arrow = new Arrow(f.inside, guest);
            h.m_246336_(!f.core.m_6469_(f.inside.m_269111_()
                    .m_269418_(arrow, guest), 4.0F), "own arrow/core hit refused: " + kind);
            h.m_246336_(StomachDamageLink.forward(f.inside, f.core,
                    f.inside.m_269111_().m_269333_(guest), 4.0F) == 0.0F,
                    "direct link cannot bypass pardon");
            h.m_246336_(f.core.m_21223_() == coreHp && f.owner.m_21223_() == ownerHp,
                    "neither owner nor core damaged: " + kind);
        } for (LivingEntity source : f.guests) for (LivingEntity victim : f.guests) {
            if (source == victim) continue;
            h.m_246336_(!QueenOwnerProtection.mayAttack(source, victim),
                    "swallowed own units cannot choose one another");
            if (source instanceof Mob mob) { mob.m_6710_(victim);
                h.m_246336_(mob.m_5448_() == null, "actual target setter rejects swallowed ally"); }
            // Clearing the victim's hurt cooldown ensures a refused hit is due to the pardon and
            // not recent damage.
            float hp = victim.m_21223_(); victim.f_19802_ = 0;
            h.m_246336_(!victim.m_6469_(f.inside.m_269111_().m_269333_((Mob) source), 4.0F)
                    && victim.m_21223_() == hp, "pardoned guests cannot hurt each other in stomach");
            Arrow friendlyArrow = new Arrow(f.inside, source);
            h.m_246336_(!victim.m_6469_(f.inside.m_269111_()
                    .m_269418_(friendlyArrow, source), 4.0F)
                    && victim.m_21223_() == hp, "pardoned projectile cannot hurt swallowed ally");
        } h.m_177412_(); } });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "stomach_pardon", m_177042_ = 500)
    public static void foreignArmyDigestsTargetsCoreAndHurtsItsOwner(GameTestHelper h) {
        // A foreign guest must be digested, acquire the core through its target goal, and land a
        // normal attack that lowers both core and owner health.
        Fixture f = new Fixture(h);
        f.ready(h, () -> { try (f) { for (String kind : families()) {
            Mob guest = f.guest(h, kind, false); float hp = guest.m_21223_();
            f.pulse(); h.m_246336_(guest.m_21223_() < hp, "foreign guest digested: " + kind);
            StomachCoreTargetGoal goal = targeting(guest);
            h.m_246336_(goal.m_8036_(), "foreign guest can acquire own cell core: " + kind);
            // Starting the goal must set the guest's actual target to this cell's core.
            goal.m_8056_(); h.m_246336_(guest.m_5448_() == f.core, "actual target is core: " + kind);
            float ownerHp = f.owner.m_21223_(); float coreHp = f.core.m_21223_();
            // Both cooldowns are cleared so the attack cannot be absorbed by an earlier hit.
            f.owner.f_19802_ = 0; f.core.f_19802_ = 0;
            h.m_246336_(guest.m_7327_(f.core), "normal attack accepted: " + kind);
            h.m_246336_(f.owner.m_21223_() < ownerHp && f.core.m_21223_() < coreHp,
                    "core hit forwarded to player: " + kind);
            // Discarded so it cannot act on the next kind's checks.
            guest.m_146870_();
        } h.m_177412_(); } });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "stomach_pardon", m_177042_ = 500)
    public static void vanillaAndOtherModCreaturesKeepDigestionAndCombat(GameTestHelper h) {
        // These guests are created with own set to true, yet none of these kinds carries an owner
        // field, so they must still be digested.
        Fixture f = new Fixture(h);
        f.ready(h, () -> { try (f) { for (String kind : List.of("cow", "zombie", "mod")) {
            Mob guest = f.guest(h, kind, true); float hp = guest.m_21223_();
            f.pulse(); h.m_246336_(guest.m_21223_() < hp, "ordinary creature still digested: " + kind);
            StomachCoreTargetGoal goal = targeting(guest);
            // The goal must start for "zombie" and "mod" and must not start for "cow", which has
            // no attack.
            h.m_246336_(goal.m_8036_() != kind.equals("cow"),
                    "only a fighting body receives core target: " + kind);
            if (!kind.equals("cow")) { goal.m_8056_(); float before = f.owner.m_21223_();
                f.owner.f_19802_ = 0; f.core.f_19802_ = 0;
                h.m_246336_(guest.m_7327_(f.core) && f.owner.m_21223_() < before,
                        "ordinary attack reaches owner: " + kind); }
            guest.m_146870_();
        } h.m_177412_(); } });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "stomach_pardon", m_177042_ = 500)
    public static void arrowsHittingTheStomachWallRespectOwnership(GameTestHelper h) {
        // Runs the "goose" kind once as an own guest and once as a foreign one. Each time it fires
        // the arrow-impact handler by hand with a block hit at the arrow's own position.
        Fixture f = new Fixture(h);
        f.ready(h, () -> { try (f) { for (boolean own : new boolean[]{true, false}) {
            Mob guest = f.guest(h, "goose", own);
            Arrow arrow = new Arrow(f.inside, guest);
            // The arrow starts at the guest, moves along +Z and has base damage 4.
            arrow.m_146884_(guest.m_20182_()); arrow.m_20334_(0, 0, 1); arrow.m_36781_(4.0D);
            float before = f.owner.m_21223_(); f.owner.f_19802_ = 0;
            BlockHitResult hit = new BlockHitResult(arrow.m_20182_(),
                    Direction.NORTH, arrow.m_20183_(), false);
            StomachProjectileRouting.onProjectileImpact(new ProjectileImpactEvent(arrow, hit));
            // An own arrow must leave the owner's health unchanged; a foreign one must lower it.
            h.m_246336_(own ? f.owner.m_21223_() == before : f.owner.m_21223_() < before,
                    "routed arrow respects actual owner");
            guest.m_146870_();
        } h.m_177412_(); } });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "stomach_pardon", m_177042_ = 500)
    public static void pardonFollowsLiveOwnerAndActualCellNotSpeciesOrSavedFlag(GameTestHelper h) {
        // Two fixtures, so two owners and two cells. ready nests so other is polled only after f
        // is ready, and try-with-resources closes other before f.
        Fixture f = new Fixture(h); Fixture other = new Fixture(h);
        f.ready(h, () -> other.ready(h, () -> { try (f; other) {
            SpiderMinionEntity guest = (SpiderMinionEntity) f.guest(h, "spider", true);
            h.m_246336_(StomachPardon.isPardoned(guest, f.cell), "initial true owner pardon");
            // Switching the live owner UUID removes the pardon at once: the next pulse must damage
            // the spider without a new transfer.
            guest.setOwnerUUID(other.owner.m_20148_()); guest.f_19802_ = 0; float hp = guest.m_21223_();
            f.pulse(); h.m_246336_(!StomachPardon.isPardoned(guest, f.cell)
                    && guest.m_21223_() < hp, "foreign owner loses pardon immediately");
            guest.setOwnerUUID(f.owner.m_20148_());
            h.m_246336_(StomachPardon.isPardoned(guest, f.cell), "changed back to correct owner");
            // Moving the position keeps the guest in the stomach level, so it now stands in the
            // other cell. Neither cell may treat it as pardoned there.
            guest.m_146884_(Vec3.m_82539_(other.cell.center()));
            h.m_246336_(!StomachPardon.isPardoned(guest, other.cell)
                    && !StomachPardon.isPardoned(guest, f.cell), "other cell never inherits pardon");
            // The owner's outside coordinates, applied inside the stomach level, fall outside f's
            // cell, and there the pardon must not hold.
            guest.m_146884_(f.owner.m_20182_());
            h.m_246336_(!StomachPardon.isPardoned(guest, f.cell), "no permanent anywhere immunity");
            h.m_177412_();
        } }));
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "stomach_pardon", m_177042_ = 500)
    public static void stomachDeathsStillFeedOwnerExactlyOnceIncludingPardonedDeaths(GameTestHelper h) {
        // For each kind an own guest is killed while the owner's food level is 2. The death must
        // add its nutrition exactly once, capped at 20, and a later pulse must add nothing.
        Fixture f = new Fixture(h);
        f.ready(h, () -> { try (f) { for (String kind : List.of("cow", "mod", "goose")) {
            Mob guest = f.guest(h, kind, true);
            int nutrition = StomachNutrition
                    .nutritionOf(guest); f.owner.m_36324_().m_38705_(2);
            h.m_246336_(nutrition > 0, "fixture creature has nutrition");
            guest.m_6469_(f.inside.m_269111_().m_287172_(), 10_000.0F);
            // With nutrition 5 the expected level is min(20, 2 + 5) = 7. With nutrition 18 or more
            // it is 20.
            int expected = Math.min(20, 2 + nutrition);
            h.m_246336_(!guest.m_6084_() && f.owner.m_36324_().m_38702_() == expected,
                    "real death event settles nutrition: " + kind);
            f.pulse(); h.m_246336_(f.owner.m_36324_().m_38702_() == expected,
                    "later pulse cannot settle dead guest again");
            guest.m_146870_();
        } f.owner.m_36324_().m_38705_(19); Mob cow = f.guest(h, "cow", false);
        cow.m_6469_(f.inside.m_269111_().m_287172_(), 10_000.0F);
        h.m_246336_(f.owner.m_36324_().m_38702_() == 20, "food cap remains vanilla 20");
        h.m_177412_(); } });
    }

    /**
     * Without Ice and Fire the dragon test succeeds immediately. Otherwise the guest runs with
     * live AI for 65 ticks. Then it must still be in a cell owned by this fixture's player, and
     * either both sides are unharmed (own) or the owner lost health (foreign).
     */
    private static void actualAi(GameTestHelper h, String kind, boolean own) {
        if (kind.equals("dragon") && !IceAndFireSupport.present()) { h.m_177412_(); return; }
        Fixture f = new Fixture(h); f.ready(h, () -> {
            Mob guest;
            // If spawning or transfer fails, the fixture is closed before the failure propagates.
            try { guest = f.guest(h, kind, own); } catch (RuntimeException e) { f.close(); throw e; }
            // AI is re-enabled here, unlike the other tests, so targeting and attacks come from
            // the creature's own goals.
            guest.m_21557_(false);
            float hp = guest.m_21223_(); float ownerHp = f.owner.m_21223_();
            // Let live AI and digestion run for a while before checking the outcome.
            h.m_177306_(65L, () -> { try {
                // resolveCell must find a cell whose owner is this fixture's player. That shows
                // the guest did not leave or end up in another cell during the ticks.
                h.m_246336_(StomachCellManager.resolveCell(guest)
                        .filter(cell -> cell.owner().equals(f.owner.m_20148_())).isPresent(),
                        "guest remains in the correct stomach cell: " + kind);
                if (own) {
                    h.m_246336_(guest.m_21223_() == hp && f.owner.m_21223_() == ownerHp,
                            "own unit remains unharmed and never hurts owner after live AI/digestion ticks: " + kind);
                } else {
                    // The failure message includes the guest's target, health and tick count to
                    // show why no hit landed.
                    h.m_246336_(f.owner.m_21223_() < ownerHp,
                            "real autonomous combat hits stomach owner: " + kind
                                    + " target=" + guest.m_5448_()
                                    + " health=" + guest.m_21223_() + " entityTicks=" + guest.f_19797_);
                }
                h.m_177412_();
            } finally { f.close(); } });
        });
    }

    /**
     * Each wrapper runs actualAi with a fixed kind and ownership: four foreign kinds that must
     * reach the owner and two own kinds that must stay harmless.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "stomach_pardon", m_177042_ = 500)
    public static void liveSpiderAiAttacksForeignCore(GameTestHelper h) { actualAi(h, "spider", false); }
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "stomach_pardon", m_177042_ = 500)
    public static void liveGooseAiAttacksForeignCore(GameTestHelper h) { actualAi(h, "goose", false); }
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "stomach_pardon", m_177042_ = 500)
    public static void liveRiderAiAttacksForeignCore(GameTestHelper h) { actualAi(h, "rider", false); }
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "stomach_pardon", m_177042_ = 500)
    public static void liveDragonAiAttacksForeignCore(GameTestHelper h) { actualAi(h, "dragon", false); }
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "stomach_pardon", m_177042_ = 500)
    public static void liveOwnRiderIsPardoned(GameTestHelper h) { actualAi(h, "rider", true); }
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "stomach_pardon", m_177042_ = 500)
    public static void liveOwnDragonIsPardoned(GameTestHelper h) { actualAi(h, "dragon", true); }
}
