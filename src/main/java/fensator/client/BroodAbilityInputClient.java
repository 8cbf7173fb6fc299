package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.network.C2SBroodAbilityCastPacket;
import fensator.network.HungryCraftNetwork;
import fensator.registry.HungryCraftItems;

/**
 * Client side of the brood-ability key ({@link HungryCraftKeyMappings#BROOD_ABILITY}).
 *
 * <p>Every press is sent to the server as a {@link C2SBroodAbilityCastPacket},
 * but only while connected, with no screen open and while a Queen's Scepter
 * is held.</p>
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class BroodAbilityInputClient {
    private BroodAbilityInputClient() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the key is polled once per tick, not twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Looped so that every press counted this tick sends its own packet.
        while (HungryCraftKeyMappings.BROOD_ABILITY.m_90859_()) {
            sendCast();
        }
    }

    /**
     * Package-private so the wheel's BROOD_ABILITY segment goes through the same gates. A press
     * that fails a gate is dropped, not kept for later.
     */
    static void sendCast() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.m_91403_() == null || minecraft.f_91080_ != null) {
            return;
        }
        if (!holdsScepter(player)) {
            return;
        }
        HungryCraftNetwork.sendToServer(new C2SBroodAbilityCastPacket());
    }

    /**
     * Whether a Queen's Scepter is in one of the player's hand slots.
     */
    private static boolean holdsScepter(LocalPlayer player) {
        for (ItemStack stack : player.m_6167_()) {
            if (stack.m_150930_(HungryCraftItems.QUEEN_SCEPTER.get())) {
                return true;
            }
        }
        return false;
    }
}
