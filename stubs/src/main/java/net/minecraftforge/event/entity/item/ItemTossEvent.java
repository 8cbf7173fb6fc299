// Stand-in for Forge 1.20.1's net.minecraftforge.event.entity.item.ItemTossEvent: posted when a player throws an item out.
package net.minecraftforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/**
 * Extends EntityEvent directly here; in Forge it is an ItemEvent.
 */
@Cancelable
public class ItemTossEvent extends EntityEvent {
    private final ItemEntity entityItem;
    private final Player player;

    public ItemTossEvent(ItemEntity entityItem, Player player) {
        super(entityItem);
        this.entityItem = entityItem;
        this.player = player;
    }

    @Override
    public ItemEntity getEntity() {
        return entityItem;
    }

    public Player getPlayer() {
        return player;
    }
}
