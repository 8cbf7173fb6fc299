package fensator.client;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import fensator.territory.TerritoryCoreIndex;

/**
 * Holds the territory-core range box currently shown on the client, for a limited time.
 *
 * <p>The box is {@link TerritoryCoreIndex#protectedBox(BlockPos)} as is.</p>
 */
public final class TerritoryCoreRangeClient {

    /** How long, in game ticks, the box stays visible. */
    public static final int SHOW_TICKS = 100;

    /** The box to outline, or {@code null} when nothing is being shown. */
    @Nullable
    private static AABB box;
    /**
     * This is compared by identity, so any other ClientLevel instance, even for the same
     * dimension, hides the box.
     */
    @Nullable
    private static ClientLevel level;
    /**
     * The box is visible while game time is at most this value. Shown at 1000, it is drawn through
     * 1100 and hidden from 1101.
     */
    private static long expiresAt;

    private TerritoryCoreRangeClient() {
    }

    /** Outlines {@code corePos}'s territory in the level the client is currently in. */
    public static void show(BlockPos corePos) {
        ClientLevel current = Minecraft.m_91087_().f_91073_;
        if (current == null) {
            return;
        }
        // A new call replaces any previous box and restarts the timer.
        box = TerritoryCoreIndex.protectedBox(corePos);
        level = current;
        expiresAt = current.m_46467_() + SHOW_TICKS;
    }

    /**
     * The box to draw this frame, or {@code null} when it is not being shown.
     *
     * <p>Checked against the level it was recorded for, so a box recorded in another level is not
     * shown in the one being rendered now.</p>
     */
    @Nullable
    public static AABB visibleBox(@Nullable ClientLevel current) {
        if (box == null || current == null || current != level) {
            return null;
        }
        if (current.m_46467_() > expiresAt) {
            return null;
        }
        return box;
    }

    /** Forgets any shown box. */
    public static void clear() {
        box = null;
        level = null;
        // With level null, visibleBox returns null for every level until show is called again.
        expiresAt = 0L;
    }
}
