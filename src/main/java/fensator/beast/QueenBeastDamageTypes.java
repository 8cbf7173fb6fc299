/*
 * Builds damage sources for the three beast attacks (bite, stomp, charge), each tagged with the
 * player as the attacker. Every public factory hands its own registry key to one shared lookup. If
 * that lookup fails, the factory still returns a usable source, so callers never receive null.
 */
package fensator.beast;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

/**
 * Each key names a damage type in the "spiderqueen_hungrycraft" namespace inside the damage-type
 * registry.
 */
public final class QueenBeastDamageTypes {
    public static final ResourceKey<DamageType> BEAST_BITE = ResourceKey.m_135785_(
            Registries.f_268580_,
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "beast_bite")
    );
    public static final ResourceKey<DamageType> BEAST_STOMP = ResourceKey.m_135785_(
            Registries.f_268580_,
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "beast_stomp")
    );
    public static final ResourceKey<DamageType> BEAST_CHARGE = ResourceKey.m_135785_(
            Registries.f_268580_,
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "beast_charge")
    );

    private QueenBeastDamageTypes() {
    }

    public static DamageSource bite(ServerPlayer player) {
        return of(player, BEAST_BITE);
    }

    public static DamageSource stomp(ServerPlayer player) {
        return of(player, BEAST_STOMP);
    }

    public static DamageSource charge(ServerPlayer player) {
        return of(player, BEAST_CHARGE);
    }

    /**
     * Looks the key up in the registry reached from the player's level and wraps the holder with
     * the player as both direct and causing entity. If the registry or the entry is missing, it
     * falls back to a source from the player's own damage-source factory.
     */
    private static DamageSource of(ServerPlayer player, ResourceKey<DamageType> type) {
        return player.m_9236_().m_9598_().m_6632_(Registries.f_268580_)
                .flatMap(registry -> registry.m_203636_(type))
                .map(holder -> new DamageSource(holder, player, player))
                .orElseGet(() -> player.m_269291_().m_269075_(player));
    }
}
