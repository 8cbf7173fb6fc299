package fensator.client;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

import fensator.brood.BroodSelection;
import fensator.brood.CommandableMinion;
import fensator.brood.QueenCommandRay;
import fensator.network.C2SBroodSelectionPacket;
import fensator.network.C2SSelectionBoxPacket;
import fensator.network.HungryCraftNetwork;
import fensator.registry.HungryCraftItems;

/**
 * Turns a right-button drag with the queen scepter into a box selection of the local player's
 * minions. It also mirrors the server's selection for highlighting.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BroodSelectionBoxClient {
    // A press and release closer than this is a deliberate click, not a drag.
    public static final int DRAG_TICKS = 4;
    /**
     * 200 ticks, ten seconds at 20 ticks per second.
     */
    public static final int SELECTION_VISIBLE_TICKS = 10 * 20;

    private static final double AIR_REACH = 64.0D;
    /**
     * Compared as a squared distance, 2.25.
     */
    private static final double MIN_DRAG_DISTANCE = 1.5D;

    private static boolean dragging;
    private static boolean dragLongEnough;
    @Nullable
    private static Vec3 start;
    @Nullable
    private static Vec3 end;
    private static int heldTicks;

    /**
     * Entity ids, kept in insertion order.
     */
    private static final Set<Integer> selected = new LinkedHashSet<>();
    @Nullable
    private static ClientLevel selectionLevel;
    private static long visibleUntil;

    private BroodSelectionBoxClient() {
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Input is ignored while any screen is open.
        if (player == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) {
            return;
        }
        if (event.getAction() == GLFW.GLFW_PRESS) {
            // Only a plain right-button press while not sneaking, with the
            // scepter in hand, begins a drag.
            if (!player.m_6144_() && holdsScepter(player)) {
                // start and end begin equal, so dragBox already yields a box on the press itself.
                Vec3 point = rayPoint(player);
                dragging = true;
                dragLongEnough = false;
                start = point;
                end = point;
                heldTicks = 0;
            }
        } else if (event.getAction() == GLFW.GLFW_RELEASE) {
            // The drag is completed through finishDrag.
            return;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        if (player == null || level == null) {
            // Losing the player or the level drops any drag in progress.
            cancel();
            return;
        }
        // Selections never outlive the level they were made in.
        if (selectionLevel != level) {
            clearSelection();
        }
        if (!dragging) {
            return;
        }
        if (minecraft.f_91080_ != null || !holdsScepter(player)) {
            // A drag ends once a screen opens or the scepter is put away.
            cancel();
            return;
        }
        end = rayPoint(player);
        heldTicks++;
        // Counted from the press, so a drag qualifies after four end-of-tick updates while it is
        // held.
        dragLongEnough = heldTicks >= DRAG_TICKS;
    }

    /**
     * The box the current drag spans, or null when no drag is active.
     */
    @Nullable
    public static AABB dragBox() {
        if (!dragging || start == null || end == null) {
            return null;
        }
        return BroodSelection.selectionBox(start, end);
    }

    /**
     * The highlight around the local player's selected units fades after
     * {@link #SELECTION_VISIBLE_TICKS}; the selection itself lingers until it
     * is replaced, cleared, or the level changes.
     */
    public static boolean highlightActive() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Compares against world game time; with no level loaded it is always false.
        return !selected.isEmpty() && minecraft.f_91073_ != null
                && minecraft.f_91073_.m_46467_() <= visibleUntil;
    }

    public static boolean isHighlighted(int entityId) {
        return selected.contains(entityId);
    }

    /**
     * The server applied a selection; mirror it.
     */
    public static void onSelectionEcho(int[] entityIds) {
        // Replaces the local selection outright. An empty array leaves nothing highlighted.
        selected.clear();
        for (int id : entityIds) {
            selected.add(id);
        }
        selectionLevel = Minecraft.m_91087_().f_91073_;
        refreshVisibility();
    }

    private static void refreshVisibility() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        visibleUntil = level == null ? 0L : level.m_46467_() + SELECTION_VISIBLE_TICKS;
    }

    /**
     * Pressing attack over terrain with the scepter in hand deselects. The
     * press is observed, not cancelled.
     */
    @SubscribeEvent
    public static void onAttackKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) {
            return;
        }
        HitResult hit = minecraft.f_91077_;
        // Only a block hit deselects; attacking an entity or the air leaves the selection alone.
        if (hit == null || hit.m_6662_() != HitResult.Type.BLOCK) {
            return;
        }
        if (!holdsScepter(player) || selected.isEmpty()) {
            return;
        }
        clearSelection();
        HungryCraftNetwork.sendToServer(new C2SBroodSelectionPacket(
                C2SBroodSelectionPacket.Action.DESELECT, NO_CANDIDATES));
    }

    private static final int[] NO_CANDIDATES = new int[0];

    private static void clearSelection() {
        selected.clear();
        selectionLevel = null;
        visibleUntil = 0L;
    }

    /**
     * Ends the current drag. When it was a real drag, the rectangle is sent
     * to the server and the local player's own units inside it are selected.
     * Returns whether a selection box was completed.
     */
    public static boolean finishDrag(LocalPlayer player, ClientLevel level) {
        Vec3 from = start;
        Vec3 to = end;
        // Both a minimum hold time and at least 1.5 blocks between corners are required.
        boolean wasDrag = dragLongEnough && from != null && to != null
                && from.m_82557_(to) >= MIN_DRAG_DISTANCE * MIN_DRAG_DISTANCE;
        // Drag state is reset before the box is sent, whether or not a box is sent at all.
        cancel();
        if (!wasDrag) {
            return false;
        }

        HungryCraftNetwork.sendToServer(new C2SSelectionBoxPacket(from, to));
        // The local pick shows at once; a later onSelectionEcho replaces it with the server's
        // list.
        selectBox(player, level, BroodSelection.selectionBox(from, to));
        return true;
    }

    private static void selectBox(LocalPlayer player, ClientLevel level, AABB box) {
        Set<Integer> picked = new LinkedHashSet<>();
        for (Entity entity : level.m_6249_(null, box,
                candidate -> candidate instanceof CommandableMinion)) {
            // The query keeps only minions, and ownership is checked here so other players' units
            // are never picked.
            if (entity instanceof CommandableMinion minion && minion.isOwnedBy(player)) {
                picked.add(entity.m_19879_());
            }
        }
        // Only overwrite the selection when the drag actually found units.
        if (picked.isEmpty()) {
            return;
        }
        selected.clear();
        selected.addAll(picked);
        selectionLevel = level;
        refreshVisibility();
    }

    private static void cancel() {
        dragging = false;
        dragLongEnough = false;
        start = null;
        end = null;
        heldTicks = 0;
    }

    private static Vec3 rayPoint(LocalPlayer player) {
        QueenCommandRay.Hit hit = QueenCommandRay.cast(player);
        if (hit.location() != null) {
            return hit.location();
        }
        // When the command ray finds nothing, the point sits 64 blocks out along the look
        // direction.
        Vec3 eye = player.m_146892_();
        return eye.m_82549_(player.m_20154_().m_82490_(AIR_REACH));
    }

    private static boolean holdsScepter(LocalPlayer player) {
        // The scepter counts in either hand.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_150930_(HungryCraftItems.QUEEN_SCEPTER.get())) {
                return true;
            }
        }
        return false;
    }
}
