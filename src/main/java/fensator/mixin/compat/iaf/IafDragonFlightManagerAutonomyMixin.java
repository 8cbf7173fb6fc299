/*
 * Reads the flight manager's own dragon through a shadow field and asks NecromancyService whether
 * that dragon is contracted. If it is, the hook reports the interception and cancels update before
 * its body runs. Any other dragon runs update unchanged.
 */
package fensator.mixin.compat.iaf;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import com.github.alexthe666.iceandfire.entity.IafDragonFlightManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import fensator.compat.iceandfire.NecromancyDiagnostics;
import fensator.compat.iceandfire.NecromancyService;

/**
 * Stops the flight manager from picking autonomous flight destinations for the
 * contracted dragon: {@code IafDragonFlightManager.update} is cancelled at
 * {@code HEAD} for such a dragon.
 */
@Mixin(IafDragonFlightManager.class)
public abstract class IafDragonFlightManagerAutonomyMixin {

    /**
     * Mirrors the manager's own dragon field, so the check below looks at the dragon this manager
     * steers.
     */
    @Shadow(remap = false)
    @Final
    private EntityDragonBase dragon;

    /**
     * With require = 0 the mixin still loads when no update method matches, and this hook then
     * never runs.
     */
    @Inject(method = "update", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void hungrycraft$noAutonomousFlightDestination(CallbackInfo ci) {
        if (NecromancyService.isContractedDragon(dragon)) {
            NecromancyDiagnostics.announce(
                    "autonomy-gate:flightManager.update",
                    "autonomy gate intercepted a contract dragon: IafDragonFlightManager.update");
            ci.cancel();
        }
    }
}
