/*
 * Lets any living spider drop a Funny Chest egg where it stands, with no target and a long
 * cooldown. Activation works only on the server: it creates the entity, places it, lets it
 * initialize from the spider, and then reports whether the level accepted it.
 */
package fensator.brood.ability;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

import fensator.brood.FunnyChestEntity;
import fensator.brood.SpiderMinionEntity;
import fensator.registry.HungryCraftEntities;

/** Manual egg-laying for every spider: places a Funny Chest at the spider's position. */
public final class LayEggAbility implements SpiderAbility {
    public static final LayEggAbility INSTANCE = new LayEggAbility();
    private LayEggAbility() {}

    public static final int COOLDOWN_TICKS = 48000; // 40 minutes

    @Override public String id() { return "lay_egg"; }

    @Override
    public Component displayName() {
        return Component.m_237115_("ability.spiderqueen_hungrycraft.lay_egg");
    }

    @Override public SpiderAbilityTarget targetRequirement() { return SpiderAbilityTarget.NONE; }
    @Override public int cooldownTicks() { return COOLDOWN_TICKS; }

    @Override
    public boolean canActivate(SpiderMinionEntity spider, SpiderAbilityContext context) {
        return spider.m_6084_();
    }

    @Override
    public boolean activate(SpiderMinionEntity spider, SpiderAbilityContext context) {
        if (!(spider.m_9236_() instanceof ServerLevel level)) return false;
        FunnyChestEntity egg = HungryCraftEntities.FUNNY_CHEST.get().m_20615_(level);
        if (egg == null) return false;
        // The egg takes the spider's coordinates and yaw, with the pitch fixed at zero.
        egg.m_7678_(spider.m_20185_(), spider.m_20186_(), spider.m_20189_(), spider.m_146908_(), 0);
        // Initialization runs before the egg joins the level, so it enters the world already set
        // up from its parent spider.
        egg.initialize(spider);
        return level.m_7967_(egg);
    }
}
