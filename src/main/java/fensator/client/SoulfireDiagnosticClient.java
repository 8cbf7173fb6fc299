/*
 * Client-side hooks for soulfire diagnostics, all of which do nothing unless
 * SoulfireDiagnostics.AVAILABLE is true. It registers the shared "soulfirediagclient" commands
 * plus two more subcommands: "look" enables diagnostics for the dragon in the current entity hit
 * result, and "nearby" lists up to eight UUIDs of dragons within 32 blocks. mirror repeats an
 * action for the server side on an integrated server's own thread, so in single player both sides
 * change together. A pulse runs at the end of every client tick, and logging out turns the client
 * side off.
 */
package fensator.client;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.diagnostics.SoulfireDiagnosticCommands;
import fensator.diagnostics.SoulfireDiagnostics;
import fensator.soulfire.SoulfireDragonEntity;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class SoulfireDiagnosticClient {
    private SoulfireDiagnosticClient() {}

    @SubscribeEvent public static void commands(RegisterClientCommandsEvent event) {
        if (!SoulfireDiagnostics.AVAILABLE) {
            return;
        }
        // Passing mirror lets the shared subcommands act on the integrated server's side as well.
        SoulfireDiagnosticCommands.register(
                event.getDispatcher(),
                "soulfirediagclient",
                SoulfireDiagnostics.Side.CLIENT,
                SoulfireDiagnosticClient::mirror);
        // Registers the same root literal again; Brigadier merges these children into the node
        // registered above.
        event.getDispatcher().register(Commands.m_82127_("soulfirediagclient")
                .then(Commands.m_82127_("look").executes(ctx -> {
                    Minecraft mc = Minecraft.m_91087_();
                    // Null when the current hit result is not an entity hit.
                    Entity hit = mc.f_91077_ instanceof EntityHitResult h
                            ? h.m_82443_()
                            : null;
                    // Resolves a part entity to its parent, so looking at any piece of a multipart
                    // dragon still finds the dragon.
                    if (hit instanceof PartEntity<?> p) {
                        hit = p.getParent();
                    }
                    if (hit instanceof SoulfireDragonEntity d) {
                        // The client side is enabled now; the server side is only queued by mirror
                        // and runs later.
                        SoulfireDiagnostics.enable(SoulfireDiagnostics.Side.CLIENT, d.m_20148_());
                        mirror(
                                s -> SoulfireDiagnostics.enable(s, d.m_20148_()));
                        // The reply reports client status only, since the server-side enable may
                        // not have run yet.
                        ctx.getSource().m_288197_(
                                () -> Component.m_237113_(
                                        SoulfireDiagnostics.status(
                                                SoulfireDiagnostics.Side.CLIENT)),
                                false);
                        return 1;
                    }
                    ctx.getSource().m_81352_(Component.m_237113_(
                            "Look at a Soulfire dragon, or use nearby / on <UUID>"));
                    // Zero tells the dispatcher the command failed.
                    return 0;
                }))
                .then(Commands.m_82127_("nearby").executes(ctx -> {
                    Minecraft mc = Minecraft.m_91087_();
                    // Returns zero without a message when there is no level or player.
                    if (mc.f_91073_ == null || mc.f_91074_ == null) {
                        return 0;
                    }
                    StringBuilder text =
                            new StringBuilder("Soulfire dragons within 32 blocks:");
                    int count = 0;
                    for (Entity entity : mc.f_91073_.m_104735_()) {
                        if (entity instanceof SoulfireDragonEntity d
                                && d.m_20280_(mc.f_91074_) <= 1024.0) {
                            text.append("\n").append(d.m_20148_());
                            // Stops after eight dragons; the command's result is the number
                            // listed.
                            if (++count == 8) {
                                break;
                            }
                        }
                    }
                    // Copied to a final local so the feedback supplier can capture it.
                    String result = text.toString();
                    ctx.getSource().m_288197_(() -> Component.m_237113_(result), false);
                    return count;
                })));
    }

    /** Runs the action for the server side too when an integrated server is running. */
    private static void mirror(Consumer<SoulfireDiagnostics.Side> action) {
        // When this yields no integrated server, the server side is left alone.
        IntegratedServer server = Minecraft.m_91087_().m_91092_();
        if (server != null) {
            // execute queues the action on the server thread, so it runs after this method
            // returns.
            server.execute(() -> action.accept(SoulfireDiagnostics.Side.SERVER));
        }
    }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        // Checking the phase makes the pulse run once per client tick instead of at both start and
        // end.
        if (SoulfireDiagnostics.AVAILABLE && event.phase == TickEvent.Phase.END) {
            SoulfireDiagnostics.pulse(SoulfireDiagnostics.Side.CLIENT);
        }
    }

    @SubscribeEvent public static void logout(
            ClientPlayerNetworkEvent.LoggingOut event) {
        if (SoulfireDiagnostics.AVAILABLE) {
            // Only the client side is disabled here.
            SoulfireDiagnostics.disable(SoulfireDiagnostics.Side.CLIENT);
        }
    }
}
