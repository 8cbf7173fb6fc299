/*
 * Game tests for the skill-tree layout and for the level-up rules. view copies a
 * SkillNodeDefinition into the snapshot record that SkillTreeLayout.of lays out at a given width.
 * The first test lays out every enabled skill and checks visibility, height, horizontal bounds,
 * vertical order by required level, non-overlap and independence from input order. The second
 * builds a chain of same-level skills to check row wrapping and parent-before-child order. The
 * remaining tests check the default maximum of 200 and otherwise delegate to ProgressionGameTest.
 */
package fensator.progression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("spiderqueen_hungrycraft_growth_ui")
@PrefixGameTestTemplate(false)
public final class GrowthUiGameTest {
    private static ProgressionSnapshot.SkillNodeView view(SkillNodeDefinition node) {
        return new ProgressionSnapshot.SkillNodeView(node.id(), node.requiredLevel(), node.soulCost(),
                node.anchorLevel(), node.side(), node.lane(), node.parents(), node.icon(),
                node.nameKey(), node.descriptionKey(), node.inputHint());
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 40)
    public static void officialskillsareorderedcompactanddonotoverlap(GameTestHelper h) {
        List<ProgressionSnapshot.SkillNodeView> skills = SkillNodes.enabledDefinitions().stream()
                .map(GrowthUiGameTest::view).toList();
        // The width of 234 matches the bounds checked below, where nodes start at x 40 or more and
        // a 26-pixel frame must end by 234.
        SkillTreeLayout layout = SkillTreeLayout.of(skills, 234);
        h.m_246336_(!skills.isEmpty() && layout.positions().size() == skills.size(), "every shipped skill is visible");
        h.m_246336_(layout.height() < 900, "compact layout replaces the 8000-pixel level ladder");
        for (ProgressionSnapshot.SkillNodeView first : skills) {
            SkillTreeLayout.Position a = layout.positions().get(first.id());
            h.m_246336_(a.x() >= 40 && a.x() + 26 <= 234, "all nodes fit horizontally, including former wide branches");
            for (ProgressionSnapshot.SkillNodeView second : skills) {
                SkillTreeLayout.Position b = layout.positions().get(second.id());
                if (first.requiredLevel() < second.requiredLevel()) {
                    // The comparison is strict, so skills with the same required level may share a
                    // row.
                    h.m_246336_(a.y() < b.y(), "higher required level always below a lower level");
                }
                if (first != second) {
                    // Two frames overlap only when both their horizontal and vertical distances
                    // are under 26.
                    h.m_246336_(Math.abs(a.x() - b.x()) >= 26 || Math.abs(a.y() - b.y()) >= 26,
                            "node frames never overlap");
                }
            }
        }
        ArrayList<ProgressionSnapshot.SkillNodeView> reversed = new ArrayList<>(skills);
        Collections.reverse(reversed);
        // Equal layouts from the reversed list show that positions depend on node data and not on
        // list order.
        h.m_246336_(layout.equals(SkillTreeLayout.of(reversed, 234)), "reload/input order does not move skills");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 40)
    public static void samelevelprerequisitesprecedetheirchildrenandoverflowwraps(GameTestHelper h) {
        ProgressionSnapshot.SkillNodeView sample = view(SkillNodes.enabledDefinitions().get(0));
        List<ProgressionSnapshot.SkillNodeView> nodes = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("test", "skill_" + i);
            List<ResourceLocation> parents = i == 0 ? List.of()
                    : List.of(ResourceLocation.fromNamespaceAndPath("test", "skill_" + (i - 1)));
            // All nine nodes need level 20, and each one has the previous node as its parent.
            // Anchor (200 - i) and lane (10 - i) decrease along the chain, so those hints alone
            // would favour reverse order.
            nodes.add(new ProgressionSnapshot.SkillNodeView(id, 20, 0L, 200 - i,
                    SkillNodeDefinition.Side.RIGHT, 10 - i, parents, sample.icon(),
                    sample.nameKey(), sample.descriptionKey(), SkillNodeDefinition.InputHint.NONE));
        }
        SkillTreeLayout layout = SkillTreeLayout.of(nodes, 234);
        // Nine nodes of one level must spread over three bands instead of a single overflowing
        // row.
        h.m_246336_(layout.bands().size() == 3 && layout.positions().size() == 9,
                "extra same-level skills wrap into rows");
        for (int i = 1; i < nodes.size(); i++) {
            SkillTreeLayout.Position parent = layout.positions().get(nodes.get(i - 1).id());
            SkillTreeLayout.Position child = layout.positions().get(nodes.get(i).id());
            // The parent must come earlier, either on a higher row or further left on the same
            // row.
            h.m_246336_(parent.y() < child.y() || parent.y() == child.y() && parent.x() < child.x(),
                    "same-level prerequisites precede children regardless of legacy anchor/lane");
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 40)
    public static void levelupusesexistingsoulprice(GameTestHelper h) {
        // Delegate to the shared level-up price/level test.
        ProgressionGameTest.anupgradechargesthepriceandraisesthelevel(h);
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 40)
    public static void insufficientsoulspreservelevelandbalance(GameTestHelper h) {
        ProgressionGameTest.anupgradewithoutenoughsoulschangesnothing(h);
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 40)
    public static void maximumremains200(GameTestHelper h) {
        h.m_246336_(ProgressionDefinitions.current().maxLevel() == 200, "default maximum is still 200");
        ProgressionGameTest.thetopoftheladdercannotbepassed(h);
    }
}
