/*
 * Applies a synced beast state to the player with the given entity id in f_91073_, setting its
 * transformed, compressed and skin values and then calling m_6210_. If the world is missing, the
 * id is unknown or the entity is not a Player, nothing happens.
 */
package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import fensator.beast.QueenBeastState;

public final class QueenBeastClientSync {

    private QueenBeastClientSync() {
    }

    public static void apply(int entityId, boolean transformed, boolean compressed, int skin) {
        Level level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        Entity entity = level.m_6815_(entityId);
        if (!(entity instanceof Player player)) {
            return;
        }
        QueenBeastState.of(player).ifPresent(state -> {
            state.setTransformed(transformed);
            state.setCompressed(compressed);
            state.setBeastSkin(skin);
        });
        // Runs even when QueenBeastState.of yields nothing for this player.
        player.m_6210_();
    }
}
