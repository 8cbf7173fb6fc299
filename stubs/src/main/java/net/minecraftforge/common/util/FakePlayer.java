// Stand-in for Forge 1.20.1's net.minecraftforge.common.util.FakePlayer: a server player with no client behind it.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) {
        super(level.m_7654_(), level, name);
        // A connection that goes nowhere, so code that reads the player's connection finds one.
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    // No one reads a fake player's messages.
    @Override
    public void m_5661_(Component message, boolean actionBar) {
    }

    // As Forge's: a fake player does not tick (it does not fall, breathe or age on its own).
    @Override
    public void m_8119_() {
    }
}
