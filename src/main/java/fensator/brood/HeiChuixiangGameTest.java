/*
 * Game tests drive a Hei spider through its ability entry point and check the drag web's results:
 * species stats and bite debuffs, casting and recasting rules, pulls of heavy and moving victims,
 * walls stopping a web in flight or during a pull, immune targets, and cancellation by owner
 * removal or by new commands. Each test builds its own spider through the shared spawn helper and
 * aims it with a context that names either an entity or nothing. It then checks state at once, or
 * schedules the check after a fixed delay and marks success inside that callback.
 */
package fensator.brood;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.ability.SpiderAbilityContext;
import fensator.brood.goal.BroodMeleeAttackGoal;
import fensator.entity.ChadSteveEntity;
import fensator.hook.SpiderHookEntity;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftEntities;

/** Focused GameTests for Hei's web-physics and species behaviour. */
@GameTestHolder("hei_chuixiang")
@PrefixGameTestTemplate(false)
public class HeiChuixiangGameTest {
    /**
     * Spawns the spider at relative position (6,1,4) with a random owner UUID, so owner-based
     * logic has an owner to compare. Every victim is placed relative to this fixed spot; a victim
     * at block z 12 to 14 starts eight to ten blocks away along z.
     */
    private static HeiChuixiangEntity spider(GameTestHelper h) {
        HeiChuixiangEntity s = HungryCraftEntities.HEI_CHUIXIANG.get().m_20615_(h.m_177100_());
        s.m_21557_(true); s.m_146884_(h.m_177227_(new Vec3(6,1,4))); s.setOwnerUUID(UUID.randomUUID());
        h.m_177100_().m_7967_(s); return s;
    }

    /**
     * Aim at an entity: kind ENTITY, the entity's own position, and a final number of 10 where the
     * empty aim uses 64. The first argument is null in both helpers.
     */
    private static SpiderAbilityContext target(LivingEntity t) { return new SpiderAbilityContext(null, t, t.m_20182_(), QueenCommandRay.Kind.ENTITY, 10); }

