/*
 * Holds the client's progression state in static fields: the latest ProgressionSnapshot, a pending
 * request to open the screen, and a feedback code with a countdown. acceptSnapshot stores each
 * incoming snapshot and then picks one outcome: it refreshes an already open ContributionScreen or
 * ProgressionScreen, or it opens a new ProgressionScreen if either the caller or an earlier
 * markOpenRequested asked for one. acceptFeedback restarts a countdown that tickFeedback lowers by
 * one per call, and feedbackMessage returns the translated text only while that countdown is
 * positive. Logging out calls clear, which resets every field.
 */
package fensator.client;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.progression.ProgressionFeedback;
import fensator.progression.ProgressionSnapshot;

/**
 * Client-side holder of the latest {@link ProgressionSnapshot}, plus the feedback message shown briefly on the
 * screen after a progression action.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class ProgressionClientState {

    /**
     * Number of tickFeedback calls a message stays visible: after 60 calls feedbackTicksLeft
     * reaches 0 and feedbackMessage starts returning null.
     */
    private static final int FEEDBACK_TICKS = 60;

    @Nullable
    private static ProgressionSnapshot snapshot;
    /**
     * Set by markOpenRequested and reset by the next acceptSnapshot, whichever branch that call
     * takes.
     */
    private static boolean openRequested;

    @Nullable
    private static ProgressionFeedback feedback;
    private static int feedbackTicksLeft;

    private ProgressionClientState() {
    }

    public static void acceptSnapshot(ProgressionSnapshot incoming, boolean openScreen) {
        snapshot = incoming;
        Minecraft minecraft = Minecraft.m_91087_();
        // The flag is read and then cleared before the branch, so one request covers exactly one
        // snapshot, even when that snapshot only refreshes an open screen.
        boolean wasWaiting = openRequested;
        openRequested = false;

        // An open contribution or progression screen is updated in place rather than replaced, and
        // in that case the pending open request is dropped.
        if (minecraft.f_91080_ instanceof ContributionScreen contribution) {
            contribution.refresh(incoming);
        } else if (minecraft.f_91080_ instanceof ProgressionScreen progression) {
            progression.refresh(incoming);
        } else if (openScreen || wasWaiting) {
            minecraft.m_91152_(new ProgressionScreen(incoming));
        }
    }

    /**
     * Lets the next arriving snapshot open the screen even when the snapshot itself does not ask for it.
     */
    public static void markOpenRequested() {
        openRequested = true;
    }

    public static void acceptFeedback(ProgressionFeedback code) {
        feedback = code;
        feedbackTicksLeft = FEEDBACK_TICKS;
        // Only UPGRADE_OK and PURCHASE_OK play a sound; SKILL_OK and every failure code show their
        // message silently.
        if (code == ProgressionFeedback.UPGRADE_OK || code == ProgressionFeedback.PURCHASE_OK) {
            Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119752_(SoundEvents.f_11871_, 1.0F));
        }
    }

    public static void openContribution() {
        // Before any snapshot has arrived, or after clear, this does nothing.
        ProgressionSnapshot last = snapshot;
        if (last != null) {
            ContributionScreen.open(last);
        }
    }

    @Nullable
    public static ProgressionSnapshot snapshot() {
        return snapshot;
    }

    @Nullable
    public static Component feedbackMessage() {
        // The feedback code itself stays stored after the countdown ends; it is only replaced by
        // the next acceptFeedback or removed by clear.
        if (feedback == null || feedbackTicksLeft <= 0) {
            return null;
        }
        return message(feedback);
    }

    public static void tickFeedback() {
        // The countdown stops at zero, so extra calls while nothing is showing have no effect.
        if (feedbackTicksLeft > 0) {
            feedbackTicksLeft--;
        }
    }

    public static void clear() {
        snapshot = null;
        feedback = null;
        feedbackTicksLeft = 0;
        openRequested = false;
    }

    public static Component message(ProgressionFeedback code) {
        // The switch expression has no default, so the compiler requires a case for every
        // ProgressionFeedback constant; MISSING_ICE_AND_FIRE maps to a key in the necromancy
        // namespace, not the progression one.
        String key = switch (code) {
            case UPGRADE_OK -> "message.spiderqueen_hungrycraft.progression.upgraded";
            case SKILL_OK -> "message.spiderqueen_hungrycraft.progression.skill_unlocked";
            case PURCHASE_OK -> "message.spiderqueen_hungrycraft.progression.purchased";
            case INSUFFICIENT_SOULS -> "message.spiderqueen_hungrycraft.insufficient_souls";
            case NOT_THE_NEXT_LEVEL -> "message.spiderqueen_hungrycraft.progression.not_next_level";
            case ALREADY_MAX_LEVEL -> "message.spiderqueen_hungrycraft.progression.max_level";
            case SKILL_LOCKED -> "message.spiderqueen_hungrycraft.progression.skill_locked";
            case ALREADY_UNLOCKED -> "message.spiderqueen_hungrycraft.progression.skill_already_unlocked";
            case UNKNOWN_SKILL -> "message.spiderqueen_hungrycraft.progression.unknown_skill";
            case UNKNOWN_PRODUCT -> "message.spiderqueen_hungrycraft.progression.unknown_product";
            case INVENTORY_FULL -> "message.spiderqueen_hungrycraft.progression.inventory_full";
            case MISSING_ICE_AND_FIRE -> "message.spiderqueen_hungrycraft.necromancy.no_support";
            case DENIED -> "message.spiderqueen_hungrycraft.progression.denied";
        };
        return Component.m_237115_(key);
    }

    /**
     * Clearing on logout keeps a snapshot, message or open request from one session out of the
     * next.
     */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }
}
