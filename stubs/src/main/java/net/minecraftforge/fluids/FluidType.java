// Stand-in for Forge 1.20.1's net.minecraftforge.fluids.FluidType: a kind of fluid, compared by identity.
package net.minecraftforge.fluids;

public class FluidType {
}
