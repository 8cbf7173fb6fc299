/*
 * Cancels setTargetDigPitch on the com.github.alexmodguy.alexscaves GumWormEntity class when the
 * worm's persistent data flags StaircaseSkillWorm, unless StaircasePoseWrite is also set. @Pseudo
 * lets the mixin build without that class.
 */
package fensator.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.entity.living.GumWormEntity", remap = false)
public abstract class StaircaseWormPitchMixin {
    @Inject(
            method = "setTargetDigPitch",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void hungrycraft$scriptedPitch(float pitch, CallbackInfo ci) {
        CompoundTag tag = ((Entity) (Object) this).getPersistentData();
        // Code that wants to change a tagged worm's pitch through this method must set
        // StaircasePoseWrite first. Untagged worms always reach the original method.
        if (tag.m_128471_("StaircaseSkillWorm")
                && !tag.m_128471_("StaircasePoseWrite")) {
            ci.cancel();
        }
    }
}
