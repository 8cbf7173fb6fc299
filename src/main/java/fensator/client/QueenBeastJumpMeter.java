/*
 * HUD overlay that draws a bar from the icons texture, but only while the local player is
 * transformed and QueenBeastJumpClient.isCharging() is true. It draws the empty strip at v 84,
 * then a filled strip at v 89 whose width follows meterFraction.
 */
package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import fensator.beast.QueenBeastState;

/**
 * A vanilla-style jump bar shown while a transformed player charges a super jump.
 */
@OnlyIn(Dist.CLIENT)
public final class QueenBeastJumpMeter implements IGuiOverlay {

    private static final ResourceLocation ICONS =
            ResourceLocation.withDefaultNamespace("textures/gui/icons.png");

    private static final int BAR_WIDTH = 182;
    private static final int BAR_HEIGHT = 5;

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || !QueenBeastState.isTransformed(player) || !QueenBeastJumpClient.isCharging()) {
            return;
        }
        // Centred on the screen: with a width of 400, x = 200 - 91 = 109.
        int x = width / 2 - BAR_WIDTH / 2;
        int y = height - 32 + 3; // same row as the vanilla experience bar
        // The fraction is scaled by 183 and truncated; 1.0 gives 183, which the Math.min below
        // clamps to the 182-pixel bar, and 0.5 gives 91.
        int filled = (int) (QueenBeastJumpClient.meterFraction() * 183.0F);
        graphics.m_280218_(ICONS, x, y, 0, 84, BAR_WIDTH, BAR_HEIGHT);
        if (filled > 0) {
            graphics.m_280218_(ICONS, x, y, 0, 89, Math.min(filled, BAR_WIDTH), BAR_HEIGHT);
        }
    }
}
