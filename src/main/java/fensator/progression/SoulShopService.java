/*
 * Handles a player's soul shop purchase on the server and reports the outcome as a
 * ProgressionFeedback. purchase checks the session, then the product's existence, enabled flag and
 * visibility, then takes one of two paths. Soulfire contract and orb items need a skill, Ice and
 * Fire support and a reserved free slot before souls are spent. Every other item is paid for first
 * and then given by handOver.
 */
package fensator.progression;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.soul.Souls;
import fensator.soulfire.SoulfireContractItem;
import fensator.soulfire.SoulfireOrbItem;

/** Server-side handling of soul shop purchases. */
public final class SoulShopService {
    /**
     * Static-only helper; never instantiated.
     */
    private SoulShopService() {}

    public static ProgressionFeedback purchase(ServerPlayer player, BlockPos corePos,
            ResourceLocation entryId) {
        if (!ProgressionSessions.isValid(player, corePos)) return ProgressionFeedback.DENIED;
        ShopEntry entry = SoulShop.find(entryId).orElse(null);
        // A disabled product gives the same answer as a missing one, so the client cannot tell
        // them apart.
        if (entry == null || !entry.enabled()) return ProgressionFeedback.UNKNOWN_PRODUCT;
        if (!entry.visibleTo(player)) return ProgressionFeedback.UNKNOWN_PRODUCT;
        // Every rejection on this path returns before spendSouls, so a refused purchase costs no
        // souls.
        if (entry.item() instanceof SoulfireContractItem || entry.item() instanceof SoulfireOrbItem) {
            if (!QueenSkills.has(player, QueenSkills.IMMORTAL_CONTRACT)) {
                return ProgressionFeedback.SKILL_LOCKED;
            }
            if (!IceAndFireSupport.present()) return ProgressionFeedback.MISSING_ICE_AND_FIRE;
            ItemStack candidate = entry.createStack();
            Inventory inventory = player.m_150109_();
            int slot = inventory.m_36062_();
            // Only one slot is reserved, so an entry whose stack count is not 1 is refused as
            // INVENTORY_FULL, the same as a full inventory (slot below 0).
            if (candidate.m_41613_() != 1 || slot < 0) return ProgressionFeedback.INVENTORY_FULL;
            // A free slot is found before spending souls, so an existing item is never replaced.
            if (!Souls.spendSouls(player, entry.price())) {
                return ProgressionFeedback.INSUFFICIENT_SOULS;
            }
            // Places the stack into the reserved slot, then marks the inventory changed and
            // broadcasts the menu so the client sees the new item.
            inventory.m_6836_(slot, candidate);
            inventory.m_6596_();
            player.f_36096_.m_38946_();
            return ProgressionFeedback.PURCHASE_OK;
        }
        // Items that do not fit into the inventory are dropped for the player.
        if (!Souls.spendSouls(player, entry.price())) return ProgressionFeedback.INSUFFICIENT_SOULS;
        handOver(player, entry);
        return ProgressionFeedback.PURCHASE_OK;
    }

    private static void handOver(ServerPlayer player, ShopEntry entry) {
        // If adding to the inventory fails and items remain in the stack, the remainder is dropped
        // at the player rather than lost.
        ItemStack delivered = entry.createStack();
        if (!player.m_150109_().m_36054_(delivered) && !delivered.m_41619_()) {
            player.m_36176_(delivered, false);
        }
    }
}
