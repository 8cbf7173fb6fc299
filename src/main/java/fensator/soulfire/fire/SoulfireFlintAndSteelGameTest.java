/*
 * GameTests for the soulfire lighter in the soulfire_arena template. Each test prepares a few
 * blocks at template-relative positions, creates a fresh lighter stack, passes a simulated click
 * through click(), which builds a UseOnContext and calls the stack's own use-on-block handling,
 * and then checks the world with expect. Every failure message carries the same prefix. Only the
 * player test supplies a Player; the others pass null, which skips the item's permission checks.
 */
package fensator.soulfire.fire;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftBlocks;
import fensator.registry.HungryCraftItems;

/**
 * 灵魂火打火石的 GameTest:每条断言都走真正的 useOn 点击处理。
 */
@GameTestHolder("spiderqueen_hungrycraft_soulfire10a1")
@PrefixGameTestTemplate(false)
public final class SoulfireFlintAndSteelGameTest {

    private static final int TIMEOUT_TICKS = 200;
    private static final String ARENA = "soulfire_arena";

    /**
     * Each position is where fire is expected; tests click the block one below on its top face,
     * and the item shifts the clicked position by that face to reach this cell.
     */
    private static final BlockPos ON_STONE = new BlockPos(2, 1, 2);
    private static final BlockPos ON_SOUL_SAND = new BlockPos(5, 1, 2);
    private static final BlockPos WITH_CHEST = new BlockPos(8, 1, 2);
    /**
     * FLOATING and IN_THE_AIR are neighbours along x, so clicking FLOATING's east face targets
     * IN_THE_AIR.
     */
    private static final BlockPos FLOATING = new BlockPos(4, 2, 6);
    private static final BlockPos IN_THE_AIR = new BlockPos(5, 2, 6);
    private static final BlockPos PLAYER_GROUND = new BlockPos(8, 1, 6);

    private SoulfireFlintAndSteelGameTest() {
    }

    /**
     * Clicking ordinary ground lights the temporary soul fire of this mod.
     */
    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
    public static void theflintandsteellightsatemporarysoulfire(GameTestHelper helper) {
        prepare(helper, ON_STONE, Blocks.f_50069_);
        ItemStack lighter = lighter(helper);

        // The top face of the stone below is clicked, so the target cell is ON_STONE itself.
        expect(helper, "the click on ordinary ground is consumed by the lighter",
                click(helper, null, lighter, ON_STONE.m_7495_(), Direction.UP).m_19077_());
        expect(helper, "the temporary soul fire of this mod stands where the click pointed",
                stateAt(helper, ON_STONE).m_60713_(HungryCraftBlocks.SOULFIRE_TEMPORARY_FIRE.get()));
        // The stack must still hold one item and be undamageable after the click.
        expect(helper, "the debug lighter is never used up and carries no durability",
                lighter.m_41613_() == 1 && !lighter.m_41768_());

        // 落点上排了这种火的方块 tick
        expect(helper, "the fire of this mod really burns for its own lifetime",
                helper.m_177100_().m_183326_().m_183582_(helper.m_177449_(ON_STONE),
                        HungryCraftBlocks.SOULFIRE_TEMPORARY_FIRE.get()));

        helper.m_177412_();
    }

    /**
     * Soul sand gets the vanilla blue soul fire.
     */
    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
    public static void theflintandsteellightsthevanillabluefireonsoulsand(GameTestHelper helper) {
        prepare(helper, ON_SOUL_SAND, Blocks.f_50135_);
        ItemStack lighter = lighter(helper);

        expect(helper, "the click on soul sand is consumed by the lighter",
                click(helper, null, lighter, ON_SOUL_SAND.m_7495_(), Direction.UP).m_19077_());
        // Soul sand is where the vanilla soul fire branch of fireStateFor is expected to apply
        // instead of the temporary fire.
        expect(helper, "soul sand carries the vanilla minecraft:soul_fire",
                stateAt(helper, ON_SOUL_SAND).m_60713_(Blocks.f_50084_));
        expect(helper, "soul sand does not get the temporary soul fire of this mod",
                !stateAt(helper, ON_SOUL_SAND).m_60713_(HungryCraftBlocks.SOULFIRE_TEMPORARY_FIRE.get()));

        helper.m_177412_();
    }

