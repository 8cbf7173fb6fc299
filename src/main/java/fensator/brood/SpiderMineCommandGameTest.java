/*
 * Runs five game tests of the queen scepter's click on spider mines, each in the humanspawn_flat
 * template with the same tick limit. Every test follows one order: placeQueen sets up a fake
 * player holding the scepter at a chosen yaw and pitch, placeSpider adds an imp spider owned by
 * her, select makes it her only selected spider, and click sends a CLICK action through
 * QueenScepterCommands.use with a press point. The checks then read the spider's move anchor or
 * forced target, the blocks at the mine positions and any primed mine nearby, and expect fails the
 * test with a prefixed message. Entities a test made are discarded before its closing helper call.
 */
package fensator.brood;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.network.C2SQueenScepterUsePacket;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftBlocks;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;

/**
 * herné testy kliknutia žezlom na míny: klik na mínu ju odpáli a nedá rozkaz,
 * klik mimo míny dá pavúkom obvyklý rozkaz pochodu alebo útoku.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SpiderMineCommandGameTest
{
    /**
     * Tick limit passed to every test annotation below as m_177042_.
     */
    private static final int TIMEOUT_TICKS = 40;

    /** polohy relatívne k šablóne testu. */
    private static final BlockPos QUEEN_POS = new BlockPos(2, 1, 2);
    /**
     * One block along +x from QUEEN_POS, off the +z line the queen looks along in the attack test.
     */
    private static final BlockPos SPIDER_POS = new BlockPos(3, 1, 2);
    /**
     * Directly under QUEEN_POS, so a queen with pitch 90 looks straight at a mine placed here.
     */
    private static final BlockPos FLOOR_POS = new BlockPos(2, 0, 2);
    /**
     * One block along +z from FLOOR_POS: beside the mine under the queen but off her downward ray.
     */
    private static final BlockPos SIDE_POS = new BlockPos(2, 0, 3);
    /**
     * At the queen's height one block along +z, in front of her when yaw and pitch are both 0.
     */
    private static final BlockPos VICTIM_POS = new BlockPos(2, 1, 3);

    private SpiderMineCommandGameTest() {}

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "spider_mine_command_march", m_177042_ = TIMEOUT_TICKS)
    public static void scepterclickwithoutaminestillmarches(GameTestHelper helper)
    {
        // Pitch 90 aims straight down at FLOOR_POS, which holds no mine in this test, so the click
        // lands on plain floor.
        ServerPlayer queen = placeQueen(helper, 0.0F, 90.0F);
        ImpSpiderEntity spider = placeSpider(helper, queen);
        select(queen, spider);

        click(queen, QueenCommandRay.cursorPoint(queen));

        expect(helper, "a click on a block without any mine still marches the selected spider",
                spider.getMoveAnchor() != null);

        discard(spider);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "spider_mine_command_attack", m_177042_ = TIMEOUT_TICKS)
    public static void scepterclickwithoutaminestillattacks(GameTestHelper helper)
    {
        // Yaw 0 and pitch 0 aim the queen level along +z, toward VICTIM_POS one block away at (2,
        // 1, 3).
        ServerPlayer queen = placeQueen(helper, 0.0F, 0.0F);
        ImpSpiderEntity spider = placeSpider(helper, queen);
        select(queen, spider);
        ArmorStand victim = placeVictim(helper);

        // The victim stands in the queen's line of sight, so the click must
        // give an attack order on it.
        click(queen, QueenCommandRay.cursorPoint(queen));

        // A null victim means the armor stand could not be built; both expects then fail instead
        // of the test throwing.
        expect(helper, "the ray of the queen really met the victim", victim != null);
        expect(helper, "a click on a creature without any mine still orders the attack",
                victim != null && spider.getForcedTarget() == victim);

        discard(victim);
        discard(spider);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "spider_mine_command_fire", m_177042_ = TIMEOUT_TICKS)
    public static void scepterclickonaminefiresitandcommandsnothing(GameTestHelper helper)
    {
        ServerPlayer queen = placeQueen(helper, 0.0F, 90.0F);
        ImpSpiderEntity spider = placeSpider(helper, queen);
        select(queen, spider);
        helper.m_177245_(FLOOR_POS, HungryCraftBlocks.DELAYED_SPIDER_MINE.get());

        // The queen looks straight down at the mine; the click must fire it
        // and give no march order.
        click(queen, QueenCommandRay.cursorPoint(queen));

        // Looked up only after the click; null means no primed mine exists within 16 blocks of the
        // template origin.
        PrimedSpiderMineEntity primed = primed(helper);
        expect(helper, "the mine of the click left the world",
                !(helper.m_177232_(FLOOR_POS).m_60734_() instanceof DelayedSpiderMineBlock));
        expect(helper, "the fuse of the mine is lit", primed != null);
        // A null move anchor shows the click went to the mine instead of becoming a march order.
        expect(helper, "the mine command took the march order of that click",
                spider.getMoveAnchor() == null);

        discard(spider);
        discard(primed);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "spider_mine_command_press", m_177042_ = TIMEOUT_TICKS)
    public static void scepterclickthatstartedelsewhereisnotamine(GameTestHelper helper)
    {
        ServerPlayer queen = placeQueen(helper, 0.0F, 90.0F);
        ImpSpiderEntity spider = placeSpider(helper, queen);
        select(queen, spider);
        helper.m_177245_(SIDE_POS, HungryCraftBlocks.DELAYED_SPIDER_MINE.get());

        // The press point lies away from the mine, so the click must not fire it.
        Vec3 press = queen.m_146892_().m_82520_(0.0, -3.0, -6.0);
        // The press point is 3 blocks below and 6 blocks along -z from the eyes, the side away
        // from SIDE_POS, which lies one block along +z.
        click(queen, press);

        expect(helper, "a click that started outside the mine still marches the spider", spider.getMoveAnchor() != null);
        expect(helper, "the mine of that click was not fired",
                helper.m_177232_(SIDE_POS).m_60734_() instanceof DelayedSpiderMineBlock);

        discard(spider);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "spider_mine_command_nearest", m_177042_ = TIMEOUT_TICKS)
    public static void scepterclickfiresonlythenearestmine(GameTestHelper helper)
    {
        ServerPlayer queen = placeQueen(helper, 0.0F, 90.0F);
        ImpSpiderEntity spider = placeSpider(helper, queen);
        select(queen, spider);
        helper.m_177245_(FLOOR_POS, HungryCraftBlocks.DELAYED_SPIDER_MINE.get());
        helper.m_177245_(SIDE_POS, HungryCraftBlocks.DELAYED_SPIDER_MINE.get());

        // With pitch 90 the ray meets FLOOR_POS; SIDE_POS lies one block along +z and must stay a
        // block.
        click(queen, QueenCommandRay.cursorPoint(queen));

        // Only the nearest mine is fired; the other one keeps standing.
        PrimedSpiderMineEntity primed = primed(helper);
        expect(helper, "the nearest mine of the click is the one whose fuse is lit", primed != null);
        expect(helper, "the mine that was further away kept standing",
                helper.m_177232_(SIDE_POS).m_60734_() instanceof DelayedSpiderMineBlock);

        discard(spider);
        discard(primed);
        helper.m_177412_();
    }

    private static ServerPlayer placeQueen(GameTestHelper helper, float yaw, float pitch)
    {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(QUEEN_POS);
        // Each call builds a profile with a new random UUID, so the tests do not use the same
        // queen identity.
        ServerPlayer queen = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "spider_mine_command_test"));
        // Adding 0.5 on x and z centres the queen on QUEEN_POS, which keeps her straight-down ray
        // inside FLOOR_POS.
        queen.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yaw, pitch);
        queen.m_143403_(GameType.SURVIVAL);
        // The scepter goes in the main hand because click always passes MAIN_HAND.
        queen.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(HungryCraftItems.QUEEN_SCEPTER.get()));
        return queen;
    }

    private static ImpSpiderEntity placeSpider(GameTestHelper helper, ServerPlayer queen)
    {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(SPIDER_POS);
        ImpSpiderEntity spider = HungryCraftEntities.IMP_SPIDER.get().m_20615_(level);
        // Unlike placeVictim, a missing spider is thrown as an error, since every test needs one.
        if(spider == null)
        {
            throw new IllegalStateException("the game refused to build the imp spider of the mine command test");
        }
        // The owner is the queen's UUID, the same kind of id that select puts into her selection.
        spider.setOwnerUUID(queen.m_20148_());
        spider.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7967_(spider);
        return spider;
    }

    @Nullable
    private static ArmorStand placeVictim(GameTestHelper helper)
    {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(VICTIM_POS);
        ArmorStand victim = EntityType.f_20529_.m_20615_(level);
        if(victim == null)
        {
            // Returning null lets the attack test report a failed check rather than stop.
            return null;
        }
        victim.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7967_(victim);
        return victim;
    }

    private static void select(ServerPlayer queen, SpiderMinionEntity spider)
    {
        // Replaces the queen's selection with this one spider's UUID; without the capability
        // nothing is selected and the march and attack checks fail.
        QueenDataCapability.get(queen).ifPresent(data -> data.broodSelection().selectOnly(List.of(spider.m_20148_())));
    }

    private static void click(ServerPlayer queen, @Nullable Vec3 pressPoint)
    {
        // Every click passes MAIN_HAND, false and the CLICK action; only the press point differs
        // between tests.
        QueenScepterCommands.use(queen, InteractionHand.MAIN_HAND, false, C2SQueenScepterUsePacket.Action.CLICK, pressPoint);
    }

    @Nullable
    private static PrimedSpiderMineEntity primed(GameTestHelper helper)
    {
        // Searches the template origin's block grown by 16 blocks in every direction; all
        // positions used here lie within 3 blocks of that origin.
        List<PrimedSpiderMineEntity> found = helper.m_177100_().m_45976_(
                PrimedSpiderMineEntity.class, new AABB(helper.m_177449_(BlockPos.f_121853_)).m_82400_(16.0));
        // When several primed mines are found, the first in the list is returned.
        return found.isEmpty() ? null : found.get(0);
    }

    private static void discard(@Nullable Entity entity)
    {
        // Null is skipped so tests can pass a victim or primed mine that may never have been made.
        if(entity != null)
        {
            entity.m_146870_();
        }
    }

    private static void expect(GameTestHelper helper, String what, boolean condition)
    {
        if(!condition)
        {
            // The prefix marks messages from these tests; a true condition returns without calling
            // the helper.
            helper.m_177284_("SPIDER-MINE-COMMAND: " + what);
        }
    }
}
