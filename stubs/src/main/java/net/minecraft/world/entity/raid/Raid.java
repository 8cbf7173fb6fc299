// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.raid.Raid: only what the mod calls.
package net.minecraft.world.entity.raid;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class Raid {
    private final Set<UUID> heroesOfTheVillage = new HashSet<>();

    public void m_37726_(Entity hero) {
        heroesOfTheVillage.add(hero.m_20148_());
    }

    /**
     * A plain white banner with only a name; the game's also carries patterns and a gold name.
     */
    public static ItemStack m_37779_() {
        ItemStack banner = new ItemStack(Items.WHITE_BANNER);
        banner.setHoverName(Component.m_237115_("block.minecraft.ominous_banner"));
        return banner;
    }
}
