/*
 * Cancels the Hunger that rotten flesh gives a queen who has the visceral enhancement skill, on
 * the server side only. When she starts eating, the start handler stores a copy of the stack and
 * of any Hunger she already has, keyed by her UUID. The stop handler drops that record, and the
 * finish handler takes it and rolls the effect back. The finish step acts only after a matching
 * start, and it checks the item, queen status and skill again before touching any effect.
 */
package fensator.ability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.player.QueenDataCapability;
import fensator.progression.QueenSkills;

/** Lets a queen with the visceral enhancement eat rotten flesh without gaining Hunger from it. */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class QueenFoodEvents {
    /**
     * Thirty seconds at twenty ticks per second is 600 ticks, the Hunger duration treated as fresh
     * from this meal.
     */
    private static final int ROTTEN_FLESH_HUNGER_DURATION_TICKS = 30 * 20;
    /**
     * Lets a fresh effect that has already ticked down a little still match: with a threshold of
     * 595, 597 ticks passes and 590 does not.
     */
    private static final int FRESH_EFFECT_TOLERANCE_TICKS = 5;

    private static final class Snapshot {
        private final ItemStack item;
        @Nullable
        private final MobEffectInstance hungerBefore;

        private Snapshot(ItemStack item, @Nullable MobEffectInstance hungerBefore) {
            this.item = item;
            this.hungerBefore = hungerBefore;
        }
    }

    /**
     * Pending meals keyed by player UUID. An entry lives from the start of eating until stop or
     * finish removes it, and a new start for the same player overwrites it.
     */
    private static final Map<UUID, Snapshot> CHEWING = new HashMap<>();

    private QueenFoodEvents() {
    }

    @SubscribeEvent
    public static void onUseItemStart(LivingEntityUseItemEvent.Start event) {
        if (!isQueenEatingRottenFlesh(event.getEntity(), event.getItem())) {
            return;
        }
        MobEffectInstance hunger =
                event.getEntity().m_21124_(MobEffects.f_19612_);
        // Copies are stored so that later changes to the live stack or effect leave the record as
        // it was at the start.
        CHEWING.put(event.getEntity().m_20148_(),
                new Snapshot(event.getItem().m_41777_(), hunger == null
                ? null : new MobEffectInstance(hunger)));
    }

    @SubscribeEvent
    public static void onUseItemStop(LivingEntityUseItemEvent.Stop event) {
        if (event.getEntity() instanceof Player player && !player.m_9236_().m_5776_()) {
            CHEWING.remove(player.m_20148_());
        }
    }

    /**
     * After a queen finishes eating rotten flesh, undo the Hunger the meal gave,
     * comparing against the Hunger recorded when she started eating.
     */
    @SubscribeEvent
    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().m_5776_()) {
            return;
        }
        // The record is removed before the checks, so it is used up even when the meal is
        // rejected.
        Snapshot snapshot = CHEWING.remove(player.m_20148_());
        if (snapshot == null ||
                !snapshot.item.m_150930_(Items.f_42583_) ||
                !QueenDataCapability.isQueen(player) ||
                !QueenSkills.has(player, QueenSkills.VISCERAL_ENHANCEMENT)) {
            return;
        }
        rollBackRottenFleshHunger(player, snapshot.hungerBefore);
    }

    private static void rollBackRottenFleshHunger(Player player,
            @Nullable MobEffectInstance hungerBefore) {
        MobEffectInstance hungerNow = player.m_21124_(MobEffects.f_19612_);
        if (hungerNow == null) {
            return;
        }
        // With no Hunger before the meal, only an effect matching the fresh rotten-flesh shape is
        // removed, so other Hunger is kept.
        if (hungerBefore == null) {
            if (isFreshRottenFleshHunger(hungerNow)) {
                player.m_21195_(MobEffects.f_19612_);
            }
            return;
        }
        // The meal made the existing Hunger stronger or longer: remove it and
        // restore the instance recorded before eating.
        if (hungerNow.m_19564_() > hungerBefore.m_19564_()
                || hungerNow.m_19557_() > hungerBefore.m_19557_()) {
            // The restored copy keeps the duration it had when eating began, not that duration
            // minus the eating time.
            player.m_21195_(MobEffects.f_19612_);
            player.m_7292_(new MobEffectInstance(hungerBefore));
        }
    }

    private static boolean isFreshRottenFleshHunger(MobEffectInstance hunger) {
        // Fresh means amplifier zero, the m_19571_ flag unset and at least 595 ticks left.
        return hunger.m_19564_() == 0
                && !hunger.m_19571_()
                && hunger.m_19557_()
                        >= ROTTEN_FLESH_HUNGER_DURATION_TICKS - FRESH_EFFECT_TOLERANCE_TICKS;
    }

    private static boolean isQueenEatingRottenFlesh(LivingEntity entity, ItemStack stack) {
        return entity instanceof Player player
                && !player.m_9236_().m_5776_()
                && stack.m_150930_(Items.f_42583_)
                && QueenDataCapability.isQueen(player)
                && QueenSkills.has(player, QueenSkills.VISCERAL_ENHANCEMENT);
    }
}
