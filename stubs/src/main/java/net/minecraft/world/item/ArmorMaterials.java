// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ArmorMaterials: only what the mod calls.
package net.minecraft.world.item;

/**
 * Carries no equip sound, repair ingredient or name, which the game's materials also define.
 */
public enum ArmorMaterials implements ArmorMaterial {
    // Defence in boots, leggings, chestplate, helmet order.
    LEATHER(5, new int[] {1, 2, 3, 1}, 15, 0.0F, 0.0F),
    CHAIN(15, new int[] {1, 4, 5, 2}, 12, 0.0F, 0.0F),
    IRON(15, new int[] {2, 5, 6, 2}, 9, 0.0F, 0.0F),
    GOLD(7, new int[] {1, 3, 5, 2}, 25, 0.0F, 0.0F),
    DIAMOND(33, new int[] {3, 6, 8, 3}, 10, 2.0F, 0.0F),
    TURTLE(25, new int[] {2, 5, 6, 2}, 9, 0.0F, 0.0F),
    NETHERITE(37, new int[] {3, 6, 8, 3}, 15, 3.0F, 0.1F);

    // Base durability in boots, leggings, chestplate, helmet order.
    private static final int[] BASE_DURABILITY = {13, 15, 16, 11};

    private final int durabilityMultiplier;
    private final int[] defence;
    private final int enchantmentValue;
    private final float toughness;
    private final float knockbackResistance;

    ArmorMaterials(int durabilityMultiplier, int[] defence, int enchantmentValue, float toughness,
                   float knockbackResistance) {
        this.durabilityMultiplier = durabilityMultiplier;
        this.defence = defence;
        this.enchantmentValue = enchantmentValue;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    int durability(ArmorItem.Type type) {
        return BASE_DURABILITY[type.index()] * durabilityMultiplier;
    }

    int defence(ArmorItem.Type type) {
        return defence[type.index()];
    }

    int enchantmentValue() {
        return enchantmentValue;
    }

    float toughness() {
        return toughness;
    }

    float knockbackResistance() {
        return knockbackResistance;
    }
}
