// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.enchantment.Enchantments: only what the mod calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

public class Enchantments {
    /**
     * Holds only these three, so EnchantmentHelper drops every other stored id.
     */
    static final Map<String, Enchantment> BY_ID = new LinkedHashMap<>();

    public static final Enchantment f_44965_ = register(new Enchantment("minecraft:protection", 1));
    public static final Enchantment f_44977_ = register(new Enchantment("minecraft:sharpness", 0));
    // Read by EnchantmentHelper.m_44926_.
    static final Enchantment EFFICIENCY = register(new Enchantment("minecraft:efficiency", 0));

    private static Enchantment register(Enchantment enchantment) {
        BY_ID.put(enchantment.id(), enchantment);
        return enchantment;
    }
}
