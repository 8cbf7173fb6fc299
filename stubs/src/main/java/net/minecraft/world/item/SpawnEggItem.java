// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.SpawnEggItem: only what the mod calls.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

public class SpawnEggItem extends Item {
    @Nullable
    private final EntityType<?> defaultType;

    /**
     * Both colour arguments are dropped here, while the real class keeps them for tinting the
     * egg's two layers.
     */
    public SpawnEggItem(@Nullable EntityType<? extends Mob> type, int backgroundColor, int highlightColor,
                        Item.Properties properties) {
        super(properties);
        this.defaultType = type;
    }

    public EntityType<?> m_43228_(@Nullable CompoundTag tag) {
        // An "EntityTag" with an id names another type, as a picked or edited egg carries.
        if (tag != null && tag.m_128425_("EntityTag", 10)) {
            CompoundTag entityTag = tag.m_128469_("EntityTag");
            if (entityTag.m_128425_("id", 8)) {
                return EntityType.m_20632_(entityTag.m_128461_("id")).orElse(defaultType);
            }
        }
        return defaultType;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        // Clicking a spawner here spawns a mob as on any other block; the real item instead sets
        // the spawner's entity type.
        ItemStack stack = context.m_43722_();
        BlockPos clicked = context.m_8083_();
        Direction face = context.m_43719_();
        Player player = context.m_43723_();
        // A block without collision takes the mob itself; otherwise the mob goes beside the clicked face.
        BlockPos spawnPos = level.m_8055_(clicked).m_60812_(level, clicked).m_83281_()
                ? clicked : clicked.m_121945_(face);
        Entity spawned = m_43228_(stack.m_41783_()).m_20592_(serverLevel, stack, player, spawnPos,
                MobSpawnType.SPAWN_EGG, true, !clicked.equals(spawnPos) && face == Direction.UP);
        if (spawned != null) {
            if (player == null || !player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            level.m_142346_(player, GameEvent.f_157810_, clicked);
        }
        return InteractionResult.CONSUME;
    }
}
