/*
 * Places a contract skeleton the way a vanilla egg does, then binds it to the player who used the
 * egg. Placement, spawning and stack use happen only on a server level; the client returns SUCCESS
 * at once. When the user has the UNDEAD_ENHANCEMENT skill, the skeleton's spawn-rolled gear is
 * replaced by an iron loadout with a randomly chosen weapon.
 */
package fensator.contract;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeSpawnEggItem;

import fensator.progression.QueenSkills;

/**
 * Spawn egg that gives the hatched contract skeleton to the player who used it.
 */
public class ContractSkeletonSpawnEgg extends ForgeSpawnEggItem {

    public ContractSkeletonSpawnEgg(Supplier<? extends EntityType<? extends Mob>> type,
                                    int background, int highlight, Item.Properties properties) {
        super(type, background, highlight, properties);
    }

    /**
     * Same placement rules as vanilla, but the user becomes the owner and UNDEAD_ENHANCEMENT upgrades the new
     * minion's gear on the spot.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // Clients stop here, so spawning, ownership and gear are all decided on the server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        BlockPos clicked = context.m_8083_();

        Direction face = context.m_43719_();
        BlockState clickedState = level.m_8055_(clicked);
        // Spawns inside the clicked block when its shape tests empty, otherwise in the
        // neighbouring block on the clicked face.
        BlockPos spawnPos = clickedState.m_60812_(level, clicked).m_83281_()
                ? clicked : clicked.m_121945_(face);

        // The last flag is true only when the position moved off the clicked block and the face is
        // UP.
        Entity spawned = this.m_43228_(stack.m_41783_())
                .m_20592_(serverLevel, stack, player, spawnPos, MobSpawnType.SPAWN_EGG, true,
                        !clicked.equals(spawnPos) && face == Direction.UP);
        // A failed spawn returns FAIL without consuming the egg.
        if (spawned == null) return InteractionResult.FAIL;
        stack.m_41774_(1);

        // Ownership is set only when the context has a player and the spawned entity is a
        // ContractSkeletonEntity.
        if (player != null && spawned instanceof ContractSkeletonEntity skeleton) {
            skeleton.setQueenOwner(player.m_20148_());
            // Runs after the spawn has rolled its own loadout, so the iron set overwrites that
            // loadout.
            if (QueenSkills.has(player, QueenSkills.UNDEAD_ENHANCEMENT)) {
                skeleton.equipIronLoadout(ContractSkeletonEntity.randomWeapon(serverLevel.m_213780_()));
            }
        }

        return InteractionResult.m_19078_(level.m_5776_());
    }
}
