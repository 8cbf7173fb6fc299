package fensator.client;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.brood.QueenCommandRay;
import fensator.brood.SpiderMineTargeting;
import fensator.registry.HungryCraftItems;

/**
 * Tracks the spider mines at the queen scepter's cursor point while the
 * scepter is held, so they can be marked client-side.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class MineCommandIndicator {

    private MineCommandIndicator() {
    }

    /** The mines at the current cursor point; re-resolved once a tick. */
    private static List<BlockPos> mines = List.of();

    /** The level the mines were resolved against -- markers made from them
        belong to that level's render; a dimension switch must not draw them
        stale under a brand-new level. */
    @Nullable
    private static ClientLevel trackedLevel;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        // Any failed precondition clears the tracked mines, so markers vanish as soon as the
        // scepter is put away or a screen opens.
        if (player == null || level == null || minecraft.f_91080_ != null
                || !holdsScepter(player)) {
            forget();
            return;
        }
        Vec3 point = QueenCommandRay.cursorPoint(player);
        // The list is replaced each tick rather than mutated, so a render reading the previous
        // list never sees it change.
        mines = SpiderMineTargeting.minesAt(level, point);
        trackedLevel = level;
    }

    /** The marker source: the last tracked mines, but only while the caller is
        rendering the level they were resolved against -- otherwise none. */
    public static List<BlockPos> minesToMark(@Nullable ClientLevel level) {
        // Identity, not equality, is compared. A dimension switch brings a new ClientLevel
        // instance, so the old list is rejected. A null level always yields none.
        return level != null && level == trackedLevel ? mines : List.of();
    }

    /**
     * Clearing both fields makes minesToMark return an empty list for every level until the next
     * tick resolves mines again.
     */
    public static void forget() {
        mines = List.of();
        trackedLevel = null;
    }

    private static boolean holdsScepter(LocalPlayer player) {
        // Both hands are checked, so the scepter in either hand counts as held.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            if (held.m_150930_(HungryCraftItems.QUEEN_SCEPTER.get())) {
                return true;
            }
        }
        return false;
    }
}
