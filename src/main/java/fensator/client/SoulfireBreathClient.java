/*
 * Turns a server breath-visual packet into client particles. receive drops packets for another
 * dimension or more than 10 game ticks old, then walks the samples: those that
 * SoulfireBreathVisual.density rates 0 at their camera distance are skipped, the rest are thinned
 * deterministically, and spawns are capped per category for each client level and game tick. Smoke
 * samples spawn a vanilla particle type and all other samples the mod's breath particle; surface
 * and smoke spawns get their lifetime set. Budget usage and optional diagnostic counts live in
 * static fields shared across packets.
 */
package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

import fensator.network.S2CSoulfireBreathVisualPacket;
import fensator.registry.HungryCraftParticles;
import fensator.soulfire.SoulfireBreathVisual;
import fensator.soulfire.SoulfireSurfaceVisuals;

public final class SoulfireBreathClient {
    /**
     * Per-tick spawn caps; the MINIMAL particle setting halves them to 96, 24 and 12.
     */
    public static final int MAIN_BUDGET = 192;
    public static final int SURFACE_BUDGET = 48;
    public static final int SMOKE_BUDGET = 24;
    /**
     * Level whose budgets are being counted, compared by identity.
     */
    private static Object world;
    /**
     * Starts at -1 so the first packet resets the counters.
     */
    private static long tick = -1;
    private static int main;
    private static int surface;
    private static int smoke;

    // Diagnostics only; enabled with -Dspiderqueen.soulfire.visualProbe=true
    private static final boolean DIAGNOSTIC =
            Boolean.getBoolean("spiderqueen.soulfire.visualProbe");
    /**
     * Indexed as listed below; diagnosticCounts hands out a copy of this array.
     */
    private static final long[] counters = new long[6]; // 0 packets
    // 1 main-spawned 2 surface 3 smoke 4 out-of-range

    public static long[] diagnosticCounts() {
        return counters.clone();
    }

    public static void receive(S2CSoulfireBreathVisualPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null
                || !mc.f_91073_.m_46472_().m_135782_().equals(p.dimension())) {
            return;
        }
        // Only stale packets are dropped; one stamped with a later tick than the client level
        // passes.
        if (mc.f_91073_.m_46467_() - p.tick() > 10) {
            return;
        }
        // Budgets are per client level and game tick
        if (world != mc.f_91073_ || tick != mc.f_91073_.m_46467_()) {
            world = mc.f_91073_;
            tick = mc.f_91073_.m_46467_();
            smoke = 0;
            surface = 0;
            main = 0;
        }
        Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
        int index = 0;
        if (DIAGNOSTIC) {
            counters[0]++; // diagnostic: client VFX packet processed
        }
        for (SoulfireBreathVisual.Sample s : p.batch().samples()) {
            // The sample's index within this packet, which feeds the thinning below.
            int i = index++;
            Vec3 v = s.position();
            double d = v.m_82554_(camera);
            double density = SoulfireBreathVisual.density(d);
            if (density == 0) {
                if (DIAGNOSTIC) {
                    counters[4]++; // diagnostic: sample outside close-range
                }
                continue;
            }
            // Deterministic thinning: keep about density * 4 of every 4 samples
            if (Math.floorMod((int) p.tick() + i + p.dragon().hashCode(), 4)
                    >= Math.ceil(density * 4)) {
                continue;
            }
            int reduction = mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.MINIMAL
                    ? 2
                    : 1;
            boolean surfaceHit = s.kind() == SoulfireBreathVisual.SURFACE;
            boolean smokeOnly = s.kind() == SoulfireBreathVisual.SMOKE;
            // A slot is counted before spawning, so it stays used even if the spawn call returns
            // null.
            if (surfaceHit) {
                if (surface >= SURFACE_BUDGET / reduction) {
                    continue;
                }
                surface++;
            } else if (smokeOnly) {
                if (smoke >= SMOKE_BUDGET / reduction) {
                    continue;
                }
                smoke++;
            } else {
                if (main >= MAIN_BUDGET / reduction) {
                    continue;
                }
                main++;
            }
            Vec3 vel = s.velocity();
            Particle particle = mc.f_91061_.m_107370_(
                    smokeOnly
                            ? ParticleTypes.f_123762_
                            : (ParticleOptions) HungryCraftParticles.SOULFIRE_BREATH.get(),
                    v.f_82479_, v.f_82480_, v.f_82481_, vel.f_82479_, vel.f_82480_, vel.f_82481_);
            // A null result means nothing was spawned, so neither a lifetime nor a diagnostic
            // count is set.
            if (particle != null) {
                if (surfaceHit) {
                    // Surface hits take SoulfireSurfaceVisuals.LIFETIME and smoke takes 16; main
                    // samples keep what the particle set itself.
                    particle.m_107257_(SoulfireSurfaceVisuals.LIFETIME);
                } else if (smokeOnly) {
                    particle.m_107257_(16);
                }
                if (DIAGNOSTIC) {
                    // Slot 2 counts surface, 3 smoke and 1 main spawns.
                    counters[surfaceHit ? 2 : smokeOnly ? 3 : 1]++;
                    // diagnostic: categorized spawn
                }
            }
        }
    }
}
