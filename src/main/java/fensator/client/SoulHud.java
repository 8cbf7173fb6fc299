/*
 * Draws the soul counter overlay: a bevelled translucent panel with the icon at the left and the
 * count right-aligned, scaled to half size near the bottom-left corner. The count comes from
 * SoulClientState.drawableSouls, so each render call here also advances the smoothing. All sizes
 * and colours come from SoulHudLayout.
 */
package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/** Compact icon-plus-number widget. */
@OnlyIn(Dist.CLIENT)
public final class SoulHud implements IGuiOverlay {
    private static final ResourceLocation ICON =
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "textures/gui/soul_icon.png");

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Leaves before drawableSouls is called when any of these checks fails; the skipped time
        // then piles up and is clamped to 0.25 s by the next call.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || minecraft.f_91080_ != null) {
            return;
        }
        Font font = gui.m_93082_();
        String text = Long.toString(SoulClientState.drawableSouls());
        int textWidth = font.m_92895_(text);
        // At least 100 units wide, wider only when the number needs more room.
        int panelWidth = SoulHudLayout.panelWidthFor(textWidth);
        int panelHeight = SoulHudLayout.panelHeight();
        // Push here and the pop at the end keep the translation and scale from leaking into
        // overlays drawn later.
        graphics.m_280168_().m_85836_();
        // The panel's scaled height is 10, so its bottom edge sits 5 pixels above the bottom of
        // the screen.
        graphics.m_280168_().m_252880_(SoulHudLayout.OFFSET_X,
                height - SoulHudLayout.OFFSET_Y - SoulHudLayout.screenHeight(), 0.0F);
        // From here on coordinates are unscaled panel units; a 100-wide panel covers 50 screen
        // pixels.
        graphics.m_280168_().m_85841_(SoulHudLayout.SCALE, SoulHudLayout.SCALE, 1.0F);
        drawPanel(graphics, 0, 0, panelWidth, panelHeight);
        // Draws the whole 16×16 texture at 16×16 units inside the padding.
        graphics.m_280411_(ICON, SoulHudLayout.PADDING, SoulHudLayout.PADDING,
                SoulHudLayout.ICON_SIZE, SoulHudLayout.ICON_SIZE, 0.0F, 0.0F, 16, 16, 16, 16);
        // Centres one text line vertically: (20 - 9 + 1) / 2 = 6.
        int textY = (panelHeight - SoulHudLayout.FONT_LINE_HEIGHT + 1) / 2;
        // Right-aligns the number against the right padding.
        graphics.m_280056_(font, text,
                panelWidth - SoulHudLayout.PADDING - textWidth, textY, SoulHudLayout.COLOR_TEXT, true);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Fills the background, then paints one-unit light top and left edges and dark bottom and
     * right edges over it; the dark edges go last, so they win the top-right and bottom-left
     * corners.
     */
    private static void drawPanel(GuiGraphics graphics, int x, int y, int width, int height) {
        int frame = SoulHudLayout.FRAME;
        graphics.m_280509_(x, y, x + width, y + height, SoulHudLayout.COLOR_BACKGROUND);
        graphics.m_280509_(x, y, x + width, y + frame, SoulHudLayout.COLOR_FRAME_LIGHT);
        graphics.m_280509_(x, y, x + frame, y + height, SoulHudLayout.COLOR_FRAME_LIGHT);
        graphics.m_280509_(x, y + height - frame, x + width, y + height, SoulHudLayout.COLOR_FRAME_DARK);
        graphics.m_280509_(x + width - frame, y, x + width, y + height, SoulHudLayout.COLOR_FRAME_DARK);
    }
}
