package fensator.soulfire.skill;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.registry.HungryCraftItems;

/**
 * Visual feedback for a hit: a burst of soul-fire flame particles around
 * the struck target whenever the wielder hits with the Soulfire Longsword.
 * Runs server-side; deals no extra damage (the burn lives on the item,
 * see {@code SoulfireLongswordItem.hurtEnemy}).
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SoulfireLongswordImpact {

    private static final int FLAME_PARTICLES = 12;
    private static final int SOUL_PARTICLES = 3;

    private SoulfireLongswordImpact() {}

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only hits whose source entity is a player go on. Mob and environmental damage return
        // here.
        if (!(event.getSource().m_7640_() instanceof Player player)) {
            return;
        }
        if (!holdsLongsword(player)) {
            return;
        }
        LivingEntity victim = event.getEntity();
        // The particles are sent from the server level to nearby clients, so only a ServerLevel
        // can show them.
        if (victim.m_9236_().f_46443_ || !(victim.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The burst is centred just above mid-height. For a target 1.8 blocks tall it sits 0.99
        // blocks above the feet.
        Vec3 at = victim.m_20182_().m_82520_(0.0, victim.m_20206_() * 0.55, 0.0);
        level.m_8767_(
                ParticleTypes.f_123745_,
                at.f_82479_, at.f_82480_, at.f_82481_,
                FLAME_PARTICLES, 0.3, 0.3, 0.3, 0.06);
        level.m_8767_(
                ParticleTypes.f_123746_,
                at.f_82479_, at.f_82480_, at.f_82481_,
                SOUL_PARTICLES, 0.2, 0.2, 0.2, 0.02);
    }

    /**
     * True if the longsword is in the main hand, or in the off hand while the
     * player is swinging the off hand.
     */
    private static boolean holdsLongsword(Player player) {
        if (player.m_21205_().m_150930_(HungryCraftItems.SOULFIRE_LONGSWORD.get())) {
            return true;
        }
        // A longsword held only in the off hand counts only when the off hand is swinging. A
        // main-hand hit with some other item shows no burst.
        return player.f_20912_ == InteractionHand.OFF_HAND
                && player.m_21206_().m_150930_(HungryCraftItems.SOULFIRE_LONGSWORD.get());
    }
}
