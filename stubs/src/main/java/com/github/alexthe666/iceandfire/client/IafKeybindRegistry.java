// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.client.IafKeybindRegistry: the dragon key mappings.
package com.github.alexthe666.iceandfire.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class IafKeybindRegistry {
    public static KeyMapping dragon_fireAttack = new KeyMapping("key.dragon_fireAttack", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R, "key.categories.gameplay");
    public static KeyMapping dragon_down = new KeyMapping("key.dragon_down", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X, "key.categories.gameplay");

    private IafKeybindRegistry() {
    }
}
