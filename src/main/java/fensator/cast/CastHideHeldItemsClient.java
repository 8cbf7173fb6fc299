package fensator.cast;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.registry.HungryCraftEffects;

/**
 * While the {@code CAST_POSE} effect is active the player's hands are free — nothing may be
 * drawn in them:
 *
 * <ul>
 *   <li>the first-person <em>hand</em> is cancelled outright for the local player;</li>
 *   <li>the <em>held items</em> of rendered players are stashed to empty around their render
 *       and restored right after.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CastHideHeldItemsClient {

    /** entity-id-keyed stash of [mainhand, offhand] between render Pre and Post. */
    private static final Map<Integer, ItemStack[]> STASHED = new HashMap<>();

    private CastHideHeldItemsClient() {
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // First-person: the local player's hand model isn't drawn while castposing.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && player.m_21023_(HungryCraftEffects.CAST_POSE.get())) {
            // Only the local player's own effect cancels the first-person hand.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        // The player poses with empty hands — stash both held items and restore them right after
        // the body render.
        Player player = event.getEntity();
        if (player == null || !player.m_21023_(HungryCraftEffects.CAST_POSE.get())) {
            return;
        }
        // Keyed by entity id, so several posing players rendered in the same frame each get their
        // own items back.
        STASHED.put(player.m_19879_(), new ItemStack[] {player.m_21120_(InteractionHand.MAIN_HAND),
                player.m_21120_(InteractionHand.OFF_HAND)});
        // Emptied only after both stacks are stashed, so Post can restore exactly what was held.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        // Removing the entry keeps the map limited to renders in progress. Restoring depends on
        // the stash, not the effect, so a player whose pose ends between Pre and Post still gets
        // the items back.
        ItemStack[] saved = STASHED.remove(event.getEntity().m_19879_());
        if (saved == null) {
            return;
        }
        Player player = event.getEntity();
        player.m_21008_(InteractionHand.MAIN_HAND, saved[0]);
        player.m_21008_(InteractionHand.OFF_HAND, saved[1]);
    }
}
