/*
 * Hooks the mod's client-side assets into Forge's mod event bus, and is loaded only on the client.
 * Each static @SubscribeEvent method handles one registration event. Client setup binds the menu
 * screen, the item model predicates and the core block's render layer. The renderer event maps
 * each listed entity type, plus one block entity type, to a renderer, and picks the dragon
 * renderer by which other mods are loaded. The remaining handlers register block tints, model
 * layer definitions, particle sprite providers and HUD overlays; the handlers share no state, and
 * Forge calls each one when its event fires.
 */
package fensator.client;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import fensator.FensaTor;
import fensator.brood.InfestedSteveMenu;
import fensator.client.model.ChadSteveModel;
import fensator.client.model.SarelgusSpiderModel;
import fensator.client.model.SoulfireDragonModel;
import fensator.client.renderer.BroodSpiderRenderer;
import fensator.client.renderer.ChadSteveRenderer;
import fensator.client.renderer.ChronoSpiderRenderer;
import fensator.client.renderer.ContractWarHorseRenderer;
import fensator.client.renderer.CreeperSpiderRenderer;
import fensator.client.renderer.DragWebRenderer;
import fensator.client.renderer.DrownedSpiderRenderer;
import fensator.client.renderer.FunnyChestRenderer;
import fensator.client.renderer.GiantSpiderTridentRenderer;
import fensator.client.renderer.HeadlessKnightRenderer;
import fensator.client.renderer.HeiChuixiangRenderer;
import fensator.client.renderer.HumanCombatantRenderer;
import fensator.client.renderer.HuskSpiderRenderer;
import fensator.client.renderer.ImpSpiderRenderer;
import fensator.client.renderer.InfestedIronGolemRenderer;
import fensator.client.renderer.KnightBulletRenderer;
import fensator.client.renderer.KnightHeadRenderer;
import fensator.client.renderer.MedicineSpiderRenderer;
import fensator.client.renderer.PrimedSpiderMineRenderer;
import fensator.client.renderer.SkeletonSpiderRenderer;
import fensator.client.renderer.SoulfireDragonRenderer;
import fensator.client.renderer.SpiderArrowRenderer;
import fensator.client.renderer.SpiderEggArrowRenderer;
import fensator.client.renderer.SpiderHookEntityRenderer;
import fensator.client.renderer.SpiderMatriarchRenderer;
import fensator.client.renderer.SpiderTriggerRenderer;
import fensator.client.renderer.StraySpiderRenderer;
import fensator.client.renderer.ZombieSpiderRenderer;
import fensator.registry.HungryCraftBlockEntities;
import fensator.registry.HungryCraftBlocks;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;
import fensator.registry.HungryCraftMenus;
import fensator.registry.HungryCraftParticles;

/**
 * Client-only setup: menu screens, item properties, render layers, entity renderers, block
 * colors, model layers, particle providers and HUD overlays.
 */