    /**
     * Container clicks are rejected.
     */
    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
    public static void theflintandsteelisrefusedbyacontainer(GameTestHelper helper) {
        helper.m_177245_(WITH_CHEST.m_7495_(), Blocks.f_50069_);
        // The chest occupies the target cell; its block entity makes isReplaceable false, so the
        // item fails at its first check and the chest remains.
        helper.m_177245_(WITH_CHEST, Blocks.f_50087_);
        ItemStack lighter = lighter(helper);

        // 落点本身就是箱子
        expect(helper, "a click that would land on a chest is refused",
                !click(helper, null, lighter, WITH_CHEST.m_7495_(), Direction.UP).m_19077_());
        expect(helper, "the chest is still standing after the refused click",
                stateAt(helper, WITH_CHEST).m_60713_(Blocks.f_50087_));

        helper.m_177412_();
    }

    /**
     * A point with air under it is refused.
     */
    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
    public static void theflintandsteelisrefusedinmidair(GameTestHelper helper) {
        helper.m_177245_(FLOATING, Blocks.f_50069_);
        helper.m_177245_(IN_THE_AIR, Blocks.f_50016_);
        // The cell under the target is cleared too, so canSurvive finds no sturdy top and ignite
        // cannot place anything.
        helper.m_177245_(IN_THE_AIR.m_7495_(), Blocks.f_50016_);
        ItemStack lighter = lighter(helper);

        expect(helper, "a position with nothing under it is refused",
                !click(helper, null, lighter, FLOATING, Direction.EAST).m_19077_());
        expect(helper, "nothing was lit in mid air",
                stateAt(helper, IN_THE_AIR).m_60795_());

        helper.m_177412_();
    }

    /**
     * 打火石握在测试玩家的主手里时也能点火,并先校对玩家真的握着它。
     */
    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS)
    public static void theflintandsteelworksinarealplayerhand(GameTestHelper helper) {
        prepare(helper, PLAYER_GROUND, Blocks.f_50069_);

        // 让测试玩家有建造权限
        Player player = helper.m_246554_();
        player.m_150110_().f_35938_ = true;
        ItemStack lighter = lighter(helper);
        // The click below passes the stack read back from the player, so the item acts on what the
        // player holds.
        player.m_21008_(InteractionHand.MAIN_HAND, lighter);
        expect(helper, "the test player really holds the lighter",
                player.m_21205_().m_150930_(HungryCraftItems.SOULFIRE_FLINT_AND_STEEL.get()));

        // With a non-null player the item also runs its build-permission checks, which the
        // null-player tests never reach.
        expect(helper, "a player who may build here may light soul fire",
                click(helper, player, player.m_21205_(), PLAYER_GROUND.m_7495_(), Direction.UP).m_19077_());
        expect(helper, "the temporary soul fire of this mod stands where the player pointed",
                stateAt(helper, PLAYER_GROUND).m_60713_(HungryCraftBlocks.SOULFIRE_TEMPORARY_FIRE.get()));

        helper.m_177412_();
    }

    private static InteractionResult click(GameTestHelper helper, @Nullable Player player,
                                           ItemStack stack, BlockPos clicked, Direction face) {
        BlockPos absolute = helper.m_177449_(clicked);
        // The hit is built on the absolute clicked position; the chosen face decides which
        // neighbouring cell the item targets.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(absolute), face, absolute, false);
        // The stack's use path runs against the test level in the main hand, on the server side,
        // so the real placement branch is exercised.
        return stack.m_41661_(new UseOnContext(
                helper.m_177100_(), player, InteractionHand.MAIN_HAND, stack, hit));
    }

    private static ItemStack lighter(GameTestHelper helper) {
        ItemStack stack = new ItemStack(HungryCraftItems.SOULFIRE_FLINT_AND_STEEL.get());
        // An empty stack is reported as an unregistered item, failing the test before any click.
        if (stack.m_41619_()) {
            helper.m_177284_("ROUND10A1-SOULFIRE-ITEM"
                    + ": the debug lighter of this round is not registered");
        }
        return stack;
    }

    /** 在 where 下方铺上地面,并把 where 清成空气。 */
    private static void prepare(GameTestHelper helper, BlockPos where, Block ground) {
        helper.m_177245_(where.m_7495_(), ground);
        helper.m_177245_(where, Blocks.f_50016_);
    }

    private static BlockState stateAt(GameTestHelper helper, BlockPos relative) {
        // Positions are converted from template-relative to absolute before reading the block
        // state.
        return helper.m_177100_().m_8055_(helper.m_177449_(relative));
    }

    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            helper.m_177284_("ROUND10A1-SOULFIRE-ITEM" + ": " + what);
        }
    }
}
