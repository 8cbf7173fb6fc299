/*
 * Lets the queen prime a creeper spider, the only minion type that every method here accepts. The
 * priming itself is done by the creeper. This ability only gates it, reports the primed state as
 * active, and shows a primed note in the status panel while that state lasts.
 */
package fensator.brood.ability;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

import fensator.brood.CreeperSpiderEntity;
import fensator.brood.SpiderMinionEntity;

/**
 * Active: primes the creeper spider for its mega explosion.
 */
public final class MegaExplosionAbility implements SpiderAbility {

    public static final MegaExplosionAbility INSTANCE = new MegaExplosionAbility();

    public static final String ID = "mega_explosion";

    public static final int COOLDOWN_TICKS = 0;

    private MegaExplosionAbility() {}

    @Override
    public String id() {
        return ID;
    }

    @Override
    public Component displayName() {
        return Component.m_237115_("ability.spiderqueen_hungrycraft.mega_explosion");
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
        // Refused once the creeper is already primed or when m_213877_ reports true, so a second
        // cast cannot prime it again.
        return spider instanceof CreeperSpiderEntity creeper && !creeper.isPrimed() && !creeper.m_213877_();
    }

    @Override
    public boolean isActive(SpiderMinionEntity spider) {
        return spider instanceof CreeperSpiderEntity creeper && creeper.isPrimed();
    }

    @Override
    @Nullable
    public Component stateDetail(SpiderMinionEntity spider) {
        return isActive(spider)
                ? Component.m_237115_("ability.spiderqueen_hungrycraft.mega_explosion.primed")
                : null;
    }

    @Override
    public boolean activate(SpiderMinionEntity spider, SpiderAbilityContext context) {
        if (!(spider instanceof CreeperSpiderEntity creeper) || creeper.isPrimed()) return false;

        creeper.prime();
        // Success is read back from the creeper rather than assumed, so if prime() leaves it
        // unprimed the cast reports failure.
        return creeper.isPrimed();
    }
}
