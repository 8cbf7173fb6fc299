package fensator.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

import fensator.web.WebElement;
import fensator.web.WebEmpowermentEffect;

/**
 * Icon rendering for the web empowerment effects: the inventory and HUD icons show the item of the
 * effect's element.
 */
public final class WebEmpowermentIcons {

    private WebEmpowermentIcons() {
    }

    /** The icon renderer for {@code effect}. */
    public static IClientMobEffectExtensions forEffect(WebEmpowermentEffect effect) {
        // A new Renderer is created on every call.
        return new Renderer(effect);
    }

    /** Draws the element's item as the effect's icon; nothing is drawn when the effect has no element. */
    public static final class Renderer implements IClientMobEffectExtensions {

        private final WebEmpowermentEffect effect;

        /**
         * This constructor is package-private, so outside code obtains instances through
         * forEffect.
         */
        Renderer(WebEmpowermentEffect effect) {
            this.effect = effect;
        }

        /** The element's icon stack, or empty when the effect has no element. */
        public ItemStack icon() {
            WebElement element = effect.element();
            // effect.element() may be null, and that case yields ItemStack.f_41583_.
            return element == null ? ItemStack.f_41583_ : element.icon().m_7968_();
        }

        @Override
        public boolean renderInventoryIcon(MobEffectInstance instance, EffectRenderingInventoryScreen<?> screen,
                                           GuiGraphics guiGraphics, int x, int y, int blitOffset) {
            // True is returned even when nothing was drawn, so an effect without an element shows
            // an empty slot rather than vanilla's icon.
            renderIcon(guiGraphics, x, y);
            // Returning true skips vanilla's own icon.
            return true;
        }

        @Override
        public boolean renderGuiIcon(MobEffectInstance instance, Gui gui, GuiGraphics guiGraphics,
                                     int x, int y, float z, float alpha) {
            renderIcon(guiGraphics, x, y);
            // Same as the inventory icon: true even when no element item is drawn.
            return true;
        }

        private void renderIcon(GuiGraphics guiGraphics, int x, int y) {
            ItemStack icon = icon();
            // This skips the no-element case, where icon() returned ItemStack.f_41583_.
            if (!icon.m_41619_()) {
                guiGraphics.m_280480_(icon, x, y);
            }
        }
    }
}
