/*
 * Declares the mod's deferred registers for the headless knight, its bullet, its head projectile
 * and its soul item, and hooks two mod-bus events. register must be given the mod event bus so the
 * entries exist before the attribute event fires. At common setup, it installs a forced-chunk
 * callback that KnightRoster uses to prune stale knight tickets.
 */
package fensator.knight;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class KnightRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.f_256939_, "spiderqueen_hungrycraft");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.f_256913_, "spiderqueen_hungrycraft");
    /**
     * A 0.6 by 1.8 creature, tracked within 12 chunks and updated every tick; the bullet and head
     * below use the same tracking settings.
     */
    public static final RegistryObject<EntityType<HeadlessKnightEntity>> KNIGHT = ENTITIES.register("headless_knight", () -> EntityType.Builder.m_20704_(HeadlessKnightEntity::new, MobCategory.CREATURE).m_20699_(.6F, 1.8F).m_20702_(12).m_20717_(1).m_20712_("headless_knight"));
    public static final RegistryObject<EntityType<KnightBullet>> BULLET = ENTITIES.register("knight_bullet", () -> EntityType.Builder.m_20704_(KnightBullet::new, MobCategory.MISC).m_20699_(.12F, .12F).m_20702_(12).m_20717_(1).m_20712_("knight_bullet"));
    /**
     * The soul stacks to one, has epic rarity and is fire resistant.
     */
    public static final RegistryObject<Item> SOUL = ITEMS.register("headless_knight_soul", () -> new KnightSoulItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<EntityType<KnightHeadEntity>> HEAD = ENTITIES.register("headless_knight_head", () -> EntityType.Builder.m_20704_(KnightHeadEntity::new, MobCategory.MISC).m_20699_(.45F, .45F).m_20702_(12).m_20717_(1).m_20712_("headless_knight_head"));
    public static void register(IEventBus bus) { ENTITIES.register(bus); ITEMS.register(bus); }
    /**
     * Without this, the knight type would have no attribute set to spawn with.
     */
    @SubscribeEvent public static void attributes(EntityAttributeCreationEvent e) { e.put(KNIGHT.get(), HeadlessKnightEntity.attributes().m_22265_()); }
    @SubscribeEvent public static void setup(FMLCommonSetupEvent e) {
        // drop forced-chunk tickets of knights that are no longer active in that dimension
        ForgeChunkManager.setForcedChunkLoadingCallback("spiderqueen_hungrycraft", (level, tickets) -> {
            // The keys are copied first because removeAllTickets changes the map being iterated.
            for (var id : Set.copyOf(tickets.getEntityTickets().keySet()))
                if (!KnightRoster.get(level.m_7654_()).isActive(id, level.m_46472_().m_135782_().toString()))
                    tickets.removeAllTickets(id);
        });
    }
}
