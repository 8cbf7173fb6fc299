/*
 * Adds drifting soul-fire particles around nearby Soulfire Dragons on the client. At the end of
 * each client tick, it runs only when a level and player exist and m_91104_ is false. It collects
 * SoulfireDragonEntity instances in the player's box grown by RANGE, orders them by the player's
 * m_20280_ value and hands at most MAX_DRAGONS of them to wisp. For each dragon, wisp rolls
 * against CHANCE, picks one of three offset zones and scales the offset by stageScale. It turns
 * the offset by the dragon's f_20883_ into world space and spawns one slowly rising particle.
 */
package fensator.client;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.soulfire.SoulfireDragonEntity;

/**
 * Client side atmosphere for loaded Soulfire Dragons. The effect carries no
 * gameplay authority: it reads only entities the local client world has
 * already received, and it creates only ordinary client particles.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class AmbientSoulFire {
    private static final double RANGE = 32.0D;
    private static final int MAX_DRAGONS = 6;
    /**
     * wisp returns early when its random roll exceeds this value, so a larger value spawns
     * particles on more ticks.
     */
    private static final float CHANCE = 0.22F;
    /**
     * Base upward speed; wisp multiplies it by 0.60 plus 0.80 times a random draw, so a draw of
     * 0.5 gives 0.012 times 1.0.
     */
    private static final double RISE = 0.012D;

    private AmbientSoulFire() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Handling only the END phase keeps the work to one pass per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null || minecraft.f_91074_ == null || minecraft.m_91104_()) {
            return;
        }
        List<SoulfireDragonEntity> dragons = level.m_45976_(SoulfireDragonEntity.class,
                minecraft.f_91074_.m_20191_().m_82400_(RANGE));
        if (dragons.isEmpty()) {
            return;
        }
        // The cap below keeps the first entries, so ordering by this comparator decides which
        // dragons get particles when more than MAX_DRAGONS are in range.
        dragons.sort(Comparator.comparingDouble(minecraft.f_91074_::m_20280_));
        for (int index = 0; index < Math.min(MAX_DRAGONS, dragons.size()); index++) {
            wisp(level, dragons.get(index));
        }
    }

    private static void wisp(ClientLevel level, SoulfireDragonEntity dragon) {
        RandomSource random = level.f_46441_;
        if (dragon.m_213877_() || dragon.m_20145_() || random.m_188501_() > CHANCE) {
            return;
        }
        float scale = dragon.stageScale();
        // Three outcomes; zones 0 and 1 place the particle near the middle, and the default case
        // handles the remaining value.
        int zone = random.m_188503_(3);
        double forward;
        double sideways;
        double up;
        switch (zone) {
            case 0 -> {
                forward = 0.15D;
                sideways = (random.m_188500_() - 0.5D) * 0.8D;
                up = 0.45D;
            }
            case 1 -> {
                forward = -0.25D;
                sideways = (random.m_188500_() - 0.5D) * 0.7D;
                up = 0.60D;
            }
            default -> {
                forward = -0.12D;
                // The sign from m_188499_ picks a side, and the magnitude is 1.25 plus up to 0.30
                // times a draw; a draw of 0.5 gives 1.40 on either side.
                sideways = (random.m_188499_() ? 1.0D : -1.0D) * (1.25D + (random.m_188500_() * 0.30D));
                up = 0.70D;
            }
        }
        double yaw = Math.toRadians(dragon.f_20883_);
        // Both vectors are flat and perpendicular; at yaw 0, ahead is (0, 0, 1) and side is (1, 0,
        // 0).
        Vec3 ahead = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        Vec3 side = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
        // Every offset is multiplied by scale, so with scale 2 the zone 0 height of 0.45 becomes
        // 0.9 above the dragon's position.
        Vec3 at = dragon.m_20182_()
                .m_82549_(ahead.m_82490_(forward * scale))
                .m_82549_(side.m_82490_(sideways * scale))
                .m_82520_(0.0D, up * scale, 0.0D);
        level.m_7106_(ParticleTypes.f_123745_, at.f_82479_, at.f_82480_, at.f_82481_,
                (random.m_188500_() - 0.5D) * 0.010D,
                RISE * (0.60D + (random.m_188500_() * 0.80D)),
                (random.m_188500_() - 0.5D) * 0.010D);
    }
}
