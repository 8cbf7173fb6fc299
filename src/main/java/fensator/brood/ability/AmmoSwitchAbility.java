/*
 * Lets the queen rotate a skeleton spider's ammunition as an instant ability that needs no target.
 * Every entry point first checks for a SkeletonSpiderEntity, so any other minion sees the ability
 * as unavailable, gets no state detail and fails the cast. A cast asks the spider to advance its
 * own ammo, plays a sound at the spider and tells the owning player which ammunition is now
 * loaded.
 */
package fensator.brood.ability;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

import fensator.brood.SkeletonSpiderEntity;
import fensator.brood.SpiderAmmo;
import fensator.brood.SpiderMinionEntity;

/**
 * Active switch: cycles the ammunition of a skeleton spider.
 */
public final class AmmoSwitchAbility implements SpiderAbility {

    public static final AmmoSwitchAbility INSTANCE = new AmmoSwitchAbility();

    public static final String ID = "ammo_switch";

    /** Instant, so there is no cooldown. */
    public static final int COOLDOWN_TICKS = 0;

    private AmmoSwitchAbility() {}

    @Override
    public String id() {
        return ID;
    }

    @Override
    public Component displayName() {
        return Component.m_237115_("ability.spiderqueen_hungrycraft.ammo_switch");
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
        return spider instanceof SkeletonSpiderEntity;
    }

    /**
     * The currently loaded ammunition, for the status panel.
     */
    @Override
    public Component stateDetail(SpiderMinionEntity spider) {
        // Null for any other minion, matching the interface's rule that null means nothing to
        // show.
        return spider instanceof SkeletonSpiderEntity skeleton
                ? Component.m_237115_(skeleton.getAmmo().translationKey())
                : null;
    }

    /**
     * Cycles to the next ammunition mode rather than choosing one.
     */
    @Override
    public boolean activate(SpiderMinionEntity spider, SpiderAbilityContext context) {
        if (!(spider instanceof SkeletonSpiderEntity skeleton)) return false;

        // cycleAmmo picks the next mode itself and returns it, so the message below names what was
        // just loaded rather than what it replaced.
        SpiderAmmo loaded = skeleton.cycleAmmo();
        spider.m_9236_().m_6263_(null, spider.m_20185_(), spider.m_20186_(), spider.m_20189_(),
                SoundEvents.f_11842_, SoundSource.NEUTRAL, 0.6F, 1.4F);

        // Confirm the newly loaded ammunition to the owner on the action bar.
        Player queen = spider.getOwnerPlayer();
        // The message is skipped when there is no owner, the owner is not a ServerPlayer, or its
        // f_8906_ is unset; the cast still counts as done.
        if (queen instanceof ServerPlayer serverQueen && serverQueen.f_8906_ != null) {
            serverQueen.m_5661_(Component.m_237110_("message.spiderqueen_hungrycraft.ammo_switched",
                    Component.m_237115_(loaded.translationKey())), true);
        }
        return true;
    }
}
