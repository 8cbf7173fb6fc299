/*
 * Drives the client side of Beast Mode biting. On each END-phase client tick it advances
 * clientTick, drops old lunges, and sends one C2SBeastBitePacket per fresh press of the f_92095_
 * key while the player is transformed. Server feedback reaches onActionFeedback or onBiteFeedback,
 * which record a lunge start tick and scale per entity id and, when the actor is the local player,
 * start a camera shake. lungeAmount and shakeStrength sample profile arrays from
 * QueenBeastConstants by age in ticks, blended by partialTick, and the ViewportEvent handlers add
 * the shake to the camera angles and FOV. The shake's peaks and duration come from the current
 * ShakeFlavour, or from QueenBeastClientTuning.shake() when it is null.
 */
package fensator.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;
import fensator.beast.QueenBeastConstants;
import fensator.beast.QueenBeastState;
import fensator.network.C2SBeastBitePacket;
import fensator.network.HungryCraftNetwork;

/**
 * Client-side presentation for Beast Mode biting: bite input, the lunge animation and the local camera shake.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class QueenBeastBiteClient {

    /** Server entity id -> client tick when a bite started for that entity. */
    private static final Map<Integer, Integer> BITE_START_TICKS = new HashMap<>();
    /** Server entity id -> scale applied to that entity's lunge. Missing means 1.0. */
    private static final Map<Integer, Float> LUNGE_SCALES = new HashMap<>();

    /**
     * Advanced only in onClientTick; all stored start ticks are compared against this counter.
     */
    private static int clientTick;
    /**
     * Integer.MIN_VALUE means no shake has started, and both shakeStrength and debugState treat it
     * as zero strength.
     */
    private static int shakeStartTick = Integer.MIN_VALUE;
    /**
     * Key state from the previous poll, used to detect only the moment the key goes down.
     */
    private static boolean useWasDown;

    /**
     * Shake override sent with an action's feedback; while none is set the configured defaults apply.
     */
    public record ShakeFlavour(int ticks, float pitch, float yaw, float roll, double fov) {}

    /**
     * A null value means the tuning defaults apply; it is reset to null when a shake expires and
     * by onBiteFeedback.
     */
    private static ShakeFlavour flavour;
    private static String flavourName = "bite";

    private QueenBeastBiteClient() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so clientTick advances once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        clientTick++;
        // Bites older than 8 ticks are dropped: a bite started at tick 100 is still present at 108
        // (108-100 = 8) and removed at 109 (9 > 8).
        BITE_START_TICKS.entrySet().removeIf(entry -> clientTick - entry.getValue() > 8);

        Minecraft minecraft = Minecraft.m_91087_();
        // With no f_91073_, the lunge maps, the shake and the key edge state are reset, but
        // clientTick keeps counting and flavour is kept.
        if (minecraft.f_91073_ == null) {
            BITE_START_TICKS.clear();
            LUNGE_SCALES.clear();
            shakeStartTick = Integer.MIN_VALUE;
            useWasDown = false;
            return;
        }
        tickBiteInput(minecraft);
    }

    private static void tickBiteInput(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        // The key counts as down only with a player present, f_91080_ null, and m_90857_ true on
        // the mapping.
        boolean down = player != null && minecraft.f_91080_ == null && minecraft.f_91066_.f_92095_.m_90857_();
        // useWasDown is updated before the transformed check, so a key held down while
        // transforming sends nothing until it is released and pressed again.
        boolean pressed = down && !useWasDown;
        useWasDown = down;
        if (!pressed || !QueenBeastState.isTransformed(player)) {
            return;
        }
        HungryCraftNetwork.sendToServer(new C2SBeastBitePacket());
    }

    /**
     * While transformed, attacks on anything but blocks and all item use are cancelled; the hand still swings
     * on entity hits and on use.
     */
    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Players who are not transformed keep normal attack and use behaviour.
        if (player == null || !QueenBeastState.isTransformed(player)) {
            return;
        }
        if (event.isAttack()) {
            // Attacks aimed at a block pass through untouched.
            if (minecraft.f_91077_ instanceof BlockHitResult) {
                return;
            }
            event.setCanceled(true);
            // The attack is cancelled for both entity hits and misses, but the hand only swings
            // when the target is an EntityHitResult.
            event.setSwingHand(minecraft.f_91077_ instanceof EntityHitResult);
        } else if (event.isUseItem()) {
            event.setCanceled(true);
            event.setSwingHand(true);
        }
    }

    /**
     * beast decides whether a lunge is recorded for entityId; the shake and its flavour change
     * only when entityId is the local player's id, so other entities' actions only animate.
     */
    public static void onActionFeedback(int entityId, boolean beast, ShakeFlavour chosen, String name, float lungeScale) {
        if (beast) {
            BITE_START_TICKS.put(entityId, clientTick);
            LUNGE_SCALES.put(entityId, lungeScale);
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && player.m_19879_() == entityId) {
            shakeStartTick = clientTick;
            flavour = chosen;
            flavourName = name;
        }
        if (FensaTor.LOGGER.isDebugEnabled()) {
            FensaTor.LOGGER.debug("[DEVOUR_FX] feedback received action={} actor={} beast={} local={} lunge={} shakeTicks={}",
                    name, entityId, beast, player != null && player.m_19879_() == entityId, beast, chosen.ticks());
        }
    }

    /**
     * Summary of the local bite effect state for debugging.
     */
    public static String debugState() {
        // Remaining ticks are duration minus elapsed, floored at 0: with a duration of 10 and a
        // shake started 4 ticks ago, 6 remain.
        int remaining = shakeStartTick == Integer.MIN_VALUE ? 0
                : Math.max(0, (flavour != null ? flavour.ticks() : QueenBeastClientTuning.shake().shakeTicks()) - (clientTick - shakeStartTick));
        return "lungeEntities=" + BITE_START_TICKS.size() + " shake=" + flavourName + " shakeTicksLeft=" + remaining
                + " peakPitch=" + peakPitch() + " peakYaw=" + peakYaw() + " peakFov=" + peakFov()
                + " lungeScale=" + lungeScaleOfSelf();
    }

    /**
     * Plain bites always use scale 1.0 and clear flavour, so the shake falls back to the tuning
     * defaults.
     */
    public static void onBiteFeedback(int attackerId) {
        BITE_START_TICKS.put(attackerId, clientTick);
        LUNGE_SCALES.put(attackerId, 1.0F);
        flavour = null;
        flavourName = "bite";
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && player.m_19879_() == attackerId) {
            shakeStartTick = clientTick;
        }
    }

    /**
     * Returns 0 for an entity with no recorded bite. Otherwise the bite's age in ticks indexes
     * BEAST_BITE_LUNGE_PROFILE, which is blended with the next entry (0 after the last) by
     * partialTick through Mth.m_14179_ and then multiplied by the entity's scale.
     */
    public static float lungeAmount(int entityId, float partialTick) {
        Integer start = BITE_START_TICKS.get(entityId);
        if (start == null) {
            return 0.0F;
        }
        int age = clientTick - start;
        float[] profile = QueenBeastConstants.BEAST_BITE_LUNGE_PROFILE;
        // When the age falls outside the profile, the scale entry is removed and the lunge is 0
        // from then on.
        if (age < 0 || age >= profile.length) {
            LUNGE_SCALES.remove(entityId);
            return 0.0F;
        }
        float current = profile[age];
        float next = age + 1 < profile.length ? profile[age + 1] : 0.0F;
        float scale = LUNGE_SCALES.getOrDefault(entityId, 1.0F);
        return Mth.m_14179_(partialTick, current, next) * scale;
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // The same strength multiplies all three angle peaks, so pitch, yaw and roll rise and fall
        // together.
        float strength = shakeStrength((float) event.getPartialTick());
        if (strength == 0.0F || !canShake()) {
            return;
        }
        event.setPitch(event.getPitch() + peakPitch() * strength);
        event.setYaw(event.getYaw() + peakYaw() * strength);
        event.setRoll(event.getRoll() + peakRoll() * strength);
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        float strength = shakeStrength((float) event.getPartialTick());
        if (strength == 0.0F || !canShake()) {
            return;
        }
        // FOV is reduced, not increased, by peakFov scaled by strength.
        event.setFOV(event.getFOV() - peakFov() * strength);
    }

    /** Lunge scale recorded for the local player, 1.0 if none. */
    private static float lungeScaleOfSelf() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player == null ? 1.0F : LUNGE_SCALES.getOrDefault(player.m_19879_(), 1.0F);
    }

    private static float peakPitch() {
        return flavour != null ? flavour.pitch() : QueenBeastClientTuning.shake().shakePitch();
    }

    private static float peakYaw() {
        return flavour != null ? flavour.yaw() : QueenBeastClientTuning.shake().shakeYaw();
    }

    private static float peakRoll() {
        return flavour != null ? flavour.roll() : QueenBeastClientTuning.shake().shakeRoll();
    }

    private static double peakFov() {
        return flavour != null ? flavour.fov() : QueenBeastClientTuning.shake().shakeFov();
    }

    private static boolean canShake() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Shaking requires f_91080_ to be null and m_92176_().m_90612_() to be true.
        return minecraft.f_91080_ == null && minecraft.f_91066_.m_92176_().m_90612_();
    }

    private static float shakeStrength(float partialTick) {
        if (shakeStartTick == Integer.MIN_VALUE) {
            return 0.0F;
        }
        int age = clientTick - shakeStartTick;
        if (age < 0) {
            return 0.0F;
        }
        float[] profile = QueenBeastConstants.BEAST_BITE_SHAKE_PROFILE;
        int duration = flavour != null ? flavour.ticks() : QueenBeastClientTuning.shake().shakeTicks();
        // On expiry flavour is cleared here, so the next shake that has no flavour of its own uses
        // the defaults.
        if (age >= duration) {
            flavour = null;
            flavourName = "bite";
            return 0.0F;
        }
        // The profile is stretched over the duration: with 8 entries, 16 ticks, age 4 and
        // partialTick 0.5, position is 4.5*8/16 = 2.25, so entry 2 is blended a quarter of the way
        // toward entry 3.
        float position = (age + partialTick) * profile.length / duration;
        return sampleProfile(profile, position);
    }

    private static float sampleProfile(float[] profile, float position) {
        int index = (int) Math.floor(position);
        // A position outside the profile gives 0, and the last entry blends toward 0 rather than
        // wrapping around.
        if (index < 0 || index >= profile.length) {
            return 0.0F;
        }
        float a = profile[index];
        float b = index + 1 < profile.length ? profile[index + 1] : 0.0F;
        return Mth.m_14179_(position - index, a, b);
    }
}
