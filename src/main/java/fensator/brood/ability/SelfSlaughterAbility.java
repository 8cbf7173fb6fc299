/*
 * Lets the queen make an infested Steve minion kill itself, with no target and no cooldown; every
 * other minion is refused. The entity does the work, and this class only checks its type and state
 * and forwards the result.
 */
package fensator.brood.ability;

import net.minecraft.network.chat.Component;

import fensator.brood.InfestedSteveEntity;
import fensator.brood.SpiderMinionEntity;

/**
 * Active: the infested body slaughters itself.
 */
public final class SelfSlaughterAbility implements SpiderAbility {

    public static final SelfSlaughterAbility INSTANCE = new SelfSlaughterAbility();

    public static final String ID = "self_slaughter";

    /** No cooldown. */
    public static final int COOLDOWN_TICKS = 0;

    private SelfSlaughterAbility() {}

    @Override
    public String id() {
        return ID;
    }

    @Override
    public Component displayName() {
        return Component.m_237115_("ability.spiderqueen_hungrycraft.self_slaughter");
    }

    @Override
    public SpiderAbilityTarget targetRequirement() {
        return SpiderAbilityTarget.NONE;
    }

    @Override
    public int cooldownTicks() {
        return COOLDOWN_TICKS;
    }

    @Override
    public boolean canActivate(SpiderMinionEntity spider, SpiderAbilityContext context) {
        // Refused when either m_213877_ or m_21224_ reports true.
        return spider instanceof InfestedSteveEntity steve && !steve.m_213877_() && !steve.m_21224_();
    }

    @Override
    public boolean activate(SpiderMinionEntity spider, SpiderAbilityContext context) {
        // activate does not repeat those checks: the cast's result is whatever slaughterItself
        // returns, and any other minion yields false.
        return spider instanceof InfestedSteveEntity steve && steve.slaughterItself();
    }
}
