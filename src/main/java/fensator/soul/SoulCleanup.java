/*
 * Deletes every remnant record held in SoulRemnantData, then discards the SoulRemnantEntity
 * instances that each level's m_8583_ yields. The two counts are taken separately and returned
 * together in a Result.
 */
package fensator.soul;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** Removes all active remnant records and loaded remnant entities. */
public final class SoulCleanup {

    private SoulCleanup() {}

    public record Result(int records, int entities) {}

    public static Result clearAll(final MinecraftServer server) {
        final int records = SoulRemnantData.get(server).clearAll();
        int entities = 0;
        for (final ServerLevel level : server.m_129785_()) {
            // Remnants are gathered first and removed in a second pass, so the level's entity
            // iteration is not changed while it runs.
            final List<SoulRemnantEntity> loaded = new ArrayList<>();
            for (final Entity entity : level.m_8583_()) {
                if (entity instanceof SoulRemnantEntity remnant) loaded.add(remnant);
            }
            for (final SoulRemnantEntity remnant : loaded) {
                remnant.m_146870_();
                entities++;
            }
        }
        return new Result(records, entities);
    }
}
