/*
 * Game tests that check riding a soulfire dragon through its parts and over a one-block height
 * change. Each test gets a dragon and a driver from the fixture helper, which puts both on one
 * spot and gives the driver a contract lasting 2400 ticks past the level's current time. The part
 * test tries every part at stages 3 to 5, and the permission test checks that a driver without a
 * contract, a held item or sneaking each stop a part click from mounting. The terrain helper
 * builds the step, ticks the dragon 160 times by hand and asserts after every tick, while each run
 * logs its state to standard output.
 */
package fensator.diagnostics;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;
import fensator.soulfire.SoulfireDragonEntity;

@GameTestHolder("soulfire_riding_terrain")
@PrefixGameTestTemplate(false)
public final class SoulfireRidingTerrainGameTest {
    /**
     * Pairs the dragon with the driver that holds its riding contract.
     */
    private record Fixture(SoulfireDragonEntity dragon, SoulfireGroundRidingGameTest.LocalDriver player) {}

    private static Fixture fixture(GameTestHelper h) {
        SoulfireGroundRidingGameTest.LocalDriver p =
                new SoulfireGroundRidingGameTest.LocalDriver(h.m_177100_());
        SoulfireDragonEntity d = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(h.m_177100_());
        d.setStage(3);
        // The dragon is set at the bottom centre of relative block (8, 2, 8), turned into absolute
        // coordinates, and the driver is put at the dragon's position so both start together.
        d.m_146884_(Vec3.m_82539_(h.m_177449_(new BlockPos(8, 2, 8))));
        p.m_146884_(d.m_20182_());
        d.m_6853_(true);
        // The contract is tied to this driver's UUID, so any other driver built later has no
        // contract unless one is begun for it.
        d.beginContract(p.m_20148_(), h.m_177100_().m_46467_() + 2400);
        return new Fixture(d, p);
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ride_all_parts")
    public static void everyPartInteraction(GameTestHelper h) {
        // Each stage gets its own fixture, and the stage set inside the fixture (3) is then
        // replaced by the loop value.
        for (int stage = 3; stage <= 5; stage++) {
            Fixture f = fixture(h);
            SoulfireDragonEntity d = f.dragon();
            SoulfireGroundRidingGameTest.LocalDriver p = f.player();
            d.setStage(stage);
            for (Entity part : d.getParts()) {
                // The part's own interaction at a zero hit offset is tried first, and the driver's
                // general entity interaction is the fallback when that result does not consume the
                // action.
                InteractionResult result = part.m_7111_(p, Vec3.f_82478_, InteractionHand.MAIN_HAND);
                if (!result.m_19077_()) {
                    result = p.m_36157_(part, InteractionHand.MAIN_HAND);
                }
                System.out.println("[RIDE_PART] stage=" + stage + " part="
                        + part.getClass().getSimpleName() + " id=" + part.m_19879_()
                        + " mounted=" + p.m_20159_());
                // Both the mount target and the result must hold: mounting the dragon through a
                // part counts only if the click also reports a consumed action.
                h.m_246336_(p.m_20202_() == d && result.m_19077_(),
                        "all parts mount their parent, stage=" + stage
                                + " id=" + part.m_19879_());
                // Leaves this driver off the dragon before it is replaced.
                p.m_8127_();
                p.m_7998_(d, true);
                p.m_8127_();
                // A fresh driver and contract for the next part.
                p = new SoulfireGroundRidingGameTest.LocalDriver(h.m_177100_());
                p.m_146884_(d.m_20182_());
                d.beginContract(p.m_20148_(), h.m_177100_().m_46467_() + 2400);
            }
            // The dragon is discarded so the next stage's fixture is the only dragon in the arena.
            d.m_146870_();
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ride_part_permissions")
    public static void partPermissions(GameTestHelper h) {
        Fixture f = fixture(h);
        SoulfireDragonEntity d = f.dragon();
        SoulfireGroundRidingGameTest.LocalDriver p = f.player();
        // A second driver with no contract, used to show that a part click does not skip the owner
        // check.
        var stranger = new SoulfireGroundRidingGameTest.LocalDriver(h.m_177100_());
        for (Entity part : d.getParts()) {
            stranger.m_36157_(part, InteractionHand.MAIN_HAND);
            h.m_246336_(!stranger.m_20159_(),
                    "part click cannot bypass owner qualification");

            // Each case puts back the state it changed (empty hand, not sneaking), so the next
            // case and the next part begin as a plain click.
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42398_));
            p.m_36157_(part, InteractionHand.MAIN_HAND);
            h.m_246336_(!p.m_20159_(), "held item does not mount through a part");
            p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

            p.m_20260_(true);
            p.m_36157_(part, InteractionHand.MAIN_HAND);
            h.m_246336_(!p.m_20159_(), "sneaking does not mount through a part");
            p.m_20260_(false);
        }
        d.m_146870_();
        h.m_177412_();
    }

    // Builds a one-block step (a slab at z = 20 when uphill) and drives the dragon over it.
    private static void terrain(GameTestHelper h, boolean uphill) {
        // Builds a 24 by 100 floor at y = 0. Going uphill, layer y = 1 is air for z < 20, a slab
        // at z = 20 and solid from z = 21; going downhill it is solid for z < 20 and air from z =
        // 20, so the dragon at z = 8 starts on the high side.
        for (int x = 0; x < 24; x++) {
            for (int z = 0; z < 100; z++) {
                h.m_177245_(new BlockPos(x, 0, z), Blocks.f_50069_);
                h.m_177245_(new BlockPos(x, 1, z),
                        (uphill ? (z >= 21) : (z < 20)) ? Blocks.f_50069_ : Blocks.f_50016_);
                if (uphill && z == 20) {
                    h.m_177245_(new BlockPos(x, 1, z), Blocks.f_50404_);
                }
            }
        }
        Fixture f = fixture(h);
        SoulfireDragonEntity d = f.dragon();
        SoulfireGroundRidingGameTest.LocalDriver p = f.player();
        if (uphill) {
            // Going uphill, layer y = 1 at z = 8 is air, so the dragon is lowered one block to
            // rest on the y = 0 floor before it drives toward the slab.
            d.m_6034_(d.m_20185_(), d.m_20186_() - 1.0, d.m_20189_());
        }
        d.m_6071_(p, InteractionHand.MAIN_HAND);
        // Full forward input on the driver, held for all 160 ticks.
        p.f_20902_ = 1.0f;
        double start = d.m_20186_();
        boolean air = false;
        int changes = 0;
        for (int tick = 0; tick < 160; tick++) {
            double previous = d.m_20186_();
            d.m_8119_();
            // Counts ticks in which the height moved by more than 1e-6, so float noise is not
            // counted as a height change.
            if (Math.abs(d.m_20186_() - previous) > 1.0e-6) changes++;
            // Latches true once any tick finds the dragon off the ground.
            air |= !d.m_20096_();
            System.out.println("[RIDE_TERRAIN] uphill=" + uphill + " tick=" + tick
                    + " pos=" + d.m_20182_() + " ground=" + d.m_20096_()
                    + " mounted=" + p.m_20159_());
            h.m_246336_(p.m_20202_() == d,
                    "terrain height change retains rider, tick=" + tick);
            h.m_246336_(!d.isFlying() && !d.isHovering() && !d.isLanding(),
                    "terrain movement must not enable flight");
        }
        // The final height must differ from the start by exactly one block (±0.01), for example
        // 2.0 → 1.0 going downhill, and the dragon must end on the ground.
        h.m_246336_(Math.abs(d.m_20186_() - start - (uphill ? 1.0 : -1.0)) < 0.01
                        && d.m_20096_(),
                "actual collision movement changes height by one block and lands");
        // Going downhill there must also have been an airborne tick, proving that gravity moved
        // the dragon; going uphill only a height change is needed.
        h.m_246336_(changes > 0 && (uphill || air),
                "exercise real vertical movement, including gravity on descent");
        d.m_146870_();
        h.m_177412_();
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ride_step_up")
    public static void upOneBlockViaSlab(GameTestHelper h) { terrain(h, true); }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ride_step_down")
    public static void downOneBlock(GameTestHelper h) { terrain(h, false); }
}
