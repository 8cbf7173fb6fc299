/*
 * Adds the spider-queen lower-body model to the game's model layers and attaches one
 * PlayerAppearanceLayer to each player skin renderer when renderer layers are built. It also keeps
 * a map from each of those renderers to its layer, so that render code can find the layer later. A
 * resource reload listener empties both chest caches, so chest models are read again after
 * resources reload.
 */
package fensator.client.appearance;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PlayerAppearanceLayerRegistration {
	private PlayerAppearanceLayerRegistration() {
	}

	/**
	 * The map is keyed by object identity, so each lookup must use the same renderer instance that
	 * received the layer in add.
	 */
	private static final Map<PlayerRenderer, PlayerAppearanceLayer> LAYERS = new IdentityHashMap<>();

	@SubscribeEvent
	public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
		event.registerLayerDefinition(SpiderQueenLowerModel.LAYER, SpiderQueenLowerModel::createLayer);
	}

	@SubscribeEvent
	public static void add(EntityRenderersEvent.AddLayers event) {
		// Emptied before it is refilled, so renderers from an earlier round of layer building
		// don't keep stale entries.
		LAYERS.clear();
		for (String skin : event.getSkins()) {
			Object renderer = event.getSkin(skin);
			// Skin renderers that are not PlayerRenderer instances get no layer and no map entry.
			if (renderer instanceof PlayerRenderer player) {
				PlayerAppearanceLayer layer = new PlayerAppearanceLayer(player, event.getEntityModels());
				player.m_115326_(layer);
				LAYERS.put(player, layer);
			}
		}
	}

	/**
	 * Returns null for any renderer that add did not register.
	 */
	public static PlayerAppearanceLayer layer(PlayerRenderer renderer) {
		return LAYERS.get(renderer);
	}

	@SubscribeEvent
	public static void reload(RegisterClientReloadListenersEvent event) {
		event.registerReloadListener((ResourceManagerReloadListener) manager -> {
			FgmCustomChestRenderer.clear();
			PlayerBaseChestRenderer.clear();
		});
	}

}
