// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ExperienceOrb: only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        m_6034_(x, y, z);
        this.value = value;
    }

    /**
     * One orb holds the whole amount here; the game splits it into several orbs of set sizes and
     * merges them with nearby orbs.
     */
    public static void m_147082_(ServerLevel level, Vec3 pos, int amount) {
        if (amount > 0) {
            level.m_7967_(new ExperienceOrb(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, amount));
        }
    }

    public int m_20801_() {
        return value;
    }

    // As the game's: a player who touches the orb takes its experience, one orb every two ticks.
    @Override
    public void m_6123_(net.minecraft.world.entity.player.Player player) {
        if (!m_9236_().f_46443_ && player.f_36101_ == 0) {
            player.f_36101_ = 2;
            player.m_6756_(value);
            m_146870_();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (++age >= 6000) {
            m_146870_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Value", value);
        tag.m_128405_("Age", age);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        value = tag.m_128451_("Value");
        age = tag.m_128451_("Age");
    }
}
