/*
 * Thrown healing bottle that, on impact and only while the level's f_46443_ flag is unset, heals
 * nearby allies of a recorded queen UUID by an amount scaled by distance, then fires a level event
 * and removes itself. prepare(spider) must run before launch so the queen is known. The queen is
 * saved under "HealingQueen", so a reloaded bottle keeps healing the same side.
 */
package fensator.brood;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.network.NetworkHooks;

/** Projectile behavior of an actual healing bottle. */
public class MedicinePotionEntity extends ThrownPotion {
    private static final double EFFECT_RADIUS = 4.0;
    /**
     * Null until prepare or a load sets it; while null, isHealingAlly rejects every candidate, so
     * the bottle heals nothing.
     */
    private UUID queen;

    public MedicinePotionEntity(EntityType<? extends MedicinePotionEntity> type, Level level) { super(type, level); }

    public void prepare(MedicineSpiderEntity spider) {
        m_5602_(spider);
        queen = spider.getQueenOwnerUUID();
        m_37446_(PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43623_));
    }

    @Override
    protected void m_6532_(HitResult result) {
        if (m_9236_().f_46443_) return;
        m_146884_(result.m_82450_());
        Entity direct = result instanceof EntityHitResult hit ? hit.m_82443_() : null;
        // Heal only allies of the queen; the direct hit gets full strength, others fall off with distance.
        for (LivingEntity candidate : m_9236_().m_45976_(LivingEntity.class,
                m_20191_().m_82377_(EFFECT_RADIUS, 2.0, EFFECT_RADIUS))) {
            if (!MedicineSpiderEntity.isHealingAlly(queen, m_19749_(), candidate)) continue;
            double distance = m_20270_(candidate);
            if (distance >= EFFECT_RADIUS) continue;
            // Worked numbers: a direct hit gives 4*1.0+0.5=4.5, cast to 4; at distance 2,
            // 1-2/4=0.5 gives 2.5, cast to 2; at 3.9 the amount rounds to 0 and nothing is healed.
            double strength = candidate == direct ? 1.0 : 1.0 - distance / EFFECT_RADIUS;
            int amount = (int)(4.0 * strength + 0.5);
            if (amount > 0) candidate.m_5634_(amount);
        }
        // super.m_6532_ is never called, so the inherited hit handling is replaced entirely; this
        // event and m_146870_ finish the bottle.
        m_9236_().m_46796_(2007, m_20183_(), PotionUtils.m_43575_(m_7846_()));
        m_146870_();
    }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (queen != null) tag.m_128362_("HealingQueen", queen);
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        queen = tag.m_128403_("HealingQueen") ? tag.m_128342_("HealingQueen") : null;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
