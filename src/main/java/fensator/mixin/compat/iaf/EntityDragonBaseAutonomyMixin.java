package fensator.mixin.compat.iaf;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import fensator.compat.iceandfire.NecromancyDiagnostics;
import fensator.compat.iceandfire.NecromancyService;

/**
 * Keeps {@code IceAndFire}'s own dragon brain away from the contracted dragon.
 *
 * <p>This class cancels {@code EntityDragonBase}'s own autonomous sub-steps
 * ({@code updateCheckPlayer}, {@code randomizeAttacks}, {@code isAllowedToTriggerFlight},
 * {@code isTimeToWake}) at {@code HEAD} when the dragon is contracted. A helper being
 * renamed or moved upstream just makes that one {@code @Inject} stop applying
 * ({@code require = 0}).
 */
@Mixin(EntityDragonBase.class)
public abstract class EntityDragonBaseAutonomyMixin {

    /**
     * Cancelling at HEAD skips the whole upstream body for a contracted dragon. Every other dragon
     * runs it unchanged.
     */
    @Inject(method = "updateCheckPlayer", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void hungrycraft$noAutonomousPlayerTarget(CallbackInfo ci) {
        if (contracted("updateCheckPlayer")) {
            ci.cancel();
        }
    }

    @Inject(method = "randomizeAttacks", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void hungrycraft$noAutonomousAttackSwitch(CallbackInfo ci) {
        if (contracted("randomizeAttacks")) {
            ci.cancel();
        }
    }

    /**
     * Forcing false keeps a contracted dragon from starting flight on its own. Other dragons get
     * the upstream answer.
     */
    @Inject(method = "isAllowedToTriggerFlight", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void hungrycraft$noAutonomousTakeoff(CallbackInfoReturnable<Boolean> cir) {
        if (contracted("isAllowedToTriggerFlight")) {
            cir.setReturnValue(false);
        }
    }

    /**
     * A contracted dragon is always told it is time to wake, so it does not stay asleep.
     */
    @Inject(method = "isTimeToWake", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void hungrycraft$neverSleepsOnContract(CallbackInfoReturnable<Boolean> cir) {
        if (contracted("isTimeToWake")) {
            cir.setReturnValue(true);
        }
    }

    /**
     * This is checked on every call, so a dragon leaves these gates as soon as the contract check
     * turns false. The diagnostic key includes the gate name, so each gate reports under its own
     * key.
     */
    private boolean contracted(String gate) {
        boolean isContracted = NecromancyService.isContractedDragon((Entity) (Object) this);
        if (isContracted) {
            NecromancyDiagnostics.announce(
                    "autonomy-gate:" + gate,
                    "autonomy gate intercepted a contract dragon: " + gate + " (EntityDragonBase)");
        }
        return isContracted;
    }
}
