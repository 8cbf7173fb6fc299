/*
 * Game tests that wedge a spider under a tree canopy and check that it frees itself. Each test
 * builds the same trunk and ceiling, then presses the spider against both while a goal keeps
 * steering it further up. A test passes once the spider has dropped below relative height 3 with
 * its forced target still the frozen cow. Three spider types share the one scenario.
 */
package fensator.brood;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;

@GameTestHolder("spider_ceiling")
@PrefixGameTestTemplate(false)
public class SpiderCeilingGameTest {
    private static void escape(GameTestHelper h, EntityType<? extends SpiderMinionEntity> type) {
        // Builds a trunk column at x 6 from y 1 to 5, and a 6 by 5 ceiling at y 5 covering x 3 to
        // 8 and z 4 to 8.
        for (int y = 1; y <= 5; y++) h.m_177245_(new BlockPos(6, y, 6), Blocks.f_49999_);
        for (int x = 3; x <= 8; x++) for (int z = 4; z <= 8; z++) h.m_177245_(new BlockPos(x, 5, z), Blocks.f_50050_);

        SpiderMinionEntity spider = type.m_20615_(h.m_177100_());
        // Starts the spider just west of the trunk and just under the ceiling, 0.01 clear of each:
        // a body 1 wide and 0.9 tall sits at x 5.49, y 4.09.
        Vec3 start = h.m_177227_(new Vec3(6.0F - spider.m_20205_() / 2.0F - 0.01D, 5.0F - spider.m_20206_() - 0.01D, 6.5D));
        spider.m_146884_(start);
        h.m_177100_().m_7967_(spider);

        // The cow is frozen and weightless, so the target stays put beyond the trunk.
        Cow target = h.m_177176_(EntityType.f_20557_, new BlockPos(11, 4, 6));
        target.m_21557_(true);
        target.m_20242_(true);
        spider.setForcedTarget(target);
        // Starts in a blocked-climb state: wall contact, the climbing flag, and a push up and to
        // the east.
        spider.f_19862_ = true;
        spider.m_33819_(true);
        spider.m_20334_(0.16D, 0.20D, 0.0D);
        // A top-priority goal that never ends steers one block up and four east each tick, holding
        // the spider against trunk and ceiling so only its own release can bring it down.
        spider.f_21345_.m_25352_(1, new Goal() {
            { m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP)); }
            @Override public boolean m_8036_() { return true; }
            @Override public boolean m_183429_() { return true; }
            @Override public void m_8037_() {
                spider.m_21566_().m_6849_(start.f_82479_ + 4.0D, start.f_82480_ + 1.0D, start.f_82481_, 1.0D);
            }
        });
        // Passes when the spider is below relative y 3 and its forced target is unchanged;
        // otherwise the test fails at the 180-tick timeout.
        h.m_177361_(() -> {
            h.m_246336_(spider.m_20186_() < h.m_177449_(new BlockPos(0, 3, 0)).m_123342_(),
                    "spider must release blocked climb and descend from tree");
            h.m_246336_(spider.getForcedTarget() == target, "escape must preserve attack command");
        });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "ceiling_brood", m_177042_ = 180)
    public static void ordinarySpiderEscapesTreeCeiling(GameTestHelper h) {
        escape(h, HungryCraftEntities.BROOD_SPIDER.get());
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "ceiling_ranged", m_177042_ = 180)
    public static void skeletonSpiderEscapesTreeCeiling(GameTestHelper h) {
        escape(h, HungryCraftEntities.SKELETON_SPIDER.get());
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "ceiling_matriarch", m_177042_ = 180)
    public static void doubleSizeMatriarchEscapesTreeCeiling(GameTestHelper h) {
        escape(h, HungryCraftEntities.SPIDER_MATRIARCH.get());
    }
}
