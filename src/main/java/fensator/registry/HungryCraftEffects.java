/*
 * Registers the mod's mob effects in one DeferredRegister under the same namespace as its blocks
 * and tab. Each field maps an id to a supplier that constructs the effect only when the registry
 * is built. Most entries use a no-argument constructor reference. The web empowerment class is
 * built twice, once per WebElement, giving each element its own id.
 */
package fensator.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import fensator.ability.CastOrbitEffect;
import fensator.ability.CastPoseEffect;
import fensator.ability.DayVisionEffect;
import fensator.ability.FatesEdgeBrokenEffect;
import fensator.ability.FatesEdgeGuardEffect;
import fensator.ability.LightSensitivityEffect;
import fensator.ability.NecromancyCountdownEffect;
import fensator.web.WebElement;
import fensator.web.WebEmpowermentEffect;
import fensator.web.WebbedEffect;

public final class HungryCraftEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(
            Registries.f_256929_, "spiderqueen_hungrycraft");

    public static final RegistryObject<MobEffect> FATES_EDGE_GUARD = MOB_EFFECTS.register("fates_edge_guard",
            FatesEdgeGuardEffect::new);
    public static final RegistryObject<MobEffect> FATES_EDGE_BROKEN = MOB_EFFECTS.register("fates_edge_broken",
            FatesEdgeBrokenEffect::new);
    public static final RegistryObject<MobEffect> CAST_POSE = MOB_EFFECTS.register("cast_pose", CastPoseEffect::new);
    public static final RegistryObject<MobEffect> CAST_ORBIT = MOB_EFFECTS.register("cast_orbit", CastOrbitEffect::new);
    public static final RegistryObject<MobEffect> WEBBED = MOB_EFFECTS.register("webbed", WebbedEffect::new);
    public static final RegistryObject<MobEffect> DAY_VISION = MOB_EFFECTS.register("day_vision",
            DayVisionEffect::new);
    public static final RegistryObject<MobEffect> LIGHT_SENSITIVITY = MOB_EFFECTS.register("light_sensitivity",
            LightSensitivityEffect::new);
    /**
     * POISON and FIRE are the same two elements the elemental queen webs take in
     * HungryCraftBlocks. A new element needs its own entry here, because one WebEmpowermentEffect
     * instance serves only one element.
     */
    public static final RegistryObject<MobEffect> POISON_WEB_EMPOWERMENT = MOB_EFFECTS.register(
            "poison_web_empowerment", () -> new WebEmpowermentEffect(WebElement.POISON));
    public static final RegistryObject<MobEffect> FIRE_WEB_EMPOWERMENT = MOB_EFFECTS.register("fire_web_empowerment",
            () -> new WebEmpowermentEffect(WebElement.FIRE));
    public static final RegistryObject<MobEffect> NECROMANCY_COUNTDOWN = MOB_EFFECTS.register("necromancy_countdown",
            NecromancyCountdownEffect::new);

    private HungryCraftEffects() {
    }

    /**
     * Without this call on the mod event bus, none of the constructors above run and the fields
     * never receive an effect.
     */
    public static void register(IEventBus modEventBus) {
        MOB_EFFECTS.register(modEventBus);
    }
}
