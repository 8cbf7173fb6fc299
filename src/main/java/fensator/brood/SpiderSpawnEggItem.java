/*
 * Implements a spawn egg that, when used on a block on the server, spawns its entity type in or in
 * front of the clicked block and hands the new mob to the user. Spider minions also get the FOLLOW
 * order, while infested golems only get the owner. Afterwards the egg is used up unless the player
 * can build instantly, the use is counted, a game event is emitted and a sound plays.
 */
package fensator.brood;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;

/**
 * Spawn egg that gives the placing player ownership of the spawned spider
 * minion or infested iron golem.
 */
public class SpiderSpawnEggItem extends ForgeSpawnEggItem {
    public SpiderSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type,
                              int backgroundColor, int highlightColor, Item.Properties props) {
        super(type, backgroundColor, highlightColor, props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        // On the client nothing is spawned, and returning SUCCESS there leaves all spawning to the
        // server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        Player player = ctx.m_43723_();
        net.minecraft.world.item.ItemStack stack = ctx.m_43722_();
        BlockPos clicked = ctx.m_8083_();

        // Spawn in the clicked block if it has no collision shape, otherwise
        // in the block in front of the clicked face.
        net.minecraft.world.level.block.state.BlockState hit =
                level.m_8055_(clicked);
        // Example: clicking tall grass, which has no collision, spawns inside it, while clicking
        // the top face of stone spawns in the block above.
        net.minecraft.core.BlockPos spawnPos = hit.m_60812_(level, clicked)
                .m_83281_()
                ? clicked : clicked.m_121945_(ctx.m_43719_());

        EntityType<?> type = m_43228_(stack.m_41783_());
        // The entity type is read through the parent egg from the stack's tag, not fixed by this
        // item.
        Entity spawned = type.m_20592_(serverLevel, stack, player, spawnPos,
                MobSpawnType.SPAWN_EGG, true,
                // Extra upward offset only when spawning on top of the clicked block.
                !clicked.equals(spawnPos) && ctx.m_43719_() == net.minecraft.core.Direction.UP);
        // A null result means nothing spawned, so no egg is used and no owner is set.
        if (spawned == null) {
            return InteractionResult.FAIL;
        }

        // Without a player the mob spawns with no owner.
        if (player != null && spawned instanceof SpiderMinionEntity spider) {
            spider.setOwnerUUID(player.m_20148_());
            spider.setOrderMode(
                    fensator.brood.SpiderOrderMode.FOLLOW);
        }
        if (player != null && spawned instanceof InfestedIronGolemEntity golem) {
            golem.setOwnerUUID(player.m_20148_());
        }

        if (player != null) {
            // A player with the instant-build ability, as in creative, keeps the egg.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            player.m_36246_(Stats.f_12982_.m_12902_(this));
        }
        level.m_220400_(player, net.minecraft.world.level.gameevent.GameEvent.f_157810_, spawned.m_20182_());
        level.m_6263_(null, spawned.m_20185_(), spawned.m_20186_(), spawned.m_20189_(),
                SoundEvents.f_12432_, net.minecraft.sounds.SoundSource.NEUTRAL, 0.8F, 0.9F);
        // Passing false selects the server-side result, CONSUME.
        return InteractionResult.m_19078_(false);
    }
}
