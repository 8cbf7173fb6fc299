package fensator.human.spawn;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;

/**
 * Loads natural human spawn rules from the data directory and reloads them with the other data.
 *
 * <p>Exactly one rules file is used. A file named {@code default} wins when it exists, otherwise
 * the first file found is used; several files are never merged. When no rules file exists, no
 * humans spawn naturally.</p>
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class HumanSpawnReloadListener extends SimpleJsonResourceReloadListener {

	public static final String DIRECTORY = "human_spawns";
	public static final ResourceLocation DEFAULT_ID = ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "default");
	private static final Gson GSON = new Gson();

	public HumanSpawnReloadListener() {
		super(GSON, DIRECTORY);
	}

	@SubscribeEvent
	public static void onAddReloadListener(AddReloadListenerEvent event) {
		event.addListener(new HumanSpawnReloadListener());
	}

	protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources, ProfilerFiller profiler) {
		// Clears the current rules. Before any file has been read, config() stays
		// null.
		if (files.isEmpty()) {
			FensaTor.LOGGER.warn("[Spawn] no {} file was found, no human spawns naturally", DIRECTORY);
			HumanSpawnRules.setConfig(null);
			return;
		}
		// A file at DEFAULT_ID wins. Otherwise the choice follows the map's iteration order, and
		// the other files are ignored.
		ResourceLocation chosen = files.containsKey(DEFAULT_ID) ? DEFAULT_ID : files.keySet().iterator().next();
		JsonElement element = files.get(chosen);
		// A file that is not an object leaves the current rules untouched instead of clearing
		// them.
		if (element == null || !element.isJsonObject()) {
			FensaTor.LOGGER.warn("[Spawn] {} is not a json object, keeping the previous rules", chosen);
			return;
		}
		try {
			HumanSpawnRules.setConfig(HumanSpawnConfig.parse(element.getAsJsonObject(), chosen.toString()));
		} catch (RuntimeException e) {
			FensaTor.LOGGER.warn("[Spawn] {} could not be read ({}), keeping the previous rules", chosen, e.getMessage());
		}
	}

	@Override
	protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
		// All reading happens in apply.
		apply(files, manager, filler);
	}
}
