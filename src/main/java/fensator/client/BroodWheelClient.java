package fensator.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

import fensator.registry.HungryCraftItems;

/**
 * The queen's radial "brood wheel", drawn on the HUD.
 *
 * <p>Holding <b>SHIFT</b> while the queen may command opens the wheel and releases the cursor if it was
 * grabbed. While open, the entry under the pointer is highlighted and attack/use are suppressed. Releasing
 * SHIFT closes the wheel and casts the highlighted entry; if the command gate fails while SHIFT is still
 * held, the wheel closes without casting.
 *
 * <p>The ring's entries live in {@link BroodWheelAction}; the wheel is only available while the queen holds
 * the queen's scepter.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BroodWheelClient implements IGuiOverlay {

    /** Inner radius — the dead-zone disc in the middle of the ring (logical, pre-scale). */
    private static final int INNER_RADIUS = 34;
    /** Outer radius of the ring (logical, pre-scale). */
    private static final int OUTER_RADIUS = 118;
    /** Angular gap between sectors, degrees, so hover has clean targets. */
    private static final double SECTOR_GAP_DEGREES = 3.0;
    /** Chords per sector quad arc — enough for a smooth ring at the readable size. */
    private static final int ARC_STEPS = 24;
    /** Outward bleed for the hovered pie slice so its selection border reads at a glance. */
    private static final int RIM = 2;
    /** The shortcut caption's size as a fraction of the name's size. */
    private static final float SHORTCUT_SCALE = 0.75F;
    /** Name label tint (off-white). */
    private static final int TEXT = 0xFFF2F2F2;
    /** Shortcut caption tint (gray). */
    private static final int SHORTCUT_TEXT = 0xFFB0B0B0;
    /** Title tint (gold). */
    private static final int TITLE_TEXT = 0xFFE9C46A;
    /** Hint tint, no entry under the pointer. */
    private static final int HINT_TEXT = 0xFFDDDDDD;
    /** Alpha of the accent wash laid over the picked slice. */
    private static final int PICKED_WASH_ALPHA = 0x80;

    /** Wheel currently open (client state). */
    private static boolean open = false;
    /** Whether the client released the cursor on open (so the close only restores what it took). */
    private static boolean cursorReleased = false;
    /** The entry (ordinal) under the pointer, recomputed by the client tick; {@code -1} = dead zone. */
    private static int highlighted = -1;

    /** Whether the wheel is currently open. */
    public static boolean isOpen() {
        return open;
    }

    // ---------------------------------------------------------------- open/close (client tick)

    /**
     * Drives the open/pick/close from the SHIFT modifier: opens while SHIFT is held and the queen may
     * command, casts the highlighted entry when SHIFT is released, closes without casting when the command
     * gate fails, and otherwise keeps the highlighted entry under the pointer.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled; ClientTickEvent fires twice per tick, and handling both
        // phases would step this state machine twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        boolean modDown = shiftDown(mc);
        // huntable is false whenever SHIFT is up, so the command gate is only checked while the
        // modifier is held.
        boolean huntable = modDown && mayCommand(mc);
        if (!open) {
            if (!huntable) {
                return;
            }
            // The open step only opens the wheel. openRing already computes the highlight, so the
            // first drawn frame shows the entry under the pointer.
            openRing(mc);
            return;
        }
        // Releasing SHIFT closes the wheel and casts the entry under the pointer.
        if (!modDown) {
            // Read the pick before closeRing, which resets highlighted to -1. In the other order a
            // SHIFT release would never cast.
            BroodWheelAction picked = picked();
            closeRing(mc);
            if (picked != null) {
                // The cast runs after the close, so the wheel state and cursor are already
                // restored when the entry acts.
                picked.cast();
            }
            return;
        }
        if (!huntable) {
            // SHIFT is still down here, so the next tick reopens the wheel as soon as the gate
            // passes again.
            closeRing(mc); // the gate closed while the wheel was open
            return;
        }
        highlighted = entryUnderPointer(mc);
    }

    private static void openRing(Minecraft mc) {
        open = true;
        highlighted = entryUnderPointer(mc);
        // The cursor is only released if it was grabbed. The flag records this so closeRing gives
        // back only what this open took.
        if (mc.f_91067_.m_91600_()) {
            cursorReleased = true;
            mc.f_91067_.m_91602_();
        }
    }

    private static void closeRing(Minecraft mc) {
        open = false;
        highlighted = -1;
        // If opening never released the cursor, closing leaves it alone.
        if (!cursorReleased) {
            return;
        }
        cursorReleased = false;
        // Don't re-grab under a screen — the presenting screen owns the cursor then.
        if (mc.f_91080_ == null && !mc.f_91067_.m_91600_()) {
            mc.f_91067_.m_91601_();
        }
    }

    private static BroodWheelAction picked() {
        BroodWheelAction[] entries = BroodWheelAction.values();
        // The bounds check covers both the -1 dead zone and any index past the last entry.
        return highlighted >= 0 && highlighted < entries.length ? entries[highlighted] : null;
    }

    /** SHIFT on either side — the wheel's held modifier. */
    private static boolean shiftDown(Minecraft mc) {
        long window = mc.m_91268_().m_85439_();
        // This reads the raw window key state, not a key mapping, so the modifier is fixed to
        // SHIFT and ignores rebinding.
        return InputConstants.m_84830_(window, 340) || InputConstants.m_84830_(window, 344);
    }

    /**
     * Whether the queen may command right now: in game with a connection, no screen open, and holding the
     * scepter in either hand.
     */
    private static boolean mayCommand(Minecraft mc) {
        LocalPlayer player = mc.f_91074_;
        // Any open screen fails the gate. If a screen opens while SHIFT is held, the wheel
        // therefore closes without casting.
        if (player == null || mc.f_91073_ == null || mc.f_91080_ != null || mc.m_91403_() == null) {
            return false;
        }
        for (ItemStack stack : player.m_6167_()) {
            if (stack.m_150930_(HungryCraftItems.QUEEN_SCEPTER.get())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- geometry + hit test

    /**
     * The sector index under the pointer, or -1 while it sits in the dead zone. Uses the same ring scale as
     * the draw so the hit test and the draw agree. Sectors are equal slices; index 0 is centred on the top
     * of the ring and the rest run clockwise.
     */
    private static int entryUnderPointer(Minecraft mc) {
        Window window = mc.m_91268_();
        // Cursor position in GUI-scaled pixels, the same space the ring is drawn in.
        double guiScale = Math.max(1.0, window.m_85449_());
        double mouseX = mc.f_91067_.m_91589_() / guiScale;
        double mouseY = mc.f_91067_.m_91594_() / guiScale;
        double dx = mouseX - window.m_85445_() / 2.0;
        double dy = mouseY - window.m_85446_() / 2.0;
        // This must match the formula in render, or the hit test drifts from the drawn ring.
        // Example: a 427×240 GUI gives maxScale 108, scale 108/118 ≈ 0.915 and a dead zone of
        // about 31.1.
        float maxScale = Math.min(window.m_85445_(), window.m_85446_()) / 2.0F - 12.0F;
        float scale = Math.min(1.0F, maxScale / OUTER_RADIUS);
        double deadZone = (double) INNER_RADIUS * scale;
        // Squared distances avoid a square root. A point exactly on the dead-zone circle counts as
        // on the ring.
        if (dx * dx + dy * dy < deadZone * deadZone) {
            return -1;
        }
        int count = BroodWheelAction.values().length;
        double step = 2.0 * Math.PI / count;
        // Screen y grows downward, so atan2 angles run clockwise from the right. Adding π/2 moves
        // 0 to the top, and the extra half step makes index 0 straddle it. With 8 entries, index 0
        // spans −22.5° to 22.5° around the top.
        double angle = Math.atan2(dy, dx) + Math.PI / 2.0 + step / 2.0; // 0 = top, half-step centres index 0
        // Wraps the angle into [0, 2π) so the division below yields a valid index.
        while (angle < 0) {
            angle += 2.0 * Math.PI;
        }
        while (angle >= 2.0 * Math.PI) {
            angle -= 2.0 * Math.PI;
        }
        // The min guards against rounding landing exactly on count.
        return Math.min(count - 1, (int) (angle / step));
    }

    // ---------------------------------------------------------------- input interception

    /**
     * Cancels attack and use while the wheel is open, so a click made while picking doesn't act on the
     * world.
     */
    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        // Only attack and use are cancelled; every other key mapping still fires while the wheel
        // is open.
        if (open && (event.isAttack() || event.isUseItem())) {
            event.setCanceled(true);
        }
    }

    // ---------------------------------------------------------------- render

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        if (!open) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        BroodWheelAction[] entries = BroodWheelAction.values();
        int count = entries.length;
        float centerX = screenWidth / 2.0F;
        float centerY = screenHeight / 2.0F;
        // Same scale as entryUnderPointer, so change both together. It is capped at 1, so the ring
        // only shrinks on small screens and never grows.
        float maxScale = Math.min(screenWidth, screenHeight) / 2.0F - 12.0F;
        float scale = Math.min(1.0F, maxScale / OUTER_RADIUS);
        float inner = INNER_RADIUS * scale;
        float outer = OUTER_RADIUS * scale;
        double step = 2.0 * Math.PI / count;
        // Half the gap is trimmed from each edge of every sector, so neighbours end up a full gap
        // apart.
        double gapHalf = Math.toRadians(SECTOR_GAP_DEGREES) / 2.0;
        for (int index = 0; index < count; index++) {
            // Sector centres start at −π/2, the top in screen space, and step clockwise in the
            // same index order as the hit test.
            double mid = -Math.PI / 2.0 + step * index;
            double start = mid - step / 2.0 + gapHalf;
            double end = mid + step / 2.0 - gapHalf;
            BroodWheelAction entry = entries[index];
            boolean picked = index == highlighted;
            // The accent slice is drawn before the fill, so the fill covers its middle and only
            // the RIM bleed and half-gap edges stay visible.
            if (picked) {
                // The selection cue: the accent peeks out past both rims and into half the sector gap,
                // so the slice's edges read as a border at any scale.
                sector(graphics, centerX, centerY, inner - RIM, outer + RIM,
                        mid - step / 2.0 + gapHalf / 2.0, mid + step / 2.0 - gapHalf / 2.0,
                        entry.group().accentColor());
            }
            sector(graphics, centerX, centerY, inner, outer, start, end, entry.group().fillColor());
            if (picked) {
                // Half-transparent accent wash over the picked slice's fill.
                sector(graphics, centerX, centerY, inner, outer, start, end,
                        entry.group().accentColor() & 0xFFFFFF | PICKED_WASH_ALPHA << 24);
            }
        }
        // Names centred on the ring's band, each with its shortcut in a smaller line below.
        float nameRadius = (inner + outer) / 2.0F;
        for (int index = 0; index < count; index++) {
            double mid = -Math.PI / 2.0 + step * index;
            int labelX = Math.round(centerX + (float) Math.cos(mid) * nameRadius);
            int labelY = Math.round(centerY + (float) Math.sin(mid) * nameRadius);
            Component name = entries[index].label();
            // The name sits 9 px above the band's midline and the shortcut 2 px below, so the pair
            // straddles the band.
            graphics.m_280614_(font, name, labelX - font.m_92852_(name) / 2, labelY - 9, TEXT, true);
            Component shortcut = entries[index].shortcut();
            // The push/pop keeps the caption's scale from leaking into later labels. Translating
            // before scaling keeps the origin on the unscaled label point, and halving the width
            // inside the scaled frame keeps the caption centred after the 0.75 shrink.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(labelX, labelY + 2, 0.0F);
            graphics.m_280168_().m_85841_(SHORTCUT_SCALE, SHORTCUT_SCALE, 1.0F);
            graphics.m_280614_(font, shortcut, -font.m_92852_(shortcut) / 2, 0, SHORTCUT_TEXT, true);
            graphics.m_280168_().m_85849_();
        }
        // Centre readout: the title, then either a hint or the picked entry's group and name.
        BroodWheelAction picked = picked();
        Component titleLine = Component.m_237115_("wheel.spiderqueen_hungrycraft.title");
        graphics.m_280614_(font, titleLine, Math.round(centerX) - font.m_92852_(titleLine) / 2,
                Math.round(centerY) - 16, TITLE_TEXT, true);
        // The group and name lines are drawn only when an entry is picked; otherwise the hint ends
        // the readout.
        if (picked == null) {
            Component hint = Component.m_237115_("wheel.spiderqueen_hungrycraft.none");
            graphics.m_280614_(font, hint, Math.round(centerX) - font.m_92852_(hint) / 2, Math.round(centerY) - 3, HINT_TEXT, true);
            return;
        }
        Component group = picked.group().label();
        Component name = picked.label();
        graphics.m_280614_(font, group, Math.round(centerX) - font.m_92852_(group) / 2, Math.round(centerY) - 6,
                picked.group().accentColor(), true);
        graphics.m_280614_(font, name, Math.round(centerX) - font.m_92852_(name) / 2, Math.round(centerY) + 5, TEXT, true);
    }

    /**
     * One filled annulus sector as a strip of quads. ARC_STEPS keeps the arc smooth at the readable size.
     */
    private static void sector(GuiGraphics graphics, float centerX, float centerY, float inner, float outer,
                               double startAngle, double endAngle, int argb) {
        Matrix4f mat = graphics.m_280168_().m_85850_().m_252922_();
        VertexConsumer consumer = graphics.m_280091_().m_6299_(RenderType.m_285907_());
        // ARGB is unpacked to 0–1 channels; for example, the wash alpha 0x80 becomes about 0.502.
        float a = (argb >> 24 & 0xFF) / 255.0F;
        float r = (argb >> 16 & 0xFF) / 255.0F;
        float g = (argb >> 8 & 0xFF) / 255.0F;
        float b = (argb & 0xFF) / 255.0F;
        // Each sector is split into ARC_STEPS equal chords regardless of its angular width.
        double delta = (endAngle - startAngle) / ARC_STEPS;
        for (int i = 0; i < ARC_STEPS; i++) {
            double angle0 = startAngle + delta * i;
            double angle1 = angle0 + delta;
            float sin0 = (float) Math.sin(angle0);
            float cos0 = (float) Math.cos(angle0);
            float sin1 = (float) Math.sin(angle1);
            float cos1 = (float) Math.cos(angle1);
            // Each quad runs inner-start, outer-start, outer-end, inner-end. The four vertices
            // must stay in this ring order to form one filled face.
            consumer.m_252986_(mat, centerX + cos0 * inner, centerY + sin0 * inner, 0.0F).m_85950_(r, g, b, a).m_5752_();
            consumer.m_252986_(mat, centerX + cos0 * outer, centerY + sin0 * outer, 0.0F).m_85950_(r, g, b, a).m_5752_();
            consumer.m_252986_(mat, centerX + cos1 * outer, centerY + sin1 * outer, 0.0F).m_85950_(r, g, b, a).m_5752_();
            consumer.m_252986_(mat, centerX + cos1 * inner, centerY + sin1 * inner, 0.0F).m_85950_(r, g, b, a).m_5752_();
        }
    }
}
