/*
 * A client-only screen that draws a contribution tray, a value line, two buttons and the player's
 * inventory on one fixed 200x214 panel centred in the window, and turns left clicks into
 * C2SContributionPacket messages. Nothing in the screen changes state locally: each left click on
 * a slot or button is sent to the server with the snapshot's core position. What is drawn comes
 * only from the ProgressionSnapshot the screen was built with, so newer state arrives by building
 * a new screen through refresh. Drawing and hit-testing call the same position helpers, so a
 * slot's drawn square and its clickable square always match.
 */
package fensator.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import fensator.FensaTor;
import fensator.network.C2SContributionPacket;
import fensator.network.HungryCraftNetwork;
import fensator.progression.ContributionService;
import fensator.progression.ContributionTray;
import fensator.progression.ProgressionSnapshot;

@OnlyIn(Dist.CLIENT)
public final class ContributionScreen extends Screen {
    /**
     * Both textures are drawn at their full size with no scaling; PANEL covers the whole WIDTH x
     * HEIGHT area, and BUTTON_HOVER covers one BUTTON_W x BUTTON_H button.
     */
    public static final ResourceLocation PANEL = new ResourceLocation("spiderqueen_hungrycraft", "textures/gui/contribution/panel.png");
    public static final ResourceLocation BUTTON_HOVER = new ResourceLocation("spiderqueen_hungrycraft", "textures/gui/contribution/button_hover.png");
    /**
     * Panel size in GUI pixels, used by left() and top() to centre the panel; a 427-wide window
     * gives left = (427 - 200) / 2 = 113 after integer division.
     */
    private static final int WIDTH = 200;
    private static final int HEIGHT = 214;
    /**
     * Pitch of every slot cell, used both for the hover square and for the step between
     * neighbours; items are drawn 1 pixel inside the cell.
     */
    private static final int SLOT = 18;
    /**
     * Tray offsets from the panel's top-left corner; the tray is laid out three columns wide with
     * as many rows as ContributionTray.SIZE needs.
     */
    private static final int TRAY_X = 10;
    private static final int TRAY_Y = 26;
    private static final int VALUE_X = 76;
    private static final int VALUE_Y = 24;
    private static final int BUTTON_W = 112;
    private static final int BUTTON_H = 18;
    private static final int SACRIFICE_X = 76;
    private static final int SACRIFICE_Y = 44;
    private static final int AUTOFILL_X = 76;
    private static final int AUTOFILL_Y = 66;
    private static final int BAG_X = 10;
    /**
     * Three inventory rows starting at 108 end at 108 + 3 * 18 = 162, so the hotbar at 168 sits 6
     * pixels below them.
     */
    private static final int BAG_Y = 108;
    private static final int HOTBAR_Y = 168;
    private static final int COLOR_TITLE = 0xFFF2E8FF;
    private static final int COLOR_TEXT = 0xFFEDE4FA;
    /**
     * ARGB colours; the hover fill has alpha 0x30, so the slot texture still shows through it.
     */
    private static final int COLOR_SLOT_HOVER = 0x30D8C6FF;

    /**
     * Never reassigned; new state is shown by building a new screen rather than by updating this
     * field.
     */
    private final ProgressionSnapshot snapshot;

    private ContributionScreen(ProgressionSnapshot snapshot) {
        super(Component.m_237115_("gui.spiderqueen_hungrycraft.contribution.title"));
        this.snapshot = snapshot;
    }

    public static void open(ProgressionSnapshot snapshot) {
        Minecraft.m_91087_().m_91152_(new ContributionScreen(snapshot));
    }

    /**
     * Uses nothing from this instance, so it gives the same result as open(incoming).
     */
    public void refresh(ProgressionSnapshot incoming) {
        Minecraft.m_91087_().m_91152_(new ContributionScreen(incoming));
    }

    private int left() { return (this.f_96543_ - WIDTH) / 2; }
    private int top() { return (this.f_96544_ - HEIGHT) / 2; }
    /**
     * Tray index i maps to column i % 3 and row i / 3; for example, i = 4 gives column 1 and row
     * 1, at left + 10 + 18 and top + 26 + 18.
     */
    private int slotX(int column) { return left() + TRAY_X + column * SLOT; }
    private int slotY(int row) { return top() + TRAY_Y + row * SLOT; }
    private int bagX(int col) { return left() + BAG_X + col * SLOT; }
    private int bagY(int row) { return top() + BAG_Y + row * SLOT; }
    private int hotbarX(int col) { return left() + BAG_X + col * SLOT; }
    private int hotbarY() { return top() + HOTBAR_Y; }

