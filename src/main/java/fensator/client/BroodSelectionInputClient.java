package fensator.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.brood.SpiderMinionEntity;
import fensator.network.C2SBroodSelectionPacket;
import fensator.network.HungryCraftNetwork;
import fensator.registry.HungryCraftItems;

/**
 * Client side of the brood management keys: each press sends its
 * {@link C2SBroodSelectionPacket} action to the server.
 *
 * <p>The gating mirrors {@link BroodAbilityInputClient}: a key only fires
 * while connected, with no screen open and while a Queen's Scepter is held.</p>
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class BroodSelectionInputClient {
    private BroodSelectionInputClient() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // canCommand is checked for each press inside the loop, so a blocked press sends nothing
        // and is not retried later.
        while (HungryCraftKeyMappings.SELECT_VISIBLE.m_90859_()) {
            if (canCommand()) {
                // Only SELECT_VISIBLE sends candidate ids; every other action sends the shared
                // empty array.
                sendSelection(C2SBroodSelectionPacket.Action.SELECT_VISIBLE, visibleCandidates());
            }
        }
        while (HungryCraftKeyMappings.RALLY_HOME.m_90859_()) {
            if (canCommand()) {
                sendSelection(C2SBroodSelectionPacket.Action.RALLY, NO_CANDIDATES);
            }
        }
        while (HungryCraftKeyMappings.SELECT_SAME_TYPES.m_90859_()) {
            if (canCommand()) {
                sendSelection(C2SBroodSelectionPacket.Action.SELECT_SAME_TYPES, NO_CANDIDATES);
            }
        }
        while (HungryCraftKeyMappings.CYCLE_ORDER.m_90859_()) {
            if (canCommand()) {
                sendSelection(C2SBroodSelectionPacket.Action.CYCLE_ORDER, NO_CANDIDATES);
            }
        }
        while (HungryCraftKeyMappings.FREE_ATTACK.m_90859_()) {
            if (canCommand()) {
                sendSelection(C2SBroodSelectionPacket.Action.FREE_ATTACK, NO_CANDIDATES);
            }
        }
        while (HungryCraftKeyMappings.HOLD_SELECTED.m_90859_()) {
            if (canCommand()) {
                sendSelection(C2SBroodSelectionPacket.Action.HOLD_SELECTED, NO_CANDIDATES);
            }
        }
        while (HungryCraftKeyMappings.FOLLOW_SELECTED.m_90859_()) {
            if (canCommand()) {
                sendSelection(C2SBroodSelectionPacket.Action.FOLLOW_SELECTED, NO_CANDIDATES);
            }
        }
    }

    private static final int[] NO_CANDIDATES = new int[0];

    /**
     * One minion-management packet. Every action carries the same shape, so
     * the wheel reuses this sender for its segments.
     */
    static void sendSelection(C2SBroodSelectionPacket.Action action, int[] candidates) {
        HungryCraftNetwork.sendToServer(new C2SBroodSelectionPacket(action, candidates));
    }

    /**
     * Whether a command may be sent: connected, no open screen and a scepter
     * in a hand slot.
     */
    static boolean canCommand() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Same three checks as BroodAbilityInputClient.sendCast, followed by the scepter check on
        // the hand slots.
        if (player == null || minecraft.m_91403_() == null || minecraft.f_91080_ != null) {
            return false;
        }
        for (ItemStack stack : player.m_6167_()) {
            if (stack.m_150930_(HungryCraftItems.QUEEN_SCEPTER.get())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The player's own spiders among the rendered entities that are inside the
     * view frustum and in the player's line of sight.
     */
    static int[] visibleCandidates() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        // With no player or level the empty array is returned, and SELECT_VISIBLE still goes out
        // with no ids.
        if (player == null || level == null) {
            return NO_CANDIDATES;
        }
        Frustum frustum = minecraft.f_91060_.getFrustum();
        List<Integer> ids = new ArrayList<>();
        // A spider is included only if it passes all four tests: owned, inside the frustum, and in
        // line of sight.
        for (Entity entity : level.m_104735_()) {
            if (entity instanceof SpiderMinionEntity spider
                    && spider.isOwnedBy(player)
                    && frustum.m_113029_(spider.m_20191_())
                    && player.m_142582_(spider)) {
                ids.add(spider.m_19879_());
            }
        }
        // Copied into a primitive array for the packet. The order follows the level's entity
        // iteration.
        int[] result = new int[ids.size()];
        for (int index = 0; index < ids.size(); index++) {
            result[index] = ids.get(index);
        }
        return result;
    }
}
