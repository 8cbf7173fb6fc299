// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSource: what receives a command's feedback.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    CommandSource f_80164_ = message -> {
    };

    void m_213846_(Component message);

    default boolean m_6999_() {
        return true;
    }

    default boolean m_7028_() {
        return true;
    }

    default boolean m_6102_() {
        return true;
    }
}
