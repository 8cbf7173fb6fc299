// Stand-in for Minecraft 1.20.1's net.minecraft.network.syncher.EntityDataSerializer: only what the mod calls.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
