// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Biome: only what the mod calls.
package net.minecraft.world.level.biome;

public final class Biome {
}
