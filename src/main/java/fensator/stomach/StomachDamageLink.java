package fensator.stomach;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * Converts a hit on a fixed core into one link-source hit on the owner.
 *
 * <p>Link and swallowed sources are never forwarded again, and a re-entrancy flag stops nested
 * forwarding. The link source keeps the original direct and causing entities.</p>
 */
public final class StomachDamageLink {
    /**
     * The flag is static across levels and is true only while owner.m_6469_ runs. Any forward
     * reached from inside that hit returns 0.
     */
    private static boolean linking;

    private StomachDamageLink() {
    }

    /** @return the exact amount forwarded to the owner; zero for a suppressed source. */
    public static float forward(ServerLevel level, StomachCoreEntity core, DamageSource source, float amount) {
        // Re-entrancy, a non-positive amount, a pardoned attacker, and link or swallowed sources
        // all return 0 before any owner lookup.
        if (linking || amount <= 0.0F
                || StomachPardon.blocksHit(core, source)
                || StomachDamageTypes.isStomachLink(source)
                || StomachDamageTypes.isSwallowed(source)) {
            return 0.0F;
        }

        Entity direct = source.m_7640_();
        Entity causing = source.m_7639_();
        // Hits with neither a direct nor a causing entity are never forwarded.
        if (direct == null && causing == null) {
            return 0.0F;
        }

        ServerPlayer owner = StomachOwnership.damageTargetOf(level, core).orElse(null);
        if (owner == null) {
            return 0.0F;
        }

        linking = true;
        try {
            owner.m_6469_(StomachDamageTypes.link(level, direct, causing), amount);
        } finally {
            linking = false;
        }
        // The full amount is returned even if the owner's m_6469_ rejects the hit.
        return amount;
    }

    @Nullable
    public static ServerPlayer targetOf(ServerLevel level, StomachCoreEntity core) {
        return StomachOwnership.damageTargetOf(level, core).orElse(null);
    }
}
