/*
 * Maps a devour-feedback action to a camera-shake flavour and lunge scale, then forwards both to
 * QueenBeastBiteClient.onActionFeedback. The three flavours are built once when the class loads,
 * from DevourTuning constants, and onFeedback looks up the acting entity in the client level to
 * choose between them for regurgitate.
 */
package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

import fensator.beast.QueenBeastState;
import fensator.devour.DevourTuning;
import fensator.network.S2CDevourFeedbackPacket;

/**
 * Client feedback tuning for devour/regurgitate.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class DevourFeedbackClient {

    /**
     * Each flavour takes its tuning values in the order ticks, pitch, yaw, roll, FOV, so swapping
     * two would mix axes without any error.
     */
    private static final QueenBeastBiteClient.ShakeFlavour DEVOUR =
            new QueenBeastBiteClient.ShakeFlavour(DevourTuning.DEVOUR_SHAKE_TICKS, DevourTuning.DEVOUR_SHAKE_PITCH,
                    DevourTuning.DEVOUR_SHAKE_YAW, DevourTuning.DEVOUR_SHAKE_ROLL, DevourTuning.DEVOUR_SHAKE_FOV);
    private static final QueenBeastBiteClient.ShakeFlavour REGURGITATE =
            new QueenBeastBiteClient.ShakeFlavour(DevourTuning.REGURGITATE_SHAKE_TICKS, DevourTuning.REGURGITATE_SHAKE_PITCH,
                    DevourTuning.REGURGITATE_SHAKE_YAW, DevourTuning.REGURGITATE_SHAKE_ROLL, DevourTuning.REGURGITATE_SHAKE_FOV);
    private static final QueenBeastBiteClient.ShakeFlavour QUEEN_KICK =
            new QueenBeastBiteClient.ShakeFlavour(DevourTuning.QUEEN_KICK_TICKS, DevourTuning.QUEEN_KICK_PITCH,
                    DevourTuning.QUEEN_KICK_YAW, DevourTuning.QUEEN_KICK_ROLL, DevourTuning.QUEEN_KICK_FOV);

    /**
     * Holds only static members, so it is never instantiated.
     */
    private DevourFeedbackClient() {
    }

    /**
     * Hands the feedback to the bite client: devour always plays as a beast action, while regurgitate uses
     * the beast flavour only if the actor is transformed and the lighter queen kick otherwise.
     */
    public static void onFeedback(int actorId, S2CDevourFeedbackPacket.Action action) {
        Minecraft minecraft = Minecraft.m_91087_();
        // With no loaded level, or an id this client doesn't know, actor is null and beast stays
        // false.
        Entity actor = minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_6815_(actorId);
        boolean beast = actor != null && QueenBeastState.isTransformed(actor);
        // Devour returns before the beast flag is used, so it plays the beast flavour even when
        // the actor can't be found.
        if (action == S2CDevourFeedbackPacket.Action.DEVOUR) {
            QueenBeastBiteClient.onActionFeedback(actorId, true, DEVOUR, "devour", DevourTuning.DEVOUR_LUNGE_SCALE);
            return;
        }
        // An actor that isn't transformed gets QUEEN_KICK with an unscaled lunge of 1.0.
        QueenBeastBiteClient.onActionFeedback(actorId, beast,
                beast ? REGURGITATE : QUEEN_KICK, "regurgitate", beast ? DevourTuning.REGURGITATE_LUNGE_SCALE : 1.0f);
    }
}
