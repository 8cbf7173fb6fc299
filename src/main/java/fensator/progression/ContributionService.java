/*
 * Runs the server side of a core's contribution panel. Each request is checked against the
 * progression session at corePos, dispatched to a click, sacrifice, autofill or close action, and
 * followed by a fresh snapshot unless it was CLOSE. The tray lives in the player's QueenData. The
 * stack held on the panel cursor lives in the static CURSORS map until close puts it back in the
 * inventory or drops it. Sacrifice turns sellable tray stacks into souls, and autofill moves
 * sellable stacks from the main inventory into the tray.
 */
package fensator.progression;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import fensator.FensaTor;
import fensator.player.QueenData;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftBlocks;
import fensator.soul.Souls;

/**
 * Server-side handling of contribution-panel transactions at a territory core.
 * Every transaction first checks that the player has a valid session at the core.
 * The item the player is holding in the panel is kept per player on the server.
 */
public final class ContributionService {
    public enum Action { CLICK, SACRIFICE, AUTOFILL, CLOSE }
    public enum Area { TRAY, INVENTORY }

    // Main inventory slots; the hotbar (0-8) is excluded.
    private static final int MAIN_FIRST = 9;
    private static final int MAIN_LAST = 35;

    /**
     * Keyed by player UUID; an absent entry means the cursor is empty.
     */
    private static final Map<UUID, ItemStack> CURSORS = new HashMap<>();
    /**
     * Shared by every player whose QueenData lookup is empty, so all their tray edits land in this
     * one tray.
     */
    private static final ContributionTray FALLBACK = new ContributionTray();

    private ContributionService() {}

    public static ItemStack cursor(ServerPlayer player) {
        return CURSORS.getOrDefault(player.m_20148_(), ItemStack.f_41583_);
    }

    public static long value(ServerPlayer player) {
        return ContributionValue.total(trayOf(player).view());
    }

    public static ContributionTray trayOf(ServerPlayer player) {
        return QueenDataCapability.get(player).map(QueenData::contribution).orElse(FALLBACK);
    }

    public static void handle(ServerPlayer player, BlockPos corePos, Action action, Area area, int index) {
        if (!ProgressionSessions.isValid(player, corePos)) {
            // Adopt a nearby core as the session instead of refusing outright.
            if (nearCore(player, corePos)) {
                ProgressionSessions.open(player, corePos);
            }
            // Rechecked after the open attempt; if the player was not near a core, the request is
            // refused with the too_far message.
            if (!ProgressionSessions.isValid(player, corePos)) {
                FensaTor.LOGGER.info("[Contribution] refused {} at {}: not at the core (player {})",
                        action, corePos, player.m_20183_());
                tell(player, Component.m_237115_("message.spiderqueen_hungrycraft.contribution.too_far"));
                return;
            }
        }
        FensaTor.LOGGER.info("[Contribution] {} area={} index={} tray={} value={}",
                action, area, index, describe(trayOf(player)), value(player));
        switch (action) {
            case CLICK -> click(player, area, index);
            case SACRIFICE -> sacrifice(player);
            case AUTOFILL -> autofill(player);
            case CLOSE -> close(player);
        }
        // These actions write inventory slots directly, so the player's inventory menu is told to
        // broadcast its changes.
        if (area == Area.INVENTORY || action == Action.AUTOFILL) {
            player.f_36095_.m_38946_();
        }
        // Every action except CLOSE ends with a fresh snapshot of the panel for the client.
        if (action != Action.CLOSE) {
            ProgressionService.sendSnapshot(player, corePos, false);
            FensaTor.LOGGER.info("[Contribution] done {}: tray={} value={}",
                    action, describe(trayOf(player)), value(player));
        }
    }

