/*
 * Holds one burn state for the entity it is attached to, hands that state out only when the soul
 * fire burn capability is requested, and saves and loads it with the entity's data through the
 * state's own save and load.
 */
package fensator.soulfire.burning;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides the {@link SoulfireBurningCapability#SOULFIRE_BURNING} capability and
 * serialises the burn with the entity data.
 */
public class SoulfireBurningProvider implements ICapabilitySerializable<CompoundTag> {

  private final SoulfireBurningState state = new SoulfireBurningState();
  /**
   * Wraps the same state object that the NBT methods read and write, so capability lookups and
   * saving share one burn.
   */
  private final LazyOptional<SoulfireBurningState> optionalState = LazyOptional.of(() -> state);

  @Override
  public @NotNull <T> LazyOptional<T> getCapability(
      final @NotNull Capability<T> cap, final @Nullable Direction side) {
    // orEmpty yields the state only for the soul fire capability and an empty optional for any
    // other, whatever the side.
    return SoulfireBurningCapability.SOULFIRE_BURNING.orEmpty(cap, optionalState);
  }

  @Override
  public CompoundTag serializeNBT() {
    return state.save();
  }

  @Override
  public void deserializeNBT(final CompoundTag nbt) {
    state.load(nbt);
  }
}
