// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.EmptyFluid: the fluid behind Fluids' empty.
package net.minecraft.world.level.material;

public class EmptyFluid extends Fluid {
}
