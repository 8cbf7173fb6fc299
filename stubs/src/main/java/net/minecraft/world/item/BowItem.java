// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.BowItem: only what the mod calls.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Item.Properties properties) {
        super(properties);
    }
}
