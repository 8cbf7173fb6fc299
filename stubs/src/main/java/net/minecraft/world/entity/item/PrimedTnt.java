// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.item.PrimedTnt: only what the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    public void m_32085_(int fuse) {
        this.fuse = fuse;
    }

    public int m_32100_() {
        return fuse;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_20068_()) {
            m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        }
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.98));
        if (m_20096_()) {
            m_20256_(new Vec3(m_20184_().f_82479_ * 0.7, m_20184_().f_82480_ * -0.5, m_20184_().f_82481_ * 0.7));
        }
        // The game's tick also does water pushing and client smoke; not this stub.
        fuse--;
        if (fuse <= 0) {
            m_146870_();
            if (!m_9236_().f_46443_) {
                m_32103_();
            }
        }
    }

    protected void m_32103_() {
        m_9236_().m_254849_(this, m_20185_(), m_20227_(0.0625), m_20189_(), 4.0F, Level.ExplosionInteraction.TNT);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Written as an int; the game writes Fuse as a short.
        tag.m_128405_("Fuse", fuse);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        fuse = tag.m_128451_("Fuse");
    }
}
