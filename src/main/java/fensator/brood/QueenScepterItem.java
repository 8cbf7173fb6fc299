/*
 * Declares the sceptre item and turns off its built-in use paths. Using it in air passes with the
 * unchanged stack, and using it on a block or a living entity returns PASS, so these paths issue
 * no orders. QueenScepterCommands.use handles sceptre input and first checks that this item is in
 * the stated hand.
 */
package fensator.brood;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class QueenScepterItem extends Item {
    public QueenScepterItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Sceptre orders are handled through QueenScepterCommands; the vanilla use paths do nothing.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Returning PASS lets block interaction go on as if no item acted.
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }
}
