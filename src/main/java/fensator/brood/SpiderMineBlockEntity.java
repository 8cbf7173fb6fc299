/*
 * Keeps the UUID of the player who placed a spider mine, or null, and carries it through the tag
 * methods: the write side adds it under one key only when an owner is set, and the read side takes
 * it back only when that key is present.
 */
package fensator.brood;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import fensator.registry.HungryCraftBlockEntities;

/**
 * uchováva vlastníka položenej míny, aby pavúci z jej výbuchu
 * patrili hráčovi, ktorý ju položil.
 */
public class SpiderMineBlockEntity extends BlockEntity
{
    /**
     * The write and read methods must share this key, or a stored owner is not found again on
     * reading.
     */
    private static final String KEY_OWNER = "MineOwner";

    /** UUID hráča, ktorý mínu položil; null, ak nie je známy. */
    @Nullable
    private UUID owner;

    public SpiderMineBlockEntity(BlockPos pos, BlockState state)
    {
        super(HungryCraftBlockEntities.SPIDER_MINE.get(), pos, state);
    }

    public void setOwner(@Nullable UUID owner)
    {
        this.owner = owner;
    }

    @Nullable
    public UUID getOwner()
    {
        return owner;
    }

    @Override
    protected void m_183515_(CompoundTag tag)
    {
        super.m_183515_(tag);
        if(owner != null)
        {
            tag.m_128362_(KEY_OWNER, owner);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag)
    {
        super.m_142466_(tag);
        // Without the key the owner is left as it was, which is null for a newly built entity.
        if(tag.m_128403_(KEY_OWNER))
        {
            owner = tag.m_128342_(KEY_OWNER);
        }
    }
}
