// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.enchantment.EnchantmentHelper: only what the mod calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> levels = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return levels;
        }
        // Enchanted books keep theirs under StoredEnchantments, which the real method reads but
        // this stub does not.
        ListTag list = tag.m_128437_("Enchantments", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Enchantment enchantment = Enchantments.BY_ID.get(entry.m_128461_("id"));
            if (enchantment != null) {
                levels.put(enchantment, entry.m_128451_("lvl"));
            }
        }
        return levels;
    }

    public static int m_44856_(Iterable<ItemStack> equipment, DamageSource source) {
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return 0;
        }
        int total = 0;
        for (ItemStack stack : equipment) {
            for (Map.Entry<Enchantment, Integer> entry : m_44831_(stack).entrySet()) {
                total += entry.getKey().protection(entry.getValue());
            }
        }
        return total;
    }

    public static int m_44926_(LivingEntity entity) {
        return m_44831_(entity.m_21205_()).getOrDefault(Enchantments.EFFICIENCY, 0);
    }
}
