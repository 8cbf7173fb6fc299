package fensator.soulfire.fire;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SoulFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftBlocks;
import fensator.soulfire.burning.SoulfireBurning;

/**
 * Game tests for the temporary soul fire. They build the blocks in the arena, ignite positions
 * through {@link SoulfireFireRules} and then look at which fire, if any, stands there.
 * <p>
 * every checked position has its own place in the arena, so the tests do not get in the way of
 * each other.
 * <p>
 * what is checked:
 * </p><ul>
 * <li>the temporary soul fire stands on ordinary ground: grass, stone, dirt and netherrack</li>
 * <li>soul sand and soul soil carry the vanilla soul fire instead</li>
 * <li>the temporary soul fire goes out on its own after its lifetime, by a scheduled tick, and
 * leaves the block under it untouched</li>
 * <li>it never spreads and never burns neighbouring planks or leaves</li>
 * <li>water puts it out, and it is never lit inside water</li>
 * <li>it needs support and goes out when the support is removed</li>
 * <li>it only replaces replaceable blocks such as snow, never a chest</li>
 * <li>a creature in the fire catches soul fire, never ordinary fire</li>
 * </ul>
 */
@GameTestHolder("spiderqueen_hungrycraft_soulfire10a1")
@PrefixGameTestTemplate(false)
public final class TemporarySoulFireGameTest {

    /**
     * must stay above the longest scheduled check, the 300 ticks of the spread test, or the test
     * times out before its last checks run.
     */
    private static final int TIMEOUT_TICKS = 600;
    private static final String ARENA = "soulfire_arena";

    // positions relative to the arena; each checked position has its own place.
    private static final BlockPos ON_GRASS = new BlockPos(1, 1, 1);
    private static final BlockPos ON_STONE = new BlockPos(2, 1, 1);
    private static final BlockPos ON_DIRT = new BlockPos(3, 1, 1);
    private static final BlockPos ON_NETHERRACK = new BlockPos(4, 1, 1);
    private static final BlockPos ON_SOUL_SAND = new BlockPos(6, 1, 1);
    private static final BlockPos ON_SOUL_SOIL = new BlockPos(7, 1, 1);
    private static final BlockPos VANILLA_FIRE = new BlockPos(8, 1, 1);

    private static final BlockPos LIFETIME = new BlockPos(1, 1, 3);

    private static final BlockPos MID_AIR = new BlockPos(5, 3, 5);
    private static final BlockPos WITH_CHEST = new BlockPos(1, 1, 5);
    private static final BlockPos WITH_SNOW = new BlockPos(2, 1, 5);
    private static final BlockPos SUPPORT_LOSS = new BlockPos(6, 1, 5);

    /**
     * planks at x + 1, leaves at z + 1 and planks at y + 1, e.g. (4, 1, 8), (3, 1, 9) and (3, 2,
     * 8) around (3, 1, 8).
     */
    private static final BlockPos SPREAD_FIRE = new BlockPos(3, 1, 8);
    private static final BlockPos SPREAD_PLANKS = new BlockPos(4, 1, 8);
    private static final BlockPos SPREAD_LEAVES = new BlockPos(3, 1, 9);
    private static final BlockPos SPREAD_PLANKS_ABOVE = new BlockPos(3, 2, 8);

    private static final BlockPos WATER_FIRE = new BlockPos(8, 1, 8);
    /**
     * one block straight above WATER_FIRE, so the water reaches the fire by flowing down.
     */
    private static final BlockPos WATER_SOURCE = new BlockPos(8, 2, 8);
    private static final BlockPos WATER_SPOT = new BlockPos(8, 1, 7);

    private static final BlockPos CREATURE_SPOT = new BlockPos(5, 1, 2);

