/*
 * Streams fire-key state and camera aim to the server while the local player drives a soulfire
 * dragon inside an aim session the server announced. session() installs that packet and resets the
 * counters. render() records the camera origin, normalized look direction and level after each
 * frame's level pass. At the end of each client tick, tick() sends an aim packet built from those
 * values, but only if the session matches the dragon. dragon() is also used by the camera and
 * crosshair code.
 */
package fensator.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.compat.iceandfire.client.OptionalDragonKeys;
import fensator.network.C2SSoulfireRidingAimPacket;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CSoulfireRidingAimSessionPacket;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireRiderController;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class SoulfireRidingCombatClient {
    private static S2CSoulfireRidingAimSessionPacket session;
    /**
     * Compared by identity with the current level, so aim captured in an earlier level is never
     * sent.
     */
    private static Object world;
    private static Vec3 origin;
    private static Vec3 direction;
    /**
     * Increments once per aim packet sent and restarts at 0 with each new session.
     */
    private static long sequence;
    /**
     * Starting at -100 keeps the repeat throttle from delaying the first send.
     */
    private static int lastSent = -100;
    private static boolean pressed;

    /**
     * Clearing pressed and lastSent means a key already held is sent on the next tick.
     */
    public static void session(S2CSoulfireRidingAimSessionPacket packet) {
        session = packet;
        sequence = 0L;
        lastSent = -100;
        pressed = false;
    }

    /**
     * Riding is not enough: the dragon is returned only if SoulfireRiderController names the local
     * player as its driver.
     */
    public static SoulfireDragonEntity dragon() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ != null
                && minecraft.f_91074_.m_20202_() instanceof SoulfireDragonEntity dragon
                && SoulfireRiderController.driver(dragon) == minecraft.f_91074_ ? dragon : null;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // At the AFTER_LEVEL stage the camera placement for this frame is final.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || dragon() == null) return;
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        origin = camera.m_90583_();
        direction = new Vec3(camera.m_253058_()).m_82541_();
        world = Minecraft.m_91087_().f_91073_;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        SoulfireDragonEntity dragon = dragon();
        // With no level or connection, all session and aim state is dropped, so nothing stale
        // survives into the next world.
        if (minecraft.f_91073_ == null || minecraft.m_91403_() == null) {
            session = null; world = null; direction = null; origin = null; pressed = false; return;
        }
        if (dragon == null) {
            // The session is kept here and only the key state is cleared.
            pressed = false;
            return;
        }
        // The session must match both the dragon's UUID and its current entity id.
        if (session == null || !session.dragon().equals(dragon.m_20148_()) || session.entityId() != dragon.m_19879_()) return;
        // An open screen counts as released, so opening a menu while firing sends a release.
        boolean key = minecraft.f_91080_ == null && fireKey();
        // Send on state change, and repeat every 2 ticks while held
        if (key == pressed && (!key || minecraft.f_91074_.f_19797_ - lastSent < 2)) return;
        // pressed is not updated on this early return, so the send is retried on the next tick.
        if (origin == null || world != minecraft.f_91073_) return;
        HungryCraftNetwork.sendToServer(new C2SSoulfireRidingAimPacket(dragon.m_19879_(), dragon.m_20148_(),
                session.session(), minecraft.f_91073_.m_46472_().m_135782_(), sequence++,
                key, origin, direction));
        lastSent = minecraft.f_91074_.f_19797_;
        pressed = key;
    }

    /**
     * Without Ice and Fire this is always false, so no fire packet is ever sent.
     */
    private static boolean fireKey() {
        if (!IceAndFireSupport.present()) return false;
        return OptionalDragonKeys.fireDown();
    }

    /**
     * True only while driving, with Ice and Fire present, and when OptionalDragonKeys.matches
     * accepts the empowered-attack mapping.
     */
    public static boolean consumesEmpoweredKey() {
        return dragon() != null && IceAndFireSupport.present()
                && OptionalDragonKeys.matches(HungryCraftKeyMappings.EMPOWERED_ATTACK);
    }
}
