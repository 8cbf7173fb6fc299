/*
 * Deploys the owner's headless knight when the soul item is used on a block, and adds three
 * translated tooltip lines.
 */
package fensator.knight;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class KnightSoulItem extends Item {
	public KnightSoulItem(Properties properties) { super(properties); }

	@Override public InteractionResult m_6225_(UseOnContext context) {
		// The client reports success at once, and deployment runs only on the server.
		if (context.m_43725_().f_46443_) return InteractionResult.SUCCESS;
		if (!(context.m_43723_() instanceof ServerPlayer player)) return InteractionResult.PASS;
		if (player.m_36335_().m_41519_(this)) return InteractionResult.FAIL;
		// The target is the block next to the clicked face, so clicking the top of a block at y 63
		// aims at y 64.
		BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
		boolean success = KnightRoster.get(player.m_20194_()).deploy(player, pos);
		// The 10-tick cooldown applies whether or not deployment worked, which limits rapid
		// retries.
		player.m_36335_().m_41524_(this, 10);
		return success ? InteractionResult.CONSUME : InteractionResult.FAIL;
	}

	@Override public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) { lines.add(Component.m_237115_("tooltip.spiderqueen_hungrycraft.headless_knight_soul")); lines.add(Component.m_237115_("tooltip.spiderqueen_hungrycraft.knight_soul_obtain").m_130940_(ChatFormatting.GRAY)); lines.add(Component.m_237115_("tooltip.spiderqueen_hungrycraft.knight_soul_compat").m_130940_(ChatFormatting.GOLD)); }
}
