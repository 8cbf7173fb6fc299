package fensator.mixin.compat.iaf;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.compat.iceandfire.NecromancyDiagnostics;

/**
 * Hands a contracted dragon's own riding hook to its contract owner.
 *
 * <p>The gate is {@link IceAndFireSupport#mayActAsNecromancyOwner}. A tamed dragon is
 * left to the upstream logic, and the riding hook is only answered when an owner is
 * found among the passengers. Both the SRG and the mapped name of
 * {@code getControllingPassenger} are hooked with {@code require = 0}, so whichever is
 * present gets hooked.
 */
@Mixin(EntityDragonBase.class)
public abstract class EntityDragonBaseRiderMixin {

    /**
     * This is the same hook under the other method name. With require = 0, whichever name is
     * absent is skipped instead of failing the set.
     */
    @Inject(method = "m_6688_()Lnet/minecraft/world/entity/LivingEntity;",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void hungrycraft$riderOfAContractSrgName(CallbackInfoReturnable<LivingEntity> callback) {
        // The real body is at the mapped declaration; the SRG duplicate only exists so the
        // same hook binds in production (forge SRG) and in a de-obfuscated runtime.
    hungrycraft$riderOfAContract(callback);
    }

    /**
     * This one has no remap = false, so the refmap resolves the name.
     */
    @Inject(method = "getControllingPassenger()Lnet/minecraft/world/entity/LivingEntity;",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void hungrycraft$riderOfAContract(CallbackInfoReturnable<LivingEntity> callback) {
        EntityDragonBase dragon = (EntityDragonBase) (Object) this;

        // Raised on every call, before any early return.
        NecromancyDiagnostics.announceRiderHookApplied();

        // A tamed dragon keeps the upstream controlling passenger.
        if (dragon.m_21824_()) {
            return;
        }
        // The first passenger that is a player allowed to act as owner wins. With no match, the
        // upstream passenger stands.
        for (Entity passenger : dragon.m_20197_()) {
            if (passenger instanceof Player player && IceAndFireSupport.mayActAsNecromancyOwner(dragon, player)) {
                NecromancyDiagnostics.once(
                        "rider-hook-answered",
                        "riding hook handed a dragon to its contract owner: dragon="
                                + dragon.m_20148_()
                                + " rider="
                                + player.m_20148_()
                                + " (this is the native ride, not the prey pose)");
                // Setting the return value at HEAD cancels the upstream body, and the player is
                // returned as the controller.
                callback.setReturnValue(player);
                return;
            }
        }
    }
}
