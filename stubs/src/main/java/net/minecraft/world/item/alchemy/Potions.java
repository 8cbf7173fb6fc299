// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.alchemy.Potions: only what the mod calls.
package net.minecraft.world.item.alchemy;

public class Potions {
    public static final Potion f_43602_ = PotionUtils.register("minecraft:awkward", new Potion());
    public static final Potion f_43623_ = PotionUtils.register("minecraft:healing", new Potion());
}
