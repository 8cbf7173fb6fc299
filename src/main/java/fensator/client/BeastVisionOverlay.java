/*
 * Draws a full-height texture centred across the screen while the local player is transformed,
 * m_92176_().m_90612_() holds and no screen is open. The texture's size is read from the resource
 * once and cached, and the draw scales it to the screen height while keeping its aspect ratio. A
 * failed read sets unavailable, so the overlay is skipped from then on after a single warning.
 */
package fensator.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import fensator.FensaTor;
import fensator.beast.QueenBeastState;

@OnlyIn(Dist.CLIENT)
public final class BeastVisionOverlay implements IGuiOverlay {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "spiderqueen_hungrycraft", "textures/gui/beast_vision_overlay.png");
    /**
     * Zero until a successful read; positive values in both fields mark the size as cached.
     */
    private int textureWidth;
    private int textureHeight;
    /**
     * Set only by a failed read, so a missing or unreadable resource is tried once rather than
     * every frame.
     */
    private boolean unavailable;

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || !QueenBeastState.isTransformed(player)
                || !minecraft.f_91066_.m_92176_().m_90612_() || minecraft.f_91080_ != null) {
            return;
        }
        if (!loadTextureSize()) {
            return;
        }

        int height = screenHeight;
        // Keeps the aspect ratio; a 512 by 256 texture on a screen 480 high becomes 960 wide. The
        // Math.max keeps the width at 1 or more.
        int width = Math.max(1, Math.round((float) height * this.textureWidth / this.textureHeight));
        // Goes negative when the image is wider than the screen, so the image stays centred and is
        // cut off evenly at both sides.
        int left = (screenWidth - width) / 2;
        graphics.m_280411_(TEXTURE, left, 0, width, height, 0.0F, 0.0F,
                this.textureWidth, this.textureHeight, this.textureWidth, this.textureHeight);
    }

    private boolean loadTextureSize() {
        if (this.textureWidth > 0 && this.textureHeight > 0) {
            return true;
        }
        if (this.unavailable) {
            return false;
        }
        // orElseThrow turns a missing resource into an exception, so it takes the same catch path
        // as an unreadable image.
        try (InputStream input = Minecraft.m_91087_().m_91098_().m_213713_(TEXTURE).orElseThrow().m_215507_();
             NativeImage image = NativeImage.m_85058_(input)) {
            this.textureWidth = image.m_84982_();
            this.textureHeight = image.m_85084_();
            // A zero-sized image returns false without setting unavailable, so it is read again on
            // the next frame.
            return this.textureWidth > 0 && this.textureHeight > 0;
        } catch (Exception exception) {
            this.unavailable = true;
            FensaTor.LOGGER.warn(
                    "Beast vision overlay texture {} is missing or unreadable, the overlay is skipped.", TEXTURE, exception);
            return false;
        }
    }
}
