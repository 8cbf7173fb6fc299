package fensator.beast;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The textures for the spider beast form.
 *
 * <p>Skins 1 and 2 reuse the vanilla spider and cave spider textures; skin 3,
 * the Sarelgus, uses the mod's own texture. Skins other than the default are
 * bought with souls.
 */
public enum BeastSkin {

    /**
     * Ids are persisted and used by commands and packets. byId returns the first match, so ids
     * must stay unique.
     */
    VANILLA(1, "vanilla", true, 0L,
            ResourceLocation.withDefaultNamespace("textures/entity/spider/spider.png")),

    /**
     * The prices 1000 and 5000 are asserted by the shop tests.
     */
    CAVE_SPIDER(2, "cave_spider", true, 1_000L,
            ResourceLocation.withDefaultNamespace("textures/entity/spider/cave_spider.png")),

    SARELGUS(3, "sarelgus", true, 5_000L,
            new ResourceLocation("spiderqueen_hungrycraft",
                    "textures/entity/beast/sarelgus_spider.png"));

    /** The form a queen starts with – the classic black spider. */
    public static final int DEFAULT_ID = 1;

    /** Lang keys: {@code skin.spiderqueen_hungrycraft.beast.<key>}. */
    private static final String NAME_KEY = "skin.spiderqueen_hungrycraft.beast.";
    /**
     * This nests under the name key. For example, the description key for cave_spider is
     * skin.spiderqueen_hungrycraft.beast.desc.cave_spider.
     */
    private static final String DESCRIPTION_KEY = "skin.spiderqueen_hungrycraft.beast.desc.";

    private final int id;
    private final String key;
    private final boolean available;
    private final long price;
    private final ResourceLocation texture;

    BeastSkin(int id, String key, boolean available, long price, ResourceLocation texture) {
        this.id = id;
        this.key = key;
        this.available = available;
        this.price = price;
        this.texture = texture;
    }

    public int id() {
        return id;
    }

    public String key() {
        return key;
    }

    /** Whether this skin may be selected at all. */
    public boolean isAvailable() {
        return available;
    }

    /** Price in souls in the appearance shop. */
    public long price() {
        return price;
    }

    /** The texture drawn over the spider model. */
    public ResourceLocation texture() {
        return texture;
    }

    public Component displayName() {
        // For example, skin.spiderqueen_hungrycraft.beast.sarelgus.
        return Component.m_237115_(NAME_KEY + key);
    }

    public Component description() {
        return Component.m_237115_(DESCRIPTION_KEY + key);
    }

    /**
     * This is a linear scan in declaration order. An unknown id returns empty rather than the
     * default.
     */
    public static Optional<BeastSkin> byId(int id) {
        for (BeastSkin skin : values()) {
            if (skin.id == id) {
                return Optional.of(skin);
            }
        }
        return Optional.empty();
    }

    /** The skin for a stored id – an unknown id falls back to the default. */
    public static BeastSkin byIdOrDefault(int id) {
        return byId(id).orElse(VANILLA);
    }

    /** Comma-separated ids of the available skins, e.g. "1, 2, 3". */
    public static String availableIds() {
        // Ids follow declaration order, and skins marked unavailable are left out.
        StringBuilder ids = new StringBuilder();
        for (BeastSkin skin : values()) {
            if (!skin.available) {
                continue;
            }
            // The separator goes before every id except the first, so there is no trailing comma.
            if (!ids.isEmpty()) {
                ids.append(", ");
            }
            ids.append(skin.id);
        }
        return ids.toString();
    }
}
