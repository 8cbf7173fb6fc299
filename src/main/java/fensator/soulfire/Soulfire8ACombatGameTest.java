/*
 * Two game tests of a stage-2 soulfire dragon breathing while on the ground, with yaw and body
 * rotation both set to zero. The first calls SoulfireBreath.tick once, directly, at a husk six
 * blocks further along z. Straight after that call it checks that the husk lost health, that the
 * dragon is recorded as the attacker, and that neither the flying nor the hovering flag is set.
 * The second gives a breatheAt order on the fifth callback call and inspects the flags on the
 * fifteenth.
 */
package fensator.soulfire;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;

@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class Soulfire8ACombatGameTest {
    private Soulfire8ACombatGameTest() {
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8a_combat", m_177042_ = 100)
    public static void groundbreathcreditsdragon(GameTestHelper helper) {
        var dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), new BlockPos(2, 1, 2));
        dragon.setStage(2);
        dragon.m_146922_(0.0F);
        // Yaw and body rotation are both zeroed, so every run starts with the same facing towards
        // the husk's side.
        dragon.f_20883_ = 0.0F;
        Husk victim = helper.m_177176_(EntityType.f_20458_, new BlockPos(2, 1, 8));
        victim.m_21557_(true);
        // Health is sampled before the single breath tick; any drop afterwards counts as a hit,
        // even one smaller than a full point.
        float health = victim.m_21223_();
        Vec3 aim = victim.m_20191_().m_82399_();
        SoulfireBreath.tick(dragon, aim);
        if (victim.m_21223_() >= health) {
            helper.m_177284_("soulfire beam did not damage the husk; inspect muzzle and ray obstruction");
            return;
        }
        if (victim.m_21188_() != dragon) {
            helper.m_177284_("breath damage was not attributed to the dragon");
            return;
        }
        if (dragon.isFlying() || dragon.isHovering()) {
            helper.m_177284_("breath execution unexpectedly set a flying or hovering flag");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire8a_combat", m_177042_ = 100)
    public static void nearbygroundskilldoesnottakeoff(GameTestHelper helper) {
        var dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), new BlockPos(2, 1, 2));
        dragon.setStage(2);
        dragon.m_146922_(0.0F);
        dragon.f_20883_ = 0.0F;
        int[] ticks = {0};
        helper.m_177423_(() -> {
            ++ticks[0];
            if (ticks[0] == 5) {
                // The order is given once, on the fifth call, aimed at the block six along z from
                // the dragon's spawn.
                dragon.breatheAt(helper.m_177449_(new BlockPos(2, 1, 8)));
            }
            if (ticks[0] != 15) {
                return;
            }
            // Ten calls after the order, breathing must still be on; a cleared breath flag, or a
            // raised flying or hovering flag, fails with all three values in the message.
            if (!dragon.isBreathing() || dragon.isFlying() || dragon.isHovering()) {
                helper.m_177284_("nearby ground breath took off or failed to execute: fly="
                        + dragon.isFlying() + " hover=" + dragon.isHovering() + " breath=" + dragon.isBreathing());
                return;
            }
            helper.m_177412_();
        });
    }
}
