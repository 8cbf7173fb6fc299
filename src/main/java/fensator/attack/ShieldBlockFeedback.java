/*
 * Keeps shield block bookkeeping in each entity's persistent data: the tick and running count of
 * vanilla blocks, and the tick and count of block feedback. A vanilla ShieldBlockEvent records
 * both kinds, while feedbackOnce records only feedback and broadcasts an entity event, at most
 * once per game tick for one entity. The query methods compare a stored tick with the current game
 * time, or read a stored counter.
 */
package fensator.attack;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Shield block bookkeeping and feedback; it never changes whether the shield blocks. */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class ShieldBlockFeedback {
    /**
     * Broadcast as the entity event byte in feedbackOnce.
     */
    public static final byte SHIELD_BLOCK_EVENT = (byte) 29;

    private static final String TAG_FEEDBACK_TICK = "spiderqueen_hungrycraft:shield_feedback_tick";
    private static final String TAG_FEEDBACK_COUNT = "spiderqueen_hungrycraft:shield_feedback_count";
    private static final String TAG_VANILLA_TICK = "spiderqueen_hungrycraft:shield_vanilla_tick";
    private static final String TAG_VANILLA_COUNT = "spiderqueen_hungrycraft:shield_vanilla_count";

    private ShieldBlockFeedback() {
    }

    /** Records a vanilla shield block as both a vanilla block and a feedback in this tick. */
    @SubscribeEvent
    public static void onShieldBlock(ShieldBlockEvent event) {
        LivingEntity body = event.getEntity();
        if (body == null || body.m_9236_().m_5776_()) {
            return;
        }
        CompoundTag data = body.getPersistentData();
        long now = body.m_9236_().m_46467_();
        data.m_128356_(TAG_VANILLA_TICK, now);
        // Both tick and count are written here, so the same block also counts as this tick's
        // feedback and a later feedbackOnce call in the same tick returns false.
        data.m_128405_(TAG_VANILLA_COUNT, data.m_128451_(TAG_VANILLA_COUNT) + 1);
        data.m_128356_(TAG_FEEDBACK_TICK, now);
        data.m_128405_(TAG_FEEDBACK_COUNT, data.m_128451_(TAG_FEEDBACK_COUNT) + 1);
    }

    /** Returns whether the feedback is new in this game tick. */
    public static boolean feedbackOnce(LivingEntity body) {
        if (body == null || body.m_9236_().m_5776_()) {
            return false;
        }
        CompoundTag data = body.getPersistentData();
        long now = body.m_9236_().m_46467_();
        // Guards against a second feedback in one tick: when several hits land together, only the
        // first one bumps the count and sends the event.
        if (data.m_128441_(TAG_FEEDBACK_TICK) && data.m_128454_(TAG_FEEDBACK_TICK) == now) {
            return false;
        }

        data.m_128356_(TAG_FEEDBACK_TICK, now);
        data.m_128405_(TAG_FEEDBACK_COUNT, data.m_128451_(TAG_FEEDBACK_COUNT) + 1);
        // The count and tick are stored even when the level is not a ServerLevel; only the
        // broadcast is skipped.
        if (body.m_9236_() instanceof ServerLevel level) {
            level.m_7605_(body, SHIELD_BLOCK_EVENT);
        }
        return true;
    }

    /**
     * Checks the tick of the last vanilla block against the current game tick, not whether the
     * counter has increased, so an old block never counts for the current hit.
     */
    public static boolean vanillaBlockedThisTick(LivingEntity body) {
        return body != null && blockTick(body, TAG_VANILLA_TICK) == body.m_9236_().m_46467_();
    }

    public static boolean blockedThisTick(LivingEntity body) {
        return body != null && blockTick(body, TAG_FEEDBACK_TICK) == body.m_9236_().m_46467_();
    }

    /**
     * Neither counter is ever reset in this class, so both grow for the whole life of the
     * persistent data.
     */
    public static int feedbacks(LivingEntity body) {
        return body == null ? 0 : body.getPersistentData().m_128451_(TAG_FEEDBACK_COUNT);
    }

    public static int vanillaBlocks(LivingEntity body) {
        return body == null ? 0 : body.getPersistentData().m_128451_(TAG_VANILLA_COUNT);
    }

    public static long lastFeedbackTick(LivingEntity body) {
        return blockTick(body, TAG_FEEDBACK_TICK);
    }

    public static long lastVanillaBlockTick(LivingEntity body) {
        return blockTick(body, TAG_VANILLA_TICK);
    }

    /**
     * Returns -1 for a null body or a missing tag, so the this-tick checks report false while the
     * game time is nonnegative.
     */
    private static long blockTick(LivingEntity body, String tag) {
        if (body == null) {
            return -1L;
        }
        CompoundTag data = body.getPersistentData();
        return data.m_128441_(tag) ? data.m_128454_(tag) : -1L;
    }
}