    private TemporarySoulFireGameTest() {
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
    public static void standsontheordinaryground(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();

        prepare(helper, ON_GRASS, Blocks.f_50440_);
        prepare(helper, ON_STONE, Blocks.f_50069_);
        prepare(helper, ON_DIRT, Blocks.f_50493_);
        // on netherrack the temporary soul fire stands too, not the permanent vanilla soul fire.
        prepare(helper, ON_NETHERRACK, Blocks.f_50134_);

        expect(helper, "soul fire stands on a grass block", light(helper, ON_GRASS));
        expect(helper, "soul fire stands on stone", light(helper, ON_STONE));
        expect(helper, "soul fire stands on dirt", light(helper, ON_DIRT));
        expect(helper, "soul fire stands on netherrack and is still the temporary one",
                light(helper, ON_NETHERRACK));
        expect(helper, "netherrack does not turn the temporary soul fire into the permanent vanilla one",
                !stateAt(helper, ON_NETHERRACK).m_60713_(Blocks.f_50084_));
        expect(helper, "the support rule of the game is the one that is asked",
                SoulfireFireRules.canSurvive(level, helper.m_177449_(ON_STONE)));

        helper.m_177412_();
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
    public static void soulsandkeepsthevanillabluefire(GameTestHelper helper) {
        // on soul sand and soul soil the ignition places the vanilla minecraft:soul_fire.
        prepare(helper, ON_SOUL_SAND, Blocks.f_50135_);
        prepare(helper, ON_SOUL_SOIL, Blocks.f_50136_);

        // ignite rather than light, because light would report false for the vanilla soul fire
        // that soul sand gets.
        expect(helper, "soul sand is lit with something", ignite(helper, ON_SOUL_SAND));
        expect(helper, "soul sand carries the vanilla minecraft:soul_fire",
                stateAt(helper, ON_SOUL_SAND).m_60713_(Blocks.f_50084_));

        expect(helper, "soul soil is lit with something", ignite(helper, ON_SOUL_SOIL));
        expect(helper, "soul soil carries the vanilla minecraft:soul_fire",
                stateAt(helper, ON_SOUL_SOIL).m_60713_(Blocks.f_50084_));

        // and that these blocks are still the game's own classes.
        expect(helper, "soul fire is still the block class of the game",
                Blocks.f_50084_ instanceof SoulFireBlock);
        expect(helper, "ordinary fire is still the block class of the game",
                Blocks.f_50083_ instanceof FireBlock);

        helper.m_177412_();
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
    public static void goesoutafteritslifetime(GameTestHelper helper) {
        // the temporary soul fire goes out on its own after a while; the block below it is not touched.
        prepare(helper, LIFETIME, Blocks.f_50069_);
        expect(helper, "the temporary soul fire was lit", ignite(helper, LIFETIME));
        expect(helper, "the temporary soul fire really stands",
                stateAt(helper, LIFETIME).m_60713_(HungryCraftBlocks.SOULFIRE_TEMPORARY_FIRE.get()));

        // the lifetime is a scheduled tick of the level, not a timer of the block.
        expect(helper, "the lifetime of the fire is a scheduled tick of the saved chunk",
                helper.m_177100_().m_183326_().m_183582_(helper.m_177449_(LIFETIME),
                        HungryCraftBlocks.SOULFIRE_TEMPORARY_FIRE.get()));

        // an ordinary fire on netherrack next to it, placed by hand.
        prepare(helper, VANILLA_FIRE, Blocks.f_50134_);
        // an ordinary fire beside the temporary one checks that the temporary fire does not change
        // how ordinary fire behaves.
        helper.m_177245_(VANILLA_FIRE, Blocks.f_50083_);

        // and a vanilla soul fire on soul sand beside it.
        prepare(helper, ON_SOUL_SAND, Blocks.f_50135_);
        expect(helper, "the vanilla soul fire on soul sand was lit", ignite(helper, ON_SOUL_SAND));

        expect(helper, "ordinary fire still catches on netherrack",
                stateAt(helper, VANILLA_FIRE).m_60713_(Blocks.f_50083_));

        // the checks at 50 and 160 ticks must fall before and after the fire's lifetime; if the
        // lifetime changes, both delays must move with it.
        helper.m_177306_(50, () -> expect(helper,
                "the temporary soul fire is still burning halfway through its lifetime",
                stateAt(helper, LIFETIME).m_60713_(HungryCraftBlocks.SOULFIRE_TEMPORARY_FIRE.get())));

        // 160 ticks after the ignition the lifetime is over and the block underneath must still stand.
        helper.m_177306_(160, () -> {
            expect(helper, "the temporary soul fire went out on its own after its lifetime",
                    stateAt(helper, LIFETIME).m_60795_());
            // the block below the position was filled by prepare with the ground block, so it must
            // still be that ground.
            expect(helper, "the block the fire stood on was not touched by it",
                    stateAt(helper, LIFETIME.m_7495_()).m_60713_(Blocks.f_50069_));
            expect(helper, "the vanilla soul fire on soul sand is still burning",
                    stateAt(helper, ON_SOUL_SAND).m_60713_(Blocks.f_50084_));
            expect(helper, "ordinary fire is still the block of the game",
                    Blocks.f_50083_ instanceof FireBlock);
            // clear the position and place a fresh ordinary fire by hand.
            helper.m_177245_(VANILLA_FIRE, Blocks.f_50016_);
            helper.m_177245_(VANILLA_FIRE, Blocks.f_50083_);
            expect(helper, "a fresh ordinary fire on netherrack still catches after all of this",
                    stateAt(helper, VANILLA_FIRE).m_60713_(Blocks.f_50083_));
            // the closing call sits inside the last scheduled check, so the test is not finished
            // before the delayed checks have run.
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
    public static void neverspreadsandneverburnsanything(GameTestHelper helper) {
        // planks and leaves are placed beside and above the fire; after 300 ticks they must all
        // still stand and no fire may be left in the room.
        prepare(helper, SPREAD_FIRE, Blocks.f_50069_);
        helper.m_177245_(SPREAD_PLANKS, Blocks.f_50705_);
        // persistent leaves, so they cannot decay on a random tick with no log nearby.
        helper.m_177252_(SPREAD_LEAVES, Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true));
        helper.m_177245_(SPREAD_PLANKS_ABOVE, Blocks.f_50705_);

        expect(helper, "a temporary soul fire was lit right beside wood and leaves",
                ignite(helper, SPREAD_FIRE));

        // 300 ticks is past the 160 at which the lifetime test expects the fire gone, so the fire
        // itself must be out here too.
        helper.m_177306_(300, () -> {
            expect(helper, "the planks beside the fire are untouched",
                    stateAt(helper, SPREAD_PLANKS).m_60713_(Blocks.f_50705_));
            expect(helper, "the leaves beside the fire are untouched",
                    stateAt(helper, SPREAD_LEAVES).m_60713_(Blocks.f_50050_));
            expect(helper, "the planks above the fire are untouched",
                    stateAt(helper, SPREAD_PLANKS_ABOVE).m_60713_(Blocks.f_50705_));

            expect(helper, "the temporary soul fire itself went out", stateAt(helper, SPREAD_FIRE).m_60795_());
            // not a single fire of any kind is left in the room.
            expect(helper, "no fire of any kind was left behind anywhere in the room",
                    countFires(helper) == 0);
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
    public static void waterputsitout(GameTestHelper helper) {
        prepare(helper, WATER_FIRE, Blocks.f_50069_);
        expect(helper, "the temporary soul fire was lit", ignite(helper, WATER_FIRE));

        // a water source right above the fire flows down onto it.
        helper.m_177245_(WATER_SOURCE, Blocks.f_49990_);
        // the 60 ticks give the water time to flow onto the position before it is checked.
        helper.m_177306_(60, () -> {
            expect(helper, "the water really reached the position of the fire",
                    helper.m_177100_().m_6425_(helper.m_177449_(WATER_FIRE)).m_205070_(FluidTags.f_13131_));
            expect(helper, "the fire under the water is gone",
                    !stateAt(helper, WATER_FIRE).m_60713_(HungryCraftBlocks.SOULFIRE_TEMPORARY_FIRE.get()));
            expect(helper, "a position a fluid has reached can no longer carry soul fire",
                    !SoulfireFireRules.canSurvive(helper.m_177100_(), helper.m_177449_(WATER_FIRE)));

            // and no soul fire state is offered for a position inside water.
            prepare(helper, WATER_SPOT, Blocks.f_50069_);
            // the water is placed in the position itself, so fireStateFor is asked about a
            // position already filled with water.
            helper.m_177245_(WATER_SPOT, Blocks.f_49990_);
            expect(helper, "a soul fire is never lit inside a body of water",
                    SoulfireFireRules.fireStateFor(helper.m_177100_(), helper.m_177449_(WATER_SPOT)) == null);
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
    public static void needssupportandlosesthefirewithit(GameTestHelper helper) {
        // mid air: the position and the one below it are air.
        helper.m_177245_(MID_AIR.m_7495_(), Blocks.f_50016_);
        helper.m_177245_(MID_AIR, Blocks.f_50016_);
        expect(helper, "mid air carries no soul fire",
                SoulfireFireRules.fireStateFor(helper.m_177100_(), helper.m_177449_(MID_AIR)) == null);
        expect(helper, "nothing was placed in mid air", stateAt(helper, MID_AIR).m_60795_());

        // the ignition refuses the position and leaves it unchanged.
        expect(helper, "the flint and steel refuses a position in mid air",
                !SoulfireFireRules.ignite(helper.m_177100_(), helper.m_177449_(MID_AIR)));
        // a refused ignition must leave the position as it was, here air.
        expect(helper, "the refused position is still empty", stateAt(helper, MID_AIR).m_60795_());

        // a fire whose support is removed goes out.
        prepare(helper, SUPPORT_LOSS, Blocks.f_50069_);
        expect(helper, "the supported fire was lit", ignite(helper, SUPPORT_LOSS));
        expect(helper, "the supported fire really stands",
                stateAt(helper, SUPPORT_LOSS).m_60713_(HungryCraftBlocks.SOULFIRE_TEMPORARY_FIRE.get()));

        helper.m_177245_(SUPPORT_LOSS.m_7495_(), Blocks.f_50016_);
        // checked in the same tick as the support is removed, so the fire must vanish on the block
        // update itself and not on a later tick.
        expect(helper, "a fire that lost its support is gone", stateAt(helper, SUPPORT_LOSS).m_60795_());
        helper.m_177412_();
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
    public static void replacesonlywhatmaybereplaced(GameTestHelper helper) {
        // a chest is not replaceable and is never lit; snow is replaced by the soul fire.
        prepare(helper, WITH_CHEST, Blocks.f_50069_);
        // the chest takes the position itself, above the stone, so the refused ignition is checked
        // against the chest.
        helper.m_177245_(WITH_CHEST, Blocks.f_50087_);
        expect(helper, "a chest is not a replaceable position",
                !SoulfireFireRules.isReplaceable(helper.m_177100_(), helper.m_177449_(WITH_CHEST)));
        expect(helper, "a chest is never lit",
                !SoulfireFireRules.ignite(helper.m_177100_(), helper.m_177449_(WITH_CHEST)));
        expect(helper, "the chest is still standing after the refused click",
                stateAt(helper, WITH_CHEST).m_60713_(Blocks.f_50087_));

        prepare(helper, WITH_SNOW, Blocks.f_50069_);
        // the snow goes in the position itself, not below it, so it is the block the fire has to
        // replace.
        helper.m_177245_(WITH_SNOW, Blocks.f_50125_);
        expect(helper, "snow is a replaceable position",
                SoulfireFireRules.isReplaceable(helper.m_177100_(), helper.m_177449_(WITH_SNOW)));
        expect(helper, "the snow was replaced by soul fire", ignite(helper, WITH_SNOW));
        expect(helper, "the temporary soul fire stands where the snow was",
                stateAt(helper, WITH_SNOW).m_60713_(HungryCraftBlocks.SOULFIRE_TEMPORARY_FIRE.get()));

        helper.m_177412_();
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
    public static void aCreatureInsideItCatchesSoulFireOnly(GameTestHelper helper) {
        // the creature stands in the position of the fire.
        prepareForCreature(helper, CREATURE_SPOT);
        // the creature is spawned before the ignition, so the fire is lit in the position the
        // creature already stands in.
        Mob creature = helper.m_177329_(EntityType.f_20501_, CREATURE_SPOT);

        expect(helper, "the temporary soul fire was lit under the creature", ignite(helper, CREATURE_SPOT));

        // ten ticks give the creature time to catch fire before it is checked.
        helper.m_177306_(10, () -> {
            expect(helper, "the creature standing in the fire burns with soul fire",
                    SoulfireBurning.isActive(creature));
            // and it is not burning with ordinary fire.
            expect(helper, "the fire on the ground never sets a creature on ordinary fire", !creature.m_6060_());
            // the value must not be positive; any positive count would mean ordinary burning.
            expect(helper, "the creature did not catch the ordinary fire of the game",
                    creature.m_20094_() <= 0);
            helper.m_177412_();
        });
    }

    /**
     * puts the ground block under the position and clears the position itself.
     */
    private static void prepare(GameTestHelper helper, BlockPos where, Block ground) {
        helper.m_177245_(where.m_7495_(), ground);
        helper.m_177245_(where, Blocks.f_50016_);
    }

    /**
     * as {@link #prepare}, with air above the position and a stone ceiling two blocks up, so that
     * a creature may stand in it.
     */
    private static void prepareForCreature(GameTestHelper helper, BlockPos where) {
        prepare(helper, where, Blocks.f_50069_);
        helper.m_177245_(where.m_7494_(), Blocks.f_50016_);
        // the stone ceiling two blocks up leaves exactly two air blocks, the position and the one
        // above it, for the creature.
        helper.m_177245_(where.m_6630_(2), Blocks.f_50069_);
    }

    private static BlockState stateAt(GameTestHelper helper, BlockPos relative) {
        // every position in this class is relative to the arena; only here and in the calls to
        // SoulfireFireRules is it turned into an absolute one.
        return helper.m_177100_().m_8055_(helper.m_177449_(relative));
    }

    /**
     * ignites the position and tells whether a temporary soul fire stands there afterwards.
     */
    private static boolean light(GameTestHelper helper, BlockPos relative) {
        BlockPos absolute = helper.m_177449_(relative);
        // a refused ignition reports false; an accepted one that placed another block, such as the
        // vanilla soul fire on soul sand, reports false too.
        if (!SoulfireFireRules.ignite(helper.m_177100_(), absolute)) {
            return false;
        }
        return helper.m_177100_().m_8055_(absolute)
                .m_60713_(HungryCraftBlocks.SOULFIRE_TEMPORARY_FIRE.get());
    }

    /**
     * ignites the position and only tells whether the ignition was accepted.
     */
    private static boolean ignite(GameTestHelper helper, BlockPos relative) {
        return SoulfireFireRules.ignite(helper.m_177100_(), helper.m_177449_(relative));
    }

    /**
     * counts all ordinary, soul and temporary soul fires in the room.
     */
    private static int countFires(GameTestHelper helper) {
        int found = 0;
        // the bounds cover y 0 to 5 and x, z 0 to 10, which holds every position above (largest x
        // 8, y 3, z 9); a fire outside these bounds is never counted.
        for (int y = 0; y < 6; y++) {
            for (int z = 0; z < 11; z++) {
                for (int x = 0; x < 11; x++) {
                    Block block = stateAt(helper, new BlockPos(x, y, z)).m_60734_();
                    if (block == Blocks.f_50083_ || block == HungryCraftBlocks.SOULFIRE_TEMPORARY_FIRE.get() || block == Blocks.f_50084_) {
                        found++;
                    }
                }
            }
        }
        return found;
    }

    /**
     * fails the test with the given description when the condition does not hold.
     */
    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            // the prefix marks every failure message of this class.
            helper.m_177284_("ROUND10A1-SOULFIRE-BLOCK: " + what);
        }
    }
}
