/*
 * Offers the Hei Chuixiang spider's hook throw as a stateless singleton ability that needs an
 * entity target and has no cooldown. canActivate checks the spider type and whether the target may
 * be attacked. activate spawns a drag web aimed at that target and records it as the spider's
 * tether. isActive then reports true for as long as the spider holds that tether.
 */
package fensator.brood.ability;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

import fensator.brood.DragWebEntity;
import fensator.brood.HeiChuixiangEntity;
import fensator.brood.SpiderMinionEntity;
import fensator.brood.SpiderMinionTargeting;
import fensator.registry.HungryCraftEntities;

/** Hei Chuixiang's drag hook as a manual ability. */
public final class DragAbility implements SpiderAbility {
    public static final DragAbility INSTANCE = new DragAbility();
    private DragAbility() {}

    @Override public String id() { return "hei_chuixiang_drag"; }

    @Override
    public Component displayName() {
        return Component.m_237115_("ability.spiderqueen_hungrycraft.hei_chuixiang_drag");
    }

    @Override public SpiderAbilityTarget targetRequirement() { return SpiderAbilityTarget.ENTITY; }
    @Override public int cooldownTicks() { return 0; }

    @Override
    public boolean canActivate(SpiderMinionEntity spider, SpiderAbilityContext context) {
        return spider instanceof HeiChuixiangEntity
                && SpiderMinionTargeting.isAttackable(spider, context.targetEntity());
    }

    @Override
    public boolean isActive(SpiderMinionEntity spider) {
        return spider instanceof HeiChuixiangEntity hei && hei.hasDragTether();
    }

    @Override
    public boolean activate(SpiderMinionEntity spider, SpiderAbilityContext context) {
        // Gives up for other spider types, on the client, or with no target entity, since the hook
        // needs something to be launched at.
        if (!(spider instanceof HeiChuixiangEntity hei)
                || !(spider.m_9236_() instanceof ServerLevel level)
                || context.targetEntity() == null) return false;
        DragWebEntity hook = HungryCraftEntities.DRAG_WEB.get().m_20615_(level);
        if (hook == null) return false;
        hook.launch(hei, context.targetEntity());
        // The tether is recorded only after the level has accepted the hook, so a rejected spawn
        // leaves the spider untethered and the call reports failure.
        if (!level.m_7967_(hook)) return false;
        hei.setDragTether(hook);
        // Stop current navigation while the hook is out.
        hei.m_21573_().m_26573_();
        return true;
    }
}
