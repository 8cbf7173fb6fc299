/*
 * Tries, on the server, to replace a living entity with a cocoon entity that carries its captured
 * data. tryCapture checks in order the config switch, the candidate rules and a random roll
 * against a computed chance. capture then spawns the cocoon at the target's position and yaw and
 * removes the target.
 */
package fensator.cocoon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import fensator.config.HungryCraftConfig;
import fensator.web.WebCaptureRules;

public final class CocoonCapture {
    private CocoonCapture() {
    }

    public static boolean tryCapture(ServerLevel level, LivingEntity target, int webbedAmplifier) {
        if (!HungryCraftConfig.captureEnabled()) {
            return false;
        }

        if (!WebCaptureRules.isCaptureCandidate(target)) {
            return false;
        }

        double chance = WebCaptureRules.captureChance(target.m_21223_(), webbedAmplifier);
        // A chance at or below zero never captures. Otherwise a roll below the chance wins; with a
        // chance of 0.3, a roll of 0.25 captures and 0.4 does not.
        if (chance <= 0.0 || level.m_213780_().m_188500_() >= chance) {
            return false;
        }

        return capture(level, target);
    }

    private static boolean capture(ServerLevel level, LivingEntity target) {
        CocoonData data = CocoonData.capture(target, WebCaptureRules.nutritionFor(target));
        CocoonEntity cocoon = new CocoonEntity(level);
        cocoon.m_7678_(target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), 0.0F);
        cocoon.setCocoonData(data);
        // Returning before removal keeps the target alive if the cocoon could not be added to the
        // level.
        if (!level.m_7967_(cocoon)) {
            return false;
        }

        // The target is removed only after its data is stored in a cocoon that now exists. The
        // sound then plays at the cocoon's position.
        target.m_146870_();
        level.m_6263_(null, cocoon.m_20185_(), cocoon.m_20186_(), cocoon.m_20189_(), SoundEvents.f_12642_, SoundSource.NEUTRAL, 0.8F, 0.7F);
        return true;
    }
}
