// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.vehicle.ContainerEntity: only what the mod calls.
package net.minecraft.world.entity.vehicle;

public interface ContainerEntity {
}