@Mod.EventBusSubscriber(
        modid = "spiderqueen_hungrycraft",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class HungryCraftClientSetup {
    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private HungryCraftClientSetup() {
    }

    /**
     * Fires once during client loading; the work inside is queued rather than run on the spot.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the lambda to the main client thread after the parallel setup phase,
        // so the screen, predicate and render-layer tables below are not written from a worker
        // thread.
        event.enqueueWork(() -> {
            // Binds the INFESTED_STEVE menu type to a factory, so when that menu opens the client
            // builds an InfestedSteveScreen; the cast relies on the menu object being an
            // InfestedSteveMenu.
            MenuScreens.m_96206_(
                    HungryCraftMenus.INFESTED_STEVE.get(),
                    (menu, inventory, title) ->
                            new InfestedSteveScreen((InfestedSteveMenu) menu, inventory, title));
            // 蛛丝钓竿 "cast" predicate: 1 while a cast is out, else 0.
            ResourceLocation cast = new ResourceLocation(
                    "spiderqueen_hungrycraft", "cast");
            // All five rod tiers share the same property key, so each rod's item model can switch
            // its texture on the one "cast" override without a separate predicate per tier.
            for (net.minecraft.world.item.Item rod : new net.minecraft.world.item.Item[] {
                    HungryCraftItems.SPIDER_HOOK.get(), HungryCraftItems.IRON_SPIDER_HOOK.get(),
                    HungryCraftItems.GOLDEN_SPIDER_HOOK.get(),
                    HungryCraftItems.DIAMOND_SPIDER_HOOK.get(),
                    HungryCraftItems.NETHERITE_SPIDER_HOOK.get() }) {
                // The predicate reads only the stack and ignores world, holder and seed: a castId
                // of 0 yields 0, and any other id, e.g. 7, yields 1.
                net.minecraft.client.renderer.item.ItemProperties.register(rod, cast,
                        (stack, world, holder, seed) ->
                                fensator.hook.SpiderHookItem.castId(stack) == 0L
                                        ? 0f : 1f);
            }
            // Soulfire Orb sprite variant: 1 while the orb is occupied, else 0.
            net.minecraft.client.renderer.item.ItemProperties.register(
                    HungryCraftItems.SOULFIRE_ORB.get(),
                    new ResourceLocation("spiderqueen_hungrycraft", "full"),
                    (stack, world, holder, seed) ->
                            fensator.soulfire.SoulfireOrbItem.isOccupied(stack)
                                    ? 1f : 0f);
            // The territory core block renders in the cutout layer.
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                    HungryCraftBlocks.TERRITORY_CORE.get(),
                    net.minecraft.client.renderer.RenderType.m_110463_());
        });
    }

    /**
     * Holds the reference to the Ice &amp; Fire dragon renderer, so that class is only touched
     * when Ice &amp; Fire and Citadel are both loaded.
     */
    private static final class IafRenderer {
        /**
         * Calling this is what first resolves the compat renderer's constructor reference; it is
         * reached only in the guarded branch of onRegisterRenderers, so the compat class stays
         * unresolved when either mod is absent.
         */
        static net.minecraft.client.renderer.entity.EntityRendererProvider<
                fensator.soulfire.SoulfireDragonEntity> factory() {
            // The constructor reference fits EntityRendererProvider, so this renderer is built
            // from the provider context the same way as every other renderer here.
            return fensator.compat.iceandfire.client.SoulfireIafDragonRenderer::new;
        }
    }

    /**
     * Pairs entity types with renderer factories; the factories are only stored here, and the
     * renderer instances are built from them later by the client.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(
                HungryCraftEntities.THRONE_SEAT.get(),
                ThroneSeatRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.WEB_SHOT.get(),
                WebShotRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.SOULFIRE_BALL.get(),
                fensator.client.renderer.SoulfireBallRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.SOULFIRE_BLADE.get(),
                fensator.client.renderer.SoulfireBladeRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.SOULFIRE_STEED.get(),
                fensator.client.renderer.SoulfireSteedRenderer::new);
        // The Better Combat bridge is registered from inside this handler only when that mod is
        // present, so its class is not touched otherwise; it runs once each time this event fires.
        if (ModList.get().isLoaded("bettercombat")) {
            fensator.compat.bettercombat.BetterCombatTrailBridge.register();
        }
        event.registerEntityRenderer(
                HungryCraftEntities.COCOON.get(),
                CocoonRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.SPIDER_HOOK.get(), SpiderHookEntityRenderer::new);
        // The Ice & Fire dragon renderer is used only when both Ice & Fire and Citadel are
        // loaded; otherwise this mod's own dragon renderer is used.
        if (ModList.get().isLoaded("iceandfire") && ModList.get().isLoaded("citadel")) {
            // IafRenderer.factory() is called only inside this branch, keeping the compat renderer
            // class unresolved whenever the check fails.
            event.registerEntityRenderer(
                    HungryCraftEntities.SOULFIRE_DRAGON.get(), IafRenderer.factory());
            FensaTor.LOGGER.info(
                    "[Soulfire7F] I&F Tabula renderer selected");
        } else {
            // Fallback whenever either Ice & Fire or Citadel is missing, even if the other one is
            // loaded.
            event.registerEntityRenderer(
                    HungryCraftEntities.SOULFIRE_DRAGON.get(),
                    SoulfireDragonRenderer::new);
            FensaTor.LOGGER.info(
                    "[Soulfire7F] no I&F: 7D diagnostic renderer selected");
        }
        // Logged after the if/else, so this line appears whichever branch chose the dragon
        // renderer.
        FensaTor.LOGGER.info(
                "[round7D] soulfire dragon renderer registered (model of this mod)");
        event.registerEntityRenderer(
                HungryCraftEntities.STOMACH_CORE.get(),
                StomachCoreRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.CHAD_STEVE.get(),
                ChadSteveRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.SWEATLORD_STEVE.get(),
                fensator.client.renderer.SweatlordSteveRenderer::new);
        // All human entity types share one renderer.
        HungryCraftEntities.HUMAN_TYPES.forEach(type ->
                event.registerEntityRenderer(type.get(), HumanCombatantRenderer::new));
        // Logs how many suppliers HUMAN_TYPES holds; each one was given the same
        // HumanCombatantRenderer factory just above, so adding a type to that list needs no extra
        // line here.
        FensaTor.LOGGER.info(
                "[HF0C] human renderer registered for {} entity types",
                HungryCraftEntities.HUMAN_TYPES.size());
        event.registerEntityRenderer(
                HungryCraftEntities.IMP_SPIDER.get(),
                ImpSpiderRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.BROOD_SPIDER.get(),
                BroodSpiderRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.MEDICINE_SPIDER.get(),
                MedicineSpiderRenderer::new);
        // Reuses the vanilla thrown-item renderer, which draws the entity as the item stack it
        // supplies rather than as a model.
        event.registerEntityRenderer(
                HungryCraftEntities.MEDICINE_POTION.get(),
                net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.HEI_CHUIXIANG.get(),
                HeiChuixiangRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.DRAG_WEB.get(),
                DragWebRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.SPIDER_MATRIARCH.get(),
                SpiderMatriarchRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.INFESTED_IRON_GOLEM.get(),
                InfestedIronGolemRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.FUNNY_CHEST.get(),
                FunnyChestRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.ZOMBIE_SPIDER.get(),
                ZombieSpiderRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.SKELETON_SPIDER.get(),
                SkeletonSpiderRenderer::new);
        // 亡者之盟: contract skeletons and riders use the vanilla skeleton renderer.
        event.registerEntityRenderer(
                fensator.contract.ContractRegistry.CONTRACT_SKELETON.get(),
                net.minecraft.client.renderer.entity.SkeletonRenderer::new);
        // Riders share the vanilla skeleton renderer with contract skeletons; only the contract
        // steed below has a renderer of its own.
        event.registerEntityRenderer(
                fensator.contract.ContractRegistry.CONTRACT_RIDER.get(),
                net.minecraft.client.renderer.entity.SkeletonRenderer::new);
        event.registerEntityRenderer(
                fensator.contract.ContractRegistry.CONTRACT_STEED.get(),
                ContractWarHorseRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.CHRONO_SPIDER.get(),
                ChronoSpiderRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.SPIDER_ARROW.get(),
                SpiderArrowRenderer::new);
        event.registerEntityRenderer(
                fensator.knight.KnightRegistry.KNIGHT.get(),
                HeadlessKnightRenderer::new);
        event.registerEntityRenderer(
                fensator.knight.KnightRegistry.BULLET.get(),
                KnightBulletRenderer::new);
        event.registerEntityRenderer(
                fensator.knight.KnightRegistry.HEAD.get(),
                KnightHeadRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.SPIDER_EGG_ARROW.get(),
                SpiderEggArrowRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.PRIMED_SPIDER_MINE.get(),
                PrimedSpiderMineRenderer::new);
        // The one block entity renderer in this handler: the spider trigger's block entity type is
        // registered through the same event as the entities.
        event.registerBlockEntityRenderer(
                HungryCraftBlockEntities.SPIDER_TRIGGER.get(),
                SpiderTriggerRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.STRAY_SPIDER.get(),
                StraySpiderRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.HUSK_SPIDER.get(),
                HuskSpiderRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.DROWNED_SPIDER.get(),
                DrownedSpiderRenderer::new);
        // The brood trident reuses the vanilla thrown-trident renderer, while the giant variant
        // below uses its own renderer.
        event.registerEntityRenderer(
                HungryCraftEntities.BROOD_TRIDENT.get(),
                net.minecraft.client.renderer.entity.ThrownTridentRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.GIANT_BROOD_TRIDENT.get(),
                GiantSpiderTridentRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.CREEPER_SPIDER.get(),
                CreeperSpiderRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.INFESTED_STEVE.get(),
                fensator.client.renderer.InfestedSteveRenderer::new);
        event.registerEntityRenderer(
                HungryCraftEntities.SOUL_REMNANT.get(),
                SoulRemnantRenderer::new);
    }

    /**
     * Each web gets a fixed tint from its WebElement constant; the lambda ignores state, level,
     * position and tint index, so every tinted face of that block shows the same color wherever it
     * is placed.
     */
    @SubscribeEvent
    public static void onRegisterBlockColors(RegisterColorHandlersEvent.Block event) {
        event.register((state, level, pos, tintIndex) ->
                        fensator.web.WebElement.POISON.tintColor(),
                HungryCraftBlocks.POISON_QUEEN_WEB.get());
        event.register((state, level, pos, tintIndex) ->
                        fensator.web.WebElement.FIRE.tintColor(),
                HungryCraftBlocks.FIRE_QUEEN_WEB.get());
    }

    /**
     * Pairs each model layer location with the method that builds its mesh; a renderer that bakes
     * one of these locations needs its pair registered here first, or baking that layer fails.
     */
    @SubscribeEvent
    public static void onRegisterLayerDefinitions(
            EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(CocoonModel.LAYER_LOCATION, CocoonModel::createBodyLayer);
        event.registerLayerDefinition(ChadSteveModel.LAYER_LOCATION, ChadSteveModel::createBodyLayer);
        event.registerLayerDefinition(SoulfireDragonModel.LAYER_LOCATION, SoulfireDragonModel::createBodyLayer);
        event.registerLayerDefinition(SarelgusSpiderModel.LAYER_LOCATION, SarelgusSpiderModel::createBodyLayer);
    }

    /**
     * Each particle type gets a provider constructor that receives the sprite set loaded for that
     * type.
     */
    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // Saliva droplets and drips are two separate particle types served by two nested providers
        // of the same particle class.
        event.registerSpriteSet(HungryCraftParticles.GASTRIC_DROPLET.get(),
                GastricDropletParticle.SalivaProvider::new);
        event.registerSpriteSet(HungryCraftParticles.GASTRIC_DRIP.get(),
                GastricDropletParticle.DripProvider::new);
        event.registerSpriteSet(HungryCraftParticles.SOULFIRE_BREATH.get(),
                SoulfireBreathParticle.Provider::new);
    }

    /** Registers the mod's HUD overlays relative to the vanilla ones. */
    @SubscribeEvent
    public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
        // registerBelow and registerAbove place an overlay next to the named vanilla overlay in
        // draw order, so beast_vision is drawn before the hotbar and sits beneath it.
        event.registerBelow(
                net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.HOTBAR.id(),
                "beast_vision",
                new BeastVisionOverlay());
        event.registerAbove(
                net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.CROSSHAIR.id(),
                "spider_inspect",
                new SpiderInspectHud());
        event.registerAbove(
                net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.EXPERIENCE_BAR.id(),
                "beast_jump_meter",
                new QueenBeastJumpMeter());
        // queen_silk is drawn right after the vanilla health display, so it can overlap it.
        event.registerAbove(
                net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.PLAYER_HEALTH.id(),
                "queen_silk",
                new QueenSilkHud());
        // These three are placed after every vanilla overlay, so they draw on top of the whole
        // vanilla HUD.
        event.registerAboveAll("stomach_status", new StomachHudOverlay());
        event.registerAboveAll("brood_wheel", new BroodWheelClient());
        event.registerAboveAll("spider_bed_hibernation", new SpiderBedHibernationOverlay());
        // queen_souls is drawn just before the chat panel, so chat text covers it.
        event.registerBelow(
                net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.CHAT_PANEL.id(),
                "queen_souls",
                new SoulHud());
    }

}
