package fensator.hostility;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.player.QueenDataCapability;
import fensator.web.WebShotProjectile;

/**
 * Forge-bus glue: routes offensive damage dealt by the queen, directly or through a
 * projectile she owns, into {@link QueenProvocation}. Hits from a {@link WebShotProjectile}
 * carry its volley id along.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class QueenProvocationEvents {
    /** Damage types treated as offensive beast attacks. */
    public static final TagKey<DamageType> BEAST_ATTACKS = TagKey.m_203882_(
            Registries.f_268580_,
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "beast_attacks"));

    private QueenProvocationEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // A zero or negative amount never provokes.
        if (victim.m_9236_().m_5776_() || event.getAmount() <= 0.0F) {
            return;
        }
        DamageSource source = event.getSource();
        if (!isOffensive(source)) {
            return;
        }
        ServerPlayer queen = queenAttacker(source);
        if (queen == null) {
            return;
        }
        // Only a WebShotProjectile source carries a volley id; every other hit uses -1.
        int volleyId = source.m_7640_() instanceof WebShotProjectile shot ? shot.volleyId() : -1;
        // Only PROJECTILE or MELEE_OR_DAMAGE is passed here; WEB_SHOT never is.
        QueenProvocation.provoke(queen, victim, source.m_269533_(DamageTypeTags.f_268524_)
                ? QueenProvocation.Cause.PROJECTILE : QueenProvocation.Cause.MELEE_OR_DAMAGE, volleyId);
    }

    /** The queen as attacker through entity or projectile, or {@code null}. */
    private static ServerPlayer queenAttacker(DamageSource source) {
        // The causing entity is tried first; the projectile owner is the fallback for shots whose
        // causing entity is not a queen.
        Entity attacker = source.m_7639_();
        if (attacker instanceof ServerPlayer player && QueenDataCapability.isQueen(player)) {
            return player;
        }
        if (source.m_7640_() instanceof Projectile projectile
                && projectile.m_19749_() instanceof ServerPlayer owner
                && QueenDataCapability.isQueen(owner)) {
            return owner;
        }
        return null;
    }

    private static boolean isOffensive(DamageSource source) {
        if (source.m_269533_(DamageTypeTags.f_268524_)) {
            return true;
        }
        if (source.m_269533_(BEAST_ATTACKS)) {
            return true;
        }
        // Direct player attacks and thrown tridents.
        String id = source.m_19385_();
        // Only these exact ids count once both tag checks fail.
        return "player".equals(id) || "player_attack".equals(id) || "trident".equals(id);
    }
}
