package fensator.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import fensator.FensaTor;

/**
 * When a marker file names an acceptance save, opens that world from the title screen and logs the
 * client language and a translated tooltip once the world is loaded.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class Round9GClientAcceptance {
    private static boolean opened;
    private static boolean reported;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs at the end of every client tick, so the marker file is checked every tick.
        if (event.phase != TickEvent.Phase.END) return;
        Path marker = FMLPaths.GAMEDIR.get().resolve("round9g-acceptance.run");
        if (!Files.isRegularFile(marker)) return;
        Minecraft mc = Minecraft.m_91087_();
        try {
            String name = Files.readString(marker).strip();
            // Accept only an acceptance save name, never an arbitrary path from the marker.
            if (!name.startsWith("ROUND9G-") || name.contains("/") || name.contains("\\")) return;
            // The world is opened once per launch, from the title screen only, and only if the
            // save folder exists.
            if (!opened && mc.f_91080_ instanceof TitleScreen && Files.isDirectory(FMLPaths.GAMEDIR.get().resolve("saves").resolve(name))) {
                opened = true;
                FensaTor.LOGGER.info("[ROUND9G] real client title reached; opening {}", name);
                mc.m_231466_().m_233133_(mc.f_91080_, name);
            } else if (!reported && mc.f_91073_ != null && mc.f_91074_ != null && mc.m_91092_() != null && mc.m_91092_().m_129910_().m_5462_().startsWith("ROUND9G-")) {
                reported = true;
                FensaTor.LOGGER.info("[ROUND9G] real client world reached; language={} sigilTooltip={}", mc.m_91102_().m_264236_(), I18n.m_118938_("tooltip.spiderqueen_hungrycraft.soulfire_sigil.how"));
            }
        } catch (IOException exception) {
            // A read failure is rethrown unchecked from the tick handler.
            throw new RuntimeException(exception);
        }
    }
}
