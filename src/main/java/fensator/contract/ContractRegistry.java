/*
 * Declares deferred registers for the contract entity types and their spawn-egg items, and hooks
 * them to the mod event bus through register. Two nested subscribers on the mod bus then give the
 * entities their attributes and ground spawn rules, and add both eggs to a vanilla creative tab.
 * Each entity type and item is built inside a supplier, so it exists only once its register fires.
 * Calling get on a RegistryObject is therefore only valid after registration, which is when both
 * subscribers run.
 */
package fensator.contract;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import fensator.FensaTor;

/** Registers the contract skeleton, rider, steed and their spawn eggs. */
public final class ContractRegistry {
    /**
     * Both registers use the same namespace, so the ids come out as
     * spiderqueen_hungrycraft:contract_skeleton, spiderqueen_hungrycraft:contract_rider and so on.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.f_256939_, "spiderqueen_hungrycraft");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.f_256913_, "spiderqueen_hungrycraft");

    /**
     * The builder chain runs inside the supplier, so the entity type is created only when
     * ENTITY_TYPES fires on the mod bus.
     */
    public static final RegistryObject<EntityType<ContractSkeletonEntity>> CONTRACT_SKELETON =
            ENTITY_TYPES.register("contract_skeleton", () ->
                    EntityType.Builder.m_20704_(ContractSkeletonEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6F, 1.99F)
                            .m_20702_(8)
                            .m_20712_("contract_skeleton"));

    /**
     * The egg receives the RegistryObject itself rather than its resolved value, so building the
     * item does not call get on the entity type. The two hex numbers are handed to the egg's
     * constructor.
     */
    public static final RegistryObject<Item> CONTRACT_SKELETON_SPAWN_EGG =
            ITEMS.register("contract_skeleton_spawn_egg", () ->
                    new ContractSkeletonSpawnEgg(CONTRACT_SKELETON, 0x2B2B2B, 0x9FE8FF,
                            new Item.Properties()));

    public static final RegistryObject<EntityType<ContractRiderEntity>> CONTRACT_RIDER =
            ENTITY_TYPES.register("contract_rider", () ->
                    EntityType.Builder.m_20704_(ContractRiderEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6F, 1.99F)
                            .m_20702_(8)
                            .m_20712_("contract_rider"));

    /**
     * The steed is registered as a creature, unlike the skeleton and rider which are monsters. It
     * also has no spawn placement and no spawn egg here.
     */
    public static final RegistryObject<EntityType<ContractWarHorse>> CONTRACT_STEED =
            ENTITY_TYPES.register("contract_steed", () ->
                    EntityType.Builder.m_20704_(ContractWarHorse::new, MobCategory.CREATURE)
                            .m_20699_(1.3964844F, 1.6F)
                            .m_20702_(10)
                            .m_20712_("contract_steed"));

    public static final RegistryObject<Item> CONTRACT_RIDER_SPAWN_EGG =
            ITEMS.register("contract_rider_spawn_egg", () ->
                    new ContractRiderSpawnEgg(CONTRACT_RIDER, 0x2B2B2B, 0xC8B48A,
                            new Item.Properties()));

    private ContractRegistry() {}

    /**
     * Call this with the mod event bus so both registers receive their registry events. The log
     * line reads only the ids, which are fixed when each entry is declared, so it does not trigger
     * the suppliers.
     */
    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
        ITEMS.register(modEventBus);
        FensaTor.LOGGER.info(
                "[Contract] registry wired: entity={} rider={} steed={} egg={}",
                CONTRACT_SKELETON.getId(),
                CONTRACT_RIDER.getId(),
                CONTRACT_STEED.getId(),
                CONTRACT_SKELETON_SPAWN_EGG.getId());
    }

    @Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft",
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Attributes {
        private Attributes() {}

        @SubscribeEvent
        public static void onAttributes(EntityAttributeCreationEvent event) {
            // skeleton and rider use the vanilla skeleton's attributes
            event.put(CONTRACT_SKELETON.get(), Skeleton.m_32166_().m_22265_());
            // The rider gets a fresh copy of the vanilla skeleton attribute builder, the same as
            // the contract skeleton.
            event.put(CONTRACT_RIDER.get(), Skeleton.m_32166_().m_22265_());
            // The steed's attributes come from ContractWarHorse's own static builder rather than
            // from a vanilla mob.
            event.put(CONTRACT_STEED.get(), ContractWarHorse.m_30918_().m_22265_());
        }

        @SubscribeEvent
        public static void onSpawnPlacements(SpawnPlacementRegisterEvent event) {
            // REPLACE overrides any placement already registered for this type. Spawns are checked
            // on the ground against the heightmap that ignores leaves, using the Monster
            // predicate.
            event.register(CONTRACT_SKELETON.get(), SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Monster::m_219013_,
                    SpawnPlacementRegisterEvent.Operation.REPLACE);
            event.register(CONTRACT_RIDER.get(), SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Monster::m_219013_,
                    SpawnPlacementRegisterEvent.Operation.REPLACE);
        }
    }

    @Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft",
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class VanillaTab {
        private VanillaTab() {}

        @SubscribeEvent
        public static void onBuildTab(BuildCreativeModeTabContentsEvent event) {
            // This event fires once for every tab being filled, so the key check puts the eggs
            // only into the one vanilla tab.
            if (event.getTabKey() == CreativeModeTabs.f_256731_) {
                // PARENT_AND_SEARCH_TABS makes each egg appear both in that tab and in the
                // creative search results.
                event.m_246267_(new ItemStack(CONTRACT_SKELETON_SPAWN_EGG.get()),
                        CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
                event.m_246267_(new ItemStack(CONTRACT_RIDER_SPAWN_EGG.get()),
                        CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            }
        }
    }
}
