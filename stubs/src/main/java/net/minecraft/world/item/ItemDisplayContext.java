// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemDisplayContext: only what the mod calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    FIXED;

    public boolean m_269069_() {
        return false;
    }
}
