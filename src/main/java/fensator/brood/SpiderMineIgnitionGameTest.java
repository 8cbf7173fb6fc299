/*
 * Five game tests each place a spider mine owned by a fake survival player at MINE_POS, then act
 * on it with an explosion, with flint and steel, or with an empty-handed click. After the action
 * each test checks the block left at the mine, any primed mine entity, dropped items, the stored
 * owner and the lighter's damage. The shared helpers all use MINE_POS and one box around the
 * structure origin. placeQueen must run before placeMine, because the mine's owner is taken from
 * the queen's UUID. Each failed check goes through expect, and each test closes with the helper
 * call on its last line.
 */
package fensator.brood;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftBlocks;

/**
 * Checks how spider mines react to explosions and to being used with
 * flint and steel: a blast lights the fuse of a delayed mine and leaves
 * a spider mine standing, while flint and steel lights a delayed mine's
 * fuse and sets a spider mine off at once.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SpiderMineIgnitionGameTest {

    /**
     * Every check in these tests runs right after its action, so this limit is far below the
     * 80-tick fuse that the flint test expects.
     */
    private static final int TIMEOUT_TICKS = 40;

    /**
     * Relative position inside the structure; the AREA box around the origin reaches it.
     */
    private static final BlockPos MINE_POS = new BlockPos(2, 1, 2);

    /**
     * Strength of the explosion that blastAt sets off at the mine's centre.
     */
    private static final float BLAST_POWER = 2.0F;

    /** How far around the structure origin entities are looked for. */
    private static final double AREA = 4.0;

    /**
     * Holds only static tests and helpers, so it is never instantiated.
     */
    private SpiderMineIgnitionGameTest() {}

    /**
     * A delayed mine caught in a blast must turn into a primed entity that keeps its owner, has a
     * short fuse and drops no item.
     */
    @GameTest(m_177046_ = "humanspawn_flat",
            m_177043_ = "spider_mine_ignition_blast",
            m_177042_ = TIMEOUT_TICKS)
    public static void theblastofanexplosionlightsafuse(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        // The owner is stored when the mine is placed, so the queen has to exist first.
        placeMine(helper, HungryCraftBlocks.DELAYED_SPIDER_MINE.get(),
                queen);

        blastAt(helper, MINE_POS);

        // The first check is that the block at the mine position is gone, which shows the blast
        // really reached it.
        expect(helper, "the blast really did take the delayed mine"
                + " out of the world",
                helper.m_177232_(MINE_POS).m_60795_());

        // Later checks guard on null, so a missing entity fails their messages instead of
        // throwing.
        PrimedSpiderMineEntity primed = primed(helper);
        expect(helper,
                "a delayed mine that a blast caught is not simply gone:"
                        + " its fuse is lit",
                primed != null);
        expect(helper,
                "the placer of the mine travels with the fuse a blast"
                        + " lit",
                primed != null
                        && queen.m_20148_().equals(primed.getMineOwner()));
        // The fuse must be between 1 and 79 ticks; 80 ticks is the four seconds at 20 ticks per
        // second that the flint test expects.
        expect(helper,
                "a fuse lit by a blast is the short chain fuse of TNT"
                        + " and not the four seconds of a trigger",
                primed != null && primed.m_32100_() > 0
                        && primed.m_32100_() < 80);

        // Every item entity in the box is collected, and describe appends them to the message so a
        // failure shows what dropped.
        List<ItemEntity> dropped = items(helper);
        expect(helper,
                "the mine that became a primed entity does not also"
                        + " come back as an item" + describe(dropped),
                dropped.stream().noneMatch(
                        item -> item.m_32055_().m_150930_(
                                HungryCraftBlocks.DELAYED_SPIDER_MINE
                                        .get().m_5456_())));

        // The primed entity is removed so its lit fuse does not outlast the test; discard accepts
        // null.
        discard(primed);
        helper.m_177412_();
    }

    /**
     * A plain spider mine must survive the same blast with its owner intact and no primed entity.
     */
    @GameTest(m_177046_ = "humanspawn_flat",
            m_177043_ = "spider_mine_ignition_resist",
            m_177042_ = TIMEOUT_TICKS)
    public static void aspiderminesurvivesablast(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        placeMine(helper, HungryCraftBlocks.SPIDER_MINE.get(), queen);

        blastAt(helper, MINE_POS);

        expect(helper,
                "the spider mine is blast proof: the blast that takes"
                        + " a delayed mine leaves this one standing",
                helper.m_177232_(MINE_POS)
                        .m_60713_(HungryCraftBlocks.SPIDER_MINE.get()));
        expect(helper,
                "no explosion can light the spider mine: it has"
                        + " nothing to light",
                primed(helper) == null);
        // The pattern match is false when there is no block entity of that type, so a lost block
        // entity fails the check just as a wrong owner does.
        expect(helper,
                "the mine that survived the blast still remembers"
                        + " its placer",
                helper.m_177100_()
                        .m_7702_(helper.m_177449_(MINE_POS))
                                instanceof SpiderMineBlockEntity mine
                        && queen.m_20148_().equals(mine.getOwner()));
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat",
            m_177043_ = "spider_mine_ignition_flint",
            m_177042_ = TIMEOUT_TICKS)
    public static void flintandsteellightsafuse(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        placeMine(helper, HungryCraftBlocks.DELAYED_SPIDER_MINE.get(),
                queen);

        // The helper already fails the test if the click is not accepted.
        ItemStack lighter = lightWithFlintAndSteel(helper, queen);

        expect(helper, "the mine of the click left the world",
                !helper.m_177232_(MINE_POS).m_60713_(
                        HungryCraftBlocks.DELAYED_SPIDER_MINE.get()));

        PrimedSpiderMineEntity primed = primed(helper);
        expect(helper,
                "a hand of fire lights the fuse of a delayed mine",
                primed != null);
        // A hand-lit fuse must be exactly 80 ticks, unlike the shorter blast fuse.
        expect(helper,
                "a fuse lit by a hand is the ordinary four seconds of"
                        + " a delayed mine",
                primed != null
                        && primed.m_32100_() == 80);
        // lighter is the stack that was put in the queen's hand, so damage from the click shows
        // here.
        expect(helper,
                "the flint and steel of that hand was spent by one"
                        + " point",
                lighter.m_41773_() == 1);

        discard(primed);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat",
            m_177043_ = "spider_mine_ignition_immediate",
            m_177042_ = TIMEOUT_TICKS)
    public static void flintandsteelfiresatonce(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        placeMine(helper, HungryCraftBlocks.SPIDER_MINE.get(), queen);

        ItemStack lighter = lightWithFlintAndSteel(helper, queen);

        expect(helper, "a hand of fire sets a spider mine off",
                !helper.m_177232_(MINE_POS).m_60713_(
                        HungryCraftBlocks.SPIDER_MINE.get()));
        expect(helper,
                "an immediate mine has no fuse to light, so no fuse is"
                        + " lit",
                primed(helper) == null);
        expect(helper,
                "the flint and steel of that hand was spent by one"
                        + " point",
                lighter.m_41773_() == 1);

        // A mine that was set off may leave imp spiders in the box, so they are removed before the
        // test passes.
        discardSpiders(helper);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat",
            m_177043_ = "spider_mine_ignition_empty_hand",
            m_177042_ = TIMEOUT_TICKS)
    public static void anemptyhandsetsnothingoff(GameTestHelper helper) {
        ServerPlayer queen = placeQueen(helper);
        placeMine(helper, HungryCraftBlocks.SPIDER_MINE.get(), queen);

        BlockPos pos = helper.m_177449_(MINE_POS);
        // Aims the click at the block's centre, on its top face.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos),
                Direction.UP, pos, false);
        InteractionResult result = helper.m_177100_()
                .m_8055_(pos)
                .m_60664_(helper.m_177100_(), queen, InteractionHand.MAIN_HAND,
                        hit);

        // Clicking with the empty hand set by placeQueen must not produce a successful result.
        expect(helper,
                "an empty hand is not a hand of fire, so the click is"
                        + " passed on",
                !result.m_19077_());
        expect(helper, "the mine of that click is still standing",
                helper.m_177232_(MINE_POS).m_60713_(
                        HungryCraftBlocks.SPIDER_MINE.get()));
        helper.m_177412_();
    }

    /** A fake survival player with an empty main hand, standing at the structure origin. */
    private static ServerPlayer placeQueen(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The queen stands one block above the structure origin.
        BlockPos pos = helper.m_177449_(new BlockPos(0, 1, 0));
        // A random UUID gives each test's queen its own owner id.
        ServerPlayer queen = FakePlayerFactory.get(level,
                new GameProfile(UUID.randomUUID(),
                        "spider_mine_fire_test"));
        queen.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                0.0F, 0.0F);
        queen.m_143403_(GameType.SURVIVAL);
        // The main hand is cleared, so the empty-hand test really clicks with nothing.
        queen.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return queen;
    }

    private static void placeMine(GameTestHelper helper, Block block,
            ServerPlayer queen) {
        helper.m_177245_(MINE_POS, block);
        // The owner is set only when the placed block has a SpiderMineBlockEntity; otherwise
        // nothing is stored and the owner checks fail later.
        if (helper.m_177100_()
                .m_7702_(helper.m_177449_(MINE_POS))
                        instanceof SpiderMineBlockEntity mine) {
            mine.setOwner(queen.m_20148_());
        }
    }

    private static void blastAt(GameTestHelper helper, BlockPos relative) {
        BlockPos pos = helper.m_177449_(relative);
        // No source entity; the blast is centred half a block into each axis of the mine and uses
        // the TNT interaction.
        helper.m_177100_().m_254849_(null,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                BLAST_POWER, Level.ExplosionInteraction.TNT);
    }

    /** Uses flint and steel from the queen's main hand on the mine and returns the lighter. */
    private static ItemStack lightWithFlintAndSteel(GameTestHelper helper,
            ServerPlayer queen) {
        // A new stack is made for each use, so any damage on it comes from this single click.
        ItemStack lighter = new ItemStack(Items.f_42409_);
        queen.m_21008_(InteractionHand.MAIN_HAND, lighter);

        BlockPos pos = helper.m_177449_(MINE_POS);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos),
                Direction.UP, pos, false);
        InteractionResult result = helper.m_177100_()
                .m_8055_(pos)
                .m_60664_(helper.m_177100_(), queen, InteractionHand.MAIN_HAND,
                        hit);
        // Fails the test when the mine does not accept the click.
        expect(helper, "a mine takes the click of a hand of fire",
                result.m_19077_());
        return lighter;
    }

    @Nullable
    private static PrimedSpiderMineEntity primed(GameTestHelper helper) {
        List<PrimedSpiderMineEntity> found = helper.m_177100_()
                .m_45976_(PrimedSpiderMineEntity.class,
                        area(helper));
        // When several primed mines are present the first in the returned list is used; no order
        // is imposed here.
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<ItemEntity> items(GameTestHelper helper) {
        return helper.m_177100_()
                .m_45976_(ItemEntity.class, area(helper));
    }

    private static AABB area(GameTestHelper helper) {
        // The origin block's cube grown by 4 on every side spans −4 to 5 on each axis, which holds
        // MINE_POS (2, 1, 2).
        return new AABB(helper.m_177449_(BlockPos.f_121853_)).m_82400_(AREA);
    }

    private static String describe(List<ItemEntity> items) {
        // An empty list adds nothing to the failure message.
        if (items.isEmpty()) {
            return "";
        }
        StringBuilder found = new StringBuilder(" (the blast dropped: ");
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i).m_32055_();
            if (i > 0) {
                found.append(", ");
            }
            // Each entry is the count, a space and the item, e.g. two stacks give " (the blast
            // dropped: 1 a, 3 b)".
            found.append(stack.m_41613_()).append(' ')
                    .append(stack.m_41720_());
        }
        return found.append(')').toString();
    }

    /** Removes the imp spiders left in the test area. */
    private static void discardSpiders(GameTestHelper helper) {
        for (ImpSpiderEntity spider : helper.m_177100_()
                .m_45976_(ImpSpiderEntity.class, area(helper))) {
            spider.m_146870_();
        }
    }

    /**
     * Accepts null, so a test can call it whether or not a primed entity was found.
     */
    private static void discard(@Nullable Entity entity) {
        if (entity != null) {
            entity.m_146870_();
        }
    }

    /** Fails the test with the given message when the condition does not hold. */
    private static void expect(GameTestHelper helper, String what,
            boolean condition) {
        if (!condition) {
            // The prefix marks these failures as coming from the ignition tests.
            helper.m_177284_("SPIDER-MINE-IGNITION: " + what);
        }
    }
}
