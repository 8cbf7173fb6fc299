/*
 * Checks the soulfire dragon's targeting rules against real entities in a game test structure. The
 * dragon fixture puts a stage-1 dragon under contract to one fixed owner. Helper methods spawn
 * mobs at set z offsets from it, deal one point of damage from a chosen attacker, and reach
 * private goal and breath methods through reflection. Each test drives the dragon through orders,
 * hits and goal ticks in a fixed order, then asserts which target, retaliation memory or order
 * remains.
 */
package fensator.soulfire;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.ImpSpiderEntity;
import fensator.brood.InfestedSteveEntity;
import fensator.brood.SpiderMinionTargeting;
import fensator.brood.SpiderOrderMode;
import fensator.contract.ContractRegistry;
import fensator.contract.ContractSkeletonEntity;
import fensator.faction.FactionId;
import fensator.faction.FactionResolver;
import fensator.registry.HungryCraftEntities;
import fensator.soulfire.burning.SoulfireBurning;
import fensator.soulfire.goal.SoulfireCommandGoal;
import fensator.soulfire.goal.SoulfireFreeAttackGoal;

/** Real-entity proof for dragon target selection and command/damage precedence. */
@GameTestHolder("soulfire_targeting")
@PrefixGameTestTemplate(false)
public final class SoulfireTargetingGameTest {
    /**
     * Every dragon and ally fixture shares this owner, so faction and same-owner checks line up; a
     * foreign owner is made with a random UUID where a test needs one.
     */
    private static final UUID OWNER = UUID.fromString("5f562f2d-3f91-4cf3-9c2b-657c47649001");

    /**
     * The contract ends 20,000 past the level's m_46467_ reading, and the dragon sits at
     * structure-relative (3, 3, 2). Unlike mob, it is never passed to the level's m_7967_, so
     * tests call its methods directly.
     */
    private static SoulfireDragonEntity dragon(GameTestHelper h) {
        SoulfireDragonEntity d = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(h.m_177100_());
        d.setStage(1);
        d.beginContract(OWNER, h.m_177100_().m_46467_() + 20_000L);
        d.m_146884_(Vec3.m_82539_(h.m_177449_(new BlockPos(3, 3, 2))));
        return d;
    }

    /**
     * The mob is placed at the dragon's position shifted by dz along z, so dz alone sets distance
     * order: a mob at 2.0 is nearer than one at 6.0. It is added to the level so the goal's
     * nearest-victim search can find it.
     */
    private static <T extends Mob> T mob(GameTestHelper h, EntityType<T> type,
                                         SoulfireDragonEntity d, double dz) {
        T m = type.m_20615_(h.m_177100_());
        m.m_21557_(true);
        m.m_20242_(true);
        m.m_146884_(d.m_20182_().m_82520_(0, 0, dz));
        h.m_177100_().m_7967_(m);
        return m;
    }

    /**
     * begin writes the goal's protected target field and then calls m_8056_, putting the goal in
     * its running state on a chosen victim without going through its own start checks.
     */
    private static final class RunningGoal extends SoulfireFreeAttackGoal {
        RunningGoal(SoulfireDragonEntity d) { super(d); }

        void begin(LivingEntity victim) {
            this.f_26137_ = victim;
            this.m_8056_();
        }
    }

