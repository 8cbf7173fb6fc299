// Stand-in for Minecraft 1.20.1's net.minecraft.client.MouseHandler: only what the mod calls.
package net.minecraft.client;

public class MouseHandler {
    /**
     * This stays 0, while Minecraft updates it from cursor movement.
     */
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;

    public double m_91589_() {
        return xpos;
    }

    public double m_91594_() {
        return ypos;
    }

    public boolean m_91600_() {
        return mouseGrabbed;
    }

    public void m_91601_() {
        mouseGrabbed = true;
    }

    public void m_91602_() {
        mouseGrabbed = false;
    }
}
