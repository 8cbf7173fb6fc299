/*
 * Shows the screen used while hibernating in a spider bed. It draws the fade behind its widgets
 * and has one button for leaving. The button and any close request both send the leave packet to
 * the server, and the screen does not pause the game.
 */
package fensator.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import fensator.network.C2SSpiderBedLeaveHibernationPacket;
import fensator.network.HungryCraftNetwork;

@OnlyIn(Dist.CLIENT)
public class SpiderBedHibernationScreen extends Screen {
    public SpiderBedHibernationScreen() {
        super(Component.m_237115_("block.spiderqueen_hungrycraft.spider_bed"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // A 200-wide button, centred horizontally, 40 pixels above the bottom edge.
        this.m_142416_(Button.m_253074_(Component.m_237115_("multiplayer.stopSleeping"), button -> this.leave())
                .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 40, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The fade is drawn before super so the widgets appear on top of it.
        SpiderBedHibernationClientState.renderFade(graphics, this.f_96543_, this.f_96544_);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // super is not called, so closing only sends the leave request and does not remove the
        // screen here.
        this.leave();
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    private void leave() {
        HungryCraftNetwork.sendToServer(new C2SSpiderBedLeaveHibernationPacket());
    }
}
