/*
 * Adds the operator command orbpreview, which switches preview effects on the executing player.
 * start and stop add or remove CAST_POSE for a fixed span. orbit toggles CAST_ORBIT by checking
 * whether the player already has it. Each path answers with a short literal message and returns 1.
 */
package fensator.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.registry.HungryCraftEffects;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OrbPreviewCommand {
    /**
     * Effect length in ticks: 20 × 60 = 1200, which matches the 60s in the start message.
     */
    private static final int PREVIEW_TICKS = 20 * 60;

    private OrbPreviewCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // requires sits on the root node, so the level-2 check applies to start, stop and orbit
        // alike.
        dispatcher.register(
                Commands.m_82127_("orbpreview")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("start")
                                .executes(context -> toggle(context.getSource(), true)))
                        .then(Commands.m_82127_("stop")
                                .executes(context -> toggle(context.getSource(), false)))
                        .then(Commands.m_82127_("orbit")
                                .executes(context -> orbit(context.getSource())))
        );
    }

    private static int toggle(CommandSourceStack source, boolean on) throws CommandSyntaxException {
        var player = source.m_81375_();
        // start always adds a new 1200-tick instance and stop always removes the effect, whether
        // or not it was active.
        if (on) {
            player.m_7292_(new MobEffectInstance(HungryCraftEffects.CAST_POSE.get(), PREVIEW_TICKS, 0, false, false, false));
        } else {
            player.m_21195_(HungryCraftEffects.CAST_POSE.get());
        }
        source.m_288197_(() -> Component.m_237113_(on ? "cast pose on (60s)" : "cast pose off"), false);
        return 1;
    }

    private static int orbit(CommandSourceStack source) throws CommandSyntaxException {
        var player = source.m_81375_();
        // The toggle state is not stored anywhere; it is read from whether CAST_ORBIT is on the
        // player, so once the effect runs out after 1200 ticks, the next orbit turns it back on.
        boolean on = !player.m_21023_(HungryCraftEffects.CAST_ORBIT.get());
        if (on) {
            player.m_7292_(new MobEffectInstance(HungryCraftEffects.CAST_ORBIT.get(), PREVIEW_TICKS, 0, false, false, false));
        } else {
            player.m_21195_(HungryCraftEffects.CAST_ORBIT.get());
        }
        source.m_288197_(() -> Component.m_237113_(on ? "orbit camera on" : "orbit camera off"), false);
        return 1;
    }
}
