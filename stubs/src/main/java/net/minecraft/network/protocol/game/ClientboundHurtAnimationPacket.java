// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket: only what the
// mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.LivingEntity;

public class ClientboundHurtAnimationPacket implements Packet<ClientGamePacketListener> {
    private final int id;

    public ClientboundHurtAnimationPacket(LivingEntity entity) {
        this.id = entity.m_19879_();
    }

    public int id() {
        return id;
    }
}
