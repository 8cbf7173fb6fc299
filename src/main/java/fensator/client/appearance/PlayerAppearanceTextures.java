/*
 * Picks the texture path for one body part of a player. The variant is "newbie" when the selected
 * appearance is 3, and "classic" otherwise.
 */
package fensator.client.appearance;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

/** Client-only texture path selection. */
public final class PlayerAppearanceTextures {
	private PlayerAppearanceTextures() {
	}

	public static ResourceLocation texture(Player player, String part) {
		String variant = PlayerAppearanceClientState.selected(player.m_20148_()) == 3 ? "newbie" : "classic";
		// When wildfire_gender is loaded, the fgm_custom folder is used and part "fgm" becomes
		// "chest". For example, appearance 3 with part "fgm" gives fgm_custom/newbie_chest.png;
		// without that mod it gives spider_queen_newbie_fgm.png.
		if (ModList.get().isLoaded("wildfire_gender"))
			return ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft",
					"textures/player/fgm_custom/" + variant + "_" + (part.equals("fgm") ? "chest" : part) + ".png");
		return ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft",
				"textures/player/spider_queen_" + variant + "_" + part + ".png");
	}
}
