// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.BlockItem (with Forge's place event): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        block.setItem(this);
    }

    public Block m_40614_() {
        return block;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        Level level = place.m_43725_();
        BlockPos pos = place.m_8083_();
        Player player = place.m_43723_();
        ItemStack stack = place.m_43722_();
        BlockState previous = level.m_8055_(pos);
        if (!previous.m_247087_()) {
            return InteractionResult.FAIL;
        }
        BlockState state = block.m_5573_(place);
        // Skips the game's check that no entity blocks the placed shape.
        if (state == null || !state.canSurvive(level, pos)) {
            return InteractionResult.FAIL;
        }
        BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
        if (!level.m_7731_(pos, state, 11)) {
            return InteractionResult.FAIL;
        }
        block.m_6402_(level, pos, state, player, stack);
        // Forge: the server posts the place event and takes the block back when it is cancelled.
        if (!level.f_46443_ && ForgeEventFactory.onBlockPlace(player, snapshot, place.m_43719_())) {
            level.m_7731_(pos, previous, 11);
            return InteractionResult.FAIL;
        }
        // No place sound, game event or block entity data from the stack, all of which the game's
        // placement adds.
        if (player == null || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
