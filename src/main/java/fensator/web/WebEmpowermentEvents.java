/*
 * Forge event handlers that grant the queen's web empowerment and show it while it lasts.
 * Finishing the use of a poison-bearing item grants POISON, and right-clicking blaze powder grants
 * FIRE, both through WebEmpowerment.grant, which removes the other element's effect first. A
 * player tick handler then reads WebEmpowerment.current and, on one tick in fifteen, sprays that
 * element's particle above the player for as long as the empowering effect remains.
 */
package fensator.web;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.player.QueenDataCapability;

/**
 * 거미줄 강화의 획득/발현 이벤트.
 *
 * 독 강화 - 독이 있는 먹이/포션을 섭취하면 발동.
 * 화염 강화 - 블레이즈 파우더 우클릭으로 발동.
 * 강화 중에는 주기적으로 속성 파티클을 내뿜는다.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class WebEmpowermentEvents {
    /** 블레이즈 파우더 발동 시 일회성 파티클 양/퍼짐. */
    private static final int BLAZE_POWDER_PARTICLES = 5;
    private static final double BLAZE_POWDER_SPREAD = 0.3;
    private static final double BLAZE_POWDER_SPEED = 0.02;

    /** 강화 중 속성 파티클을 내뿜는 간격(틱). */
    private static final int EMPOWERMENT_PARTICLE_INTERVAL_TICKS = 15;

    private WebEmpowermentEvents() {
    }

    /** 독 강화 획득: 태그 먹이 / 포이즌 효과가 있는 먹이 / 포이즌 포션 음용. */
    @SubscribeEvent
    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        // Only queens that are ServerPlayers qualify, since grant takes a ServerPlayer.
        if (!(event.getEntity() instanceof ServerPlayer player) || !QueenDataCapability.isQueen(player)) {
            return;
        }
        // Any one of the three intake tests is enough. grant clears FIRE first, so the two
        // empowerments never coexist.
        if (isPoisonIntake(event.getItem(), player)) {
            WebEmpowerment.grant(player, WebElement.POISON);
        }
    }

    /** 화염 발현: 블레이즈 파우더 우클릭으로 화염 강화 즉시 발동. */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // The client-side call is skipped so that the grant, item use, sound and particles happen
        // once, on the server, which also makes the ServerLevel cast below hold.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().m_5776_()) {
            return;
        }
        // Non-queens and other items return before cancelling, so vanilla right-click handling
        // proceeds as usual for them.
        if (!QueenDataCapability.isQueen(player) || !event.getItemStack().m_150930_(Items.f_42593_)) {
            return;
        }
        WebEmpowerment.grant(player, WebElement.FIRE);
        // Creative players keep the powder. Everyone else spends one per activation.
        if (!player.m_7500_()) {
            event.getItemStack().m_41774_(1);
        }
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11912_, SoundSource.PLAYERS, 0.8f, 1.2f);
        ((ServerLevel) player.m_9236_()).m_8767_(ParticleTypes.f_123744_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                BLAZE_POWDER_PARTICLES, BLAZE_POWDER_SPREAD, BLAZE_POWDER_SPREAD, BLAZE_POWDER_SPREAD,
                BLAZE_POWDER_SPEED);
        // The swing and the SUCCESS result stand in for the item's normal use, and cancelling
        // stops that normal use from also running.
        player.m_21011_(event.getHand(), true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /** 강화 중 주기적으로 유지 중인 속성 파티클을 내뿜는다. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts once per tick, in the END phase, and only on the server, where particles can be
        // sent through ServerLevel.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }
        // The modulo lets one tick in fifteen through. For example, counters 15, 30 and 45 emit,
        // and 16 through 29 do not.
        if (event.player.f_19797_ % EMPOWERMENT_PARTICLE_INTERVAL_TICKS != 0) {
            return;
        }
        // NORMAL means neither empowerment effect is present, so nothing is emitted.
        WebElement element = WebEmpowerment.current(event.player);
        if (!element.isElemental()) {
            return;
        }
        ((ServerLevel) event.player.m_9236_()).m_8767_(element.particle(),
                event.player.m_20185_(), event.player.m_20186_() + 1.2, event.player.m_20189_(),
                1, 0.3, 0.4, 0.3, 0.0);
    }

    private static boolean isPoisonIntake(ItemStack stack, ServerPlayer player) {
        // Tagged items trigger whatever effects they actually carry.
        if (stack.m_204117_(WebEmpowerment.POISON_WEB_TRIGGER_FOODS)) {
            return true;
        }
        // Food triggers if poison is anywhere in its effect list, whatever that entry's
        // probability.
        FoodProperties food = stack.getFoodProperties(player);
        if (food != null) {
            for (Pair<MobEffectInstance, Float> pair : food.m_38749_()) {
                if (pair.getFirst().m_19544_() == MobEffects.f_19614_) {
                    return true;
                }
            }
        }
        // A potion triggers if any of its contained effects is poison.
        if (stack.m_150930_(Items.f_42589_)) {
            for (MobEffectInstance effect : PotionUtils.m_43547_(stack)) {
                if (effect.m_19544_() == MobEffects.f_19614_) {
                    return true;
                }
            }
        }
        // Anything else, including food with only other effects, grants nothing.
        return false;
    }
}
