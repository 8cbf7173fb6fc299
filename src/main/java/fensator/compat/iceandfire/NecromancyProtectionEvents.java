/*
 * Cancels player interactions with revived dragons and damage between contract dragons and
 * entities friendly to them. Both interaction events go through guard: on the server
 * IceAndFireSupport.guardInteraction decides, while on the client only targets that
 * ClientNecromancyState reports as revived are checked against the held item and crouch state.
 * onLivingAttack finds who is responsible for the damage and cancels it when either side is
 * contracted and friendly to the other.
 */
package fensator.compat.iceandfire;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Guards interactions with revived dragons and cancels attacks between
 * contract dragons and those friendly to them.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class NecromancyProtectionEvents {
    private NecromancyProtectionEvents() {
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        guard(event, event.getTarget(), null);
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        // Unlike onEntityInteract, this event supplies the local hit position, which guard passes
        // on.
        guard(event, event.getTarget(), event.getLocalPos());
    }

    /** Multi-part entities are resolved to their parent entity. */
    private static Entity parentOf(Entity target) {
        // A part whose parent is null is returned as it is.
        return target instanceof PartEntity<?> part && part.getParent() != null ? part.getParent() : target;
    }

    private static void guard(PlayerInteractEvent event, Entity target, @Nullable Vec3 localHit) {
        Player player = event.getEntity();
        if (player instanceof ServerPlayer serverPlayer) {
            if (IceAndFireSupport.guardInteraction(serverPlayer, event.getHand(), target, localHit)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            // Server players stop here, so the client rule below never applies on the server.
            return;
        }

        // Client side: cancel blocked interactions with dragons known to be revived.
        if (!ClientNecromancyState.isRevived(parentOf(target).m_19879_())) {
            return;
        }
        ItemStack stack = event.getItemStack();
        // Blocked when the held item blocks interaction, or when the hand is empty and m_6144_ is
        // true.
        if (IceAndFireSupport.blocksInteraction(stack) || (stack.m_41619_() && player.m_6144_())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        Entity source = responsible(event.getSource());
        Entity target = event.getEntity();
        // Nothing to judge when no entity is responsible or an entity hits itself.
        if (source == null || source == target) {
            return;
        }
        // Contract dragons and those friendly to them cannot hurt one another.
        if (NecromancyContract.isContracted(source) && NecromancyService.isFriendlyToContract(source, target)) {
            event.setCanceled(true);
            return;
        }
        // Checked both ways because friendliness is asked from the contracted side, so an
        // uncontracted attacker is stopped when its contracted target counts it as friendly.
        if (NecromancyContract.isContracted(target) && NecromancyService.isFriendlyToContract(target, source)) {
            event.setCanceled(true);
        }
    }

    @Nullable
    private static Entity responsible(DamageSource source) {
        return source.m_7639_() != null ? source.m_7639_() : source.m_7640_();
    }
}
