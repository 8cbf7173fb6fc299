package fensator.brood;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import fensator.registry.HungryCraftBlockEntities;

/**
 * Carries the egg's countdown and its owner.
 */
public class SpiderEggBlockEntity extends BlockEntity {

    /**
     * Only the owner is written under this key.
     */
    private static final String KEY_OWNER = "HatchOwner";
    private static final String KEY_HATCH_AT = "HatchAt";

    @Nullable
    private UUID owner;
    /** Game time at which the egg hatches. */
    private long hatchAt;

    public SpiderEggBlockEntity(BlockPos pos, BlockState state) {
        super(HungryCraftBlockEntities.SPIDER_EGG.get(), pos, state);
    }

    /** Starts the countdown when the egg first joins a level without one. */
    @Override
    public void m_142339_(Level level) {
        super.m_142339_(level);
        // A hatchAt of 0 means no countdown has started, so a value already set, for example by
        // startCountdown, is kept. At game time 5000 it becomes 5200.
        if (level != null && this.hatchAt == 0L) {
            this.hatchAt = level.m_46467_() + SpiderEggBlock.HATCH_TICKS;
        }
    }

    // ---- Ownership ----

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
    }

    @Nullable
    public UUID getOwner() {
        return this.owner;
    }

    /**
     * Takes an absolute game time, not a delay.
     */
    public void startCountdown(long hatchAt) {
        this.hatchAt = hatchAt;
    }

    public long getHatchAt() {
        return this.hatchAt;
    }

    // ---- NBT ----

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // With no owner no owner key is written, and loading such a tag leaves owner as it was.
        if (this.owner != null) {
            tag.m_128362_(KEY_OWNER, this.owner);
        }
        tag.m_128356_(KEY_HATCH_AT, this.hatchAt);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128403_(KEY_OWNER)) {
            this.owner = tag.m_128342_(KEY_OWNER);
        }
        if (tag.m_128441_(KEY_HATCH_AT)) {
            this.hatchAt = tag.m_128454_(KEY_HATCH_AT);
        }
    }
}
