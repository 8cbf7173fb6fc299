// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel: only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** The client's copy of a level: a Level on the client side. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof AbstractClientPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** One client tick: time runs and the entities in this copy of the level tick. */
    public void tick() {
        advanceTime();
        tickEntities();
    }

    public Iterable<Entity> m_104735_() {
        return allEntities();
    }

    /** The client keeps no scheduled block ticks: the server runs them. */
    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
    }
}
