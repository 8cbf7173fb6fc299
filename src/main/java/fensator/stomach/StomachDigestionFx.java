/*
 * Gives feedback when a victim is digested. It sprays a configured number of droplet particles
 * from random points in and around the victim's bounding box, each with a random outward and
 * upward velocity. It then plays a sound at the victim's middle height with a random pitch and
 * logs a debug line.
 */
package fensator.stomach;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import fensator.FensaTor;
import fensator.devour.DevourTuning;
import fensator.registry.HungryCraftParticles;

public final class StomachDigestionFx {
  private StomachDigestionFx() {}

  public static void feedback(ServerLevel level, LivingEntity victim) {
    AABB box = victim.m_20191_();
    RandomSource random = level.m_213780_();
    int sent = 0;
    for (int drop = 0; drop < DevourTuning.DIGESTION_DROPLETS; drop++) {
      // The factor (r * 2 - 1) lies in [-1, 1). For example, a box size of 0.6 gives offsets
      // within ±0.36. The y offset below only goes upward from the victim's base, to 0.9 of the
      // height.
      double x = victim.m_20185_() + (random.m_188500_() * 2.0 - 1.0) * box.m_82362_() * 0.6;
      double y = victim.m_20186_() + random.m_188500_() * box.m_82376_() * 0.9;
      double z = victim.m_20189_() + (random.m_188500_() * 2.0 - 1.0) * box.m_82385_() * 0.6;
      // The speed is uniform in [MIN, MAX). The cosine and sine of one random angle below give a
      // horizontal velocity of exactly that length, pointing in any direction.
      double speed = DevourTuning.DIGESTION_SPEED_MIN + random.m_188500_() * (DevourTuning.DIGESTION_SPEED_MAX - DevourTuning.DIGESTION_SPEED_MIN);
      double angle = random.m_188500_() * Math.PI * 2.0;
      double dx = Math.cos(angle) * speed;
      double dz = Math.sin(angle) * speed;
      double dy = DevourTuning.DIGESTION_UP_MIN + random.m_188500_() * (DevourTuning.DIGESTION_UP_MAX - DevourTuning.DIGESTION_UP_MIN);
      // With a count of 0, the three offset arguments act as the droplet's velocity, scaled by
      // 1.0. The largest returned value is kept, and the log reports it as the client count.
      sent = Math.max(sent, level.m_8767_(
          (SimpleParticleType) HungryCraftParticles.GASTRIC_DRIP.get(),
          x, y, z,
          0, dx, dy, dz, 1.0));
    }
    float pitch = DevourTuning.DIGESTION_SOUND_PITCH_MIN + random.m_188501_() * (DevourTuning.DIGESTION_SOUND_PITCH_MAX - DevourTuning.DIGESTION_SOUND_PITCH_MIN);
    // The sound is placed halfway up the victim, at y plus half of m_20206_.
    level.m_6263_(
        null,
        victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5, victim.m_20189_(),
        SoundEvents.f_11937_,
        SoundSource.BLOCKS, DevourTuning.DIGESTION_SOUND_VOLUME, pitch);
    FensaTor.LOGGER.debug(
        "[DIGEST_FX] {} digested: {} droplets to {} clients, acid hiss pitch={}",
        victim.m_6095_(), DevourTuning.DIGESTION_DROPLETS, sent, pitch);
  }
}
