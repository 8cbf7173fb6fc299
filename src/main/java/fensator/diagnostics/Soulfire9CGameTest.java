/*
 * Runs each of the five experiment scenarios as a game test. run starts a session at the test's
 * origin and steps it once per test tick until DURATION. It then exports the run and asserts
 * scenario-specific thresholds on the collected metrics. Each annotated method only binds a
 * scenario name to its template settings.
 */
package fensator.diagnostics;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("soulfire_9c")
@PrefixGameTestTemplate(false)
public final class Soulfire9CGameTest {
    /**
     * The early return stops step and finish from running again after DURATION, since finish
     * removes the entities and refuses to overwrite its file. The owner and dragon checks are read
     * before finish, so they describe the dragon before it is removed.
     */
    private static void run(GameTestHelper h,String scenario){
        Soulfire9CExperiment.Session session=Soulfire9CExperiment.start(h.m_177100_(),h.m_177449_(BlockPos.f_121853_),scenario);
        h.m_177423_(()->{
            if(session.tick>=Soulfire9CExperiment.DURATION)return;
            session.step();
            if(session.tick==Soulfire9CExperiment.DURATION){
                boolean ownerResolved=session.dragon.m_269323_()!=null;
                boolean healthy=session.dragon.m_6084_();
                session.finish("gametest");
                h.m_246336_(ownerResolved&&healthy,"valid live owner/dragon fixture");
                // The victim must be the dragon's target on more than 30 of the 360 ticks.
                // blocked_recovery needs exactly one accepted dragon, more than 10 unreachable
                // ticks and a net closing of at least 2 blocks.
                if(scenario.equals("attack_reversal"))h.m_246336_(session.acquiredTicks>30,"FREE_ATTACK acquires the actual victim");
                if(scenario.equals("blocked_recovery")){
                    h.m_246336_(session.softAccepted==1,"soft rally routes the selected UUID into FOLLOW");
                    h.m_246336_(session.unreachableBeforeOpening>10,"wall really blocks the formation destination before opening");
                    h.m_246336_(session.endDistance<session.startDistance-2.0,"FOLLOW makes progress after opening the wall");
                }
                // The height gap starts at 10, so a result under 8 means it shrank by more than 2.
                // follow_reversal allows under 45 sign flips across the 356 counted ticks.
                if(scenario.equals("height_follow"))h.m_246336_(session.endHeightDifference<8.0,"FOLLOW resolves a 10-block elevation difference");
                if(scenario.equals("air_transitions"))h.m_246336_(session.conflictTicks==0,"no LANDING/HOVERING conflict during natural FOLLOW transition");
                if(scenario.equals("follow_reversal"))h.m_246336_(session.reversals<45,"no sustained high-rate body direction reversal");
                h.m_177412_();
            }
        });
    }

    @GameTest(m_177046_="round9c_arena",m_177043_="r9c_follow",m_177042_=400)
    public static void followReversal(GameTestHelper h){run(h,"follow_reversal");}
    @GameTest(m_177046_="round9c_arena",m_177043_="r9c_attack",m_177042_=400)
    public static void freeAttackReversal(GameTestHelper h){run(h,"attack_reversal");}
    @GameTest(templateNamespace="soulfire_9c_recovery",m_177046_="round9c_arena",m_177043_="r9c_recovery",m_177042_=400)
    public static void blockedRecovery(GameTestHelper h){run(h,"blocked_recovery");}
    @GameTest(m_177046_="round9c_arena",m_177043_="r9c_height",m_177042_=400)
    public static void heightFollow(GameTestHelper h){run(h,"height_follow");}
    @GameTest(m_177046_="round9c_arena",m_177043_="r9c_air",m_177042_=400)
    public static void airTransitions(GameTestHelper h){run(h,"air_transitions");}
}
