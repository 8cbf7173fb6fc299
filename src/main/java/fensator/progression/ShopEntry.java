package fensator.progression;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * One ware of the soul shop.
 *
 * <p>{@code requiresSkill} is optional: a ware may only be for a player who holds an ability.
 * It decides what is shown.
 */
public record ShopEntry(
        ResourceLocation id,
        Item item,
        int count,
        long price,
        boolean enabled,
        @Nullable ResourceLocation requiresSkill) {
    /** The ware as a stack, at least one item. */
    public ItemStack createStack() {
        // A count of zero or below still yields one item.
        return new ItemStack(item, Math.max(1, count));
    }

    /** Whether this player gets to see it. */
    public boolean visibleTo(@Nullable Player player) {
        // A ware without a required skill is shown to everyone, a null player included; with one,
        // a null player never sees it.
        return requiresSkill == null || QueenSkills.has(player, requiresSkill);
    }
}