    private static boolean nearCore(ServerPlayer player, BlockPos corePos) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (!level.m_8055_(corePos).m_60713_(HungryCraftBlocks.TERRITORY_CORE.get())) {
            return false;
        }
        // Compares the squared distance against 8 * 8, so the reach is 8 blocks from the position
        // built from corePos.
        return player.m_20238_(Vec3.m_82512_(corePos)) <= 8.0 * 8.0D;
    }

    private static String describe(ContributionTray tray) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < ContributionTray.SIZE; index++) {
            ItemStack stack = tray.get(index);
            if (!stack.m_41619_()) {
                builder.append(index).append(':').append(stack.m_41613_()).append('x')
                        .append(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()))
                        .append(' ');
            }
        }
        // Produces entries like "2:16x<item id>" for each occupied slot, or "empty" when there are
        // none.
        return builder.length() == 0 ? "empty" : builder.toString().trim();
    }

    /**
     * Follows the usual container cursor rules: an empty cursor picks up the whole slot, a held
     * stack drops into an empty slot, matching stacks merge up to the max stack size, and anything
     * else swaps. Out-of-range indices are ignored.
     */
    private static void click(ServerPlayer player, Area area, int index) {
        ContributionTray tray = trayOf(player);
        if (area == Area.TRAY && (index < 0 || index >= ContributionTray.SIZE)) {
            return;
        }
        if (area == Area.INVENTORY && (index < 0 || index >= player.m_150109_().m_6643_())) {
            return;
        }
        ItemStack slot = area == Area.TRAY ? tray.get(index) : bagItem(player, index);
        ItemStack cursor = cursor(player);
        if (cursor.m_41619_()) {
            if (slot.m_41619_()) {
                return;
            }
            // Stacks are copied before being stored so the cursor and the slot never share one
            // ItemStack instance.
            CURSORS.put(player.m_20148_(), slot.m_41777_());
            writeSlot(player, area, index, ItemStack.f_41583_);
            return;
        }
        if (slot.m_41619_()) {
            writeSlot(player, area, index, cursor.m_41777_());
            CURSORS.put(player.m_20148_(), ItemStack.f_41583_);
            return;
        }
        if (ItemStack.m_150942_(cursor, slot) && slot.m_41613_() < slot.m_41741_()) {
            // E.g. slot 60 of 64 and cursor 10: moved is 4, the slot becomes 64 and the cursor
            // keeps 6; a cursor of 3 would move all 3 and leave the cursor empty.
            int moved = Math.min(cursor.m_41613_(), slot.m_41741_() - slot.m_41613_());
            ItemStack merged = slot.m_41777_();
            merged.m_41769_(moved);
            writeSlot(player, area, index, merged);
            ItemStack left = cursor.m_41777_();
            left.m_41774_(moved);
            CURSORS.put(player.m_20148_(), left.m_41619_() ? ItemStack.f_41583_ : left);
            return;
        }
        // Reached for different items or a full matching slot; the two stacks trade places.
        writeSlot(player, area, index, cursor.m_41777_());
        CURSORS.put(player.m_20148_(), slot.m_41777_());
    }

    private static void sacrifice(ServerPlayer player) {
        ContributionTray tray = trayOf(player);
        long paid = 0;
        for (int index = 0; index < ContributionTray.SIZE; index++) {
            ItemStack stack = tray.get(index);
            // Only sellable stacks are paid for and cleared; other items stay in the tray.
            if (ContributionValue.isSellable(stack)) {
                paid += ContributionValue.souls(stack);
                tray.set(index, ItemStack.f_41583_);
            }
        }
        // Souls, the message and the sound only happen when something was paid; otherwise the
        // player gets the nothing_offered message.
        if (paid > 0) {
            Souls.addSouls(player, paid);
            tell(player, Component.m_237110_("message.spiderqueen_hungrycraft.contribution.offered", paid));
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_,
                    SoundSource.PLAYERS, 0.9F, 1.1F);
        } else {
            tell(player, Component.m_237115_("message.spiderqueen_hungrycraft.contribution.nothing_offered"));
        }
    }

    /**
     * Each sellable main-inventory stack is first merged into partial tray stacks, and any rest
     * goes into the first empty tray slot. moved counts inventory slots that were fully emptied,
     * not items. E.g. 10 items with a matching tray stack at 60 of 64: 4 merge, the other 6 take
     * an empty slot, the bag slot is cleared and moved becomes 1.
     */
    private static int autofill(ServerPlayer player) {
        ContributionTray tray = trayOf(player);
        int moved = 0;
        // Recorded before the loop so a tray that started full gets the tray_full message instead
        // of nothing.
        boolean trayWasFull = tray.firstEmpty() < 0;
        for (int bagIndex = MAIN_FIRST; bagIndex <= MAIN_LAST; bagIndex++) {
            ItemStack bagStack = bagItem(player, bagIndex);
            if (!bagStack.m_41619_()) {
                FensaTor.LOGGER.info("[Contribution] bag[{}] = {}x{} sellable={}",
                        bagIndex, bagStack.m_41613_(),
                        BuiltInRegistries.f_257033_.m_7981_(bagStack.m_41720_()),
                        ContributionValue.isSellable(bagStack));
            }
            if (!ContributionValue.isSellable(bagStack) || bagStack.m_41619_()) {
                continue;
            }
            ItemStack remaining = bagStack.m_41777_();
            remaining = mergeInto(tray, remaining);
            if (!remaining.m_41619_()) {
                int empty = tray.firstEmpty();
                if (empty < 0) {
                    // tray full: leave what did not fit in the inventory slot.
                    player.m_150109_().m_6836_(bagIndex, remaining);
                    break;
                }
                tray.set(empty, remaining.m_41777_());
                remaining = ItemStack.f_41583_;
            }
            if (remaining.m_41619_()) {
                player.m_150109_().m_6836_(bagIndex, ItemStack.f_41583_);
                moved++;
            } else {
                player.m_150109_().m_6836_(bagIndex, remaining);
            }
            // Stops once the tray has no empty slot, even if partial tray stacks could still take
            // more.
            if (tray.firstEmpty() < 0) {
                break;
            }
        }
        if (moved > 0) {
            tell(player, Component.m_237110_("message.spiderqueen_hungrycraft.contribution.moved", moved));
        } else if (trayWasFull) {
            tell(player, Component.m_237115_("message.spiderqueen_hungrycraft.contribution.tray_full"));
        } else {
            tell(player, Component.m_237115_("message.spiderqueen_hungrycraft.contribution.nothing"));
        }
        return moved;
    }

    private static void tell(ServerPlayer player, Component message) {
        // Messages are only sent when the player's connection field is set.
        if (player.f_8906_ != null) {
            player.m_5661_(message, true);
        }
    }

    /**
     * Works on a copy and returns what did not fit, leaving the caller's stack untouched; the loop
     * ends early once nothing is left.
     */
    private static ItemStack mergeInto(ContributionTray tray, ItemStack stack) {
        ItemStack remaining = stack.m_41777_();
        for (int index = 0; index < ContributionTray.SIZE && !remaining.m_41619_(); index++) {
            ItemStack existing = tray.get(index);
            if (existing.m_41619_() || !ItemStack.m_150942_(existing, remaining)
                    || existing.m_41613_() >= existing.m_41741_()) {
                continue;
            }
            int moved = Math.min(remaining.m_41613_(), existing.m_41741_() - existing.m_41613_());
            ItemStack merged = existing.m_41777_();
            merged.m_41769_(moved);
            tray.set(index, merged);
            remaining.m_41774_(moved);
        }
        return remaining;
    }

    /**
     * Used for CLOSE, logout and death. The cursor entry is removed first, so a second call finds
     * nothing and returns.
     */
    public static void close(ServerPlayer player) {
        ItemStack cursor = CURSORS.remove(player.m_20148_());
        if (cursor == null || cursor.m_41619_()) {
            return;
        }
        // A cursor stack that does not fit in the inventory is dropped instead of being lost.
        if (!player.m_150109_().m_36054_(cursor)) {
            player.m_36176_(cursor, false);
        }
    }

    public static void dropOnDeath(ServerPlayer player) {
        // The cursor is returned through close before the tray's contents are dropped.
        close(player);
        trayOf(player).dropAll(player);
    }

    public static void onLogout(ServerPlayer player) {
        close(player);
    }

    @Nullable
    private static ItemStack bagItem(ServerPlayer player, int index) {
        // Out-of-range indices yield the empty stack instead of a lookup.
        if (index < 0 || index >= player.m_150109_().m_6643_()) {
            return ItemStack.f_41583_;
        }
        return player.m_150109_().m_8020_(index);
    }

    /**
     * For Area.TRAY the index addresses the tray, for Area.INVENTORY the player's inventory; click
     * bounds-checks the index before calling this.
     */
    private static void writeSlot(ServerPlayer player, Area area, int index, ItemStack stack) {
        if (area == Area.TRAY) {
            trayOf(player).set(index, stack);
        } else {
            player.m_150109_().m_6836_(index, stack);
        }
    }
}
