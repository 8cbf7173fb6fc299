// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Gui: only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class Gui {
    protected final Minecraft f_92986_;

    public Gui(Minecraft minecraft) {
        this.f_92986_ = minecraft;
    }

    public Font m_93082_() {
        return f_92986_.f_91062_;
    }
}
