/*
 * Loads soul shop products from the data pack directory on every resource reload and hands the
 * accepted set to SoulShop, or resets SoulShop when none survive. The event handler registers a
 * fresh listener, the reload hook forwards to apply, and apply runs read on each JSON file. read
 * validates item, count, price, enabled flag and optional skill, logs and skips any file that
 * fails, and turns the rest into ShopEntry objects.
 */
package fensator.progression;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;

/** Shop content is data-driven: each JSON file in the soul_shop directory defines one product. */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class SoulShopReloadListener extends SimpleJsonResourceReloadListener {
    /**
     * Data path scanned by the superclass; each JSON file beneath it is one candidate product,
     * keyed by its resource id.
     */
    public static final String DIRECTORY = "soul_shop";
    /**
     * Inclusive upper bound on the stack count; 6400 is accepted, 6401 is rejected.
     */
    public static final int MAX_COUNT = 6400;
    /**
     * Inclusive upper bound on the soul price; zero is allowed, so a product can be free.
     */
    public static final long MAX_PRICE = 1_000_000_000L;
    private static final Gson GSON = new Gson();

    public SoulShopReloadListener() {
        super(GSON, DIRECTORY);
    }

    /**
     * Runs on each reload-listener event, so every data reload builds a new listener and repeats
     * apply.
     */
    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener(new SoulShopReloadListener());
    }

    /**
     * A file that read rejects is dropped on its own, so one bad file never empties the whole
     * shop.
     */
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources,
            ProfilerFiller profiler) {
        List<ShopEntry> loaded = new ArrayList<>();
        for (var file : files.entrySet()) {
            ShopEntry entry = read(file.getKey(), file.getValue());
            if (entry != null) loaded.add(entry);
        }
        // An empty result still calls reset, so products from an earlier reload never linger after
        // all files became unusable.
        if (loaded.isEmpty()) {
            FensaTor.LOGGER.warn(
                    "[SoulShop] no usable {} product was found, the shop stays empty", DIRECTORY);
            SoulShop.reset();
            return;
        }
        SoulShop.set(loaded);
    }

    /**
     * Returns null for any rejected file, and apply filters those nulls out.
     */
    private static ShopEntry read(ResourceLocation id, JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            FensaTor.LOGGER.warn("[SoulShop] {} is not a json object, skipped", id);
            return null;
        }
        try {
            JsonObject root = element.getAsJsonObject();
            String itemName = string(root, "item");
            // A missing or non-primitive item key gives an empty name; a null parse result is
            // rejected by the registry check below.
            ResourceLocation itemId = ResourceLocation.m_135820_(itemName);
            // A missing or JSON-null count means 1; a non-numeric count becomes NaN, which fails
            // the whole-number test because NaN never equals its floor.
            double countValue = number(root, "count", 1.0D);
            double priceValue = number(root, "price", 0.0D);
            // A missing enabled key means enabled; a value that cannot be read as a boolean throws
            // and is caught below.
            boolean enabled = !root.has("enabled") || root.get("enabled").getAsBoolean();
            if (itemId == null || !BuiltInRegistries.f_257033_.m_7804_(itemId)) {
                FensaTor.LOGGER.warn(
                        "[SoulShop] {} names an item that does not exist ({}), skipped", id, itemName);
                return null;
            }
            Item item = BuiltInRegistries.f_257033_.m_7745_(itemId);
            // A null lookup or the Items placeholder constant (logged as air) is rejected, since
            // it could not be handed out as an item.
            if (item == null || item == Items.f_41852_) {
                FensaTor.LOGGER.warn("[SoulShop] {} resolves to air, skipped", id);
                return null;
            }
            // Only whole numbers from 1 to MAX_COUNT pass: 2.5 fails because floor gives 2.0, and
            // 0 fails the lower bound.
            if (countValue != Math.floor(countValue) || countValue <= 0.0D
                    || countValue > MAX_COUNT) {
                FensaTor.LOGGER.warn(
                        "[SoulShop] {} has an unusable count ({}), skipped", id, countValue);
                return null;
            }
            if (priceValue != Math.floor(priceValue) || priceValue < 0.0D
                    || priceValue > MAX_PRICE) {
                FensaTor.LOGGER.warn(
                        "[SoulShop] {} has an unusable price ({}), skipped", id, priceValue);
                return null;
            }
            return new ShopEntry(id, item, (int) countValue, (long) priceValue, enabled,
                    readSkill(root));
        } catch (RuntimeException reason) {
            FensaTor.LOGGER.warn(
                    "[SoulShop] {} could not be read ({}), skipped", id, reason.getMessage());
            return null;
        }
    }

    private static ResourceLocation readSkill(JsonObject root) {
        String name = string(root, "requires_skill");
        // A blank or missing requires_skill means the product has no skill requirement.
        if (name.isBlank()) return null;
        ResourceLocation skill = ResourceLocation.m_135820_(name);
        if (skill == null) {
            throw new IllegalArgumentException("requires_skill must be a namespaced identity ("
                    + name + ")");
        }
        return skill;
    }

    private static String string(JsonObject root, String key) {
        JsonElement element = root.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    /**
     * Separates "absent" (fallback) from "present but not a number" (NaN), so a wrong type is
     * rejected, not silently defaulted.
     */
    private static double number(JsonObject root, String key, double fallback) {
        JsonElement element = root.get(key);
        if (element == null || element.isJsonNull()) return fallback;
        return element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()
                ? element.getAsDouble() : Double.NaN;
    }

    /**
     * The superclass reload hook with this name forwards to apply, so the loading logic sits in
     * one method.
     */
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller filler) {
        apply(files, manager, filler);
    }
}
