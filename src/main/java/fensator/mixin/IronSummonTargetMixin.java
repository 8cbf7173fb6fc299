/*
 * Redirects the LivingEntity.equals call inside onLivingChangeTarget of the
 * io.redspace.ironsspellbooks ServerPlayerEvents class, and @Pseudo lets it build without that
 * class. When the attacker is a CommandableMinion, a QueenOwnedEntity or contracted through
 * NecromancyContract, and the event's new target passes every check, the comparison reports true.
 * Otherwise the original equals result is returned.
 */
package fensator.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import fensator.brood.CommandableMinion;
import fensator.compat.iceandfire.NecromancyContract;
import fensator.faction.QueenOwnedEntity;
import fensator.faction.QueenOwnerProtection;

@Pseudo
@Mixin(targets = "io.redspace.ironsspellbooks.player.ServerPlayerEvents", remap = false)
public abstract class IronSummonTargetMixin {
    @Redirect(
            method = "onLivingChangeTarget",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;equals(Ljava/lang/Object;)Z"
            ),
            remap = false
    )
    private static boolean hungrycraft$allowBroodTarget(LivingEntity attacker, Object currentTarget, LivingChangeTargetEvent event) {
        // The extra parameter receives the handler's event argument, which supplies the new target
        // instead of currentTarget.
        LivingEntity target = event.getNewTarget();
        boolean owned = attacker instanceof CommandableMinion
                || attacker instanceof QueenOwnedEntity
                || NecromancyContract.isContracted(attacker);
        // Every condition must hold: the target is non-null, passes m_6084_, fails m_213877_, has
        // the same m_9236_ object as the attacker (compared by reference), and
        // QueenOwnerProtection.mayAttack allows it.
        if (owned
                && target != null
                && target.m_6084_()
                && !target.m_213877_()
                && target.m_9236_() == attacker.m_9236_()
                && QueenOwnerProtection.mayAttack(attacker, target)) {
            return true;
        }
        // Falls back to the exact call that was redirected, so unowned attackers and refused
        // targets keep the original comparison.
        return attacker.equals(currentTarget);
    }
}
