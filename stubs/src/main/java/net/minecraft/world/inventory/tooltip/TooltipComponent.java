// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.tooltip.TooltipComponent: only what the mod calls.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
