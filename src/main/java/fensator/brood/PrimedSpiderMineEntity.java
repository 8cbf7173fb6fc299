/*
 * Defines a lit mine built on PrimedTnt, whose constructor sets a fuse, a small random sideways
 * push, an owner UUID and a scepter flag. When m_32103_ runs on a server level, it passes the
 * position, owner, flag and the mine itself to SpiderMineExplosion.blast. The owner and the flag
 * are saved to and read from the entity's CompoundTag, so they survive a save and load.
 */
package fensator.brood;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import fensator.registry.HungryCraftEntities;

/**
 * A lit spider mine. Movement and fuse are inherited from
 * {@link PrimedTnt}; what it adds is the explosion — the vanilla blast is
 * replaced by {@link SpiderMineExplosion}, which is told the mine's owner
 * and whether the scepter set it off.
 */
public class PrimedSpiderMineEntity extends PrimedTnt {

    /** Fuse length in ticks (four seconds). */
    public static final int FUSE_TICKS = 80;

    /**
     * These are tag keys, so renaming either one makes mines that were already saved lose their
     * owner or scepter flag on load.
     */
    private static final String KEY_OWNER = "MineOwner";
    private static final String KEY_BY_SCEPTER = "MineByScepter";

    @Nullable
    private java.util.UUID mineOwner;
    private boolean byScepter;

    /**
     * This constructor leaves the owner null and byScepter false unless m_7378_ later fills them
     * from saved data.
     */
    public PrimedSpiderMineEntity(EntityType<? extends PrimedSpiderMineEntity> type, Level level) {
        super(type, level);
    }

    public PrimedSpiderMineEntity(Level level, double x, double y, double z,
                                  @Nullable java.util.UUID owner, boolean byScepter) {
        super(HungryCraftEntities.PRIMED_SPIDER_MINE.get(), level);
        this.m_6034_(x, y, z);
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        // The sideways speed is always 0.02 whatever the angle: for example, an angle of π/2 gives
        // a velocity of (-0.02, 0.2, 0).
        this.m_20334_(-Math.sin(angle) * 0.02, 0.2, -Math.cos(angle) * 0.02);
        this.m_32085_(FUSE_TICKS);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.mineOwner = owner;
        this.byScepter = byScepter;
    }

    protected void m_32103_() {
        // Only a server level sets off the blast; on any other level this method does nothing.
        if (this.m_9236_() instanceof ServerLevel server) {
            SpiderMineExplosion.blast(server, new Vec3(this.m_20185_(), this.m_20227_(0.0625), this.m_20189_()),
                    this.mineOwner, this.byScepter, this);
        }
    }

    @Nullable
    public java.util.UUID getMineOwner() {
        return this.mineOwner;
    }

    public boolean isByScepter() {
        return this.byScepter;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The owner is written only when it is set, which is why m_7378_ checks for the key before
        // reading it.
        if (this.mineOwner != null) {
            tag.m_128362_(KEY_OWNER, this.mineOwner);
        }
        tag.m_128379_(KEY_BY_SCEPTER, this.byScepter);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_(KEY_OWNER)) {
            this.mineOwner = tag.m_128342_(KEY_OWNER);
        }
        this.byScepter = tag.m_128471_(KEY_BY_SCEPTER);
    }
}
