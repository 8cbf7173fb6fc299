// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvents: only what the mod calls (the entries it names;
// their sound ids here are the field names).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11668_ = event("f_11668_");
    public static final SoundEvent f_11687_ = event("f_11687_");
    public static final SoundEvent f_11705_ = event("f_11705_");
    public static final SoundEvent f_11749_ = event("f_11749_");
    public static final SoundEvent f_11837_ = event("f_11837_");
    public static final SoundEvent f_11842_ = event("f_11842_");
    public static final SoundEvent f_11852_ = event("f_11852_");
    public static final SoundEvent f_11871_ = event("f_11871_");
    public static final SoundEvent f_11874_ = event("f_11874_");
    public static final SoundEvent f_11892_ = event("f_11892_");
    public static final SoundEvent f_11894_ = event("f_11894_");
    public static final SoundEvent f_11908_ = event("f_11908_");
    public static final SoundEvent f_11912_ = event("f_11912_");
    public static final SoundEvent f_11913_ = event("f_11913_");
    public static final SoundEvent f_11915_ = event("f_11915_");
    public static final SoundEvent f_11928_ = event("f_11928_");
    public static final SoundEvent f_11937_ = event("f_11937_");
    public static final SoundEvent f_11939_ = event("f_11939_");
    public static final SoundEvent f_11941_ = event("f_11941_");
    public static final SoundEvent f_11942_ = event("f_11942_");
    public static final SoundEvent f_11964_ = event("f_11964_");
    public static final SoundEvent f_12033_ = event("f_12033_");
    public static final SoundEvent f_12090_ = event("f_12090_");
    public static final SoundEvent f_12098_ = event("f_12098_");
    public static final SoundEvent f_12317_ = event("f_12317_");
    public static final SoundEvent f_12322_ = event("f_12322_");
    public static final SoundEvent f_12323_ = event("f_12323_");
    public static final SoundEvent f_12344_ = event("f_12344_");
    public static final SoundEvent f_12347_ = event("f_12347_");
    /**
     * A direct holder bound to no registry, unlike the game's, whose holder fields are registry
     * references.
     */
    public static final Holder<SoundEvent> f_12377_ = Holder.direct(event("f_12377_"));
    public static final SoundEvent f_12381_ = event("f_12381_");
    public static final SoundEvent f_12382_ = event("f_12382_");
    public static final SoundEvent f_12404_ = event("f_12404_");
    public static final SoundEvent f_12423_ = event("f_12423_");
    public static final SoundEvent f_12424_ = event("f_12424_");
    public static final SoundEvent f_12432_ = event("f_12432_");
    public static final SoundEvent f_12435_ = event("f_12435_");
    public static final SoundEvent f_12447_ = event("f_12447_");
    public static final SoundEvent f_12473_ = event("f_12473_");
    public static final SoundEvent f_12490_ = event("f_12490_");
    public static final SoundEvent f_12512_ = event("f_12512_");
    public static final SoundEvent f_12520_ = event("f_12520_");
    public static final SoundEvent f_12521_ = event("f_12521_");
    public static final SoundEvent f_12535_ = event("f_12535_");
    public static final SoundEvent f_12553_ = event("f_12553_");
    public static final SoundEvent f_12639_ = event("f_12639_");
    public static final SoundEvent f_12641_ = event("f_12641_");
    public static final SoundEvent f_12642_ = event("f_12642_");
    public static final SoundEvent f_144243_ = event("f_144243_");
    public static final SoundEvent f_215692_ = event("f_215692_");

    private SoundEvents() {
    }

    /**
     * Creates an unregistered event, unlike the game, which registers each one in the sound event
     * registry.
     */
    private static SoundEvent event(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
    }
}
