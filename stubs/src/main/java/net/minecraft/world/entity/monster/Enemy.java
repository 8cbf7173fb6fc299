// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.monster.Enemy: only what the mod calls.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
