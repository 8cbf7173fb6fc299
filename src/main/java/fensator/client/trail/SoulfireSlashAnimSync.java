/*
 * Sends the server's copy of the slash animation settings file to clients each time datapacks are
 * synced. On every sync event it reads the resource from the server's resource manager as UTF-8
 * text and wraps it in one packet. If the event names a joining player, only that player gets the
 * packet. Otherwise every player on the list gets it. A missing or unreadable file is sent as
 * empty text rather than stopping the sync.
 */
package fensator.client.trail;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import fensator.FensaTor;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CSlashAnimPacket;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SoulfireSlashAnimSync {

    /**
     * Built from the DIRECTORY constant the client-side loader also uses, so both sides name the
     * same anim.json path in this mod's namespace.
     */
    private static final ResourceLocation FILE = new ResourceLocation(
            "spiderqueen_hungrycraft", SoulfireSlashSprites.DIRECTORY + "/anim.json");

    private SoulfireSlashAnimSync() {}

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        ServerPlayer joining = event.getPlayer();
        // With no joining player, the running server is looked up instead; if neither gives a
        // server, nothing is sent.
        MinecraftServer server = joining != null ? joining.f_8924_ : ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        // The file is read once per event, and the same packet goes to every recipient.
        String json = read(server);
        S2CSlashAnimPacket packet = new S2CSlashAnimPacket(json);
        if (joining != null) {
            HungryCraftNetwork.sendToPlayer(packet, joining);
            return;
        }
        for (ServerPlayer player : event.getPlayerList().m_11314_()) {
            HungryCraftNetwork.sendToPlayer(packet, player);
        }
    }

    private static String read(MinecraftServer server) {
        try {
            Resource resource = server.m_177941_().m_213713_(FILE).orElse(null);
            if (resource == null) {
                return "";
            }
            try (InputStream stream = resource.m_215507_()) {
                return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException unreadable) {
            FensaTor.LOGGER.warn("[SlashAnim] could not read {} on the server", FILE, unreadable);
            return "";
        }
    }
}
