/*
 * Draws the stomach panel from StomachClientState.visibleOccupants(), sized from the
 * StomachHudLayout constants. render works out the panel height from the row count and anchors the
 * panel by its unscaled size to the bottom-right corner. It then draws the background, title, rows
 * through drawEntry and an overflow line, all inside one pushed and scaled pose. drawEntry lays
 * out a name, a health figure and a proportional bar for one occupant.
 */
package fensator.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import fensator.network.S2CStomachStatusPacket;

/**
 * Lists who is in the stomach, with a health bar each, in a panel at the
 * bottom-right corner of the screen. At most eight rows are shown; the rest
 * are summed up in one line.
 */
@OnlyIn(Dist.CLIENT)
public final class StomachHudOverlay implements IGuiOverlay {
    private static final Component TITLE = Component.m_237115_("hud.spiderqueen_hungrycraft.stomach");

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn while f_91074_ is null or f_91080_ is set, or when the list is empty.
        // Both returns come before the pose push, so every push is matched by the pop at the end.
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            return;
        }
        List<S2CStomachStatusPacket.Occupant> occupants = StomachClientState.visibleOccupants();
        if (occupants.isEmpty()) {
            return;
        }

        Font font = gui.m_93082_();
        int shownRows = Math.min(occupants.size(), StomachHudLayout.MAX_VISIBLE_ENTRIES);
        // Example: 11 occupants with a cap of 8 show 8 rows and leave 3 for the "more" line, which
        // adds 10 to the height.
        int hiddenRows = occupants.size() - shownRows;
        int panelHeight =
            StomachHudLayout.TITLE_HEIGHT
            + shownRows * StomachHudLayout.ENTRY_HEIGHT
            + (hiddenRows > 0 ? 10 : 0)
            + StomachHudLayout.PADDING;
        // left and top use the unscaled PANEL_WIDTH and panelHeight; the SCALE applied after the
        // translate resizes the drawing about that corner.
        int left = width - StomachHudLayout.OFFSET_X - StomachHudLayout.PANEL_WIDTH;
        int top = height - StomachHudLayout.OFFSET_Y - panelHeight;

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(left, top, 0);
        graphics.m_280168_().m_85841_(StomachHudLayout.SCALE, StomachHudLayout.SCALE, StomachHudLayout.SCALE);
        graphics.m_280509_(0, 0, StomachHudLayout.PANEL_WIDTH, panelHeight, StomachHudLayout.background());
        graphics.m_280614_(font, TITLE, StomachHudLayout.PADDING, StomachHudLayout.PADDING, StomachHudLayout.COLOR_TITLE, true);

        // Rows start 17 below the panel's top, under the title, and each one advances by
        // ENTRY_HEIGHT; the overflow line takes the y after the last row.
        int y = 17;
        for (int i = 0; i < shownRows; i++) {
            drawEntry(graphics, font, occupants.get(i), y);
            y += StomachHudLayout.ENTRY_HEIGHT;
        }
        if (hiddenRows > 0) {
            graphics.m_280614_(
                font,
                Component.m_237110_("hud.spiderqueen_hungrycraft.stomach.more", hiddenRows),
                StomachHudLayout.PADDING,
                y,
                StomachHudLayout.COLOR_MORE,
                true
            );
        }
        graphics.m_280168_().m_85849_();
    }

    private static void drawEntry(GuiGraphics graphics, Font font, S2CStomachStatusPacket.Occupant occupant, int top) {
        String name = font.m_92834_(occupant.name(), 74);
        // Math.round gives whole numbers, so 19.6 of 20.0 reads "20 / 20"; the string is placed so
        // that its right end sits at x 108.
        String health = Math.round(occupant.health()) + " / " + Math.round(occupant.maxHealth());
        graphics.m_280056_(font, name, StomachHudLayout.PADDING, top, StomachHudLayout.COLOR_TEXT, true);
        graphics.m_280056_(
            font,
            health,
            108 - font.m_92895_(health),
            top,
            StomachHudLayout.COLOR_TEXT,
            true
        );
        int barTop = top + 10;
        graphics.m_280509_(
            StomachHudLayout.PADDING,
            barTop,
            StomachHudLayout.PADDING + StomachHudLayout.BAR_WIDTH,
            barTop + StomachHudLayout.BAR_HEIGHT,
            StomachHudLayout.COLOR_BAR_BACK
        );
        // A zero or negative maximum gives an empty bar instead of dividing by it. Otherwise the
        // ratio is clamped to 0..1, so overheal fills the bar and negative health empties it. With
        // health 7 of 20 and a bar 100 wide, the ratio 0.35 fills 35 pixels.
        float fraction = occupant.maxHealth() <= 0 ? 0 : Math.min(1, Math.max(0, occupant.health() / occupant.maxHealth()));
        int filled = Math.round(StomachHudLayout.BAR_WIDTH * fraction);
        // A fill of 0 is skipped, leaving only the back colour.
        if (filled > 0) {
            graphics.m_280509_(
                StomachHudLayout.PADDING,
                barTop,
                StomachHudLayout.PADDING + filled,
                barTop + StomachHudLayout.BAR_HEIGHT,
                StomachHudLayout.COLOR_BAR_FILL
            );
        }
    }
}
