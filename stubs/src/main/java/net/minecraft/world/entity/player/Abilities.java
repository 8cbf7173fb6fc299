// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Abilities: only what the mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean f_35935_;
    public boolean mayfly;
    public boolean f_35937_;
    public boolean f_35938_ = true;
}