    /**
     * Aim that hits nothing, with no entity and no position. Tests use it to show that casting
     * needs a target while recasting does not.
     */
    private static SpiderAbilityContext empty() { return new SpiderAbilityContext(null, null, null, QueenCommandRay.Kind.NONE, 64); }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "hei_stats", m_177042_ = 40)
    public static void statsWideBiteAndThreeDebuffs(GameTestHelper h) {
        HeiChuixiangEntity s = spider(h);
        // Health 50 and the three attribute values are compared exactly, so any change to the
        // species numbers fails this check.
        h.m_246336_(s.m_21233_() == 50F && s.m_21133_(Attributes.f_22281_) == 10 && s.m_21133_(Attributes.f_22284_) == 7 && s.m_21133_(Attributes.f_22279_) == .34, "species stats");
        // Body size is compared within .01 of 2.8 by 1.8 rather than exactly.
        h.m_246336_(Math.abs(s.m_20205_() - 2.8) < .01 && Math.abs(s.m_20206_() - 1.8) < .01, "matriarch-sized body");
        // The golem sits two blocks along both x and z from the spider, a diagonal offset, so the
        // bite has to reach diagonally. The spider is given the golem as its target before the
        // goal runs.
        IronGolem victim = h.m_177176_(EntityType.f_20460_, new BlockPos(8,1,6)); victim.m_21557_(true); victim.m_146884_(s.m_20182_().m_82520_(2,0,2)); s.m_6710_(victim);
        // Calls the goal's method once, directly and without starting the goal first, so the bite
        // must land from this single call.
        new BroodMeleeAttackGoal(s).m_8037_();
        // An iron golem's health should drop from 100 to 90, which matches the ten-point attribute
        // checked above.
        h.m_246336_(victim.m_21223_() == 90F, "wide diagonal bite deals ten damage");
        // Each of the three effects must be present at amplifier 0, i.e. level one.
        for (MobEffect e : new MobEffect[]{MobEffects.f_19614_, MobEffects.f_19597_, MobEffects.f_19613_}) h.m_246336_(victim.m_21023_(e) && victim.m_21124_(e).m_19564_() == 0, "all three level-one debuffs");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "hei_target", m_177042_ = 20)
    public static void castNeedsEntityButRecastCancelsWithoutTarget(GameTestHelper h) {
        HeiChuixiangEntity s = spider(h);
        // With nothing aimed, activation must return false and create no tether.
        h.m_246336_(!s.tryActivateAbility(empty()) && !s.hasDragTether(), "empty aim is silent");
        Cow c = h.m_177176_(EntityType.f_20557_, new BlockPos(6,1,12)); c.m_21557_(true);
        h.m_246336_(s.tryActivateAbility(target(c)) && s.hasDragTether(), "entity launches web");
        // The reference is kept so the test can later check that the web entity itself was
        // removed, not only detached from the spider.
        var web = s.dragTether(); // flight
        // The empty recast returns true here, unlike the first empty cast, because an active
        // tether turns activation into a cancel.
        h.m_246336_(s.tryActivateAbility(empty()) && !s.hasDragTether() && web.m_213877_(), "recast cancels flight even without target");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "hei_heavy", m_177042_ = 100)
    public static void strongWebPullsIronGolemToFront(GameTestHelper h) {
        HeiChuixiangEntity s = spider(h); IronGolem g = h.m_177176_(EntityType.f_20460_, new BlockPos(6,1,13)); g.m_21557_(true);
        // The generic hook's drag rule refuses the golem, so the successful pull below depends on
        // the strong web's own handling of heavy targets.
        h.m_246336_(!SpiderHookEntity.canTargetBeDragged(g), "ordinary hook refuses this heavy victim");
        h.m_246336_(s.tryActivateAbility(target(g)), "strong web launches");
        // After a delay of 60 the golem must be within 3.7 blocks and the tether must be gone. The
        // message prints distance, position, tether state and velocity to help diagnose a miss.
        h.m_177306_(60, () -> { h.m_246336_(g.m_20270_(s) < 3.7 && !s.hasDragTether(), "heavy victim arrives and tether clears: distance=" + g.m_20270_(s) + " target=" + g.m_20182_() + " active=" + s.hasDragTether() + " velocity=" + g.m_20184_()); h.m_177412_(); });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "hei_diagonal_drag", m_177042_ = 100)
    public static void diagonalHeavyTargetStopsOutsideSpidersBody(GameTestHelper h) {
        // The golem starts at (12,1,10), six blocks off in both x and z from the spider's (6,1,4),
        // so the pull arrives along a diagonal.
        HeiChuixiangEntity s = spider(h); IronGolem g = h.m_177176_(EntityType.f_20460_, new BlockPos(12,1,10)); g.m_21557_(true);
        s.tryActivateAbility(target(g));
        h.m_177306_(60, () -> {
            h.m_246336_(!s.hasDragTether() && g.m_20270_(s) < 4.0F, "diagonal heavy target arrives");
            // Beyond the distance check, the two bounding boxes must not intersect, so the pull
            // has to stop short of the corners of the spider's wide box.
            h.m_246336_(!s.m_20191_().m_82381_(g.m_20191_()), "drag stops outside corners of large spider's collision box");
            h.m_177412_();
        });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "hei_homing", m_177042_ = 80)
    public static void webTracksMovingTarget(GameTestHelper h) {
        // The cow starts at z 14, ten blocks from the spider along z.
        HeiChuixiangEntity s = spider(h); Cow c = h.m_177176_(EntityType.f_20557_, new BlockPos(6,1,14)); c.m_21557_(true); s.tryActivateAbility(target(c));
        // After a delay of 1 the cow is moved four blocks along x to (10,1,14), so the web has to
        // change course to reach it.
        h.m_177306_(1, () -> c.m_146884_(h.m_177227_(new Vec3(10,1,14))));
        // The limit of 3.2 is tighter than the 3.7 allowed for the golem.
        h.m_177306_(55, () -> { h.m_246336_(c.m_20270_(s) < 3.2 && !s.hasDragTether(), "homing follows lateral displacement and pulls victim: distance=" + c.m_20270_(s) + " target=" + c.m_20182_() + " active=" + s.hasDragTether()); h.m_177412_(); });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "hei_wall", m_177042_ = 50)
    public static void wallsInterceptWeb(GameTestHelper h) {
        // The cow's starting position is stored so the test can show later that it never moved.
        HeiChuixiangEntity s = spider(h); Cow c = h.m_177176_(EntityType.f_20557_, new BlockPos(6,1,13)); c.m_21557_(true); Vec3 at = c.m_20182_();
        // Fills x 4..9 and y 1..4 at z 8, which puts a wall between the spider at z 4 and the cow
        // at z 13.
        for (int x = 4; x <= 9; x++) for (int y = 1; y <= 4; y++) h.m_177245_(new BlockPos(x,y,8), Blocks.f_50069_);
        s.tryActivateAbility(target(c));
        // The cow must stay within .1 of its start and the tether must be gone, so a blocked web
        // neither holds on nor teleports the victim.
        h.m_177306_(20, () -> { h.m_246336_(!s.hasDragTether() && c.m_20182_().m_82554_(at) < .1, "wall stops flight and victim is not teleported"); h.m_177412_(); });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "hei_armor", m_177042_ = 50)
    public static void absoluteArmorRemainsImmune(GameTestHelper h) {
        // The Chad entity is created and added by hand, the same way as the spider, rather than
        // through the helper's spawn method.
        HeiChuixiangEntity s = spider(h); ChadSteveEntity c = HungryCraftEntities.CHAD_STEVE.get().m_20615_(h.m_177100_());
        c.m_21557_(true); c.m_146884_(h.m_177227_(new Vec3(6,1,12))); h.m_177100_().m_7967_(c); Vec3 at = c.m_20182_();
        // The cast is aimed at an immune target, and its result is checked only after the delay
        // below.
        h.m_246336_(DragWebEntity.absoluteArmor(c), "Chad is absolute armor"); s.tryActivateAbility(target(c));
        FakePlayer p = FakePlayerFactory.get(h.m_177100_(), new GameProfile(UUID.randomUUID(), "BeastDragTest"));
        // ifPresent sets the flags only when the player carries the queen capability.
        QueenDataCapability.get(p).ifPresent(d -> { d.setQueen(true); d.beast().setTransformed(true); });
        h.m_246336_(DragWebEntity.absoluteArmor(p), "transformed queen player is absolute armor");
        // Clearing only the transformed flag, while queen stays set, shows that immunity needs the
        // transformed state and not queen status alone.
        QueenDataCapability.get(p).ifPresent(d -> d.beast().setTransformed(false));
        h.m_246336_(!DragWebEntity.absoluteArmor(p), "ordinary player is not absolute armor");
        // The Chad must not have moved more than .1, and no tether may remain.
        h.m_177306_(20, () -> { h.m_246336_(c.m_20182_().m_82554_(at) < .1 && !s.hasDragTether(), "absolute armor does not move"); h.m_177412_(); });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "hei_cancel", m_177042_ = 50)
    public static void recastDuringPullStopsVelocityAndRestoresControl(GameTestHelper h) {
        // The golem starts ten blocks away at z 14.
        HeiChuixiangEntity s = spider(h); IronGolem g = h.m_177176_(EntityType.f_20460_, new BlockPos(6,1,14)); g.m_21557_(true); s.tryActivateAbility(target(g));
        h.m_177306_(5, () -> {
            // After a delay of 5 the web must already be attached to the golem before the empty
            // recast is issued.
            h.m_246336_(s.dragTether() != null && s.dragTether().attached(), "already pulling victim"); s.tryActivateAbility(empty());
            // The horizontal measure of the golem's velocity must be below .001, so a cancel also
            // stops the pull motion rather than only dropping the tether.
            h.m_246336_(!s.hasDragTether() && g.m_20184_().m_165924_() < .001, "cancels pull velocity"); h.m_177412_();
        });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "hei_owner", m_177042_ = 50)
    public static void ownerRemovalCannotLeaveOrphanWeb(GameTestHelper h) {
        HeiChuixiangEntity s = spider(h); Cow c = h.m_177176_(EntityType.f_20557_, new BlockPos(6,1,13)); c.m_21557_(true); s.tryActivateAbility(target(c));
        // The spider is removed right after the cast. Taking the web reference first lets the test
        // check that the web is removed within a delay of 3.
        var web = s.dragTether(); s.m_146870_();
        h.m_177306_(3, () -> { h.m_246336_(web.m_213877_(), "pickup/death removal ends silk"); h.m_177412_(); });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "hei_commands", m_177042_ = 30)
    public static void newCommandsInterruptDrag(GameTestHelper h) {
        HeiChuixiangEntity s = spider(h); Cow c = h.m_177176_(EntityType.f_20557_, new BlockPos(6,1,13)); c.m_21557_(true); s.tryActivateAbility(target(c));
        // Each command below is issued while a drag is active. It must end the drag and still keep
        // the new order in place.
        s.setMoveTo(h.m_177449_(new BlockPos(3,1,4)), 1);
        h.m_246336_(!s.hasDragTether() && s.getMoveAnchor() != null, "movement ends drag and preserves new move");
        // A fresh cast restarts the drag before each further command is tested.
        s.tryActivateAbility(target(c)); s.setForcedTarget(c);
        h.m_246336_(!s.hasDragTether() && s.getForcedTarget() == c, "new attack ends drag");
        s.tryActivateAbility(target(c)); s.rally();
        h.m_246336_(!s.hasDragTether() && s.getOrderMode() == SpiderOrderMode.FOLLOW, "rally ends drag");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "hei_pull_wall", m_177042_ = 100)
    public static void attachedVictimCannotBePulledThroughSolidWall(GameTestHelper h) {
        // The golem is already being pulled when the wall appears after a delay of 5. This covers
        // the attached phase, whereas the earlier wall test covered the flight phase.
        HeiChuixiangEntity s = spider(h); IronGolem g = h.m_177176_(EntityType.f_20460_, new BlockPos(6,1,14)); g.m_21557_(true); s.tryActivateAbility(target(g));
        // The wall spans x 4..9 and y 1..5 at z 8, one block taller than the wall in the flight
        // test.
        h.m_177306_(5, () -> { for (int x = 4; x <= 9; x++) for (int y = 1; y <= 5; y++) h.m_177245_(new BlockPos(x,y,8), Blocks.f_50069_); });
        h.m_177306_(80, () -> {
            // The golem's z must stay at least .6 past the absolute z of relative block z 9, which
            // keeps it on the victim's side of the wall at z 8.
            h.m_246336_(g.m_20189_() >= h.m_177449_(new BlockPos(0,0,9)).m_123343_() + .6, "solid wall physically blocks heavy victim");
            h.m_246336_(!s.hasDragTether(), "blocked pull expires instead of holding victim forever"); h.m_177412_();
        });
    }
}
