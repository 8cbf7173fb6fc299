package fensator.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import fensator.brood.InfestedSteveMenu;

/**
 * The Infested Steve's gear screen: the eight stations of {@link InfestedSteveMenu} above the
 * player's inventory, drawn over one background texture.
 */
@OnlyIn(Dist.CLIENT)
public class InfestedSteveScreen extends AbstractContainerScreen<InfestedSteveMenu> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath(
            "spiderqueen_hungrycraft", "textures/gui/infested_steve.png");

    /**
     * The menu puts the player inventory at y 112 and the hotbar at y 170, so the window is 194
     * high, 28 more than the vanilla default.
     */
    private static final int IMAGE_HEIGHT = 194;

    public InfestedSteveScreen(InfestedSteveMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97727_ = IMAGE_HEIGHT;
        // The inventory label sits just above the first inventory row, as in vanilla screens.
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280218_(BACKGROUND, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
    }
}
