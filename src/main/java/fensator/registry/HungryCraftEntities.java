/*
 * Registers the mod's entity types through one deferred register and attaches attribute sets to
 * the types that need them when the mod-bus attribute event fires. It also points saved entities
 * with a retired id at the dragon type when a world reports missing mappings. Each field holds a
 * RegistryObject whose supplier builds the type only when the register fires, so get() works only
 * after registration has run. Both the attribute handler and the remap listener depend on that.
 * Mod setup has to call register(IEventBus), or no type, handler target or remap exists.
 */
package fensator.registry;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegistryObject;

import fensator.brood.BroodSpiderEntity;
import fensator.brood.ChronoSpiderEntity;
import fensator.brood.CreeperSpiderEntity;
import fensator.brood.DragWebEntity;
import fensator.brood.DrownedSpiderEntity;
import fensator.brood.FunnyChestEntity;
import fensator.brood.HeiChuixiangEntity;
import fensator.brood.HuskSpiderEntity;
import fensator.brood.ImpSpiderEntity;
import fensator.brood.InfestedIronGolemEntity;
import fensator.brood.InfestedSteveEntity;
import fensator.brood.MedicinePotionEntity;
import fensator.brood.MedicineSpiderEntity;
import fensator.brood.PrimedSpiderMineEntity;
import fensator.brood.SkeletonSpiderEntity;
import fensator.brood.SpiderArrow;
import fensator.brood.SpiderEggArrow;
import fensator.brood.SpiderMatriarchEntity;
import fensator.brood.SpiderTrident;
import fensator.brood.StraySpiderEntity;
import fensator.brood.ZombieSpiderEntity;
import fensator.cocoon.CocoonEntity;
import fensator.entity.ChadSteveEntity;
import fensator.entity.HumanCombatantEntity;
import fensator.entity.SweatlordSteveEntity;
import fensator.hook.SpiderHookEntity;
import fensator.soul.SoulRemnantEntity;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.skill.SoulfireBallProjectile;
import fensator.soulfire.skill.SoulfireBladeProjectile;
import fensator.soulfire.skill.SoulfireSteed;
import fensator.stomach.StomachCoreEntity;
import fensator.territory.ThroneSeatEntity;
import fensator.web.WebShotProjectile;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HungryCraftEntities {
	/**
	 * Static initializers run top to bottom, so this field must stay above every register call
	 * below. If it were moved lower, those initializers would see null and the class would fail to
	 * load. The registry key is fixed by the declared type DeferredRegister<EntityType<?>>, so
	 * only entity types can be added here.
	 */
	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.f_256939_, "spiderqueen_hungrycraft");
	/**
	 * In every registration in this class, the string given to the last builder call equals the
	 * registry name. If a type is renamed, both strings should change together. The supplier
	 * lambda runs only when the deferred register fires, not when this field is initialized.
	 */
	public static final RegistryObject<EntityType<WebShotProjectile>> WEB_SHOT = ENTITY_TYPES.register("web_shot",
			() -> EntityType.Builder.<WebShotProjectile>m_20704_(WebShotProjectile::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F)
					.m_20702_(4)
					.m_20717_(10)
					.m_20712_("web_shot"));
	public static final RegistryObject<EntityType<SoulfireBallProjectile>> SOULFIRE_BALL = ENTITY_TYPES.register("soulfire_ball",
			() -> EntityType.Builder.<SoulfireBallProjectile>m_20704_(SoulfireBallProjectile::new, MobCategory.MISC)
					.m_20699_(0.35F, 0.35F)
					.m_20702_(6)
					.m_20717_(2)
					.m_20712_("soulfire_ball"));
	public static final RegistryObject<EntityType<SoulfireBladeProjectile>> SOULFIRE_BLADE = ENTITY_TYPES.register("soulfire_blade",
			() -> EntityType.Builder.<SoulfireBladeProjectile>m_20704_(SoulfireBladeProjectile::new, MobCategory.MISC)
					.m_20699_(0.5F, 0.5F)
					.m_20702_(6)
					.m_20717_(2)
					.m_20712_("soulfire_blade"));
	/**
	 * The steed is a CREATURE type with no attribute method of its own. Its attribute set is taken
	 * from SkeletonHorse in onEntityAttributeCreation, so stat changes to SoulfireSteed's class do
	 * not reach the steed unless that line changes.
	 */
	public static final RegistryObject<EntityType<SoulfireSteed>> SOULFIRE_STEED = ENTITY_TYPES.register("soulfire_steed",
			() -> EntityType.Builder.<SoulfireSteed>m_20704_(SoulfireSteed::new, MobCategory.CREATURE)
					.m_20699_(1.3964844F, 1.6F)
					.m_20702_(10)
					.m_20712_("soulfire_steed"));
	/**
	 * Besides its own name, this type is the target of remapOldIds. Entities saved under
	 * contracted_bone_dragon load as this type, so renaming or removing this field would orphan
	 * those saves again.
	 */
	public static final RegistryObject<EntityType<SoulfireDragonEntity>> SOULFIRE_DRAGON = ENTITY_TYPES.register("soulfire_dragon",
			() -> EntityType.Builder.<SoulfireDragonEntity>m_20704_(SoulfireDragonEntity::new, MobCategory.CREATURE)
					.m_20699_(3.0F, 3.5F)
					.m_20719_()
					.m_20702_(16)
					.m_20717_(2)
					.m_20712_("soulfire_dragon"));
	public static final RegistryObject<EntityType<SpiderHookEntity>> SPIDER_HOOK = ENTITY_TYPES.register("spider_hook",
			() -> EntityType.Builder.<SpiderHookEntity>m_20704_(SpiderHookEntity::new, MobCategory.MISC)
					.m_20699_(0.3F, 0.3F)
					.m_20702_(12)
					.m_20717_(1)
					.m_20698_()
					.m_20712_("spider_hook"));
	public static final RegistryObject<EntityType<SpiderArrow>> SPIDER_ARROW = ENTITY_TYPES.register("spider_arrow",
			() -> EntityType.Builder.<SpiderArrow>m_20704_(SpiderArrow::new, MobCategory.MISC)
					.m_20699_(0.5F, 0.5F)
					.m_20702_(4)
					.m_20717_(20)
					.m_20712_("spider_arrow"));
	public static final RegistryObject<EntityType<SpiderEggArrow>> SPIDER_EGG_ARROW = ENTITY_TYPES.register("spider_egg_arrow",
			() -> EntityType.Builder.<SpiderEggArrow>m_20704_(SpiderEggArrow::new, MobCategory.MISC)
					.m_20699_(0.5F, 0.5F)
					.m_20702_(4)
					.m_20717_(20)
					.m_20712_("spider_egg_arrow"));
	public static final RegistryObject<EntityType<PrimedSpiderMineEntity>> PRIMED_SPIDER_MINE = ENTITY_TYPES.register("primed_spider_mine",
			() -> EntityType.Builder.<PrimedSpiderMineEntity>m_20704_(PrimedSpiderMineEntity::new, MobCategory.MISC)
					.m_20719_()
					.m_20699_(0.98F, 0.98F)
					.m_20702_(10)
					.m_20717_(10)
					.m_20712_("primed_spider_mine"));
	public static final RegistryObject<EntityType<CocoonEntity>> COCOON = ENTITY_TYPES.register("cocoon",
			() -> EntityType.Builder.<CocoonEntity>m_20704_(CocoonEntity::new, MobCategory.MISC)
					.m_20699_(0.95F, 1.25F)
					.m_20702_(10)
					.m_20717_(2)
					.m_20712_("cocoon"));
	/**
	 * This is the only type given Integer.MAX_VALUE and the extra m_20716_ call. Its builder chain
	 * differs from the other MISC types on purpose and should not be folded into them.
	 */
	public static final RegistryObject<EntityType<StomachCoreEntity>> STOMACH_CORE = ENTITY_TYPES.register("stomach_core",
			() -> EntityType.Builder.<StomachCoreEntity>m_20704_(StomachCoreEntity::new, MobCategory.MISC)
					.m_20699_(10.0F, 10.0F)
					.m_20702_(2)
					.m_20717_(Integer.MAX_VALUE)
					.m_20716_()
					.m_20712_("stomach_core"));
	public static final RegistryObject<EntityType<ChadSteveEntity>> CHAD_STEVE = ENTITY_TYPES.register("chad_steve",
			() -> EntityType.Builder.<ChadSteveEntity>m_20704_(ChadSteveEntity::new, MobCategory.CREATURE)
					.m_20699_(1.2F, 3.4F)
					.m_20702_(10)
					.m_20712_("chad_steve"));
	public static final RegistryObject<EntityType<SweatlordSteveEntity>> SWEATLORD_STEVE = ENTITY_TYPES.register("sweatlord_steve",
			() -> EntityType.Builder.<SweatlordSteveEntity>m_20704_(SweatlordSteveEntity::new, MobCategory.CREATURE)
					.m_20699_(0.6F, 1.8F)
					.m_20702_(10)
					.m_20712_("sweatlord_steve"));
	public static final RegistryObject<EntityType<HumanCombatantEntity>> HUMAN_COMBATANT = ENTITY_TYPES.register("human_combatant",
			() -> EntityType.Builder.<HumanCombatantEntity>m_20704_(HumanCombatantEntity::new, MobCategory.CREATURE)
					.m_20699_(0.6F, 1.8F)
					.m_20702_(10)
					.m_20712_("human_combatant"));
	/**
	 * The three tiers are separate registry entries built by the same helper. They differ only in
	 * their name and share the HumanCombatantEntity constructor and dimensions.
	 */
	public static final RegistryObject<EntityType<HumanCombatantEntity>> LOW_PREPARED_HUMAN = registerPreparedHuman("low_prepared_human");
	public static final RegistryObject<EntityType<HumanCombatantEntity>> MID_PREPARED_HUMAN = registerPreparedHuman("mid_prepared_human");
	public static final RegistryObject<EntityType<HumanCombatantEntity>> HIGH_PREPARED_HUMAN = registerPreparedHuman("high_prepared_human");

	/**
	 * The name is captured by the supplier and used both as the registry key and as the build
	 * string, so the two always match for these tiers. Field initializers call this method before
	 * it appears in the source. That is legal Java, and it works only because ENTITY_TYPES is
	 * already set by then.
	 */
	private static RegistryObject<EntityType<HumanCombatantEntity>> registerPreparedHuman(String name) {
		return ENTITY_TYPES.register(name,
				() -> EntityType.Builder.<HumanCombatantEntity>m_20704_(HumanCombatantEntity::new, MobCategory.CREATURE)
						.m_20699_(0.6F, 1.8F)
						.m_20702_(10)
						.m_20712_(name));
	}

	/**
	 * List.of rejects null elements, so this list must stay below the four fields it names. Placed
	 * above them, it would see null fields and throw while the class loads.
	 * onEntityAttributeCreation iterates this list, so a new prepared tier added elsewhere but not
	 * here would get no attribute entry.
	 */
	public static final List<RegistryObject<EntityType<HumanCombatantEntity>>> HUMAN_TYPES = List.of(
			HUMAN_COMBATANT,
			LOW_PREPARED_HUMAN,
			MID_PREPARED_HUMAN,
			HIGH_PREPARED_HUMAN
	);
	public static final RegistryObject<EntityType<ImpSpiderEntity>> IMP_SPIDER = ENTITY_TYPES.register("imp_spider",
			() -> EntityType.Builder.<ImpSpiderEntity>m_20704_(ImpSpiderEntity::new, MobCategory.MONSTER)
					.m_20699_(0.7F, 0.45F)
					.m_20702_(8)
					.m_20712_("imp_spider"));
	public static final RegistryObject<EntityType<MedicineSpiderEntity>> MEDICINE_SPIDER = ENTITY_TYPES.register("medicine_spider",
			() -> EntityType.Builder.<MedicineSpiderEntity>m_20704_(MedicineSpiderEntity::new, MobCategory.CREATURE)
					.m_20699_(1.4F, 0.9F)
					.m_20702_(10)
					.m_20712_("medicine_spider"));
	public static final RegistryObject<EntityType<MedicinePotionEntity>> MEDICINE_POTION = ENTITY_TYPES.register("medicine_potion",
			() -> EntityType.Builder.<MedicinePotionEntity>m_20704_(MedicinePotionEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F)
					.m_20702_(8)
					.m_20717_(1)
					.m_20712_("medicine_potion"));
	public static final RegistryObject<EntityType<HeiChuixiangEntity>> HEI_CHUIXIANG = ENTITY_TYPES.register("hei_chuixiang",
			() -> EntityType.Builder.<HeiChuixiangEntity>m_20704_(HeiChuixiangEntity::new, MobCategory.MONSTER)
					.m_20699_(2.8F, 1.8F)
					.m_20702_(10)
					.m_20712_("hei_chuixiang"));
	public static final RegistryObject<EntityType<DragWebEntity>> DRAG_WEB = ENTITY_TYPES.register("drag_web",
			() -> EntityType.Builder.<DragWebEntity>m_20704_(DragWebEntity::new, MobCategory.MISC)
					.m_20699_(0.3F, 0.3F)
					.m_20702_(16)
					.m_20717_(1)
					.m_20712_("drag_web"));
	public static final RegistryObject<EntityType<SpiderMatriarchEntity>> SPIDER_MATRIARCH = ENTITY_TYPES.register("spider_matriarch",
			() -> EntityType.Builder.<SpiderMatriarchEntity>m_20704_(SpiderMatriarchEntity::new, MobCategory.MONSTER)
					.m_20699_(2.8F, 1.8F)
					.m_20702_(10)
					.m_20712_("spider_matriarch"));
	public static final RegistryObject<EntityType<InfestedIronGolemEntity>> INFESTED_IRON_GOLEM = ENTITY_TYPES.register("infested_iron_golem",
			() -> EntityType.Builder.<InfestedIronGolemEntity>m_20704_(InfestedIronGolemEntity::new, MobCategory.CREATURE)
					.m_20699_(1.4F, 2.7F)
					.m_20702_(10)
					.m_20712_("infested_iron_golem"));
	/**
	 * Unlike the spider types, this CREATURE type takes an extra m_20717_(1) call. Its attributes
	 * come from its own createAttributes rather than the inherited static method used by the
	 * spiders.
	 */
	public static final RegistryObject<EntityType<FunnyChestEntity>> FUNNY_CHEST = ENTITY_TYPES.register("funny_chest",
			() -> EntityType.Builder.<FunnyChestEntity>m_20704_(FunnyChestEntity::new, MobCategory.CREATURE)
					.m_20699_(0.875F, 0.875F)
					.m_20702_(10)
					.m_20717_(1)
					.m_20712_("funny_chest"));
	public static final RegistryObject<EntityType<BroodSpiderEntity>> BROOD_SPIDER = ENTITY_TYPES.register("brood_spider",
			() -> EntityType.Builder.<BroodSpiderEntity>m_20704_(BroodSpiderEntity::new, MobCategory.MONSTER)
					.m_20699_(1.4F, 0.9F)
					.m_20702_(10)
					.m_20712_("brood_spider"));
	public static final RegistryObject<EntityType<ZombieSpiderEntity>> ZOMBIE_SPIDER = ENTITY_TYPES.register("zombie_spider",
			() -> EntityType.Builder.<ZombieSpiderEntity>m_20704_(ZombieSpiderEntity::new, MobCategory.MONSTER)
					.m_20699_(1.4F, 0.9F)
					.m_20702_(10)
					.m_20712_("zombie_spider"));
	public static final RegistryObject<EntityType<SkeletonSpiderEntity>> SKELETON_SPIDER = ENTITY_TYPES.register("skeleton_spider",
			() -> EntityType.Builder.<SkeletonSpiderEntity>m_20704_(SkeletonSpiderEntity::new, MobCategory.MONSTER)
					.m_20699_(1.4F, 0.9F)
					.m_20702_(10)
					.m_20712_("skeleton_spider"));
	public static final RegistryObject<EntityType<ChronoSpiderEntity>> CHRONO_SPIDER = ENTITY_TYPES.register("chrono_spider",
			() -> EntityType.Builder.<ChronoSpiderEntity>m_20704_(ChronoSpiderEntity::new, MobCategory.MONSTER)
					.m_20699_(1.4F, 0.9F)
					.m_20702_(10)
					.m_20712_("chrono_spider"));
	public static final RegistryObject<EntityType<StraySpiderEntity>> STRAY_SPIDER = ENTITY_TYPES.register("stray_spider",
			() -> EntityType.Builder.<StraySpiderEntity>m_20704_(StraySpiderEntity::new, MobCategory.MONSTER)
					.m_20699_(1.4F, 0.9F)
					.m_20702_(10)
					.m_20712_("stray_spider"));
	public static final RegistryObject<EntityType<HuskSpiderEntity>> HUSK_SPIDER = ENTITY_TYPES.register("husk_spider",
			() -> EntityType.Builder.<HuskSpiderEntity>m_20704_(HuskSpiderEntity::new, MobCategory.MONSTER)
					.m_20699_(1.4F, 0.9F)
					.m_20702_(10)
					.m_20712_("husk_spider"));
	public static final RegistryObject<EntityType<DrownedSpiderEntity>> DROWNED_SPIDER = ENTITY_TYPES.register("drowned_spider",
			() -> EntityType.Builder.<DrownedSpiderEntity>m_20704_(DrownedSpiderEntity::new, MobCategory.MONSTER)
					.m_20699_(1.4F, 0.9F)
					.m_20702_(10)
					.m_20712_("drowned_spider"));
	public static final RegistryObject<EntityType<CreeperSpiderEntity>> CREEPER_SPIDER = ENTITY_TYPES.register("creeper_spider",
			() -> EntityType.Builder.<CreeperSpiderEntity>m_20704_(CreeperSpiderEntity::new, MobCategory.MONSTER)
					.m_20699_(1.4F, 0.9F)
					.m_20702_(10)
					.m_20712_("creeper_spider"));
	public static final RegistryObject<EntityType<InfestedSteveEntity>> INFESTED_STEVE = ENTITY_TYPES.register("infested_steve",
			() -> EntityType.Builder.<InfestedSteveEntity>m_20704_(InfestedSteveEntity::new, MobCategory.MONSTER)
					.m_20699_(0.6F, 1.8F)
					.m_20702_(10)
					.m_20712_("infested_steve"));
	public static final RegistryObject<EntityType<SoulRemnantEntity>> SOUL_REMNANT = ENTITY_TYPES.register("soul_remnant",
			() -> EntityType.Builder.<SoulRemnantEntity>m_20704_(SoulRemnantEntity::new, MobCategory.MISC)
					.m_20699_(0.7F, 0.9F)
					.m_20702_(10)
					.m_20717_(20)
					.m_20719_()
					.m_20698_()
					.m_20712_("soul_remnant"));
	/**
	 * Both trident types share the SpiderTrident class. The factory lambda fixes the mode per
	 * type: anything created through this type's factory is NORMAL, while the giant type below
	 * yields GIANT. The mode follows from which type is used, not from spawn data.
	 */
	public static final RegistryObject<EntityType<SpiderTrident>> BROOD_TRIDENT = ENTITY_TYPES.register("brood_trident",
			() -> EntityType.Builder.<SpiderTrident>m_20704_((type, level) -> new SpiderTrident(type, level, SpiderTrident.Mode.NORMAL), MobCategory.MISC)
					.m_20699_(0.5F, 0.5F)
					.m_20702_(8)
					.m_20717_(20)
					.m_20712_("brood_trident"));
	/**
	 * The size and tracking values are identical to BROOD_TRIDENT's. Only the Mode passed by the
	 * factory and the name differ.
	 */
	public static final RegistryObject<EntityType<SpiderTrident>> GIANT_BROOD_TRIDENT = ENTITY_TYPES.register("giant_brood_trident",
			() -> EntityType.Builder.<SpiderTrident>m_20704_((type, level) -> new SpiderTrident(type, level, SpiderTrident.Mode.GIANT), MobCategory.MISC)
					.m_20699_(0.5F, 0.5F)
					.m_20702_(8)
					.m_20717_(20)
					.m_20712_("giant_brood_trident"));
	/**
	 * The seat gets no entry in onEntityAttributeCreation. If its class ever needed attributes, a
	 * put would have to be added there.
	 */
	public static final RegistryObject<EntityType<ThroneSeatEntity>> THRONE_SEAT = ENTITY_TYPES.register("throne_seat",
			() -> EntityType.Builder.<ThroneSeatEntity>m_20704_(ThroneSeatEntity::new, MobCategory.MISC)
					.m_20699_(0.2F, 0.2F)
					.m_20702_(8)
					.m_20717_(20)
					.m_20712_("throne_seat"));

	/**
	 * Only the types named in this handler receive attribute sets. The projectiles, cocoon, mine,
	 * webs, potion, soul remnant, tridents and seat are registered above but not put here. A new
	 * type whose class needs attributes must be added here as well as registered.
	 */
	@SubscribeEvent
	public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
		// Each put pairs a registered type with the built result of an attribute builder. The
		// get() calls rely on this event firing after the deferred register has filled the entity
		// registry.
		event.put(STOMACH_CORE.get(), StomachCoreEntity.createAttributes().m_22265_());
		event.put(SOULFIRE_DRAGON.get(), SoulfireDragonEntity.createAttributes().m_22265_());
		// This line and the iron golem line borrow attribute builders from vanilla classes. Those
		// two types therefore follow vanilla stats rather than anything declared in their own
		// classes.
		event.put(SOULFIRE_STEED.get(), SkeletonHorse.m_30918_().m_22265_());
		event.put(CHAD_STEVE.get(), ChadSteveEntity.createAttributes().m_22265_());
		event.put(SWEATLORD_STEVE.get(), SweatlordSteveEntity.createAttributes().m_22265_());
		// 每个 prepared_human 档都单独绑定同一份属性表。
		HUMAN_TYPES.forEach(type -> event.put(type.get(), HumanCombatantEntity.createAttributes().m_22265_()));
		// The static m_33815_ call resolves by the class written before it. A spider subclass
		// changes its stats here only if it declares its own static method with that name;
		// otherwise all of these entries get the same inherited set.
		event.put(IMP_SPIDER.get(), ImpSpiderEntity.m_33815_().m_22265_());
		event.put(MEDICINE_SPIDER.get(), MedicineSpiderEntity.m_33815_().m_22265_());
		event.put(HEI_CHUIXIANG.get(), HeiChuixiangEntity.m_33815_().m_22265_());
		event.put(SPIDER_MATRIARCH.get(), SpiderMatriarchEntity.m_33815_().m_22265_());
		event.put(INFESTED_IRON_GOLEM.get(), IronGolem.m_28883_().m_22265_());
		event.put(FUNNY_CHEST.get(), FunnyChestEntity.createAttributes().m_22265_());
		event.put(BROOD_SPIDER.get(), BroodSpiderEntity.m_33815_().m_22265_());
		event.put(ZOMBIE_SPIDER.get(), ZombieSpiderEntity.m_33815_().m_22265_());
		event.put(SKELETON_SPIDER.get(), SkeletonSpiderEntity.m_33815_().m_22265_());
		event.put(CHRONO_SPIDER.get(), ChronoSpiderEntity.m_33815_().m_22265_());
		event.put(STRAY_SPIDER.get(), StraySpiderEntity.m_33815_().m_22265_());
		event.put(HUSK_SPIDER.get(), HuskSpiderEntity.m_33815_().m_22265_());
		event.put(DROWNED_SPIDER.get(), DrownedSpiderEntity.m_33815_().m_22265_());
		event.put(CREEPER_SPIDER.get(), CreeperSpiderEntity.m_33815_().m_22265_());
		event.put(INFESTED_STEVE.get(), InfestedSteveEntity.m_33815_().m_22265_());
	}

	/**
	 * The private constructor prevents instances; everything in the class is static.
	 */
	private HungryCraftEntities() {
	}

	/**
	 * The deferred register joins the mod bus that is passed in, while the remap listener goes on
	 * the global Forge bus. Both are needed: without the first nothing is registered, and without
	 * the second old saves keep the retired id unmapped.
	 */
	public static void register(IEventBus modEventBus) {
		ENTITY_TYPES.register(modEventBus);
		MinecraftForge.EVENT_BUS.addListener(HungryCraftEntities::remapOldIds);
	}

	/**
	 * Scans every missing entity-type mapping and remaps only the one whose key equals
	 * spiderqueen_hungrycraft:contracted_bone_dragon. ResourceLocation equality compares namespace
	 * and path, so an id with the same path under another namespace is left alone. Any other
	 * missing id is not touched here and falls to the event's default handling.
	 */
	public static void remapOldIds(MissingMappingsEvent event) {
		ResourceLocation oldId = new ResourceLocation("spiderqueen_hungrycraft", "contracted_bone_dragon");
		for (MissingMappingsEvent.Mapping<EntityType<?>> mapping : event.getAllMappings(Registries.f_256939_)) {
			if (mapping.getKey().equals(oldId)) {
				// SOULFIRE_DRAGON.get() is safe to call here because missing mappings are reported
				// only after the registries, including this type, have been filled.
				mapping.remap(SOULFIRE_DRAGON.get());
			}
		}
	}
}
