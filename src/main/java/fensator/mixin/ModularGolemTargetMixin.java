/*
 * Adjusts the canAttack result of the dev.xkmc.modulargolems AbstractGolemEntity class after it is
 * computed. Pairs that ModularGolemsCompat.isFriendlyPair accepts are refused outright. A player
 * who QueenDataCapability.isQueen reports can be made attackable when the original answer was
 * false and every further check passes.
 */
package fensator.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import fensator.compat.modulargolems.ModularGolemsCompat;
import fensator.faction.FactionTargeting;
import fensator.player.QueenDataCapability;

@Pseudo
@Mixin(targets = "dev.xkmc.modulargolems.content.entity.common.AbstractGolemEntity", remap = false)
public abstract class ModularGolemTargetMixin {
    /**
     * Both the plain and the m_6779_ name are listed with remap off, so the injection matches
     * whichever name the target class has at run time.
     */
    @Inject(method = {"canAttack", "m_6779_"}, at = @At("RETURN"), cancellable = true, remap = false)
    private void hungrycraft$colonyTarget(LivingEntity target, CallbackInfoReturnable<Boolean> callback) {
        Mob golem = (Mob) (Object) this;
        // This check comes first, so a friendly pair is refused even when the original method
        // returned true.
        if (ModularGolemsCompat.isFriendlyPair(golem, target)) {
            callback.setReturnValue(false);
            return;
        }
        // Any of these keeps the original result: it was already true, the target is not a queen
        // player, it fails m_142066_, the golem's m_6549_ rejects its type, m_7307_ is true for
        // it, or FactionTargeting.shouldFactionGoalAttack declines.
        if (Boolean.TRUE.equals(callback.getReturnValue())
                || !(target instanceof Player player)
                || !QueenDataCapability.isQueen(player)
                || !target.m_142066_()
                || !golem.m_6549_(target.m_6095_())
                || golem.m_7307_(target)
                || !FactionTargeting.shouldFactionGoalAttack(golem, target)) return;

        callback.setReturnValue(true);
    }
}
