/*
 * Reruns attack_reversal with stricter pass conditions. After 360 steps, the dragon must have held
 * its victim as target on at least 300 ticks. It must also show no counted body step of 0.01 or
 * more and a synced head yaw within 55.01. The alive and yaw checks are read before finish removes
 * the entities.
 */
package fensator.diagnostics;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("soulfire_9d1")
@PrefixGameTestTemplate(false)
public final class Soulfire9D1GameTest {
    @GameTest(m_177046_="round9c_arena",m_177043_="r9d1_attack",m_177042_=400)
    public static void freeAttackServerYawAndRelativeAimRemainStable(GameTestHelper h){
        Soulfire9CExperiment.Session session=Soulfire9CExperiment.start(
            h.m_177100_(),h.m_177449_(BlockPos.f_121853_),"attack_reversal");
        h.m_177423_(()->{
            // Once DURATION is reached, further callbacks return early, so finish runs exactly
            // once.
            if(session.tick>=Soulfire9CExperiment.DURATION)return;
            session.step();
            if(session.tick==Soulfire9CExperiment.DURATION){
                boolean alive=session.dragon.m_6084_();
                boolean bounded=Math.abs(session.dragon.syncedHeadYaw())<=55.01;
                session.finish("round9d1_gametest");
                h.m_246336_(alive&&session.acquiredTicks>=300,
                    "FREE_ATTACK retains its real victim through both reversals");
                h.m_246336_(session.maxBodyStep<0.01,
                    "server body remains stable; client fix must not alter server turning");
                h.m_246336_(bounded,"synced head yaw stays relative and bounded");
                h.m_177412_();
            }
        });
    }
}
