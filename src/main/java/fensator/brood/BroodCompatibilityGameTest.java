/*
 * Checks brood spider behaviour through game tests in the "knight_arena" template. The ownership
 * test builds a spider and two tamed wolves. One wolf shares the spider's random owner UUID and
 * the other has a different one. The test then checks that explicit attack orders and free-attack
 * targeting spare the shared-owner wolf but accept the other wolf and an unowned creeper. The two
 * spacing tests share follow(): a fake-player queen and a large spider start twelve blocks apart
 * and the spider is told to follow. After 140 ticks it must sit 3.7 to 4.7 blocks from the queen,
 * then stay put for 40 more.
 */
package fensator.brood;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;

@GameTestHolder("brood_compat")
@PrefixGameTestTemplate(false)
public class BroodCompatibilityGameTest {
    @GameTest(m_177046_ = "knight_arena", m_177043_ = "ownership")
    public static void commandsProtectOwnPetsButAcceptOthers(GameTestHelper helper) {
        BroodSpiderEntity spider = helper.m_177176_(
            HungryCraftEntities.BROOD_SPIDER.get(), new BlockPos(3, 1, 3));
        var owner = UUID.randomUUID();
        // The first wolf is given this same UUID, so it shares the spider's owner while the second
        // wolf gets a fresh random one.
        spider.setOwnerUUID(owner);

        Wolf own = helper.m_177176_(EntityType.f_20499_, new BlockPos(4, 1, 3));
        own.m_7105_(true);
        own.m_21816_(owner);

        Wolf other = helper.m_177176_(EntityType.f_20499_, new BlockPos(7, 1, 3));
        other.m_7105_(true);
        other.m_21816_(UUID.randomUUID());

        // The spider has no forced target before this call, so a rejected order must leave it
        // null.
        spider.setForcedTarget(own);
        helper.m_246336_(spider.getForcedTarget() == null,
            "own wolf must reject explicit attack orders");

        spider.setForcedTarget(other);
        helper.m_246336_(spider.getForcedTarget() == other,
            "a different owner's wolf must accept explicit attack orders");
        spider.clearForcedTarget();

        helper.m_246336_(!SpiderMinionTargeting.isFreeAttackEnemyOf(spider, own),
            "free attack must protect own tame");
        helper.m_246336_(SpiderMinionTargeting.isFreeAttackEnemyOf(spider, other),
            "free attack must allow other tames");

        // The creeper is given no owner, so it exercises the unowned case of free-attack
        // targeting.
        Creeper creeper = helper.m_177176_(EntityType.f_20558_, new BlockPos(9, 1, 3));
        helper.m_246336_(SpiderMinionTargeting.isFreeAttackEnemyOf(spider, creeper),
            "unowned creeper is no longer a free-attack exception");
        helper.m_177412_();
    }

    /**
     * hei picks the spider class: true builds a HeiChuixiangEntity and false a
     * SpiderMatriarchEntity. Both are anonymous subclasses whose getOwnerPlayer returns the fake
     * queen directly rather than whatever the base class would resolve.
     */
    private static void follow(GameTestHelper helper, boolean hei) {
        FakePlayer queen = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "SpacingTester"));
        // Queen and spider share y 1 and z 8 in relative coordinates, so they start 12 blocks
        // apart along x.
        queen.m_146884_(helper.m_177227_(new Vec3(2.0, 1.0, 8.0)));
        SpiderMinionEntity spider = hei
            ? new HeiChuixiangEntity(HungryCraftEntities.HEI_CHUIXIANG.get(), helper.m_177100_()) {
                @Override
                public Player getOwnerPlayer() { return queen; }
            }
            : new SpiderMatriarchEntity(HungryCraftEntities.SPIDER_MATRIARCH.get(), helper.m_177100_()) {
                @Override
                public Player getOwnerPlayer() { return queen; }
            };
        spider.setOwnerUUID(queen.m_20148_());
        spider.m_146884_(helper.m_177227_(new Vec3(14.0, 1.0, 8.0)));
        helper.m_177100_().m_7967_(spider);
        // Every goal in f_21346_ is removed because the predicate accepts all of them, leaving
        // only the follow order to drive the spider.
        spider.f_21346_.m_262460_(goal -> true);
        spider.followQueen();
        // The 3.7 to 4.7 window brackets the enlarged follow radius. A spider still near its
        // starting 12 blocks, or pressed against the queen, fails here.
        helper.m_177306_(140L, () -> {
            double distance = spider.m_20270_(queen);
            helper.m_246336_(distance >= 3.7 && distance <= 4.7,
                "large spider must settle beside queen: distance=" + distance);
            helper.m_246336_(!spider.isCombatSuppressed(),
                "rally must finish at the enlarged follow radius");
            // The settled position is captured so the nested check can measure drift over the next
            // 40 ticks. The bound 0.16 is squared, meaning less than 0.4 blocks of movement.
            Vec3 stopped = spider.m_20182_();
            helper.m_177306_(40L, () -> {
                helper.m_246336_(spider.m_20182_().m_82546_(stopped).m_165925_() < 0.16,
                    "settled spider must not keep pushing towards queen: before=" + stopped
                        + " after=" + spider.m_20182_()
                        + " target=" + spider.m_5448_()
                        + " goals=" + spider.f_21345_.m_148105_().stream()
                            .filter(g -> g.m_7620_()).map(g -> g.m_26015_().getClass()
                            .getSimpleName()).toList());
                helper.m_177412_();
            });
        });
    }

    /**
     * The 210 value exceeds the 140 plus 40 tick waits scheduled inside follow.
     */
    @GameTest(m_177046_ = "knight_arena", m_177043_ = "matriarch_spacing", m_177042_ = 210)
    public static void matriarchKeepsRoomForOwner(GameTestHelper helper) {
        follow(helper, false);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "hei_spacing", m_177042_ = 210)
    public static void heiKeepsRoomForOwner(GameTestHelper helper) {
        follow(helper, true);
    }
}
