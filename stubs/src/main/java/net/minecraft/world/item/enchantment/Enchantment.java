// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.enchantment.Enchantment: only what the mod calls.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    private final String id;
    private final int protectionPerLevel;

    Enchantment(String id, int protectionPerLevel) {
        this.id = id;
        this.protectionPerLevel = protectionPerLevel;
    }

    // The id written into a stack's "Enchantments" list.
    public String id() {
        return id;
    }

    int protection(int level) {
        return protectionPerLevel * level;
    }
}
