/*
 * Game tests for rider-driven soulfire breath. Each one builds a dragon and a local driver from
 * the shared flight fixture, then calls SoulfireRidingBreath.tick before reading the session
 * nonce, so a nonce exists when it is read. It then sends accept calls with the nonce, a sequence
 * number, a held flag, and the driver's eye and look vectors, and checks the outcome on the
 * dragon's breathing state and session. SoulfireRidingAim and SoulfireBreath.jet are also checked
 * for aim clamping and for where the jet starts.
 */
package fensator.diagnostics;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.soulfire.SoulfireBreath;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireRidingAim;
import fensator.soulfire.SoulfireRidingBreath;

@GameTestHolder("soulfire_riding_combat")
@PrefixGameTestTemplate(false)
public final class SoulfireRidingCombatGameTest {
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "combat_handoff")
    public static void resumedAiBreathIsNotCleared(GameTestHelper h) {
        SoulfireRidingFlightGameTest.Fixture f = SoulfireRidingFlightGameTest.fixture(h);
        SoulfireDragonEntity d = f.dragon(); SoulfireGroundRidingGameTest.LocalDriver p = f.player();
        // The session is only read after a riding tick has run. The press then needs one more tick
        // to take effect before the handoff is set up.
        SoulfireRidingBreath.tick(d); UUID nonce = SoulfireRidingBreath.session(d);
        SoulfireRidingBreath.accept(d,p,nonce,0L,true,p.m_146892_(),p.m_20154_()); SoulfireRidingBreath.tick(d);
        // After the driver call, SoulfireBreath.tick starts AI breath toward a point 20 blocks
        // along +Z from the muzzle. The riding tick that follows must drop the rider session but
        // leave that breath running.
        p.m_8127_(); SoulfireBreath.tick(d,d.getMuzzlePosition().m_82520_(0,0,20)); SoulfireRidingBreath.tick(d);
        h.m_246336_(d.isBreathing() && SoulfireRidingBreath.session(d)==null,"already resumed AI breath survives rider cleanup");
        d.m_146870_(); h.m_177412_();
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "combat_lifecycle")
    public static void contractAndDeathsStopControl(GameTestHelper h) {
        // There are four invalidation cases: 0 begins a contract with the driver's id and the
        // world time, 1 and 2 set the driver and the dragon to zero (the deaths case), and 3 sets
        // the dragon to stage 2. Each case gets a fresh fixture, and the press before it must
        // first be accepted.
        for (int i=0;i<4;i++) {
            SoulfireRidingFlightGameTest.Fixture f=SoulfireRidingFlightGameTest.fixture(h); SoulfireDragonEntity d=f.dragon(); SoulfireGroundRidingGameTest.LocalDriver p=f.player();
            SoulfireRidingBreath.tick(d); UUID nonce=SoulfireRidingBreath.session(d);
            h.m_246336_(SoulfireRidingBreath.accept(d,p,nonce,0L,true,p.m_146892_(),p.m_20154_()),"valid before invalidation");
            SoulfireRidingBreath.tick(d); if(i==0)d.beginContract(p.m_20148_(),h.m_177100_().m_46467_()); else if(i==1)p.m_21153_(0); else if(i==2)d.m_21153_(0); else d.setStage(2);
            // Sequence 1 is used so that a rejection cannot come from reusing sequence 0.
            h.m_246336_(!SoulfireRidingBreath.accept(d,p,nonce,1L,true,p.m_146892_(),p.m_20154_()),"invalid lifecycle blocks packets "+i); SoulfireRidingBreath.tick(d);
            h.m_246336_(!d.isBreathing() && SoulfireRidingBreath.session(d)==null,"invalid lifecycle clears breath "+i); p.m_8127_(); d.m_146870_();
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "combat")
    public static void stagesAndSafeNearAim(GameTestHelper h) {
        // Stages 3 to 5 are the legal stages here. Each must open a session and accept a first
        // press.
        for(int s=3;s<=5;s++){
            SoulfireRidingFlightGameTest.Fixture f=SoulfireRidingFlightGameTest.fixture(h); SoulfireDragonEntity d=f.dragon(); SoulfireGroundRidingGameTest.LocalDriver p=f.player(); d.setStage(s); SoulfireRidingBreath.tick(d);
            UUID nonce=SoulfireRidingBreath.session(d); h.m_246336_(nonce!=null&&SoulfireRidingBreath.accept(d,p,nonce,0L,true,p.m_146892_(),p.m_20154_()),"legal stage "+s);
            // The near point lies two look-lengths behind the muzzle. Aiming straight at it would
            // point the jet backward, so the returned target's direction from the muzzle must stay
            // within a dot product of 0.99 of the look vector.
            Vec3 near=d.getMuzzlePosition().m_82546_(p.m_20154_().m_82490_(2)); Vec3 safe=SoulfireRidingAim.safeTarget(d,near,p.m_20154_());
            h.m_246336_(safe.m_82546_(d.getMuzzlePosition()).m_82541_().m_82526_(p.m_20154_())>0.99,"near hit never reverses");
            h.m_246336_(SoulfireRidingAim.excluded(d,d)&&SoulfireRidingAim.excluded(p,d),"exclude mount and rider");
            for(PartEntity<?> part:d.getParts()) h.m_246336_(SoulfireRidingAim.excluded(part,d),"exclude every part");
            d.m_146870_();
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "combat_security")
    public static void invalidInputAndDismount(GameTestHelper h) {
        // Each bad input uses sequence 0 and must be rejected on its own: a random nonce, a NaN
        // eye, an eye moved 999 blocks on x, and a reversed look.
        SoulfireRidingFlightGameTest.Fixture f=SoulfireRidingFlightGameTest.fixture(h); SoulfireDragonEntity d=f.dragon(); SoulfireGroundRidingGameTest.LocalDriver p=f.player(); SoulfireRidingBreath.tick(d); UUID nonce=SoulfireRidingBreath.session(d);
        Vec3 eye=p.m_146892_(),look=p.m_20154_();
        h.m_246336_(!SoulfireRidingBreath.accept(d,p,UUID.randomUUID(),0L,true,eye,look),"wrong mount session"); h.m_246336_(!SoulfireRidingBreath.accept(d,p,nonce,0L,true,new Vec3(Double.NaN,0,0),look),"NaN rejected");
        h.m_246336_(!SoulfireRidingBreath.accept(d,p,nonce,0L,true,eye.m_82520_(999,0,0),look),"camera teleport rejected"); h.m_246336_(!SoulfireRidingBreath.accept(d,p,nonce,0L,true,eye,look.m_82548_()),"reverse view rejected");
        // Sequence 1 is accepted once, and sending it again is rejected.
        h.m_246336_(SoulfireRidingBreath.accept(d,p,nonce,1L,true,eye,look),"legal press"); h.m_246336_(!SoulfireRidingBreath.accept(d,p,nonce,1L,true,eye,look),"repeated sequence rejected");
        // Sequence 2 with held still true is rejected within the same tick, while a release on
        // sequence 2 is accepted. A release cannot be blocked by that spam limit.
        h.m_246336_(!SoulfireRidingBreath.accept(d,p,nonce,2L,true,eye,look),"same tick held spam rejected"); h.m_246336_(SoulfireRidingBreath.accept(d,p,nonce,2L,false,eye,look),"same tick release allowed");
        p.m_8127_(); h.m_246336_(!SoulfireRidingBreath.accept(d,p,nonce,3L,true,eye,look),"dismounted packet rejected"); SoulfireRidingBreath.tick(d); h.m_246336_(SoulfireRidingBreath.session(d)==null,"mount lease removed"); d.m_146870_(); h.m_177412_();
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "combat_wall")
    public static void cameraAroundWallCannotBypassMouth(GameTestHelper h){
        SoulfireRidingFlightGameTest.Fixture f=SoulfireRidingFlightGameTest.fixture(h); SoulfireDragonEntity d=f.dragon(); BlockPos b=BlockPos.m_274446_(d.m_20182_());
        // Stone wall eight blocks ahead of the dragon along +Z
        for(int x=-8;x<=8;x++)for(int y=1;y<=10;y++) h.m_177100_().m_7731_(b.m_7918_(x,y,8),Blocks.f_50069_.m_49966_(),3);
        // The camera sits 10 blocks along +Z from the dragon, past the wall at 8, and the chosen
        // point is 20 further. The jet must be shorter than full breath reach and must start on
        // the dragon's side of the wall.
        Vec3 camera=d.m_20182_().m_82520_(10,5,10),selected=camera.m_82520_(0,0,20),aim=SoulfireRidingAim.safeTarget(d,selected,new Vec3(0,0,1));
        SoulfireBreath.Jet j=SoulfireBreath.jet(d,aim);
        h.m_246336_(j!=null&&j.reach<d.breathReach(),"camera beyond wall cannot extend mouth jet past wall"); h.m_246336_(j.origin.f_82481_<b.m_123343_()+8,"mouth origin remains on dragon side");
        d.m_146870_(); h.m_177412_();
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "combat_lease", m_177042_ = 40)
    public static void lostReleaseExpiresAndNoDoublePump(GameTestHelper h) {
        SoulfireRidingFlightGameTest.Fixture f=SoulfireRidingFlightGameTest.fixture(h); SoulfireDragonEntity d=f.dragon(); SoulfireGroundRidingGameTest.LocalDriver p=f.player(); SoulfireRidingBreath.tick(d);
        UUID nonce=SoulfireRidingBreath.session(d); h.m_246336_(SoulfireRidingBreath.accept(d,p,nonce,0L,true,p.m_146892_(),p.m_20154_()),"valid held input");
        // Two riding ticks in the same game tick must add exactly one to breathTicks.
        int before=d.breathTicks(); SoulfireRidingBreath.tick(d); SoulfireRidingBreath.tick(d); h.m_246336_(d.isBreathing()&&d.breathTicks()==before+1,"only one pump per game tick");
        // No further press is sent, so eight ticks later the held lease must have lapsed and
        // breathing must have stopped without any release.
        h.m_177127_(8L,()->{SoulfireRidingBreath.tick(d); h.m_246336_(!d.isBreathing(),"lost release lease expires"); p.m_8127_(); SoulfireRidingBreath.tick(d); d.m_146870_(); h.m_177412_();});
    }
}
