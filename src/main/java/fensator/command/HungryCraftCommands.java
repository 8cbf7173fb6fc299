/*
 * Registers the mod's command tree when the command registration event fires. Each leaf runs one
 * handler. The two skin handlers act on the player who ran the command and return 1 for success
 * and 0 for refusal. The remnant cleanup returns how many records and entities it removed.
 */
package fensator.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.appearance.PlayerAppearance;
import fensator.beast.BeastSkin;
import fensator.beast.QueenBeastController;
import fensator.soul.SoulCleanup;

/**
 * {@code /hungrycraft queen playerskin <id>} and {@code /hungrycraft queen beastskin <id>}: any
 * player picks her own appearance; a beast skin must be owned. {@code /hungrycraft souls
 * clear_remnants} (permission level 2) forgets every soul remnant.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class HungryCraftCommands {

    /**
     * The root literal that every subcommand hangs under.
     */
    private static final String ROOT = "hungrycraft";
    /**
     * The argument name that is shared by both skin commands and read back by the handlers.
     */
    private static final String ID = "id";
    /**
     * Only sources at this permission level or higher see and run clear_remnants.
     */
    private static final int CLEAR_PERMISSION_LEVEL = 2;

    private HungryCraftCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The queen subcommands set no requirement, so any player may use them. Only the souls
        // branch is gated.
        dispatcher.register(
                Commands.m_82127_(ROOT)
                        .then(Commands.m_82127_("queen")
                                .then(Commands.m_82127_("playerskin")
                                        // An id outside the choices fails to parse.
                                        .then(Commands.m_82129_(ID, IntegerArgumentType.integer(
                                                        PlayerAppearance.DEFAULT, PlayerAppearance.NEWBIE))
                                                .executes(HungryCraftCommands::playerSkin)))
                                .then(Commands.m_82127_("beastskin")
                                        .then(Commands.m_82129_(ID, IntegerArgumentType.integer())
                                                .executes(HungryCraftCommands::beastSkin))))
                        .then(Commands.m_82127_("souls")
                                .then(Commands.m_82127_("clear_remnants")
                                        .requires(source -> source.m_6761_(CLEAR_PERMISSION_LEVEL))
                                        .executes(HungryCraftCommands::clearRemnants)))
        );
    }

    /**
     * The source must be a player, otherwise the lookup throws the exception this method declares.
     */
    private static int playerSkin(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // The result is 1 when select accepts the id and 0 otherwise.
        return PlayerAppearance.select(player, IntegerArgumentType.getInteger(ctx, ID)) ? 1 : 0;
    }

    /** A skin that is unknown or not owned is refused, and the result is 0. */
    private static int beastSkin(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // Success returns 1 with no message of its own.
        if (QueenBeastController.setSkin(player, IntegerArgumentType.getInteger(ctx, ID))) {
            return 1;
        }
        // The refusal lists the ids that BeastSkin offers, so the player can see the valid
        // choices.
        ctx.getSource().m_81352_(Component.m_237110_(
                "message.spiderqueen_hungrycraft.beast_skin_refused", BeastSkin.availableIds()));
        return 0;
    }

    /** The result counts the records and the loaded remnants removed. */
    private static int clearRemnants(CommandContext<CommandSourceStack> ctx) {
        // The cleanup runs on the whole server, not just on the caller's level.
        SoulCleanup.Result result = SoulCleanup.clearAll(ctx.getSource().m_81377_());
        // The supplier builds the message only when it is sent. The true flag lets the message be
        // shown to other operators.
        ctx.getSource().m_288197_(() -> Component.m_237110_(
                "message.spiderqueen_hungrycraft.souls.remnants_cleared",
                result.records(), result.entities()), true);
        // Example: 3 records and 2 loaded remnants return 5.
        return result.records() + result.entities();
    }
}