    /**
     * Later draws land on top of earlier ones, so the held stack and the tooltip come after every
     * slot and button.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280163_(PANEL, left(), top(), 0.0F, 0.0F, WIDTH, HEIGHT, WIDTH, HEIGHT);
        graphics.m_280614_(this.f_96547_, this.f_96539_, left() + 8, top() + 6, COLOR_TITLE, true);
        renderTray(graphics, mouseX, mouseY);
        renderValue(graphics);
        renderButton(graphics, SACRIFICE_X, SACRIFICE_Y, Component.m_237115_("gui.spiderqueen_hungrycraft.contribution.sacrifice"), mouseX, mouseY);
        renderButton(graphics, AUTOFILL_X, AUTOFILL_Y, Component.m_237115_("gui.spiderqueen_hungrycraft.contribution.autofill"), mouseX, mouseY);
        renderBag(graphics, mouseX, mouseY);
        renderCursor(graphics, mouseX, mouseY);
        renderTooltip(graphics, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderTray(GuiGraphics graphics, int mouseX, int mouseY) {
        for (int i = 0; i < ContributionTray.SIZE; i++) {
            int x = slotX(i % 3);
            int y = slotY(i / 3);
            // The hover fill is drawn before the item, so the item stays visible over the
            // highlight.
            if (isOver(x, y, SLOT, SLOT, mouseX, mouseY)) graphics.m_280509_(x, y, x + SLOT, y + SLOT, COLOR_SLOT_HOVER);
            ItemStack stack = trayStack(i);
            graphics.m_280480_(stack, x + 1, y + 1);
            graphics.m_280370_(this.f_96547_, stack, x + 1, y + 1);
        }
    }

    /**
     * Shows snapshot.contributionValue() through a translation key; it changes only when a new
     * snapshot builds a new screen.
     */
    private void renderValue(GuiGraphics graphics) {
        Component text = Component.m_237110_("gui.spiderqueen_hungrycraft.contribution.value", snapshot.contributionValue());
        graphics.m_280614_(this.f_96547_, text, left() + VALUE_X + 6, top() + VALUE_Y + 5, COLOR_TEXT, true);
    }

    /**
     * dx and dy are offsets from the panel. The hover texture is drawn only while the pointer is
     * inside the button, and the label is always drawn 6 pixels right and 5 pixels down from the
     * button's corner.
     */
    private void renderButton(GuiGraphics graphics, int dx, int dy, Component label, int mouseX, int mouseY) {
        boolean hover = isOver(left() + dx, top() + dy, BUTTON_W, BUTTON_H, mouseX, mouseY);
        if (hover) {
            graphics.m_280163_(BUTTON_HOVER, left() + dx, top() + dy, 0.0F, 0.0F, BUTTON_W, BUTTON_H, BUTTON_W, BUTTON_H);
        }
        graphics.m_280614_(this.f_96547_, label, left() + dx + 6, top() + dy + 5, COLOR_TEXT, true);
    }

