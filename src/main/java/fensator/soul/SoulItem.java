package fensator.soul;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A stored-essence item: using it adds its soul value to the player
 * (tracked by {@link Souls}) and consumes it.
 */
public class SoulItem extends Item {

    /**
     * Amount credited per single item used.
     */
    private final long soulValue;

    public SoulItem(final long soulValue, final Item.Properties properties) {
        super(properties);
        this.soulValue = soulValue;
    }

    public long soulValue() {
        return soulValue;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player,
                                                      final InteractionHand hand) {
        final ItemStack stack = player.m_21120_(hand);
        // Only the server credits souls; the client just returns the stack.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            swallow(serverPlayer, stack);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /** Server-side: credit the soul value and consume one from the stack (creative keeps it). */
    private void swallow(final ServerPlayer player, final ItemStack stack) {
        Souls.addSouls(player, soulValue);
        SoulClaimFx.play(player);
        if (!player.m_7500_()) {
            stack.m_41774_(1);
        }
    }
}
