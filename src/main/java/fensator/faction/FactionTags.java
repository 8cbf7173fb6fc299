package fensator.faction;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

import fensator.world.QueenEntityTags;

/**
 * Entity type tags mapping the concrete inhabitants onto the logical
 * factions. Priority cascade where several memberships overlap:
 * QUEEN → HUMAN → VILLAGE → ILLAGER → NETHER_FORTRESS → PIGLIN → MONSTER;
 * {@link #NO_FACTION} beats all of them.
 */
public final class FactionTags {

    /** Human faction. */
    public static final TagKey<EntityType<?>> HUMAN_FACTION = create("human_faction");

    /** Village inhabitants. */
    public static final TagKey<EntityType<?>> VILLAGE_FACTION = create("village_faction");

    /** Village defenders; counted as village when no faction tag matches. */
    public static final TagKey<EntityType<?>> VILLAGE_DEFENDERS = QueenEntityTags.VILLAGE_DEFENDERS;

    /** Classic hostile monsters. */
    public static final TagKey<EntityType<?>> MONSTER_FACTION = create("monster_faction");

    /** Piglins. */
    public static final TagKey<EntityType<?>> PIGLIN_FACTION = create("piglin_faction");

    /** Illagers. */
    public static final TagKey<EntityType<?>> ILLAGER_FACTION = create("illager_faction");

    /** Nether fortress mobs. */
    public static final TagKey<EntityType<?>> NETHER_FORTRESS_FACTION = create("nether_fortress_faction");

    /** Queen-side entity types. */
    public static final TagKey<EntityType<?>> QUEEN_FACTION = create("queen_faction");

    /** Types that never belong to a faction. */
    public static final TagKey<EntityType<?>> NO_FACTION = create("no_faction");

    /**
     * VILLAGE_DEFENDERS is not created here. It is the QueenEntityTags key, and it is consulted
     * only after every faction tag fails.
     */
    private FactionTags() {}

    /**
     * Every key lives in the spiderqueen_hungrycraft namespace. Renaming an id detaches existing
     * tag files, and their types then fall back to NONE.
     */
    private static TagKey<EntityType<?>> create(String id) {
        return TagKey.m_203882_(Registries.f_256939_,
                ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", id));
    }
}
