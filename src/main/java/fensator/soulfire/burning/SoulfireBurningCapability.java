package fensator.soulfire.burning;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The capability of the soul fire burn on every {@link LivingEntity}.
 *
 * <p>{@link SoulfireBurning} reads and writes it. Ordinary fire never reaches this
 * capability.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SoulfireBurningCapability {

  /**
   * Resolved by the type SoulfireBurningState; it is usable only once the registration below has
   * run.
   */
  public static final Capability<SoulfireBurningState> SOULFIRE_BURNING =
      CapabilityManager.get(new CapabilityToken<>() {
      });

  private SoulfireBurningCapability() {
  }

  @SubscribeEvent
  public static void onRegisterCapabilities(final RegisterCapabilitiesEvent event) {
    // Runs on the mod event bus, which the class annotation selects.
    event.register(SoulfireBurningState.class);
  }

  /**
   * Every caller in SoulfireBurning treats null as not burning.
   */
  public static @Nullable SoulfireBurningState of(final LivingEntity entity) {
    // Answers null instead of throwing when the entity carries no capability.
    return entity.getCapability(SOULFIRE_BURNING).orElse(null);
  }
}