    /**
     * Calls the private nearestVictim by reflection; any reflective failure is rethrown unchecked
     * so the test fails instead of going on with a null.
     */
    private static LivingEntity nearest(SoulfireFreeAttackGoal g) {
        try {
            var m = SoulfireFreeAttackGoal.class.getDeclaredMethod("nearestVictim");
            m.setAccessible(true);
            return (LivingEntity) m.invoke(g);
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Zeroes the dragon's f_19802_ before the hurt call, as the tests also do before their other
     * direct hurt calls, then asserts that the call returned true, so any retaliation check after
     * hit only runs when the damage was accepted.
     */
    private static void hit(GameTestHelper h, SoulfireDragonEntity d, LivingEntity attacker) {
        d.f_19802_ = 0;
        h.m_246336_(d.m_6469_(h.m_177100_().m_269111_().m_269333_(attacker), 1.0F), "fixture damage accepted");
    }

    /**
     * For every SpiderOrderMode, all four units get the same mode, and each of the ten targets
     * must get the same enemy verdict from the dragon as from the spider, brother and goose
     * checks. The allies themselves are among the targets, so the exclusion of friends must match
     * too.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "dragon_targeting")
    public static void allStandingModesShareBroodAndContractEnemyPolicy(GameTestHelper h) {
        SoulfireDragonEntity d = dragon(h);
        ImpSpiderEntity spider = HungryCraftEntities.IMP_SPIDER.get().m_20615_(h.m_177100_());
        spider.setOwnerUUID(OWNER);
        InfestedSteveEntity brother = HungryCraftEntities.INFESTED_STEVE.get().m_20615_(h.m_177100_());
        brother.setOwnerUUID(OWNER);
        ContractSkeletonEntity goose = ContractRegistry.CONTRACT_SKELETON.get().m_20615_(h.m_177100_());
        goose.setQueenOwner(OWNER);
        h.m_246336_(FactionResolver.getFaction(d) == FactionId.QUEEN
                && FactionResolver.getFaction(spider) == FactionId.QUEEN
                && FactionResolver.getFaction(goose) == FactionId.QUEEN, "all three registered in queen faction");
        LivingEntity[] targets = new LivingEntity[] {
                EntityType.f_20501_.m_20615_(h.m_177100_()), EntityType.f_20492_.m_20615_(h.m_177100_()),
                EntityType.f_20557_.m_20615_(h.m_177100_()), EntityType.f_20513_.m_20615_(h.m_177100_()),
                EntityType.f_20551_.m_20615_(h.m_177100_()), EntityType.f_20558_.m_20615_(h.m_177100_()),
                EntityType.f_20529_.m_20615_(h.m_177100_()), spider, brother, goose };
        for (SpiderOrderMode mode : SpiderOrderMode.values()) {
            d.setOrderMode(mode);
            spider.setOrderMode(mode);
            brother.setOrderMode(mode);
            goose.setOrderMode(mode);
            for (LivingEntity target : targets) {
                boolean actual = SoulfireTargeting.isAutomaticEnemy(d, target);
                h.m_246336_(actual == SpiderMinionTargeting.isEnemy(spider, target), "spider parity: " + mode + " " + target.m_6095_());
                h.m_246336_(actual == SpiderMinionTargeting.isEnemy(brother, target), "brother parity: " + mode + " " + target.m_6095_());
                h.m_246336_(actual == SpiderMinionTargeting.isEnemy(goose, target), "goose parity: " + mode + " " + target.m_6095_());
            }
        }
        h.m_177412_();
    }

    /**
     * HOLD mode with a pillager at 6 and cows at 2 and 3. The cow is not a natural enemy, so
     * nearest still returns the pillager even though the cow is 4 blocks closer. A hit from the
     * first cow plus one goal tick turns both the target and nearest to that cow.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "dragon_targeting")
    public static void nearestEnemySelectionAndRetaliationOverride(GameTestHelper h) {
        SoulfireDragonEntity d = dragon(h);
        d.setOrderMode(SpiderOrderMode.HOLD);
        Pillager enemy = mob(h, EntityType.f_20513_, d, 6.0);
        Cow neutral = mob(h, EntityType.f_20557_, d, 2.0);
        Cow newer = mob(h, EntityType.f_20557_, d, 3.0);
        RunningGoal g = new RunningGoal(d);
        h.m_246336_(!SoulfireTargeting.isAutomaticEnemy(d, neutral), "cow is outside natural enemy policy");
        h.m_246336_(nearest(g) == enemy, "nearer neutral does not hide natural enemy");
        g.begin(enemy);
        hit(h, d, neutral);
        g.m_8037_();
        h.m_246336_(d.m_5448_() == neutral && nearest(g) == neutral, "recent attacker overrides autonomous enemy");
        // A second accepted hit from the cow at 3 must replace the first cow as the target after
        // the next tick.
        hit(h, d, newer);
        g.m_8037_();
        h.m_246336_(d.m_5448_() == newer, "latest accepted attacker replaces earlier retaliation");

        // After m_20331_(true) the hurt call must return false, and a refused hit must leave the
        // remembered attacker unchanged.
        d.m_20331_(true);
        h.m_246336_(!d.m_6469_(h.m_177100_().m_269111_().m_269333_(neutral), 1.0F), "fixture rejects damage");
        h.m_246336_(d.getRetaliationTarget() == newer, "rejected damage does not replace retaliation");
        // Spawned mobs are removed so they do not carry into other tests in the same structure.
        enemy.m_146870_();
        neutral.m_146870_();
        newer.m_146870_();
        h.m_177412_();
    }

    /**
     * First builds a retaliatory bite on c, then checks that a forced attack on b clears target,
     * bite and retaliation memory in one call.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "dragon_targeting")
    public static void latestAttackCommandCancelsOldBiteAndSurvivesOldGoalStop(GameTestHelper h) {
        SoulfireDragonEntity d = dragon(h);
        Pillager a = mob(h, EntityType.f_20513_, d, 2.0);
        Cow b = mob(h, EntityType.f_20557_, d, 2.5);
        Cow c = mob(h, EntityType.f_20557_, d, 3.0);
        RunningGoal g = new RunningGoal(d);
        g.begin(a);
        hit(h, d, c);
        g.m_8037_();
        h.m_246336_(d.startBite(c), "old retaliatory bite started");
        h.m_246336_(d.setForcedTarget(b), "player attack B accepted");
        h.m_246336_(d.m_5448_() == b && !d.isBiting() && d.getRetaliationTarget() == null,
                "new attack immediately cancels old target, bite and memory");
        // Stopping the old goal with m_8041_, then a fresh hit from c and a tick, must still leave
        // b: while a command is active, mayChooseTarget stays false.
        g.m_8041_();
        hit(h, d, c);
        g.m_8037_();
        h.m_246336_(d.m_5448_() == b && !SoulfireTargeting.mayChooseTarget(d),
                "old goal and fresh incoming damage cannot steal commanded B");
        // A new command goal has no history with the old one, so one tick of it shows the dragon
        // keeps b from its own stored order.
        new SoulfireCommandGoal(d).m_8037_();
        h.m_246336_(d.m_5448_() == b, "real command dispatcher continues commanded B");
        a.m_146870_();
        b.m_146870_();
        c.m_146870_();
        h.m_177412_();
    }

    /**
     * Each new order must displace whatever came before it: MOVE clears the fight and revenge,
     * ATTACK clears MOVE, a breath order clears ATTACK, and holdAt clears the breath order and
     * revenge. Hits between orders must never let retaliation take over.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "dragon_targeting")
    public static void latestMoveAndBreathOrdersBeatBothAutomaticAndRevenge(GameTestHelper h) {
        SoulfireDragonEntity d = dragon(h);
        Pillager a = mob(h, EntityType.f_20513_, d, 2.0);
        Cow c = mob(h, EntityType.f_20557_, d, 3.0);
        RunningGoal g = new RunningGoal(d);
        g.begin(a);
        hit(h, d, c);
        g.m_8037_();
        BlockPos destination = h.m_177449_(new BlockPos(7, 3, 2));
        d.setMoveTo(destination, 91);
        h.m_246336_(d.m_5448_() == null && d.getRetaliationTarget() == null, "MOVE immediately clears old fight and revenge");
        g.m_8041_();
        hit(h, d, c);
        g.m_8037_();
        new SoulfireCommandGoal(d).m_8037_();
        // Both the stopped free-attack goal and a fresh command goal have ticked here, so the MOVE
        // order must hold against either path.
        h.m_246336_(d.m_5448_() == null && d.getMoveTarget() != null
                && !SoulfireTargeting.mayChooseTarget(d), "MOVE remains sole action despite new hits");
        d.setForcedTarget(a);
        h.m_246336_(d.getMoveTarget() == null && d.m_5448_() == a, "new ATTACK replaces MOVE");
        d.breatheAt(destination);
        hit(h, d, c);
        g.m_8037_();
        h.m_246336_(d.hasBreathOrder() && d.m_5448_() == null
                && !SoulfireTargeting.mayChooseTarget(d), "new breath command replaces attack and rejects retaliation takeover");
        d.holdAt(d.m_20183_());
        h.m_246336_(d.getRetaliationTarget() == null && !d.hasBreathOrder(),
                "latest standing order clears prior command and revenge");
        a.m_146870_();
        c.m_146870_();
        h.m_177412_();
    }

    /**
     * Runs against each same-owner unit, including a second dragon built from the same fixture.
     * Melee both ways, an arrow owned by the ally, and a hit through a dragon part must all be
     * refused, with no health change, no revenge and no forced attack.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "dragon_targeting")
    public static void sameOwnerUnitsCannotDamageDragonOrBeDamagedByIt(GameTestHelper h) {
        SoulfireDragonEntity d = dragon(h);
        ImpSpiderEntity spider = HungryCraftEntities.IMP_SPIDER.get().m_20615_(h.m_177100_());
        spider.setOwnerUUID(OWNER);
        InfestedSteveEntity brother = HungryCraftEntities.INFESTED_STEVE.get().m_20615_(h.m_177100_());
        brother.setOwnerUUID(OWNER);
        ContractSkeletonEntity goose = ContractRegistry.CONTRACT_SKELETON.get().m_20615_(h.m_177100_());
        goose.setQueenOwner(OWNER);
        SoulfireDragonEntity otherDragon = dragon(h);
        for (LivingEntity ally : new LivingEntity[] {spider, brother, goose, otherDragon}) {
            // Health is read before the hurt calls so the later check can prove that the refused
            // calls also changed nothing.
            float hp = d.m_21223_(), ahp = ally.m_21223_();
            d.f_19802_ = 0;
            ally.f_19802_ = 0;
            h.m_246336_(!d.m_6469_(h.m_177100_().m_269111_().m_269333_(ally), 4.0F), "ally melee cannot hurt dragon");
            h.m_246336_(!ally.m_6469_(h.m_177100_().m_269111_().m_269333_(d), 4.0F), "dragon cannot hurt ally");
            Arrow arrow = new Arrow(h.m_177100_(), ally);
            d.f_19802_ = 0;
            h.m_246336_(!d.m_6469_(h.m_177100_().m_269111_().m_269418_(arrow, ally), 4.0F), "ally projectile cannot hurt dragon");
            // A part built around the dragon must refuse damage the same way the main body does.
            SoulfireDragonPart part = new SoulfireDragonPart(d, "test", 1.0F, 1.0F);
            h.m_246336_(!part.m_6469_(h.m_177100_().m_269111_().m_269333_(ally), 4.0F), "multipart damage has same protection");
            h.m_246336_(d.m_21223_() == hp && ally.m_21223_() == ahp && d.getRetaliationTarget() == null,
                    "no health loss or friendly revenge");
            h.m_246336_(!d.setForcedTarget(ally), "friendly explicit attack rejected");
        }
        // Targeting through m_6710_ must also reject a friend, not only setForcedTarget.
        d.m_6710_(goose);
        h.m_246336_(d.m_5448_() == null, "setter also refuses friendly target");
        // A cow that was never spawned still damages the dragon and is remembered, showing the
        // protection depends on owner, not on the dragon refusing all damage.
        Cow enemy = EntityType.f_20557_.m_20615_(h.m_177100_());
        hit(h, d, enemy);
        h.m_246336_(d.getRetaliationTarget() == enemy, "protection does not grant general invulnerability");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "dragon_targeting", m_177042_ = 260)
    public static void retaliationExpiresAndStopsFollowingAnOwnerChange(GameTestHelper h) {
        SoulfireDragonEntity d = dragon(h);
        Cow attacker = EntityType.f_20557_.m_20615_(h.m_177100_());
        hit(h, d, attacker);
        h.m_246336_(d.getRetaliationTarget() == attacker, "retaliation remembered");
        SoulfireDragonEntity other = dragon(h);
        // A second dragon contracted to a random owner counts as foreign, so its hit is accepted
        // and replaces the cow.
        other.beginContract(UUID.randomUUID(), 999999L);
        hit(h, d, other);
        h.m_246336_(d.getRetaliationTarget() == other, "foreign dragon may be retaliated against");
        // Moving the other dragon to the same owner clears the retaliation with no further hit.
        other.beginContract(OWNER, 999999L);
        h.m_246336_(d.getRetaliationTarget() == null, "ownership change invalidates revenge immediately");
        hit(h, d, attacker);
        // The final check and the m_177412_ call sit in the block given to m_177306_ with 201, one
        // past the 200 ticks that make ten seconds at twenty ticks per second. The cow hit just
        // before starts a new memory that must be gone by then.
        h.m_177306_(201L, () -> {
            h.m_246336_(d.getRetaliationTarget() == null, "recent retaliation expires after ten seconds");
            h.m_177412_();
        });
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "dragon_targeting")
    public static void breathConeCannotDamageOrIgniteSameOwnerGoose(GameTestHelper h) {
        SoulfireDragonEntity d = dragon(h);
        SoulfireBreath.Jet jet = SoulfireBreath.jet(d, d.getMuzzlePosition().m_82520_(0, 0, 12));
        // Aimed 12 along +z from the muzzle. Reach above 2.5 is meant to ensure that the spot two
        // aim lengths out, used below, lies inside the flame.
        h.m_246336_(jet != null && jet.reach > 2.5, "fixture has unobstructed flame path");
        ContractSkeletonEntity ally = ContractRegistry.CONTRACT_SKELETON.get().m_20615_(h.m_177100_());
        ally.setQueenOwner(OWNER);
        ally.m_21557_(true);
        // Puts the ally at the jet origin plus aim scaled by 2, lowered by half of the ally's
        // m_20206_ value.
        ally.m_146884_(jet.origin.m_82549_(jet.aim.m_82490_(2.0)).m_82520_(0, -ally.m_20206_() * 0.5, 0));
        h.m_177100_().m_7967_(ally);
        float hp = ally.m_21223_();
        try {
            var m = SoulfireBreath.class.getDeclaredMethod("burn", net.minecraft.server.level.ServerLevel.class,
                    SoulfireDragonEntity.class, SoulfireBreath.Jet.class);
            m.setAccessible(true);
            // The receiver is null because burn is static. Running it directly tests only the
            // friendly check, without waiting for a real breath order.
            m.invoke(null, h.m_177100_(), d, jet);
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        }
        h.m_246336_(ally.m_21223_() == hp && !SoulfireBurning.isActive(ally),
                "friendly breath causes neither damage nor blue burn");
        ally.m_146870_();
        h.m_177412_();
    }
}
