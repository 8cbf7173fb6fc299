/*
 * Places a captured cocoon as an entity when the item is used on a block, and describes the
 * capture in its tooltip. m_6225_ runs its checks in a set order: a player must be present, the
 * stack must hold no more than one item, and CocoonData.from must return data. Only after that,
 * and only when f_46443_ is false, is a CocoonEntity built, checked for room, added and the item
 * consumed. The tooltip reads the same CocoonData, so data that fails placement also shows the
 * empty line.
 */
package fensator.cocoon;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Right-click a block face to place the captured cocoon as an entity there. Stacks are
 *  refused, and so is an item without valid capture data. */
public class CocoonItem extends Item {

    public CocoonItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) return InteractionResult.PASS;
        ItemStack stack = context.m_43722_();
        Level level = context.m_43725_();

        // A count above one is refused before any data is read; the message is sent only when
        // f_46443_ is false, but FAIL is returned either way.
        if (stack.m_41613_() > 1) {
            if (!level.f_46443_) player.m_5661_(
                    Component.m_237115_("message.spiderqueen_hungrycraft.cocoon_stack_unsafe"), true);
            return InteractionResult.FAIL;
        }
        // A null result covers missing or invalid capture data; this check runs before the
        // f_46443_ split so both paths agree on FAIL.
        CocoonData data = CocoonData.from(stack);
        if (data == null) {
            if (!level.f_46443_) player.m_5661_(
                    Component.m_237115_("message.spiderqueen_hungrycraft.cocoon_invalid_data"), true);
            return InteractionResult.FAIL;
        }
        // When f_46443_ is true the method stops here with SUCCESS, so the entity is created,
        // checked and added only on the other path.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        CocoonEntity cocoon = new CocoonEntity(level);
        // Centers the cocoon horizontally on the target block and turns it to the player's
        // m_146908_ with zero pitch; for pos (3, 64, -2) it lands at (3.5, 64, -1.5).
        cocoon.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, player.m_146908_(), 0.0f);
        cocoon.setCocoonData(data);
        // On failure nothing is added and the stack keeps its item, because shrinking happens only
        // after m_7967_.
        if (!level.m_45786_(cocoon)) {
            player.m_5661_(
                    Component.m_237115_("message.spiderqueen_hungrycraft.cocoon_no_space"), true);
            return InteractionResult.FAIL;
        }
        level.m_7967_(cocoon);
        level.m_6263_(null, cocoon.m_20185_(), cocoon.m_20186_(), cocoon.m_20189_(),
                SoundEvents.f_12642_, SoundSource.BLOCKS, 1.0f, 0.8f);
        // The item is used up only when m_7500_ is false; the count check above means this empties
        // the stack.
        if (!player.m_7500_()) {
            stack.m_41774_(1);
        }
        return InteractionResult.m_19078_(false);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CocoonData data = CocoonData.from(stack);
        if (data == null) {
            tooltip.add(Component.m_237115_("tooltip.spiderqueen_hungrycraft.cocoon.empty").m_130940_(ChatFormatting.GRAY));
            return;
        }
        tooltip.add(Component.m_237110_("tooltip.spiderqueen_hungrycraft.cocoon.captured", data.getDisplayName())
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.spiderqueen_hungrycraft.cocoon.nutrition", data.getNutrition())
                .m_130940_(ChatFormatting.GRAY));
        if (data.hasSpiderEgg()) {
            tooltip.add(Component.m_237115_("tooltip.spiderqueen_hungrycraft.cocoon.hatching")
                    .m_130940_(ChatFormatting.GREEN));
        }
    }

    @Override
    public boolean m_8096_(BlockState state) {
        return false;
    }
}
