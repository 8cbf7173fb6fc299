/*
 * Registers a GUI overlay on the mod bus, above all other overlays. It draws a 15x15 crosshair at
 * the screen centre while the local player drives a soulfire dragon in third-person back view.
 */
package fensator.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SoulfireRidingCrosshair {
    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("soulfire_riding_crosshair", (gui, graphics, partialTick, width, height) -> {
            Minecraft minecraft = Minecraft.m_91087_();
            // Nothing is drawn while the GUI is hidden, a screen is open, the view is different,
            // another entity is the camera, or the player is not the driver.
            if (minecraft.f_91066_.f_92062_ || minecraft.f_91080_ != null
                    || minecraft.f_91066_.m_92176_() != CameraType.THIRD_PERSON_BACK
                    || minecraft.m_91288_() != minecraft.f_91074_
                    || SoulfireRidingCombatClient.dragon() == null) return;
            RenderSystem.enableBlend();
            // This inverting blend makes the crosshair contrast with whatever lies behind it.
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ONE_MINUS_DST_COLOR,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR, GlStateManager.SourceFactor.ONE,
                    GlStateManager.DestFactor.ZERO);
            // Draws the top-left 15x15 region of the icons texture. (width - 15) / 2 centres it,
            // so width 320 gives x 152.
            graphics.m_280218_(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/icons.png"),
                    (width - 15) / 2, (height - 15) / 2, 0, 0, 15, 15);
            // The default blend is restored so later overlays draw normally.
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        });
    }
}