    /**
     * Follows the player inventory's numbering: the lower row shows indexes 0 to 8, and the three
     * rows above it show 9 to 35. For example, row 2, column 4 reads index 9 + 18 + 4 = 31.
     */
    private void renderBag(GuiGraphics graphics, int mouseX, int mouseY) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int x = bagX(col);
                int y = bagY(row);
                if (isOver(x, y, SLOT, SLOT, mouseX, mouseY)) graphics.m_280509_(x, y, x + SLOT, y + SLOT, COLOR_SLOT_HOVER);
                ItemStack stack = bagStack(9 + row * 9 + col);
                graphics.m_280480_(stack, x + 1, y + 1);
                graphics.m_280370_(this.f_96547_, stack, x + 1, y + 1);
            }
        }
        for (int col = 0; col < 9; col++) {
            int x = hotbarX(col);
            int y = hotbarY();
            if (isOver(x, y, SLOT, SLOT, mouseX, mouseY)) graphics.m_280509_(x, y, x + SLOT, y + SLOT, COLOR_SLOT_HOVER);
            ItemStack stack = bagStack(col);
            graphics.m_280480_(stack, x + 1, y + 1);
            graphics.m_280370_(this.f_96547_, stack, x + 1, y + 1);
        }
    }

    /**
     * The held stack is drawn 8 pixels up and to the left of the pointer, so it sits centred on
     * the pointer.
     */
    private void renderCursor(GuiGraphics graphics, int mouseX, int mouseY) {
        ItemStack stack = snapshot.contributionCursor();
        if (stack.m_41619_()) return;
        graphics.m_280480_(stack, mouseX - 8, mouseY - 8);
        graphics.m_280370_(this.f_96547_, stack, mouseX - 8, mouseY - 8);
    }

    private void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        ItemStack stack = stackAt(mouseX, mouseY);
        if (!stack.m_41619_() && this.f_96541_ != null) {
            graphics.m_280153_(this.f_96547_, stack, mouseX, mouseY);
        }
    }

    /**
     * Indexes past the end of the snapshot's list come back as the empty stack, so a short list
     * leaves the remaining tray slots blank.
     */
    private ItemStack trayStack(int index) {
        List<ItemStack> tray = snapshot.contribution();
        return index >= 0 && index < tray.size() ? tray.get(index) : ItemStack.f_41583_;
    }

    /**
     * Returns the empty stack while there is no player, so drawing and tooltips still work during
     * that time.
     */
    private ItemStack bagStack(int index) {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return ItemStack.f_41583_;
        return this.f_96541_.f_91074_.m_150109_().m_8020_(index);
    }

    /**
     * The tray is tested before the inventory, so it wins if a point falls in both.
     */
    private ItemStack stackAt(int mouseX, int mouseY) {
        int tray = trayIndexAt(mouseX, mouseY);
        if (tray >= 0) return trayStack(tray);
        int bag = bagIndexAt(mouseX, mouseY);
        return bag >= 0 ? bagStack(bag) : ItemStack.f_41583_;
    }

    private int trayIndexAt(int mouseX, int mouseY) {
        for (int i = 0; i < ContributionTray.SIZE; i++) {
            if (isOver(slotX(i % 3), slotY(i / 3), SLOT, SLOT, mouseX, mouseY)) return i;
        }
        return -1;
    }

    /**
     * Returns the same inventory index that renderBag draws at that cell, and -1 when no cell
     * matches.
     */
    private int bagIndexAt(int mouseX, int mouseY) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                if (isOver(bagX(col), bagY(row), SLOT, SLOT, mouseX, mouseY)) return 9 + row * 9 + col;
            }
        }
        for (int col = 0; col < 9; col++) {
            if (isOver(hotbarX(col), hotbarY(), SLOT, SLOT, mouseX, mouseY)) return col;
        }
        return -1;
    }

    /**
     * The ranges are half-open: x = 10 and w = 18 cover 10 to 27. Because of this, two
     * neighbouring cells never both claim the same point.
     */
    private boolean isOver(int x, int y, int w, int h, double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Only button 0 is handled here; any other button, and any left click that misses every slot
     * and button, goes to super. Coordinates are truncated to int for the slot tests but kept as
     * doubles for the button tests. Slot clicks send CLICK with their area and index, and button
     * clicks send index 0.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        int tray = trayIndexAt((int) mouseX, (int) mouseY);
        if (tray >= 0) { send(ContributionService.Action.CLICK, ContributionService.Area.TRAY, tray); return true; }
        int bag = bagIndexAt((int) mouseX, (int) mouseY);
        if (bag >= 0) { send(ContributionService.Action.CLICK, ContributionService.Area.INVENTORY, bag); return true; }
        if (isOver(left() + SACRIFICE_X, top() + SACRIFICE_Y, BUTTON_W, BUTTON_H, mouseX, mouseY)) {
            playButtonSound();
            send(ContributionService.Action.SACRIFICE, ContributionService.Area.TRAY, 0);
            return true;
        }
        if (isOver(left() + AUTOFILL_X, top() + AUTOFILL_Y, BUTTON_W, BUTTON_H, mouseX, mouseY)) {
            playButtonSound();
            send(ContributionService.Action.AUTOFILL, ContributionService.Area.TRAY, 0);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Plays the click sound only on the client and only for the two buttons; slot clicks make no
     * sound here.
     */
    private void playButtonSound() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null) {
            minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
        }
    }

    /**
     * Logs each action at info level before sending it, keyed by the snapshot's core position.
     */
    private void send(ContributionService.Action action, ContributionService.Area area, int index) {
        FensaTor.LOGGER.info("[Contribution/client] send {} area={} index={} core={}", action, area, index, snapshot.corePos());
        HungryCraftNetwork.sendToServer(new C2SContributionPacket(snapshot.corePos(), action, area, index));
    }

    /**
     * Sends CLOSE for the snapshot's core, then moves to ProgressionScreen with this screen's
     * snapshot rather than fresh state.
     */
    @Override
    public void m_7379_() {
        HungryCraftNetwork.sendToServer(new C2SContributionPacket(snapshot.corePos(), ContributionService.Action.CLOSE, ContributionService.Area.TRAY, 0));
        Minecraft.m_91087_().m_91152_(new ProgressionScreen(snapshot));
    }

    @Override public boolean m_7043_() { return false; }
}
