/*
 * Lets any command source read the ball_explodes flag held by SoulfireBallExplosion, and lets
 * level-2 sources change it. Both handlers fetch SoulfireBallExplosion.get(server) on each call
 * and end in report, which shows the value read back from that object.
 */
package fensator.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;
import fensator.soulfire.skill.SoulfireBallExplosion;

/** {@code /hungrycraft soulfire ball_explodes [bool]}: query the setting, or set it
 *  (permission level 2 to set). Setting it is reported in chat and logged. */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class SoulfireSkillCommands {

    /**
     * ROOT is the same root literal that IceAndFireProbeCommands uses. Brigadier merges same-named
     * literal nodes on register, so the soulfire branch sits beside debug under one hungrycraft
     * command.
     */
    private static final String ROOT = "hungrycraft";
    private static final String SOULFIRE = "soulfire";
    private static final String BALL_EXPLODES = "ball_explodes";
    private static final String VALUE = "value";
    private static final int SET_PERMISSION_LEVEL = 2;

    private static final String EXPLODES_KEY =
            "message.spiderqueen_hungrycraft.soulfire_ball.explodes";

    private SoulfireSkillCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // requires is on the value argument, not on ball_explodes, so a source below level 2 can
        // still run the bare query but cannot supply a value.
        dispatcher.register(
                Commands.m_82127_(ROOT)
                        .then(Commands.m_82127_(SOULFIRE)
                                .then(Commands.m_82127_(BALL_EXPLODES)
                                        // No `requires` - anyone can look
                                        .executes(SoulfireSkillCommands::queryBallExplodes)
                                        .then(Commands.m_82129_(VALUE, BoolArgumentType.bool())
                                                .requires(src -> src.m_6761_(SET_PERMISSION_LEVEL))
                                                .executes(SoulfireSkillCommands::setBallExplodes))))
        );
    }

    private static int queryBallExplodes(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().m_81377_();
        report(ctx, SoulfireBallExplosion.get(server).ballExplodes());
        return 1;
    }

    /**
     * The chat line shows what the data object reports after setBallExplodes, not the raw
     * argument.
     */
    private static int setBallExplodes(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        boolean value = BoolArgumentType.getBool(ctx, VALUE);
        MinecraftServer server = ctx.getSource().m_81377_();
        SoulfireBallExplosion data = SoulfireBallExplosion.get(server);
        data.setBallExplodes(value);
        FensaTor.LOGGER.info("[SoulfireSkill] ball_explodes set to {} by {}",
                value, ctx.getSource().m_81368_());
        report(ctx, data.ballExplodes());
        // The result mirrors the new value, 1 for true and 0 for false, even though both calls
        // succeed.
        return value ? 1 : 0;
    }

    /**
     * options.on or options.off is built as its own translatable component and passed as the
     * argument of EXPLODES_KEY, so the on/off word is translated as well.
     */
    private static void report(CommandContext<CommandSourceStack> ctx, boolean explodes) {
        Component key = Component.m_237115_(explodes ? "options.on" : "options.off");
        ctx.getSource().m_288197_(() -> Component.m_237110_(EXPLODES_KEY, key), false);
    }
}
