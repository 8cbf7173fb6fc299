/*
 * Registers operator-only debug commands under hungrycraft debug iaf that drive the Ice and Fire
 * bridge from chat. Each command node hands its context to one handler, and every handler first
 * checks IceAndFireSupport.present(). If that is false the handler reports no_support and returns
 * 0; otherwise it fetches the executing player and calls one IceAndFireSupport or NecromancyOrders
 * action. Every action yields a ProbeReport, and answer turns the report into log lines, chat
 * feedback and the command result 1 or 0.
 */
package fensator.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;
import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.compat.iceandfire.NecromancyOrders;
import fensator.compat.iceandfire.ProbeReport;

/**
 * Subscribed on the annotation's default Forge bus, so onRegisterCommands receives
 * RegisterCommandsEvent and builds the whole tree once per event.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class IceAndFireProbeCommands {
    private static final String ROOT = "hungrycraft";
    private static final String DEBUG = "debug";
    private static final String ICE_AND_FIRE = "iaf";
    private static final String SPAWN_BONE_DRAGON = "spawn_bone_dragon";
    private static final String INSPECT = "inspect";
    private static final String REVIVE = "revive";
    private static final String LIGHTNING_REVIVE = "lightning_revive";
    private static final String RESTORE = "restore";
    private static final String RESTORE_ALL = "restore_all";
    private static final String CONTRACT = "contract";
    private static final String RECALL = "recall";
    private static final String SPAWN_SOULFIRE = "spawn_soulfire_dragon";
    private static final String VARIANT = "variant";
    private static final String TYPE = "type";
    private static final String AGE_DAYS = "age_days";
    private static final String SECONDS = "seconds";
    /**
     * Contract length bounds in seconds. contract multiplies by 20 to get ticks, so the default
     * 600 becomes 12000 ticks and the maximum 3600 becomes 72000, well within int range.
     */
    private static final int DEFAULT_CONTRACT_SECONDS = 600;
    private static final int MIN_CONTRACT_SECONDS = 10;
    private static final int MAX_CONTRACT_SECONDS = 3600;
    /**
     * Checked once on the iaf node, so every subcommand beneath it inherits the requirement;
     * sources below level 2 can neither run nor be offered any of them.
     */
    private static final int PROBE_PERMISSION_LEVEL = 2;

    /**
     * Feeds IceAndFireSupport.DRAGON_TYPES to tab completion for the type argument. It only
     * suggests: StringArgumentType.word() accepts any single word, and the handler passes that
     * word on without checking it against the list.
     */
    private static final SuggestionProvider<CommandSourceStack> DRAGON_TYPES =
            (context, builder) -> SharedSuggestionProvider.m_82970_(IceAndFireSupport.DRAGON_TYPES, builder);

    private IceAndFireProbeCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Each optional trailing argument is handled by also putting executes on its parent node. A
     * bare spawn_bone_dragon type uses DEFAULT_AGE_DAYS, a bare contract uses
     * DEFAULT_CONTRACT_SECONDS, and spawn_soulfire_dragon without a variant uses fire. age_days
     * and seconds are range-checked by their IntegerArgumentType bounds before any handler runs,
     * so an out-of-range number fails as a parse error and the handler is never called.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_(ROOT)
                .then(Commands.m_82127_(DEBUG)
                        .then(Commands.m_82127_(ICE_AND_FIRE)
                                .requires(source -> source.m_6761_(PROBE_PERMISSION_LEVEL))
                                .then(Commands.m_82127_(SPAWN_BONE_DRAGON)
                                        .then(Commands.m_82129_(TYPE, StringArgumentType.word())
                                                .suggests(DRAGON_TYPES)
                                                .executes(context -> spawnBoneDragon(context, IceAndFireSupport.DEFAULT_AGE_DAYS))
                                                .then(Commands.m_82129_(AGE_DAYS, IntegerArgumentType.integer(IceAndFireSupport.MIN_AGE_DAYS,
                                                        IceAndFireSupport.MAX_AGE_DAYS))
                                                        .executes(context -> spawnBoneDragon(context,
                                                                IntegerArgumentType.getInteger(context, AGE_DAYS))))))
                                .then(Commands.m_82127_(INSPECT).executes(IceAndFireProbeCommands::inspect))
                                .then(Commands.m_82127_(REVIVE).executes(IceAndFireProbeCommands::revive))
                                .then(Commands.m_82127_(LIGHTNING_REVIVE).executes(IceAndFireProbeCommands::lightningRevive))
                                .then(Commands.m_82127_(RESTORE).executes(IceAndFireProbeCommands::restore))
                                .then(Commands.m_82127_(RESTORE_ALL).executes(IceAndFireProbeCommands::restoreAll))
                                .then(Commands.m_82127_(CONTRACT)
                                        .executes(context -> contract(context, DEFAULT_CONTRACT_SECONDS))
                                        .then(Commands.m_82129_(SECONDS, IntegerArgumentType.integer(MIN_CONTRACT_SECONDS, MAX_CONTRACT_SECONDS))
                                                .executes(context -> contract(context,
                                                        IntegerArgumentType.getInteger(context, SECONDS)))))
                                .then(Commands.m_82127_(RECALL).executes(IceAndFireProbeCommands::recall))
                                .then(Commands.m_82127_(SPAWN_SOULFIRE)
                                        .executes(context -> spawnSoulfireDragon(context, "fire"))
                                        .then(Commands.m_82129_(VARIANT, StringArgumentType.word())
                                                .executes(context -> spawnSoulfireDragon(context,
                                                        StringArgumentType.getString(context, VARIANT))))))));
    }

    /**
     * The variant is lowercased and forwarded with the fixed values 75 and 12000, which the
     * command offers no way to change; the variant itself is not checked here.
     */
    private static int spawnSoulfireDragon(CommandContext<CommandSourceStack> context, String variant)
            throws CommandSyntaxException {
        // Every handler repeats this guard before any IceAndFireSupport action, so without the mod
        // the caller only gets the translated no_support error and result 0.
        if (!IceAndFireSupport.present()) {
            context.getSource().m_81352_(Component.m_237115_("message.spiderqueen_hungrycraft.necromancy.no_support"));
            return 0;
        }
        ServerPlayer player = context.getSource().m_81375_();
        return answer(context, IceAndFireSupport.spawnSoulfireDragon(player, variant.toLowerCase(Locale.ROOT),
                75, 12000));
    }

    private static int recall(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!IceAndFireSupport.present()) {
            context.getSource().m_81352_(Component.m_237115_("message.spiderqueen_hungrycraft.necromancy.no_support"));
            return 0;
        }
        ServerPlayer player = context.getSource().m_81375_();
        // rally returns how many dragons it acted on; zero selects the failure report, so the
        // command result is 0 when nothing was recalled.
        int called = NecromancyOrders.rally(player);
        String line = called > 0
                ? "recalled " + called + " contract dragon(s) of this operator (order cleared, stance FOLLOW,"
                + " teleported when further than " + 12 + " blocks away)"
                : "no contract dragon of yours is loaded in this level - spawn_bone_dragon then contract first";
        return answer(context, called > 0 ? ProbeReport.success(List.of(line)) : ProbeReport.failure(List.of(line)));
    }

    /**
     * Lowercasing with Locale.ROOT gives the same result under any server locale, so typing FIRE
     * passes fire. ageDays arrives either already bounded by MIN_AGE_DAYS and MAX_AGE_DAYS or as
     * DEFAULT_AGE_DAYS.
     */
    private static int spawnBoneDragon(CommandContext<CommandSourceStack> context, int ageDays) throws CommandSyntaxException {
        if (!IceAndFireSupport.present()) {
            context.getSource().m_81352_(Component.m_237115_("message.spiderqueen_hungrycraft.necromancy.no_support"));
            return 0;
        }
        ServerPlayer player = context.getSource().m_81375_();
        String type = StringArgumentType.getString(context, TYPE).toLowerCase(Locale.ROOT);
        return answer(context, IceAndFireSupport.spawnBoneDragon(player, type, ageDays));
    }

    /**
     * inspect, revive, lightning_revive, restore and restore_all differ only in which
     * IceAndFireSupport method receives the player. Success, failure and all message text come
     * from the returned report.
     */
    private static int inspect(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!IceAndFireSupport.present()) {
            context.getSource().m_81352_(Component.m_237115_("message.spiderqueen_hungrycraft.necromancy.no_support"));
            return 0;
        }
        return answer(context, IceAndFireSupport.inspect(context.getSource().m_81375_()));
    }

    private static int revive(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!IceAndFireSupport.present()) {
            context.getSource().m_81352_(Component.m_237115_("message.spiderqueen_hungrycraft.necromancy.no_support"));
            return 0;
        }
        return answer(context, IceAndFireSupport.revive(context.getSource().m_81375_()));
    }

    private static int lightningRevive(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!IceAndFireSupport.present()) {
            context.getSource().m_81352_(Component.m_237115_("message.spiderqueen_hungrycraft.necromancy.no_support"));
            return 0;
        }
        return answer(context, IceAndFireSupport.lightningRevive(context.getSource().m_81375_()));
    }

    private static int restore(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!IceAndFireSupport.present()) {
            context.getSource().m_81352_(Component.m_237115_("message.spiderqueen_hungrycraft.necromancy.no_support"));
            return 0;
        }
        return answer(context, IceAndFireSupport.restore(context.getSource().m_81375_()));
    }

    private static int restoreAll(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        if (!IceAndFireSupport.present()) {
            context.getSource().m_81352_(Component.m_237115_("message.spiderqueen_hungrycraft.necromancy.no_support"));
            return 0;
        }
        return answer(context, IceAndFireSupport.restoreAll(context.getSource().m_81375_()));
    }

    private static int contract(CommandContext<CommandSourceStack> context, int seconds) throws CommandSyntaxException {
        if (!IceAndFireSupport.present()) {
            context.getSource().m_81352_(Component.m_237115_("message.spiderqueen_hungrycraft.necromancy.no_support"));
            return 0;
        }
        // The duration goes to contractInFront in ticks, not seconds.
        return answer(context, IceAndFireSupport.contractInFront(
                context.getSource().m_81375_(), seconds * 20));
    }

    /**
     * Every line is logged with the probe prefix whatever the outcome, then shown to the source:
     * through m_288197_ when the report is ok, through m_81352_ otherwise. ok() is read per
     * report, not per line, so all lines of one report take the same path. An empty line list
     * shows nothing but still returns 1 or 0 from ok().
     */
    private static int answer(CommandContext<CommandSourceStack> context, ProbeReport report) {
        for (String line : report.lines()) {
            FensaTor.LOGGER.info("{} {}", "[HungryCraft/IceFireProbe]", line);
            // The fixed "not installed" line is shown through its translation key.
            Component message = line.equals("Ice and Fire is not installed.")
                    ? Component.m_237115_("message.spiderqueen_hungrycraft.necromancy.no_support")
                    : Component.m_237113_(line);
            if (report.ok()) {
                context.getSource().m_288197_(() -> message, false);
            } else {
                context.getSource().m_81352_(message);
            }
        }
        return report.ok() ? 1 : 0;
    }
}
