/*
 * Keeps each queen's beast form in step with server events, storing everything in the player's
 * QueenBeastState and holding no state of its own. Key presses go through onTransformKeyPressed
 * into countTap, and a third tap within the window calls transform, which sets the flags, applies
 * the attribute modifiers, clears space around the body and syncs. Each END-phase server player
 * tick runs tick. It drops the form when the player stops being a queen or the food value reaches
 * zero, then runs regeneration, decompression and the stomp, charge and body-crush handlers in
 * that order. Whenever the transformed, compressed or skin values change, sync or syncTo sends an
 * S2CQueenBeastStatePacket to clients.
 */
package fensator.beast;

import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.movement.SimpleWallClimbController;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CQueenBeastStatePacket;
import fensator.player.QueenDataCapability;
import fensator.progression.QueenSkills;
import fensator.stomach.StomachRegurgitation;

/**
 * Серверное управление трансформацией в зверя: тройное нажатие клавиши, обратное превращение,
 * сжатие тела, регенерация за счёт голода и синхронизация состояния с клиентами.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class QueenBeastController {

    // ---- Ключи локализации для сообщений в action bar.
    private static final String MESSAGE_TAP = "message.spiderqueen_hungrycraft.beast_tap";
    private static final String MESSAGE_REQUIRES_HUNGER
            = "message.spiderqueen_hungrycraft.beast_requires_full_hunger";
    private static final String MESSAGE_ON = "message.spiderqueen_hungrycraft.beast_on";
    private static final String MESSAGE_OFF = "message.spiderqueen_hungrycraft.beast_off";

    // ---- Параметры частиц при превращении и обратном превращении.
    private static final int TRANSFORM_EMITTER_PARTICLES = 1;
    private static final int TRANSFORM_BURST_PARTICLES = 10;
    private static final double TRANSFORM_BURST_SPREAD = 1.2D;
    private static final int TRANSFORM_CLOUD_PARTICLES = 20;
    private static final double TRANSFORM_CLOUD_SPREAD = 0.9D;
    private static final int REVERT_PUFF_PARTICLES = 20;
    private static final double REVERT_PUFF_SPREAD = 0.7D;
    private static final int REVERT_SMOKE_PARTICLES = 10;

    /**
     * Only DEATH changes how revert behaves: it skips stomach regurgitation and the action-bar
     * message. The other values reach revert without any further effect there.
     */
    public enum RevertCause { MANUAL, STARVING, DEATH, NOT_QUEEN, RECONCILE }

    private QueenBeastController() {
    }

    // ------------------------------------------------------------------
    // Приём нажатия T: в облике зверя — обратное превращение, иначе подсчёт тройного нажатия.
    // Любое невыполненное условие сбрасывает счётчик нажатий.
    // ------------------------------------------------------------------
    public static void onTransformKeyPressed(ServerPlayer player) {
        QueenBeastState state = QueenBeastState.of(player).orElse(null);
        // A missing state means there is nothing to reset. A non-queen who has state gets the
        // counter cleared, so old taps cannot finish a transformation later.
        if (state == null || !QueenDataCapability.isQueen(player)) {
            if (state != null) {
                state.resetTransformTaps();
            }
            return;
        }
        if (!player.m_6084_() || player.m_5833_()) {
            state.resetTransformTaps();
            return;
        }
        // This check comes before the m_20159_, skill and m_5803_/m_21255_ checks. A transformed
        // queen can therefore revert with the key even when those conditions would block a new
        // transformation; only the queen check and the m_6084_/m_5833_ check above gate reverting.
        if (state.isTransformed()) {
            untransform(player);
            return;
        }
        if (player.m_20159_()) {
            state.resetTransformTaps();
            return;
        }
        if (!QueenSkills.has(player, QueenSkills.QUEEN_BEAST)) {
            state.resetTransformTaps();
            return;
        }
        if (player.m_5803_() || player.m_21255_()) {
            state.resetTransformTaps();
            return;
        }
        // The counter is reached only when every condition of canTransform held at press time.
        // transform checks them again, because the third tap may complete after things have
        // changed.
        countTap(player, state);
    }

    /** Обычное обратное превращение по желанию игрока. */
    public static void untransform(ServerPlayer player) {
        revert(player, RevertCause.MANUAL);
    }

    /** Принудительное обратное превращение (смерть, голод, потеря статуса королевы, сверка). */
    public static void forceUntransform(ServerPlayer player, RevertCause cause) {
        revert(player, cause);
    }

    public static boolean isTransformed(ServerPlayer player) {
        return QueenBeastState.isTransformed(player);
    }

    /**
     * Повторно применяет или снимает модификаторы атрибутов по текущему состоянию трансформации;
     * если игрок больше не может быть зверем, принудительно возвращает обычный облик.
     */
    public static void reconcile(ServerPlayer player) {
        QueenBeastState state = QueenBeastState.of(player).orElse(null);
        if (state == null) {
            return;
        }
        // Uses the same checks as canTransform except m_5803_, m_21255_ and m_20159_, so those
        // conditions never force a revert here.
        boolean eligible = QueenDataCapability.isQueen(player)
                && player.m_6084_()
                && !player.m_5833_()
                && QueenSkills.has(player, QueenSkills.QUEEN_BEAST);
        if (!eligible) {
            if (state.isTransformed()) {
                forceUntransform(player, RevertCause.RECONCILE);
            }
            return;
        }
        // Even an untransformed player has the modifiers removed and compression cleared, so
        // leftover beast attributes are stripped. No packet is sent in this branch.
        if (!state.isTransformed()) {
            QueenBeastAttributes.remove(player);
            state.setCompressed(false);
            player.m_6210_();
            return;
        }
        // Modifiers are reapplied and compression is recomputed from the room at the current
        // position, so a beast that now fits returns to full size.
        QueenBeastAttributes.apply(player);
        // Тело сжато, если над ним не хватает места.
        state.setCompressed(!hasRoom(player));
        player.m_6210_();
        sync(player);
    }

    /** Выбирает скин зверя, если он существует, доступен и открыт у игрока. */
    public static boolean setSkin(ServerPlayer player, int skinId) {
        // Returns false and changes nothing when the state is missing, the id is unknown or
        // unavailable, or the skin is not unlocked. Skin 1 is unlocked from the start, so
        // setSkin(player, 1) succeeds whenever BeastSkin 1 exists and is available.
        QueenBeastState state = QueenBeastState.of(player).orElse(null);
        if (state == null) {
            return false;
        }
        Optional<BeastSkin> skin = BeastSkin.byId(skinId);
        if (skin.isEmpty() || !skin.get().isAvailable() || !state.hasSkin(skinId)) {
            return false;
        }
        state.setBeastSkin(skinId);
        sync(player);
        return true;
    }

    public static int skinOf(ServerPlayer player) {
        return QueenBeastState.skinOf(player);
    }

    /** Отправляет состояние зверя всем отслеживающим игрокам и самому игроку. */
    public static void sync(ServerPlayer player) {
        // The packet carries the entity id from m_19879_ plus the transformed, compressed and skin
        // values. Clients receive the whole state each time, never a difference.
        QueenBeastState state = QueenBeastState.of(player).orElse(null);
        if (state == null) {
            return;
        }
        HungryCraftNetwork.sendToTrackingAndSelf(
                new S2CQueenBeastStatePacket(player.m_19879_(), state.isTransformed(), state.isCompressed(), state.getBeastSkin()),
                player);
    }

    /** Отправляет состояние зверя одного игрока одному получателю. */
    public static void syncTo(ServerPlayer target, ServerPlayer receiver) {
        // Used by onStartTracking, so a player who starts tracking the queen gets her current form
        // without waiting for the next change.
        QueenBeastState state = QueenBeastState.of(target).orElse(null);
        if (state == null) {
            return;
        }
        HungryCraftNetwork.sendToPlayer(
                new S2CQueenBeastStatePacket(target.m_19879_(), state.isTransformed(), state.isCompressed(), state.getBeastSkin()),
                receiver);
    }

    // ------------------------------------------------------------------
    // Серверный тик.
    // ------------------------------------------------------------------
    public static void tick(ServerPlayer player) {
        QueenBeastState state = QueenBeastState.of(player).orElse(null);
        if (state == null) {
            return;
        }

        // Верхом нажатия не считаются, а зверь сразу спешивается.
        if (player.m_20159_()) {
            state.resetTransformTaps();
            if (state.isTransformed()) {
                player.m_8127_();
            }
        }

        // A queen who loses her status is reverted with NOT_QUEEN. Untransformed players stop
        // here, so none of the handlers below run for them.
        if (!QueenDataCapability.isQueen(player)) {
            if (state.isTransformed()) {
                forceUntransform(player, RevertCause.NOT_QUEEN);
            }
            return;
        }
        if (!state.isTransformed()) {
            return;
        }

        // При пустом голоде облик зверя теряется.
        if (player.m_36324_().m_38702_() <= 0) {
            forceUntransform(player, RevertCause.STARVING);
            return;
        }

        // Зверь не может бежать спринтом.
        if (player.m_20142_()) {
            player.m_6858_(false);
        }

        // Regeneration can itself force a revert by starving the player. The handlers after it
        // then run on a state that revert has already cleared.
        tickRegeneration(player, state);
        tickCompressed(player, state);
        QueenBeastStomp.tick(player, state);
        QueenBeastCharge.tick(player, state);
        QueenBeastBodyCrush.tick(player, state);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on server players runs the beast tick, once per tick.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            tick(player);
        }
    }

    /** A player who starts tracking another player is sent that player's beast state. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer receiver
                && event.getTarget() instanceof ServerPlayer target) {
            syncTo(target, receiver);
        }
    }

    /** The beast takes its own size, except while its body is compressed for lack of room. */
    @SubscribeEvent
    public static void onEntitySize(EntityEvent.Size event) {
        // A compressed beast keeps the size the event already has. tickCompressed lifts
        // compression once the beast box has room.
        if (QueenBeastState.isTransformed(event.getEntity()) && !QueenBeastState.isCompressed(event.getEntity())) {
            event.setNewSize(QueenBeastDimensions.dimensions(), true);
        }
    }

    // ------------------------------------------------------------------
    // Тройное нажатие для трансформации.
    // ------------------------------------------------------------------
    private static void countTap(ServerPlayer player, QueenBeastState state) {
        // The deadline holds the level time from m_46467_. Example: a tap at 100 gives count 1 and
        // deadline 130; a tap at 120 gives count 2 and deadline 150; a tap at 140 gives count 3.
        // If the second tap came at 160 instead, 160 > 150 would reset the counter and that tap
        // would count as 1. A tap exactly at the deadline still counts.
        long now = player.m_9236_().m_46467_();
        if (now > state.getTransformTapDeadline()) {
            state.resetTransformTaps();
        }
        state.setTransformTapCount(state.getTransformTapCount() + 1);
        state.setTransformTapDeadline(now + 30L);
        if (state.getTransformTapCount() < 3) {
            player.m_5661_(
                    Component.m_237110_(MESSAGE_TAP, new Object[]{state.getTransformTapCount()}),
                    true);
            return;
        }
        // The counter is cleared before the food check, so a failed attempt needs three new taps.
        state.resetTransformTaps();
        // Для превращения нужна полная шкала голода.
        if (player.m_36324_().m_38702_() < 20) {
            player.m_5661_(Component.m_237115_(MESSAGE_REQUIRES_HUNGER), true);
            return;
        }
        transform(player);
    }

    public static void transform(ServerPlayer player) {
        // This method is public and can be called without the tap sequence, so it checks the state
        // and canTransform again. A call on an already transformed beast does nothing.
        QueenBeastState state = QueenBeastState.of(player).orElse(null);
        if (state == null || state.isTransformed() || !canTransform(player)) {
            return;
        }
        state.setTransformed(true);
        state.setCompressed(false);
        // Clears taps, the regeneration accumulator, bite time and motion data, so no ability
        // state from an earlier form carries over.
        state.resetTransientData();
        SimpleWallClimbController.setEnabled(player, false);

        // Превращение восстанавливает здоровье до максимума.
        player.m_21153_(player.m_21233_());
        QueenBeastAttributes.apply(player);

        // Compression is only recomputed in a ServerLevel; otherwise it stays false from the line
        // above. hasRoom tests the same box that clear has just worked on.
        if (player.m_9236_() instanceof ServerLevel level) {
            playTransformFx(level, player);
            AABB box = QueenBeastDimensions.beastBox(player);
            QueenBeastClearance.clear(level, player, box);
            // Если места всё равно не хватает, тело остаётся сжатым.
            state.setCompressed(!QueenBeastClearance.hasRoom(level, box));
        }

        player.m_6210_();
        sync(player);
        player.m_5661_(Component.m_237115_(MESSAGE_ON), true);
    }

    private static boolean canTransform(ServerPlayer player) {
        return QueenSkills.has(player, QueenSkills.QUEEN_BEAST)
                && QueenDataCapability.isQueen(player)
                && player.m_6084_()
                && !player.m_5833_()
                && !player.m_5803_()
                && !player.m_21255_()
                && !player.m_20159_();
    }

    /**
     * Safe to call when the player is not transformed: the charge is still cancelled and flags and
     * modifiers are cleared, but effects, sync and the message only happen for a real revert.
     */
    private static void revert(ServerPlayer player, RevertCause cause) {
        QueenBeastState state = QueenBeastState.of(player).orElse(null);
        if (state == null) {
            return;
        }
        boolean wasTransformed = state.isTransformed();
        QueenBeastCharge.cancel(player);
        // Regurgitation runs before the flags are cleared, while the state still reads as
        // transformed. It only happens when m_6084_ holds and the cause is not DEATH.
        if (wasTransformed && player.m_6084_() && cause != RevertCause.DEATH) {
            // Живая королева при обратном превращении отрыгивает всё содержимое желудка.
            StomachRegurgitation.regurgitateAll(
                    player, StomachRegurgitation.Cause.BEAST_REVERT);
        }
        state.setTransformed(false);
        state.setCompressed(false);
        state.resetTransientData();
        QueenBeastAttributes.remove(player);
        if (wasTransformed && player.m_9236_() instanceof ServerLevel level) {
            playRevertFx(level, player);
        }
        player.m_6210_();
        // A player who was not transformed gets only local cleanup and no packet, because clients
        // were never told of a form.
        if (!wasTransformed) {
            return;
        }
        sync(player);
        if (cause != RevertCause.DEATH) {
            player.m_5661_(Component.m_237115_(MESSAGE_OFF), true);
        }
    }

    // ------------------------------------------------------------------
    // Регенерация: раз в 20 тиков лечит 1 HP, за каждые 4 вылеченных HP снимается единица голода.
    // ------------------------------------------------------------------
    private static void tickRegeneration(ServerPlayer player, QueenBeastState state) {
        // Runs only when f_19797_ is a multiple of 20. The amount healed is measured rather than
        // assumed, because m_5634_ can heal less than 1 near maximum health.
        if (player.f_19797_ % 20 != 0) {
            return;
        }
        FoodData foodData = player.m_36324_();
        if (foodData.m_38702_() <= 0 || player.m_21223_() >= player.m_21233_()) {
            return;
        }
        float before = player.m_21223_();
        player.m_5634_(1.0F);
        float healed = player.m_21223_() - before;
        if (healed <= 0.0F) {
            return;
        }
        // One food point is removed per 4 HP healed. Example: an accumulator of 3.5 plus 1.0 gives
        // 4.5, which costs one food point and leaves 0.5. The remainder stays for later steps.
        float acc = state.getRegenHealAccumulator() + healed;
        while (acc >= 4.0F) {
            acc -= 4.0F;
            // Math.max keeps the food value from going below zero.
            foodData.m_38705_(Math.max(foodData.m_38702_() - 1, 0));
            if (foodData.m_38702_() <= 0) {
                // The accumulator is stored before the forced revert. resetTransientData in revert
                // then clears it.
                state.setRegenHealAccumulator(acc);
                forceUntransform(player, RevertCause.STARVING);
                return;
            }
        }
        state.setRegenHealAccumulator(acc);
    }

    // ------------------------------------------------------------------
    // Раз в 5 тиков проверяет, появилось ли место, чтобы снять сжатие.
    // ------------------------------------------------------------------
    private static void tickCompressed(ServerPlayer player, QueenBeastState state) {
        // Checks only every 5 ticks of f_19797_ and only while compressed, so the box test does
        // not run every tick.
        if (!state.isCompressed() || player.f_19797_ % 5 != 0) {
            return;
        }
        if (hasRoom(player)) {
            // Clearing compression lets onEntitySize apply the beast dimensions again, and the
            // sync shows the full body to clients.
            state.setCompressed(false);
            player.m_6210_();
            sync(player);
        }
    }

    private static boolean hasRoom(ServerPlayer player) {
        // The box comes from the player's current position, so the answer changes as the player
        // moves.
        return QueenBeastClearance.hasRoom(player.m_9236_(), QueenBeastDimensions.beastBox(player));
    }

    // ------------------------------------------------------------------
    // Визуальные и звуковые эффекты.
    // ------------------------------------------------------------------
    private static void playTransformFx(ServerLevel level, ServerPlayer player) {
        double x = player.m_20185_();
        double y = player.m_20186_();
        double z = player.m_20189_();
        double center = y + 1.0499999523162842D;
        level.m_8767_(ParticleTypes.f_123812_, x, center, z,
                TRANSFORM_EMITTER_PARTICLES, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123813_, x, center, z,
                TRANSFORM_BURST_PARTICLES,
                TRANSFORM_BURST_SPREAD, TRANSFORM_BURST_SPREAD, TRANSFORM_BURST_SPREAD, 0.0D);
        // The cloud sits near the feet, and its vertical spread is half the horizontal one: 0.9
        // across and 0.45 up.
        level.m_8767_(ParticleTypes.f_123759_, x, y + 0.2D, z,
                TRANSFORM_CLOUD_PARTICLES,
                TRANSFORM_CLOUD_SPREAD, TRANSFORM_CLOUD_SPREAD * 0.5D, TRANSFORM_CLOUD_SPREAD, 0.05D);
        level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    private static void playRevertFx(ServerLevel level, ServerPlayer player) {
        double x = player.m_20185_();
        // The particles rise 0.4 above the feet, but the sound at the end plays at the feet
        // position.
        double y = player.m_20186_() + 0.4D;
        double z = player.m_20189_();
        level.m_8767_(ParticleTypes.f_123759_, x, y, z,
                REVERT_PUFF_PARTICLES, REVERT_PUFF_SPREAD, REVERT_PUFF_SPREAD * 0.5D, REVERT_PUFF_SPREAD, 0.02D);
        level.m_8767_(ParticleTypes.f_123762_, x, y, z,
                REVERT_SMOKE_PARTICLES, REVERT_PUFF_SPREAD, REVERT_PUFF_SPREAD * 0.5D, REVERT_PUFF_SPREAD, 0.01D);
        level.m_6263_(null, x, player.m_20186_(), z, SoundEvents.f_11937_,
                SoundSource.PLAYERS, 0.7F, 0.6F);
    }
}
