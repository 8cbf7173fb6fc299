package fensator.devour;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import fensator.FensaTor;
import fensator.beast.QueenBeastState;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CDevourFeedbackPacket;

/**
 * Server side driver of the devour and vomit effects. The mouth sound is
 * played by the server and the particles are sent from the server, and a
 * feedback packet goes to the tracking clients and the actor.
 */
public final class DevourFeedback {

    private DevourFeedback() {
    }

    /**
     * Swallowing feedback: packet, a low mouth sound and a saliva burst.
     */
    public static void devour(ServerPlayer beast, Vec3 forward) {
        // The packet goes out first, even when the sound below is skipped because the level is not
        // a ServerLevel.
        send(beast, S2CDevourFeedbackPacket.Action.DEVOUR);
        // Volume 4.8 is three times the 1.6 used for the vomit sound.
        play(beast, SoundEvents.f_215692_, DevourTuning.DEVOUR_SOUND_VOLUME, DevourTuning.DEVOUR_SOUND_PITCH);
        DevourFluid.saliva(beast, forward);
        FensaTor.LOGGER.debug(
                "[DEVOUR_FX] devour feedback sent actor={} pos={}",
                beast.m_19879_(), format(beast.m_20182_()));
    }

    /**
     * Vomit feedback entry: the retching sound followed by the fluid burst
     * and its follow up batches.
     */
    public static void regurgitate(ServerPlayer owner, Vec3 forward) {
        send(owner, S2CDevourFeedbackPacket.Action.REGURGITATE);
        play(owner, SoundEvents.f_12098_, DevourTuning.REGURGITATE_SOUND_VOLUME, DevourTuning.REGURGITATE_SOUND_PITCH);
        // Emits one burst now and queues the follow up batches; regurgitateFollowUp skips this
        // burst.
        DevourFluid.start(owner, forward);
        FensaTor.LOGGER.debug(
                "[REGURG_FX] regurgitate feedback sent actor={} beast={} pos={}",
                owner.m_19879_(), QueenBeastState.isTransformed(owner), format(owner.m_20182_()));
    }

    /**
     * Schedules only the follow up fluid batches, without sound, packet or
     * initial burst.
     */
    public static void regurgitateFollowUp(ServerPlayer owner, Vec3 forward) {
        DevourFluid.followUp(owner, forward);
    }

    private static void send(ServerPlayer actor, S2CDevourFeedbackPacket.Action action) {
        HungryCraftNetwork.sendToTrackingAndSelf(new S2CDevourFeedbackPacket(actor.m_19879_(), action), actor);
    }

    private static void play(ServerPlayer actor, SoundEvent sound, float volume, float pitch) {
        // Outside a ServerLevel no sound is played and nothing is logged.
        if (!(actor.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        double soundX = actor.m_20185_();
        // The sound sits 0.675 above the base, half of the 1.35 mouth height used by DevourFluid.
        double soundY = actor.m_20186_() + 0.675D;
        double soundZ = actor.m_20189_();
        SoundSource source = SoundSource.NEUTRAL;
        serverLevel.m_6263_(null, soundX, soundY, soundZ, sound, source, volume, pitch);
        // The listener count only runs with debug logging enabled, so it costs nothing otherwise.
        if (FensaTor.LOGGER.isDebugEnabled()) {
            int audible = 0;
            for (ServerPlayer player : serverLevel.m_6907_()) {
                // Compared against 32 squared, 1024. The count only feeds the log line and limits
                // nothing.
                if (player.m_20275_(soundX, soundY, soundZ) <= 32.0D * 32.0D) {
                    audible++;
                }
            }
            FensaTor.LOGGER.debug(
                    "[DEVOUR_FX] sound {} at {} volume={} pitch={} source={} listeners={}",
                    sound.m_11660_(), format(new Vec3(soundX, soundY, soundZ)),
                    volume, pitch, source, audible);
        }
    }

    private static String format(Vec3 pos) {
        // Rounds each axis to one decimal for logs, e.g. 12.345 gives round(123.45) = 123, printed
        // as 12.3.
        return "(" + Math.round(pos.f_82479_ * 10.0D) / 10.0D + ","
                + Math.round(pos.f_82480_ * 10.0D) / 10.0D + ","
                + Math.round(pos.f_82481_ * 10.0D) / 10.0D + ")";
    }
}
