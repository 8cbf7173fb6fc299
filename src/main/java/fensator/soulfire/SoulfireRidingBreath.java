/*
 * Lets the driving player aim a ridden dragon's breath from their own camera. tick creates a
 * Session whenever the driver changes and sends that player a random nonce. accept then takes
 * packets that must carry the nonce and a strictly rising sequence, checking the reported camera
 * origin and direction. While a press is fresh and still agrees with the player's view, tick aims
 * through SoulfireRidingAim and pumps the breath at most once per game time; otherwise it stops
 * breathing.
 */
package fensator.soulfire;

import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import fensator.bed.SpiderBedHibernation;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CSoulfireRidingAimSessionPacket;

public final class SoulfireRidingBreath {
    /**
     * Weak keys let a dragon that is no longer referenced elsewhere drop its session without an
     * explicit remove.
     */
    private static final WeakHashMap<SoulfireDragonEntity, Session> SESSIONS = new WeakHashMap<>();
    private static final class Session {
        UUID driver;
        UUID nonce = UUID.randomUUID();
        /**
         * Starting at -1 makes 0 the first acceptable sequence; Long.MIN_VALUE in accepted and
         * pumped means "never".
         */
        long sequence = -1L;
        long accepted = Long.MIN_VALUE;
        long expires;
        long pumped = Long.MIN_VALUE;
        Vec3 origin;
        Vec3 direction;
        boolean pressed;
        boolean breathing;
        int lastBreathTicks;
    }

    private SoulfireRidingBreath() {
    }

    public static UUID session(SoulfireDragonEntity dragon) {
        Session s = SESSIONS.get(dragon);
        return s == null ? null : s.nonce;
    }

    // Checks that the client-reported camera origin lies within a plausible third-person camera volume
    private static boolean cameraAllowed(SoulfireDragonEntity dragon, Player rider, Vec3 origin) {
        Vec3 offset = origin.m_82546_(rider.m_146892_());
        Vec3 view = rider.m_20154_();
        // At stageScale 3 the factor is 1: back 20, height 12, shoulder 12, and the distance cap
        // is 4 + sqrt(544) + 3, about 30.3.
        double factor = dragon.stageScale() / 3.0;
        double back = 4.0 + 16.0 * factor;
        double height = 12.0 * factor;
        double shoulder = 12.0 * factor;
        if (offset.m_82553_() > 4.0
                + Math.sqrt(Math.pow(16.0 * factor, 2)
                        + height * height + shoulder * shoulder) + 3) return false;
        double yaw = Math.toRadians(rider.m_146908_());
        Vec3 left = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
        // The camera may sit up to back plus allowance plus 3 behind the eye along the view, and
        // less ahead; the allowance grows as the view tilts up or down.
        double along = offset.m_82526_(view);
        double verticalAllowance = height * Math.abs(view.f_82480_);
        return Math.abs(offset.m_82526_(left)) <= shoulder + 3
                && along <= verticalAllowance + 3
                && along >= -back - verticalAllowance - 3;
    }

    public static boolean accept(SoulfireDragonEntity dragon, Player sender, UUID nonce, long sequence,
                                 boolean pressed, Vec3 origin, Vec3 direction) {
        Session s = SESSIONS.get(dragon);
        // A missing session, a non-driver, a stale session owner, the wrong nonce, or a sequence
        // that is negative or not increasing is rejected, which blocks replays and reordering.
        if (s == null || SoulfireRiderController.driver(dragon) != sender || !sender.m_20148_().equals(s.driver)
                || !s.nonce.equals(nonce) || sequence < 0 || sequence <= s.sequence) return false;
        long now = dragon.m_9236_().m_46467_();
        // A release needs only the sequence checks, and it advances the sequence.
        if (!pressed) {
            s.sequence = sequence;
            s.pressed = false;
            return true;
        }
        // Presses are accepted at most every 2 ticks: accepted at 100, a press at 101 is rejected
        // and one at 102 passes. A rejection leaves the sequence unchanged.
        if (s.accepted != Long.MIN_VALUE && now - s.accepted < 2L) return false;
        if (!SoulfireRidingAim.finite(origin) || !SoulfireRidingAim.finite(direction)
                || Math.abs(direction.m_82556_() - 1.0) > 0.02) return false;
        Vec3 view = sender.m_20154_();
        Vec3 eye = sender.m_146892_();
        if (!cameraAllowed(dragon, sender, origin)
                || direction.m_82526_(view) < Math.cos(Math.toRadians(25.0))) return false;
        BlockHitResult wall = dragon.m_9236_().m_45547_(new ClipContext(eye, origin,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, dragon));
        // A block hit more than 0.35 from the origin between the eye and the reported camera
        // rejects the press.
        if (wall.m_6662_() == HitResult.Type.BLOCK && wall.m_82450_().m_82554_(origin) > 0.35) return false;
        s.sequence = sequence;
        s.accepted = now;
        // A press lasts 6 ticks unless it is renewed.
        s.expires = now + 6L;
        s.origin = origin;
        s.direction = direction.m_82541_();
        s.pressed = true;
        return true;
    }

    public static void tick(SoulfireDragonEntity dragon) {
        // The muzzle ticks on both sides, before the f_46443_ return.
        SoulfireRidingMuzzle.tick(dragon);
        if (dragon.m_9236_().f_46443_) return;
        Player driver = SoulfireRiderController.driver(dragon);
        Session s = SESSIONS.get(dragon);
        if (driver == null) {
            if (s != null) {
                // Breathing is stopped only if breathTicks is unchanged since this session's last
                // pump.
                if (s.breathing && dragon.breathTicks() == s.lastBreathTicks) dragon.setBreathing(false);
                SESSIONS.remove(dragon);
            }
            return;
        }
        if (s == null || !driver.m_20148_().equals(s.driver)) {
            if (s != null && s.breathing) dragon.setBreathing(false);
            s = new Session();
            s.driver = driver.m_20148_();
            SESSIONS.put(dragon, s);
            // The nonce is sent only when f_8906_ is non-null; without it, accept never matches.
            if (driver instanceof ServerPlayer player && player.f_8906_ != null)
                HungryCraftNetwork.sendToPlayer(new S2CSoulfireRidingAimSessionPacket(dragon.m_19879_(),
                        dragon.m_20148_(), s.nonce), player);
        }
        long now = dragon.m_9236_().m_46467_();
        // The view and camera checks are repeated against the player's current view, since it may
        // have turned after acceptance. Any failure clears pressed, so a new press packet is
        // needed.
        if (!s.pressed || now >= s.expires || !driver.m_6084_() || SpiderBedHibernation.blocksActions(driver)
                || s.direction.m_82526_(driver.m_20154_()) < Math.cos(Math.toRadians(25.0))
                || !cameraAllowed(dragon, driver, s.origin)) {
            if (s.breathing) {
                dragon.setBreathing(false);
                s.breathing = false;
            }
            s.pressed = false;
            return;
        }
        Vec3 selected = SoulfireRidingAim.target(dragon.m_9236_(), dragon, s.origin, s.direction);
        Vec3 target = SoulfireRidingAim.safeTarget(dragon, selected, driver.m_20154_());
        // The aim is computed first, but the pump runs at most once per game time even if tick is
        // called twice.
        if (s.pumped == now) return;
        s.pumped = now;
        dragon.pumpBreath(dragon.stanceItIsReallyIn(), target);
        SoulfireBreath.tick(dragon, target);
        s.lastBreathTicks = dragon.breathTicks();
        s.breathing = true;
    }
}
