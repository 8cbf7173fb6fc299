// Stand-in for Forge 1.20.1's net.minecraftforge.event.entity.player.FillBucketEvent: posted when a player uses a bucket.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.HasResult;

@Cancelable
@HasResult
public class FillBucketEvent extends PlayerEvent {
    private final Level level;
    private final HitResult target;

    /**
     * The held stack is ignored here; Forge keeps it for getEmptyBucket().
     */
    public FillBucketEvent(Player player, ItemStack current, Level level, HitResult target) {
        super(player);
        this.level = level;
        this.target = target;
    }

    public Level getLevel() {
        return level;
    }

    public HitResult getTarget() {
        return target;
    }
}
