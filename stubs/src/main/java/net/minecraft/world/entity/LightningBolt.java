// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LightningBolt: only what the mod calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class LightningBolt extends Entity {
    private final Set<Entity> hitEntities = new HashSet<>();
    private boolean visualOnly;
    private int blocksSetOnFire;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void m_20874_(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public int m_147159_() {
        return blocksSetOnFire;
    }

    public Stream<Entity> m_147160_() {
        return hitEntities.stream().filter(Entity::m_6084_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (life == 2 && !m_9236_().f_46443_ && !visualOnly) {
            BlockPos pos = m_20183_();
            if (m_9236_().m_8055_(pos).m_60795_()) {
                m_9236_().m_46597_(pos, Blocks.f_50083_.m_49966_());
                blocksSetOnFire++;
            }
        }
        if (--life < 0) {
            m_146870_();
            return;
        }
        if (!m_9236_().f_46443_ && !visualOnly) {
            for (Entity entity : m_9236_().m_6249_(this, m_20191_().m_82377_(3.0, 3.0, 3.0), Entity::m_6084_)) {
                if (hitEntities.add(entity)) {
                    // Damage and fire are dealt directly here; the game calls the entity's own
                    // lightning hook, so creepers get charged and pigs changed there, not here.
                    entity.m_6469_(m_269291_().lightningBolt(), 5.0F);
                    entity.m_20254_(8);
                }
            }
        }
    }
}
