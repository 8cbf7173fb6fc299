// Stand-in for Forge 1.20.1's net.minecraftforge.client.gui.overlay.ForgeGui: the HUD handed to the overlays.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;

public class ForgeGui extends Gui {
    public ForgeGui(Minecraft mc) {
        super(mc);
    }

    // Hearts, food and the like are drawn for a player who can be hurt (not in creative or spectator).
    public boolean shouldDrawSurvivalElements() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player != null && !player.m_7500_() && !player.m_5833_();
    }
}
