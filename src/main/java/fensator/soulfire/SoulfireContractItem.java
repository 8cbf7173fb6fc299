/*
 * Defines the sigil item that turns a dragon's existing contract into a permanent one. Using it on
 * a dragon runs on the server through a chain of refusals: gate, dead dragon, already permanent,
 * no contract, not the owner. It then writes the permanent contract, verifies it, records an entry
 * in the permanent ledger and only then spends one sigil. Use in air or on a block does nothing
 * beyond the availability gate, and the tooltip adds one grey line.
 */
package fensator.soulfire;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import fensator.FensaTor;

public class SoulfireContractItem extends Item {

	public static final int STACK_SIZE = 1;

	public SoulfireContractItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
		// The availability gate comes first, so a blocked player gets FAIL even on other targets.
		if (!SoulfireAvailability.allow(player)) return InteractionResult.FAIL;
		if (!(target instanceof SoulfireDragonEntity dragon)) return InteractionResult.PASS;

		Level level = player.m_9236_();
		// The client reports success without doing any of the work; the server performs the checks
		// and writes.
		if (level.f_46443_) return InteractionResult.SUCCESS;
		if (!(level instanceof ServerLevel server)) return InteractionResult.PASS;

		if (!dragon.m_6084_() || dragon.m_213877_()) {
			return refuse(player, "message.spiderqueen_hungrycraft.soulfire_sigil.dead");
		}
		SoulfirePermanentContract existing = dragon.permanent();
		if (existing != null) {
			String key = existing.isOwner(player.m_20148_())
					? "message.spiderqueen_hungrycraft.soulfire_sigil.already_yours"
					: "message.spiderqueen_hungrycraft.soulfire_sigil.already_kept";
			// The message takes the player's name as argument and tells apart a dragon kept by
			// this player from one kept by another.
			player.m_5661_(Component.m_237110_(key, player.m_7755_()), true);
			return InteractionResult.FAIL;
		}
		if (!dragon.hasContract() || dragon.getOwnerUuid() == null) {
			return refuse(player, "message.spiderqueen_hungrycraft.soulfire_sigil.no_contract");
		}
		if (!dragon.m_21830_(player)) {
			return refuse(player, "message.spiderqueen_hungrycraft.soulfire_sigil.not_yours");
		}

		SoulfirePermanentContract permanent = dragon.makePermanent(player.m_20148_());
		// Re-checks after writing, so a sigil is spent only when the dragon is now permanent and
		// owned by this player; otherwise nothing is recorded.
		if (!dragon.isPermanent() || !permanent.isOwner(player.m_20148_())) {
			FensaTor.LOGGER.error("soulfire sigil: the permanent contract of dragon {} could not be written, so the sigil was not spent",
					dragon.m_20148_());
			return refuse(player, "message.spiderqueen_hungrycraft.soulfire_sigil.write_failed");
		}
		SoulfirePermanentLedger.get(server).put(new SoulfirePermanentLedger.Entry(
				permanent.contractId(),
				permanent.owner(),
				SoulfirePermanentLedger.Status.ACTIVE,
				dragon.m_20148_(),
				EntityType.m_20613_(dragon.m_6095_()).toString(),
				level.m_46472_(),
				dragon.m_20185_(),
				dragon.m_20186_(),
				dragon.m_20189_(),
				dragon.m_146908_(),
				dragon.getStage(),
				dragon.getOrigin().name(),
				dragon.m_7755_().getString(),
				null,
				level.m_46467_(),
				"kept by its queen with a contract sigil"
		));
		// Creative players keep the sigil; others lose one.
		if (!player.m_150110_().f_35937_) stack.m_41774_(STACK_SIZE);
		FensaTor.LOGGER.info("soulfire sigil: dragon {} is now permanently kept by {} (contract {})",
				dragon.m_20148_(), player.m_20148_(), permanent.contractId());
		player.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.soulfire_sigil.kept"), true);
		// On the server this is the consuming form of success.
		return InteractionResult.m_19078_(false);
	}

	private static InteractionResult refuse(Player player, String key) {
		player.m_5661_(Component.m_237115_(key), true);
		return InteractionResult.FAIL;
	}

	@Override
	public InteractionResult m_6225_(UseOnContext context) {
		// Using it on a block never acts; it only fails for players the availability gate turns
		// away.
		return SoulfireAvailability.allow(context.m_43723_()) ? InteractionResult.PASS : InteractionResult.FAIL;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		if (!SoulfireAvailability.allow(player)) return InteractionResultHolder.m_19100_(player.m_21120_(hand));
		return InteractionResultHolder.m_19098_(player.m_21120_(hand));
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.m_237115_("tooltip.spiderqueen_hungrycraft.soulfire_sigil.how").m_130940_(ChatFormatting.GRAY));
	}
}
