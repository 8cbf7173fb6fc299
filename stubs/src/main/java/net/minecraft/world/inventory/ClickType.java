// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ClickType: only what the mod calls.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP
}
