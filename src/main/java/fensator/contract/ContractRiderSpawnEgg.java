package fensator.contract;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeSpawnEggItem;

/**
 * The spawn egg of the contract: a right click spawns the horse and the
 * knight on it, with the user handed to the pair as its queen. The vanilla
 * spawn egg would only spawn the item's entity type.
 */
public class ContractRiderSpawnEgg extends ForgeSpawnEggItem {

    public ContractRiderSpawnEgg(
            Supplier<? extends EntityType<? extends Mob>> type,
            int background,
            int highlight,
            Item.Properties properties) {
        super(type, background, highlight, properties);
    }

    /**
     * Spawns the pair in place of the single entity of the vanilla egg; the server does the
     * spawning.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (level instanceof ServerLevel serverLevel) {
            Player player = context.m_43723_();
            ItemStack stack = context.m_43722_();
            BlockPos clicked = context.m_8083_();
            Direction face = context.m_43719_();
            BlockState state = level.m_8055_(clicked);
            // A clicked block with an empty collision shape takes the pair itself; otherwise the
            // pair goes into the neighbour on the clicked face.
            BlockPos spawnPos = state.m_60812_(level, clicked).m_83281_()
                    ? clicked : clicked.m_121945_(face);
            ContractRiderEntity pair = ContractRiderEntity.spawnPair(
                    serverLevel, player, spawnPos);
            // When the pair cannot be spawned the use fails.
            if (pair == null) {
                return InteractionResult.FAIL;
            }
            stack.m_41774_(1);
            // The result follows the level's side flag; this branch runs only on the server.
            return InteractionResult.m_19078_(level.m_5776_());
        }
        // The client reports success and leaves the spawning to the server.
        return InteractionResult.SUCCESS;
    }
}
