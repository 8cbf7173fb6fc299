/*
 * A single game test spawns a dragon at (2, 1, 2) facing yaw 180 and orders it to (2, 1, 45). On
 * every flying tick with speed above 0.08 it checks that the motion agrees with the facing. The
 * test passes at tick 55 if there were at least five such samples.
 */
package fensator.soulfire;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;

/** Spawns a dragon, orders it to fly and checks its motion against its facing. */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class Soulfire7IFlightGameTest {
    private Soulfire7IFlightGameTest() {
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire7i_flight", m_177042_ = 100)
    public static void flightmotionfollowsdragonsfacing(GameTestHelper helper) {
        SoulfireDragonEntity dragon = helper.m_177176_(
            HungryCraftEntities.SOULFIRE_DRAGON.get(), new BlockPos(2, 1, 2));
        // At yaw 180 the forward vector (-sin yaw, cos yaw) is (0, -1), pointing along -z while
        // the target lies 43 blocks along +z, so moving toward the target before turning gives a
        // cosine near -1 and fails.
        dragon.m_146922_(180.0F);
        dragon.f_20883_ = 180.0F;
        dragon.setMoveTo(helper.m_177449_(new BlockPos(2, 1, 45)), 7001);
        int[] samples = {0};
        int[] ticks = {0};
        helper.m_177423_(() -> {
            ticks[0]++;
            Vec3 motion = dragon.m_20184_();
            if (dragon.isFlying() && motion.m_165924_() > 0.08D) {
                double yaw = Math.toRadians(dragon.m_146908_());
                Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
                double cosine = motion.f_82479_ * forward.f_82479_
                    + motion.f_82481_ * forward.f_82481_;
                cosine /= motion.m_165924_();
                if (cosine < 0.94D) {
                    helper.m_177284_("air motion disagrees with yaw: "
                        + cosine + " yaw=" + dragon.m_146908_());
                    // Returning after the failure skips the sample count and the tick-55 checks
                    // for this call.
                    return;
                }
                samples[0]++;
            }
            if (ticks[0] == 55) {
                if (samples[0] < 5) {
                    helper.m_177284_(
                        "too few actual airborne movement samples: " + samples[0]);
                    return;
                }
                helper.m_177412_();
            }
        });
    }
}
