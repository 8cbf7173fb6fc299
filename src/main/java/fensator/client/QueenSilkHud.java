/*
 * Overlay that draws QueenSilk.ICON_COUNT cobweb icons for a queen player when survival elements
 * are shown and the options flag is not set. The row starts 91 pixels left of screen centre, and
 * its height comes from silkRowY, which repeats the health-row stacking to find the armor row.
 * drawIcon chooses a full, half or empty icon from the Silk left over after earlier icons. Empty
 * icons are dimmed through the shader colour, which is reset to white at the end.
 */
package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import fensator.player.QueenSilk;

/** Draws the queen's Silk as a row of full and half cobweb icons above the health and armor rows. */
@OnlyIn(Dist.CLIENT)
public final class QueenSilkHud implements IGuiOverlay {
    private static final ResourceLocation COBWEB = ResourceLocation.withDefaultNamespace("textures/block/cobweb.png");
    private static final int TEXTURE_SIZE = 16;
    private static final int ICON_SIZE = 8;
    private static final int ICON_STEP = 8;
    private static final int BAR_LEFT = 91;
    private static final int ROW_HEIGHT = 10;
    private static final int BAR_BOTTOM = 39;
    private static final float HEALTH_PER_HEART = 2;
    private static final float HEARTS_PER_ROW = 10;
    private static final int HALF_ICON_WIDTH = 4;
    private static final int HALF_ICON_U = 8;
    private static final float EMPTY_BRIGHTNESS = 0.25F;

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91066_.f_92062_ || !gui.shouldDrawSurvivalElements() || !QueenSilk.clientIsQueen()) {
            return;
        }
        int amount = QueenSilk.clientAmount();
        int x = width / 2 - BAR_LEFT;
        int y = silkRowY(player, height);
        // Ten icons, two Silk per full icon.
        for (int icon = 0; icon < QueenSilk.ICON_COUNT; icon++) {
            // Each icon gets the amount minus what the earlier icons consume. With AMOUNT_PER_ICON
            // 2 and an amount of 5, the values are 5, 3, 1 and -1, which draw full, full, half and
            // then empty icons.
            drawIcon(graphics, x + icon * ICON_STEP, y, amount - icon * QueenSilk.AMOUNT_PER_ICON);
        }
        // Resets the shader colour so the dim tint from an empty last icon does not carry into
        // later overlays.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static int silkRowY(LocalPlayer player, int height) {
        float shownHealth = Math.max(player.m_21233_(), Mth.m_14167_(player.m_21223_()));
        int absorption = Mth.m_14167_(player.m_6103_());
        // Rows are rounded up, with at least one. With 20 health and no absorption there is 1 row;
        // with 40 health and 4 absorption, 44 / 2 / 10 = 2.2, which gives 3 rows.
        int healthRows = Math.max(1, Mth.m_14167_((shownHealth + absorption) / HEALTH_PER_HEART / HEARTS_PER_ROW));
        // Spacing shrinks by one pixel for each row past two, but never below 3. With 1 row it is
        // 11, with 3 rows it is 9.
        int rowSpacing = Math.max(ROW_HEIGHT - (healthRows - 2), 3);
        // With one row the armor row sits at height - 49. With 3 rows at spacing 9 it sits at
        // height - 39 - 18 - 10 = height - 67.
        int armorRowY = height - BAR_BOTTOM - (healthRows - 1) * rowSpacing - ROW_HEIGHT;
        // When m_21230_ is positive, the armor row is taken as occupied and Silk moves one row
        // higher; otherwise Silk takes the armor row's place.
        return player.m_21230_() > 0 ? armorRowY - ROW_HEIGHT : armorRowY;
    }

    private static void drawIcon(GuiGraphics graphics, int x, int y, int silk) {
        boolean full = silk >= QueenSilk.AMOUNT_PER_ICON;
        boolean half = !full && silk > 0;
        // Empty and half icons first draw the whole cobweb dimmed to 25% as a background.
        if (!full) {
            graphics.m_280246_(EMPTY_BRIGHTNESS, EMPTY_BRIGHTNESS, EMPTY_BRIGHTNESS, 1.0F);
            graphics.m_280411_(COBWEB, x, y, ICON_SIZE, ICON_SIZE, 0.0F, 0.0F, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
        }
        if (full || half) {
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            // The half icon maps the left 8 of the 16 texture pixels onto 4 screen pixels, the
            // same 2:1 scale the full icon uses for 16 onto 8.
            int width = half ? HALF_ICON_WIDTH : ICON_SIZE;
            int u = half ? HALF_ICON_U : TEXTURE_SIZE;
            graphics.m_280411_(COBWEB, x, y, width, ICON_SIZE, 0.0F, 0.0F, u, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
        }
    }
}
