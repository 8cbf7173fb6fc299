/*
 * Game tests that give a soulfire dragon the hunt order and check whom it takes as its target,
 * that it closes in and burns, that a move order and then a post clear the target, that a unit
 * under the same contract is never taken, and that a far-off anchor does not limit the search.
 * Each test builds its unit with huntingUnit and its victims with stranger. It then registers a
 * callback with the helper that counts its own calls in ticks[0] and acts at fixed counts.
 * Single-element arrays hold state the lambda must change between calls.
 */
package fensator.soulfire;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;

/**
 * The free attack (hunt order) and how marching and posts interact with it.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class Soulfire8BFreeAttackGameTest {

    private static final BlockPos DRAGON_POS = new BlockPos(1, 1, 1);

    private Soulfire8BFreeAttackGameTest() {}

    /**
     * Reports the message through the helper only when the condition is false; the messages carry
     * the observed values so a failing run shows them.
     */
    private static void expect(GameTestHelper helper, String what, boolean holds) {
        if (!holds) {
            helper.m_177284_(what);
        }
    }

    /**
     * Every test starts its unit at DRAGON_POS at stage 2 with both rotation values zeroed, so its
     * facing is the same in each run.
     */
    private static SoulfireDragonEntity huntingUnit(GameTestHelper helper) {
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), DRAGON_POS);
        dragon.setStage(2);
        dragon.m_146922_(0.0F);
        dragon.f_20883_ = 0.0F;
        return dragon;
    }

    private static Mob stranger(GameTestHelper helper, BlockPos where) {
        Mob victim = helper.m_177176_(EntityType.f_20458_, where);
        victim.m_21557_(true);
        return victim;
    }

    /**
     * A victim standing on a block in the air is taken as the target, chased, and burned.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_hunt", m_177042_ = 600)
    public static void thehunttakesavictimchasesitandburnsit(GameTestHelper helper) {
        SoulfireDragonEntity dragon = huntingUnit(helper);
        BlockPos base = helper.m_177449_(new BlockPos(0, 0, 0));
        // A stone block at height 6 with the victim on top. From DRAGON_POS the victim is about 19
        // blocks along z and 6 up, roughly 19.9 blocks away, so the later check of under 19.5
        // passes only if the unit moved toward it.
        helper.m_177100_().m_46597_(base.m_7918_(1, 6, 20), Blocks.f_50069_.m_49966_());
        Mob victim = stranger(helper, new BlockPos(1, 7, 20));

        // These values accumulate over every tick from tick 6 on, so a target lost later or health
        // regained later does not undo an earlier observation.
        int[] ticks = {0};
        boolean[] taken = {false};
        double[] closest = {Double.MAX_VALUE};
        float[] lowest = {victim.m_21223_()};
        helper.m_177423_(() -> {
            ticks[0]++;
            // The hunt is ordered at tick 5, and sampling starts only after it, so nothing before
            // the order counts.
            if (ticks[0] == 5) {
                dragon.huntOrder();
            }
            if (ticks[0] > 5) {
                taken[0] = taken[0] || sameVictim(dragon.m_5448_(), victim);
                closest[0] = Math.min(closest[0], dragon.m_20270_(victim));
                lowest[0] = Math.min(lowest[0], victim.m_21223_());
            }
            if (ticks[0] == 400) {
                expect(helper, "the hunt took the stranger as its victim: " + describe(dragon.m_5448_())
                        + " against " + describe(victim), taken[0]);
                // Rounded to one decimal only for the message; the comparison uses the unrounded
                // distance.
                expect(helper, "and the animal really came after it: closest " + Math.round(closest[0] * 10.0) / 10.0
                        + " blocks of 20", closest[0] < 19.5);
                // Passes if the victim's health fell below m_21233_ on any sampled tick.
                expect(helper, "and it burned it: health " + lowest[0] + " of " + victim.m_21233_(),
                        lowest[0] < victim.m_21233_());
                helper.m_177412_();
            }
        });
    }

    /**
     * Compares by the m_20148_ identifiers rather than by reference; a null target gives false.
     */
    private static boolean sameVictim(@Nullable LivingEntity target, Mob victim) {
        return target != null && target.m_20148_().equals(victim.m_20148_());
    }

    /**
     * Null gives "nothing"; otherwise the type, the first eight characters of the identifier
     * string and the block position, used only in failure messages.
     */
    private static String describe(@Nullable Entity entity) {
        return entity == null ? "nothing"
                : entity.m_6095_().m_147048_() + entity.m_20148_().toString().substring(0, 8) + " at "
                        + entity.m_20183_().m_123344_();
    }

    /**
     * A move order calls the hunt off, and a post set afterwards keeps it off.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_hunt", m_177042_ = 400)
    public static void amarchandapostbothcallthehuntoff(GameTestHelper helper) {
        SoulfireDragonEntity dragon = huntingUnit(helper);
        Mob victim = stranger(helper, new BlockPos(1, 1, 10));
        int[] ticks = {0};
        boolean[] hadAVictim = {false};
        helper.m_177423_(() -> {
            ticks[0]++;
            if (ticks[0] == 5) {
                dragon.huntOrder();
            }
            if (ticks[0] == 40) {
                // Checked by reference at tick 40, before the move order at tick 60 can clear the
                // target.
                hadAVictim[0] = dragon.m_5448_() == victim;
            }
            if (ticks[0] == 60) {
                expect(helper, "the hunt had taken the stranger before the march arrived: " + dragon.m_5448_(), hadAVictim[0]);
                // The move order is given only after the hunt has had 55 ticks to take the
                // stranger; ten ticks later the target must be null and a move target set.
                dragon.setMoveTo(helper.m_177449_(new BlockPos(1, 1, 40)), 9001);
            }
            if (ticks[0] == 70) {
                expect(helper, "and the march called the hunt off: " + dragon.m_5448_(), dragon.m_5448_() == null);
                expect(helper, "and the unit is marching", dragon.getMoveTarget() != null);
                // The post is placed at the unit's own starting cell while it is marching, and ten
                // ticks later the target must still be null with an anchor present.
                dragon.holdAt(helper.m_177449_(new BlockPos(1, 1, 1)));
            }
            if (ticks[0] == 80) {
                expect(helper, "and the post kept it off: " + dragon.m_5448_(), dragon.m_5448_() == null);
                expect(helper, "with the post standing", dragon.getAnchor() != null);
                helper.m_177412_();
            }
        });
    }

    /**
     * A companion under the same queen's contract is never taken, and once the victim dies the unit takes the
     * next one.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_hunt", m_177042_ = 600)
    public static void afriendisnevertakenandthenexthuntstartsafterakill(GameTestHelper helper) {
        // Both dragons get a contract with the same fake player's identifier and the same end
        // value, 12000 after what m_46467_ returns, which makes them companions of one queen.
        ServerPlayer queen = FakePlayerFactory.getMinecraft(helper.m_177100_());
        SoulfireDragonEntity dragon = huntingUnit(helper);
        SoulfireDragonEntity companion = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), new BlockPos(3, 1, 3));
        long until = helper.m_177100_().m_46467_() + 12000L;
        dragon.beginContract(queen.m_20148_(), until);
        companion.beginContract(queen.m_20148_(), until);

        Mob first = stranger(helper, new BlockPos(1, 1, 6));
        // The second victim is spawned only after the first is down.
        int[] ticks = {0};
        boolean[] tookAStranger = {false};
        boolean[] everCompanion = {false};
        helper.m_177423_(() -> {
            ticks[0]++;
            if (ticks[0] == 5) {
                dragon.huntOrder();
            }
            if (ticks[0] > 5) {
                // Any non-null target other than the companion counts as a stranger; the check at
                // tick 60 also requires the current target to be the first victim.
                tookAStranger[0] = tookAStranger[0] || (dragon.m_5448_() != null && dragon.m_5448_() != companion);
                everCompanion[0] = everCompanion[0] || dragon.m_5448_() == companion;
            }
            if (ticks[0] == 60) {
                expect(helper, "the hunt took a stranger: " + describe(dragon.m_5448_()),
                        tookAStranger[0] && sameVictim(dragon.m_5448_(), first));
                expect(helper, "and never the companion of its own queen", !everCompanion[0]);
                // Float.MAX_VALUE damage from a source taken from the level's damage sources kills
                // the first victim outright.
                first.m_6469_(helper.m_177100_().m_269111_().m_287172_(), Float.MAX_VALUE);
            }
            if (ticks[0] == 90) {
                expect(helper, "a dead victim is dropped: " + describe(dragon.m_5448_()),
                        !sameVictim(dragon.m_5448_(), first));
                // The second victim is spawned only after the tick-90 check, so taking it at tick
                // 200 shows a new search after the kill.
                stranger(helper, new BlockPos(1, 1, 8));
            }
            if (ticks[0] == 200) {
                // The new target must exist, pass m_6084_, and be neither the companion nor the
                // dead first victim.
                expect(helper, "and another stranger was taken in its place: " + describe(dragon.m_5448_()),
                        dragon.m_5448_() != null && dragon.m_5448_().m_6084_()
                                && dragon.m_5448_() != companion && !sameVictim(dragon.m_5448_(), first));
                helper.m_177412_();
            }
        });
    }

    /**
     * A post far away from the unit does not stop the hunt from taking a victim standing right beside it.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8b_hunt", m_177042_ = 300)
    public static void astalepostdoesnotblindsightthehunt(GameTestHelper helper) {
        SoulfireDragonEntity dragon = huntingUnit(helper);
        Mob victim = stranger(helper, new BlockPos(1, 1, 8));
        int[] ticks = {0};
        helper.m_177423_(() -> {
            ticks[0]++;
            if (ticks[0] == 5) {
                dragon.huntOrder();
                // The anchor is set in the same tick as the hunt order, 200 blocks away on x and
                // z, while the victim stands about seven blocks from the unit.
                dragon.setAnchor(helper.m_177449_(new BlockPos(200, 1, 200)));
            }
            if (ticks[0] == 40) {
                // Compared by reference, so the target must be this very victim instance.
                expect(helper, "the hunt found the stranger beside it although its post is 200 blocks away: "
                        + dragon.m_5448_(), dragon.m_5448_() == victim);
                helper.m_177412_();
            }
        });
    }
}
