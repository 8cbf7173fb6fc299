/*
 * Draws the hibernation fade as a HUD overlay while the client hibernation state is active and no
 * screen is open.
 */
package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

@OnlyIn(Dist.CLIENT)
public final class SpiderBedHibernationOverlay implements IGuiOverlay {
    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        // An open screen suppresses this draw, and the hibernation screen draws the fade itself.
        if (SpiderBedHibernationClientState.isActive() && Minecraft.m_91087_().f_91080_ == null) {
            SpiderBedHibernationClientState.renderFade(graphics, screenWidth, screenHeight);
        }
    }
}
