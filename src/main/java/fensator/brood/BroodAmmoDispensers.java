/*
 * At common setup, links the spider egg arrow item to a dispenser behavior, deferred to the main
 * thread through enqueueWork. The inherited projectile behavior does the launching, and this code
 * only supplies the projectile it fires.
 */
package fensator.brood;

import net.minecraft.core.Position;
import net.minecraft.core.dispenser.AbstractProjectileDispenseBehavior;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

import fensator.registry.HungryCraftItems;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BroodAmmoDispensers {
    private BroodAmmoDispensers() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(BroodAmmoDispensers::registerBehaviors);
    }

    private static void registerBehaviors() {
        // Ties this behavior to the egg arrow item.
        DispenserBlock.m_52672_(HungryCraftItems.SPIDER_EGG_ARROW.get(), new AbstractProjectileDispenseBehavior() {
            @Override
            protected Projectile m_6895_(Level level, Position position, ItemStack stack) {
                // The new arrow starts at the three coordinates of the dispense position. The
                // inherited behavior gives it velocity.
                SpiderEggArrow arrow = new SpiderEggArrow(level, position.m_7096_(), position.m_7098_(), position.m_7094_());
                // The arrow is marked as not collectible, so it cannot be picked back up after it
                // lands.
                arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
                return arrow;
            }
        });
    }
}
