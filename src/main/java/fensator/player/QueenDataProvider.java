/*
 * Backs the queen-data capability for one entity. Each provider creates one QueenData, hands it
 * out through a single LazyOptional, and saves and loads it by delegating to that instance's own
 * NBT methods, so the capability and the save file always refer to the same object.
 */
package fensator.player;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Provides the {@link QueenDataCapability#QUEEN_DATA} capability and saves it with the player
 * through QueenData's own tag format.
 */
public class QueenDataProvider implements ICapabilitySerializable<CompoundTag> {
    private final QueenData data = new QueenData();
    private final LazyOptional<QueenData> optional = LazyOptional.of(() -> data);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // orEmpty returns the shared optional only when cap is QUEEN_DATA and an empty one
        // otherwise. side is never consulted, so every side sees the same data.
        return QueenDataCapability.QUEEN_DATA.orEmpty(cap, optional);
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        data.deserializeNBT(tag);
    }
}
