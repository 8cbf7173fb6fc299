/*
 * Registers a command tree (on, off, status, capture, mark, export, tune) that drives
 * SoulfireDiagnostics for one side. It also pulses the server session at the end of each server
 * tick and disables it when the server stops. Every state-changing subcommand goes through apply,
 * which runs the action for this side and then passes the same action to a mirror consumer, so a
 * caller can forward it to another side. capture, mark, export and tune fail until on has created
 * a session.
 */
package fensator.diagnostics;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class SoulfireDiagnosticCommands {
    private SoulfireDiagnosticCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Registration happens only when diagnostics are available. The server passes a mirror
        // that ignores every action, so commands here reach the server session only.
        if (SoulfireDiagnostics.AVAILABLE) register(event.getDispatcher(), "soulfirediag", SoulfireDiagnostics.Side.SERVER, action -> {});
    }

    /**
     * Shared builder, so the same tree can be registered under another root and side with a mirror
     * that receives each action.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, String root,
            SoulfireDiagnostics.Side side, Consumer<Consumer<SoulfireDiagnostics.Side>> mirror) {
        // Client-side trees accept any source; server-side trees pass only sources that satisfy
        // the source check with level 2.
        dispatcher.register(Commands.m_82127_(root)
                .requires(source -> side == SoulfireDiagnostics.Side.CLIENT || source.m_6761_(2))
                .then(Commands.m_82127_("on").then(Commands.m_82129_("uuid", StringArgumentType.word())
                        .executes(ctx -> {
                            UUID uuid;
                            // A malformed UUID becomes a Brigadier syntax error with a readable
                            // message, instead of an IllegalArgumentException escaping the
                            // command.
                            try { uuid = UUID.fromString(StringArgumentType.getString(ctx, "uuid")); }
                            catch (IllegalArgumentException ex) { throw new SimpleCommandExceptionType(Component.m_237113_("Invalid dragon UUID")).create(); }
                            // on skips requireSession because it is the call that creates the
                            // session; the reply then shows the resulting status.
                            apply(side, mirror, which -> SoulfireDiagnostics.enable(which, uuid));
                            reply(ctx.getSource(), SoulfireDiagnostics.status(side));
                            return 1;
                        })))
                .then(Commands.m_82127_("off").executes(ctx -> {
                    apply(side, mirror, SoulfireDiagnostics::disable);
                    reply(ctx.getSource(), "Soulfire diagnostic off");
                    return 1;
                }))
                .then(Commands.m_82127_("status").executes(ctx -> {
                    reply(ctx.getSource(), SoulfireDiagnostics.status(side));
                    return 1;
                }))
                .then(Commands.m_82127_("capture").executes(ctx -> {
                    // Checked before apply, so a missing session fails the command visibly instead
                    // of the action doing nothing.
                    requireSession(side);
                    apply(side, mirror, SoulfireDiagnostics::capture);
                    reply(ctx.getSource(), "Capture requested; finishes after 3 seconds. An active capture is retained.");
                    return 1;
                }))
                .then(Commands.m_82127_("mark").then(Commands.m_82129_("note", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            requireSession(side);
                            String raw = StringArgumentType.getString(ctx, "note");
                            // Notes are cut to at most 128 characters, so a 300-character note
                            // keeps characters 0 to 127.
                            String note = raw.substring(0, Math.min(128, raw.length()));
                            apply(side, mirror, which -> SoulfireDiagnostics.mark(which, note));
                            reply(ctx.getSource(), "Moment marked; active capture is retained.");
                            return 1;
                        })))
                .then(Commands.m_82127_("export").executes(ctx -> {
                    requireSession(side);
                    apply(side, mirror, SoulfireDiagnostics::export);
                    reply(ctx.getSource(), "Export queued; use status for path/errors. In-progress export is labelled partial.");
                    return 1;
                }))
                .then(Commands.m_82127_("tune")
                        .then(Commands.m_82129_("degrees", DoubleArgumentType.doubleArg(0.05, 180.0))
                        .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(1, 100))
                        .then(Commands.m_82129_("cooldown", IntegerArgumentType.integer(5, 3600)).executes(ctx -> {
                            requireSession(side);
                            double degrees = DoubleArgumentType.getDouble(ctx, "degrees");
                            int ticks = IntegerArgumentType.getInteger(ctx, "ticks");
                            int cooldown = IntegerArgumentType.getInteger(ctx, "cooldown");
                            // The null check covers the mirrored side, which may lack a session
                            // even though requireSession passed for this side.
                            apply(side, mirror, which -> {
                                SoulfireDiagnostics.Session s = SoulfireDiagnostics.session(which);
                                if (s != null) {
                                    s.endpointThreshold = degrees;
                                    s.consecutiveTicks = ticks;
                                    // The int seconds value is promoted to long by the L literal,
                                    // so 3600 gives 3_600_000_000_000 ns without int overflow.
                                    s.cooldownNanos = cooldown * 1_000_000_000L;
                                }
                            });
                            reply(ctx.getSource(), SoulfireDiagnostics.status(side));
                            return 1;
                        }))))));
    }

    /**
     * Throws a syntax error telling the user to run on first when this side has no session.
     */
    private static void requireSession(SoulfireDiagnostics.Side side) throws CommandSyntaxException {
        if (SoulfireDiagnostics.session(side) == null) throw new SimpleCommandExceptionType(Component.m_237113_("Use on <UUID> first")).create();
    }

    /**
     * The local side runs first, then the mirror receives the same action object and may invoke it
     * with a different Side.
     */
    private static void apply(SoulfireDiagnostics.Side side, Consumer<Consumer<SoulfireDiagnostics.Side>> mirror,
            Consumer<SoulfireDiagnostics.Side> action) {
        action.accept(side);
        mirror.accept(action);
    }

    private static void reply(CommandSourceStack source, String message) {
        source.m_288197_(() -> Component.m_237113_(message), false);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Pulses only in the END phase, so each server tick counts once rather than at both START
        // and END.
        if (SoulfireDiagnostics.AVAILABLE && event.phase == TickEvent.Phase.END) SoulfireDiagnostics.pulse(SoulfireDiagnostics.Side.SERVER);
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        // Shutdown ends the server session; the export test shows disable turning an active
        // capture into an export labelled disabled_early.
        if (SoulfireDiagnostics.AVAILABLE) SoulfireDiagnostics.disable(SoulfireDiagnostics.Side.SERVER);
    }
}
