package fensator.progression;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import fensator.FensaTor;

/**
 * The loaded shop products.
 */
public final class SoulShop {
    /**
     * Immutable and replaced whole by set or reset.
     */
    private static volatile List<ShopEntry> entries = List.of();

    private SoulShop() {
    }

    /** Every loaded product, enabled or not. */
    public static List<ShopEntry> entries() {
        return entries;
    }

    /** The wares that may be sold. */
    public static List<ShopEntry> enabledEntries() {
        // Filtered on every call, so it always follows the current entries.
        return entries.stream().filter(ShopEntry::enabled).toList();
    }

    /** Resolves a product id. Disabled entries resolve too. */
    public static Optional<ShopEntry> find(ResourceLocation id) {
        // Disabled wares resolve too, so a seller has to check enabled itself. With duplicate ids,
        // the first wins.
        for (ShopEntry entry : entries) {
            if (entry.id().equals(id)) {
                return Optional.of(entry);
            }
        }

        return Optional.empty();
    }

    public static void set(List<ShopEntry> loaded) {
        entries = List.copyOf(loaded);
        FensaTor.LOGGER.info("[SoulShop] {} products loaded, {} of them for sale",
                entries.size(), enabledEntries().size());
    }

    public static void reset() {
        entries = List.of();
    }
}
