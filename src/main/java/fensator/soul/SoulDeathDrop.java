/*
 * When a server player dies, moves the player's whole Souls total into a new SoulRemnantEntity at
 * the death position. The remnant is recorded in SoulRemnantData under the player's UUID with a
 * fresh token, dimension and coordinates. Nothing changes when SoulRules.keepsSouls holds or the
 * player has no server.
 */
package fensator.soul;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** When a player dies, their whole soul store becomes one persisted, claimable remnant. */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class SoulDeathDrop {

    private SoulDeathDrop() {}

    @SubscribeEvent
    public static void onLivingDeath(final LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) onPlayerDeath(player);
    }

    /** Replaces any earlier remnant record, unless the rules keep souls on death. */
    public static void onPlayerDeath(final ServerPlayer player) {
        final MinecraftServer server = player.m_20194_();
        if (server == null || SoulRules.keepsSouls(server)) return;
        final SoulRemnantData data = SoulRemnantData.get(server);
        // The earlier record is removed before the total is checked, so a death that carries no
        // souls still leaves no old record behind.
        data.remove(player.m_20148_());

        final long carried = Souls.getSouls(player);
        Souls.setSouls(player, 0L);
        if (carried <= 0L) return;

        final ServerLevel level = player.m_284548_();
        final Vec3 pos = player.m_20182_();
        // The same random token goes to both the entity and the stored record, which links the
        // two.
        final UUID token = UUID.randomUUID();
        final SoulRemnantEntity remnant = SoulRemnantEntity.createAt(
            level, pos, player.m_20148_(), token, carried);
        if (remnant == null) return;
        data.put(player.m_20148_(), new SoulRemnantData.ActiveRemnant(
            token, carried, level.m_46472_(), pos.f_82479_, pos.f_82480_, pos.f_82481_));
        level.m_7967_(remnant);
    }
}
