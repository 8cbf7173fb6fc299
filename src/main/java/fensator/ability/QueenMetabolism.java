package fensator.ability;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.beast.QueenBeastState;
import fensator.player.QueenDataCapability;

/**
 * The queen's own hunger.
 *
 * Every {@link #HUNGER_DRAIN_INTERVAL_TICKS} ticks her food level drops by {@code 3} in the beast
 * form and by {@code 2} in the humanoid one.
 *
 * When the food runs out she starves: every {@link #STARVATION_INTERVAL_TICKS} ticks she takes
 * starvation damage, and on peaceful with natural regeneration enabled every heal is cancelled
 * while she is starving. In the humanoid form she regenerates while her food is above
 * {@link #REGENERATION_MIN_FOOD_LEVEL}.
 *
 * On peaceful with natural regeneration enabled, the food point the difficulty refills is taken
 * back.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class QueenMetabolism {
    /** Ticks between consecutive hunger drains (30 seconds). */
    private static final int HUNGER_DRAIN_INTERVAL_TICKS = 600;

    /** Ticks between consecutive ticks of starvation damage (four seconds). */
    private static final int STARVATION_INTERVAL_TICKS = 80;

    /** Damage dealt every {@link #STARVATION_INTERVAL_TICKS} while her food is empty. */
    private static final float STARVATION_DAMAGE = 1.0F;

    /** Ticks between two consecutive regenerations in the humanoid form. */
    private static final int REGENERATION_INTERVAL_TICKS = 80;

    /** Health restored per regeneration tick. */
    private static final float REGENERATION_AMOUNT = 1.0F;

    /** Food level the queen must be above to regenerate. */
    private static final int REGENERATION_MIN_FOOD_LEVEL = 10;

    /** Maximum food level. */
    private static final int MAX_FOOD_LEVEL = 20;

    /** Ticks between corrections of the food level on peaceful: every half a second. */
    private static final int PEACEFUL_FOOD_REFILL_INTERVAL_TICKS = 10;

    /** Food level of each player at the start of the current tick, before the difficulty refills it. */
    private static final Map<Player, Integer> FOOD_LEVEL_AT_TICK_START = new WeakHashMap<>();

    private QueenMetabolism() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (event.phase == TickEvent.Phase.START && !player.m_9236_().m_5776_()) {
            FOOD_LEVEL_AT_TICK_START.put(player, player.m_36324_().m_38702_());
        }
        if (event.phase != TickEvent.Phase.END || player.m_9236_().m_5776_()) {
            return;
        }
        if (!QueenDataCapability.isQueen(player) || player.m_7500_() || player.m_5833_() || !player.m_6084_()) {
            return;
        }

        // The player's own tick count, so the intervals run per player. Tick 0 is skipped below
        // because it divides every interval.
        int tick = player.f_19797_;
        // Runs every 10 ticks, which includes every drain tick, and always before the drain.
        undoPeacefulFoodRefill(player, tick);

        // At 3 per drain a full 20 food lasts 7 drains (17, 14, ... 2, then 0), three and a half
        // minutes. At 2 per drain it lasts 10 drains, five minutes.
        if (tick > 0 && tick % HUNGER_DRAIN_INTERVAL_TICKS == 0) {
            drainHunger(player);
        }
        // Every 1200 ticks both intervals meet. The drain runs first, so food it empties is hit by
        // damage on the same tick.
        if (tick > 0 && tick % STARVATION_INTERVAL_TICKS == 0) {
            applyStarvationDamage(player);
        }
        // Regeneration needs more than 10 food and starvation needs 0, so the two never act on the
        // same tick.
        if (tick > 0 && tick % REGENERATION_INTERVAL_TICKS == 0) {
            regenerate(player);
        }
    }

    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (QueenDataCapability.isQueen(player) && isStarving(player) && hasPeacefulRecovery(player)) {
            // Cancels every heal event while starving, whatever its source, not only the
            // regeneration here.
            event.setCanceled(true);
        }
    }

    public static boolean isStarving(Player player) {
        return player.m_36324_().m_38702_() <= 0;
    }

    /** Lowers the food level by {@code 3} in the beast form and by {@code 2} otherwise. */
    private static void drainHunger(Player player) {
        FoodData foodData = player.m_36324_();
        int drain = QueenBeastState.isTransformed(player) ? 3 : 2;

        // Clamped at 0, so a drain never leaves negative food.
        foodData.m_38705_(Math.max(foodData.m_38702_() - drain, 0));
    }

    /** While her food is empty she takes starvation damage. */
    private static void applyStarvationDamage(Player player) {
        if (!isStarving(player)) {
            return;
        }
        player.m_6469_(player.m_269291_().m_269064_(), STARVATION_DAMAGE);
    }

    /** Natural regeneration of the humanoid: needs enough food, cancelled in the beast form. */
    private static void regenerate(Player player) {
        if (QueenBeastState.isTransformed(player)) {
            return;
        }
        if (player.m_36324_().m_38702_() <= REGENERATION_MIN_FOOD_LEVEL) {
            return;
        }
        if (player.m_21223_() >= player.m_21233_()) {
            return;
        }
        player.m_5634_(REGENERATION_AMOUNT);
    }

    /** On peaceful, takes back the single food point the difficulty has just refilled. */
    private static void undoPeacefulFoodRefill(Player player, int tick) {
        if (tick % PEACEFUL_FOOD_REFILL_INTERVAL_TICKS != 0 || !hasPeacefulRecovery(player)) {
            return;
        }
        FoodData foodData = player.m_36324_();
        int lastFoodLevel = FOOD_LEVEL_AT_TICK_START.getOrDefault(player, foodData.m_38702_());
        // Only a rise of exactly one point is undone. A larger jump, such as from eating, is kept,
        // and nothing is done at the maximum.
        if (lastFoodLevel < MAX_FOOD_LEVEL && foodData.m_38702_() == lastFoodLevel + 1) {
            foodData.m_38705_(lastFoodLevel);
        }
    }

    private static boolean hasPeacefulRecovery(Player player) {
        return player.m_9236_().m_46791_() == Difficulty.PEACEFUL
                && player.m_9236_().m_46469_().m_46207_(GameRules.f_46139_);
    }
}
